/*
 * Three-state result of a validity check: valid, error, or not yet tested.
 */
package view.postAcquisition.dataProcessor;

public enum ValidityStatus {
	VALID,
	ERROR,
	NOT_TESTED
}
