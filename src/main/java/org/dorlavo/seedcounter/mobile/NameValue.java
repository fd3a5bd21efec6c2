/*
 * Two constants, name and value, for keying name/value pairs.
 */
package org.dorlavo.seedcounter.mobile;

public enum NameValue {
	name, value;
}
