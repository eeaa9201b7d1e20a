/*
 * Controller for a stack dimension driven by one device; it turns the view's settings into a
 * DeviceMinMaxSummary, and the rest of its behaviour comes from the abstract parent.
 */
package controller.configuration.mda;

import basicElement.mda.summary.DeviceMinMaxSummary;

import com.galrolia.api.SubDeviceId;

import java.util.List;

import view.configuration.mda.DeviceMinMaxDimensionView;
import view.configuration.mda.StackReferenceMode;

public class DeviceMinMaxDimensionCtrl extends AbstractDeviceMinMaxDimensionCtrl<DeviceMinMaxSummary> {

    public DeviceMinMaxDimensionCtrl(SubDeviceId deviceId, String name, DeviceMinMaxDimensionView view, List<MdaPaneCtrl<?>> allPaneCtrl,
                                     MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
        super(DeviceMinMaxSummary.class, deviceId, view, allPaneCtrl, mdaGlobalCtrl, orderable);
        setName(name);
    }

    @Override
    public DeviceMinMaxSummary getSummary(boolean isUsed, boolean saveProject) {
        StackReferenceMode referenceMode = view.useMinMax() ? StackReferenceMode.TOP_AND_BOTTOM : StackReferenceMode.CENTER_ONLY;

        double referenceValue;
        // In min/max mode, the stack is referenced from its minimum with TOP_AND_BOTTOM. Otherwise
        // it is referenced from its center with CENTER_ONLY. Either way a single reference value
        // is stored, and the image count and step describe the rest of the range.
        if (view.useMinMax()) {
            referenceMode = StackReferenceMode.TOP_AND_BOTTOM;
            referenceValue = getMin();
        } else {
            referenceMode = StackReferenceMode.CENTER_ONLY;
            referenceValue = getCenter();
        }

        // Center-first ordering and the stack order mode are read straight from the view at the
        // time of the call.
        return new DeviceMinMaxSummary(getName(), getDeviceId(), getOrder(), referenceValue, imageNbProperty().get(),
                                       getStep(), isUsed, referenceMode, view.isCenterFirst(), view.getStackOrderMode());
    }

}
