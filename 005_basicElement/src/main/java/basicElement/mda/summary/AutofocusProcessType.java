/*
 * Scoring methods that AutoFocusSummary.getScore chooses between.
 */
package basicElement.mda.summary;

public enum AutofocusProcessType {
	Sharpness, Maximum, MerfishFocusLock
}
