package com.galrolia.devicecontrol.ui.javafx.joystick;

/**
 * Joystick that contains several arrows linked to an array of steps
 * In a consuming action, the joystick moves depending on the scaling of the step.
 */
public class MultiXYJoystickStepArray extends MultiXYJoystick {

    /**
     * A consumer that takes in double for each device and applies the steps to these devices
     */
    public interface DoubleBiConsumer{
        public void apply(double xStep, double yStep);
    }

    public MultiXYJoystickStepArray(double[] arrowSteps, DoubleBiConsumer consumer) {
        // This calls the no-argument super constructor, so init must run here for the arrows to
        // exist.
        init(arrowSteps.length);
        setFactorUpdateConsumer(steps->{
            if(steps != null && steps.length == 2) {
                double xFactor = steps[0];
                double yFactor = steps[1];
                // A factor of ±k picks arrowSteps[k-1] with that sign. For example, with {1, 10},
                // a factor of -2 gives -10.
                double xOffset = xFactor == 0 ? 0 : Math.signum(xFactor) * arrowSteps[Math.abs((int)xFactor) - 1];
                double yOffset = yFactor == 0 ? 0 : Math.signum(yFactor) * arrowSteps[Math.abs((int)yFactor) - 1];
                consumer.apply(xOffset, yOffset);
            }else {
                throw new IllegalArgumentException();
            }
        });
    }
        
}
