/*
 * Names the per-object measurement fields: sizes, shape indices, coordinates, object type and id.
 */
package org.dorlavo.seedcounter.mobile;

public enum MeasurementField {
	length, width, height, area, circularityIndex, roundness,
	solidity, rugosity, MIMCCDR, MICTEACR, lengthWidthIntersectPointX,
	lengthWidthIntersectPointY, massCenterX, massCenterY,
	DFMCTWLIP, objType, measurementId;
}
