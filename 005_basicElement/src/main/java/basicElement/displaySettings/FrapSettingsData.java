/*
 * Mutable Serializable bean for X and Y mirroring flags, a flag for swapped X and Y, a calibration
 * point offset and three joystick resolution values. Each field has a plain getter and setter.
 * Fields start at false or 0.0 until set, and no range or unit is checked on the numeric values.
 */
package basicElement.displaySettings;

import java.io.Serializable;

public class FrapSettingsData implements Serializable {
	private static final long serialVersionUID = -2326474366447307918L;

	private boolean xMirror;
	private boolean yMirror;
	private boolean xyPermuted;
	private double frapCalibrationPointOffset;
	private double joystickResolution1;
	private double joystickResolution2;
	private double joystickResolution3;

	public boolean isXMirror() {
		return xMirror;
	}

	public void setXMirror(boolean xMirror) {
		this.xMirror = xMirror;
	}

	public boolean isYMirror() {
		return yMirror;
	}

	public void setYMirror(boolean yMirror) {
		this.yMirror = yMirror;
	}

	public boolean isXyPermuted() {
		return xyPermuted;
	}

	public void setXyPermuted(boolean xyPermuted) {
		this.xyPermuted = xyPermuted;
	}

	public double getFrapCalibrationPointOffset() {
		return frapCalibrationPointOffset;
	}

	public void setFrapCalibrationPointOffset(double frapCalibrationPointOffset) {
		this.frapCalibrationPointOffset = frapCalibrationPointOffset;
	}

	public double getJoystickResolution1() {
		return joystickResolution1;
	}

	public void setJoystickResolution1(double joystickResolution1) {
		this.joystickResolution1 = joystickResolution1;
	}

	public double getJoystickResolution2() {
		return joystickResolution2;
	}

	public void setJoystickResolution2(double joystickResolution2) {
		this.joystickResolution2 = joystickResolution2;
	}

	public double getJoystickResolution3() {
		return joystickResolution3;
	}

	public void setJoystickResolution3(double joystickResolution3) {
		this.joystickResolution3 = joystickResolution3;
	}

	/**
	 * Static, so it returns the serialization version constant and never depends on an instance's
	 * field values.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
