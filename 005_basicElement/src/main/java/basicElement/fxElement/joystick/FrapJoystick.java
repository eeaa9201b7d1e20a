/*
 * Three-arrow XY joystick that nudges a FrapHereDevice point. Each update carries two signed
 * factors. Each factor becomes a signed step, the pair goes to FrapSettings to get an offset, and
 * the offset is added to the device's current integer point.
 */
package basicElement.fxElement.joystick;

import basicElement.device.FrapHereDevice;
import basicElement.roi.PointInt;

import com.galrolia.devicecontrol.ui.javafx.joystick.MultiXYJoystick;
import com.galrolia.utils.math.PointDouble;

import view.displaySettings.FrapSettings;

public class FrapJoystick extends MultiXYJoystick {

	private static final int NB_ARROW = 3;

	public FrapJoystick(FrapHereDevice device) {
		super();
		init(NB_ARROW);
		// Each update must be a two-element array of factors; anything else, including null,
		// throws IllegalArgumentException.
		setFactorUpdateConsumer((x) -> {
			if (x != null && x.length == 2) {
				double largePixel = getStep(x[0]);
				double smallPixel = getStep(x[1]);

				PointDouble offset = FrapSettings.getRealOffset(largePixel, smallPixel);
				PointInt pt = device.getValue();
				// The cast truncates toward zero, so an offset component of 2.7 adds 2 and one of
				// -0.4 adds nothing.
				PointInt newValue = new PointInt((int) (pt.getX() + offset.x), (int) (pt.getY() + offset.y));
				device.setValue(newValue);
				return;
			}
			throw new IllegalArgumentException();
		});
	}

	/**
	 * Maps the factor's truncated magnitude 1, 2 or 3 to the matching resolution setting and keeps
	 * its sign. For example, -2.0 gives minus resolution 2, while 0.5 truncates to 0 and, like 4,
	 * yields a step of 0.
	 */
	private static double getStep(double factor) {
		double sign = Math.signum(factor);
		double step;
		switch (Math.abs((int) factor)) {
		case 1:
			step = FrapSettings.getJoystickresolution1();
			break;
		case 2:
			step = FrapSettings.getJoystickresolution2();
			break;
		case 3:
			step = FrapSettings.getJoystickresolution3();
			break;
		default:
			step = 0;
			break;
		}
		return step * sign;
	}

}
