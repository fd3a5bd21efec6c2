/*
 * Checked exception for a resolution label that names no class.
 */
package org.dorlavo.seedcounter.mobile;

public class ResolutionException extends Exception{
	public ResolutionException(String msg){
		super(msg);
	}
}
