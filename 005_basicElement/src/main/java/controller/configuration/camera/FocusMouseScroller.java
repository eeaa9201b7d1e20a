/*
 * Turns mouse-scroll steps into focus moves. Each scroll adds one step up or down to a shared
 * counter and queues a task that moves focus by the whole pending count times the focus step. The
 * device is re-read only when more than five seconds have passed since the last set, so quick
 * scrolls build on the last value set.
 */
package controller.configuration.camera;

import basicElement.device.AllDevices;

import com.galrolia.devicecontrol.control.device.NumberDevice;

import java.util.concurrent.atomic.AtomicInteger;

import utils.RunThreadOneByOne;

public class FocusMouseScroller {
    private final AtomicInteger focusScrollCount = new AtomicInteger();
    private final RunThreadOneByOne focusScrollThread = new RunThreadOneByOne();
    private static final long MINIMUM_ELAPSED_TIME_MS = 5_000;
    private long timestampLastSet = 0;

    public void updateFocus(double delta) {
        NumberDevice focus = AllDevices.getFocus();
        if (focus != null) {
            // Any delta that is not positive, zero included, counts as one step down.
            focusScrollCount.getAndUpdate(val -> val + (delta > 0 ? 1 : -1));
            focusScrollThread.add(() -> {
                // re-read the device value only if the focus was not set recently
                if (System.currentTimeMillis() - timestampLastSet> MINIMUM_ELAPSED_TIME_MS) {
                    focus.updateValueSync();
                }
                Double value = focus.getValue();
                // Drains the count, so tasks queued later add nothing; for example, three pending
                // steps of 0.5 give an offset of 1.5.
                int stepCount = focusScrollCount.getAndUpdate(val -> 0);
                double offset = stepCount * focus.getStep();
                double newValue = value + offset;
                focus.setValue(newValue);
                timestampLastSet = System.currentTimeMillis();
            });
        }
    }
}
