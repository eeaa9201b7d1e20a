/*
 * Each display's visit calls its own method here. The shared DEFAULT instance calls visitDefault,
 * which takes no argument because that display carries no data.
 */
package com.galrolia.config.iis.display.data.numberdisplay;

/**
 * One method per number display; visitDefault is the plain field.
 */
public interface NumberDeviceDisplayVisitor<T> {

	T visitJoystickTheta(NumberDeviceDisplayJoystickTheta display);

	T visitJoystickVertical(NumberDeviceDisplayJoystickVertical display);

	T visitPotentiometer(NumberDeviceDisplayPotentiometer display);

	T visitSliderHorizontal(NumberDeviceDisplaySliderHorizontal display);

	T visitSliderVertical(NumberDeviceDisplaySliderVertical display);

	T visitNumberField(NumberDeviceDisplayNumberField display);

	T visitDefault();
}
