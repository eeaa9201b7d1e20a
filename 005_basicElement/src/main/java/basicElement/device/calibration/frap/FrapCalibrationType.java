/*
 * Lists the FRAP interpolation formulas, each with the numeric code sent to the device.
 */
package basicElement.device.calibration.frap;

public enum FrapCalibrationType {
	LINEAR(0),
	LINEAR_GLOBAL(1),
	QUADRATIC(2),
	QUADRATIC_ROTATE(3);

	private int index;
	FrapCalibrationType(int index)
	{
		this.index = index;
	}
	int getIndex(){
		return index;
	}
}
