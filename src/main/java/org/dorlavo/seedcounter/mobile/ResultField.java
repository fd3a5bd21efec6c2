/*
 * Names the fields of a counting result, including its estimated seed totals.
 */
package org.dorlavo.seedcounter.mobile;

public enum ResultField {
	name, date, fromSavedImageFile, sheetFormat, status, numberOfTrash, numberOfSeeds, 
	numberOfStuckTogether, totalNumberOfStuckTogetherEst, totalNumberOfSeedsEst;
}
