/*
 * Supplies the current axis configuration. The default accessors take the X, Y, focus or extra
 * axes from it, returning null, or an empty list for the extra axes, when getAxis gives null.
 */
package controller.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;

import com.galrolia.api.SubDeviceId;

import java.util.Collections;
import java.util.List;

public interface AxisProvider {

	public AxisEditorParams getAxis();
	
	public default SubDeviceId getXAxis() {
		AxisEditorParams axis = this.getAxis();
		if (axis != null)
			return axis.getxAxis();
		else
			return null;
	}
	
	public default SubDeviceId getYAxis() {
		AxisEditorParams axis = this.getAxis();
		if (axis != null)
			return axis.getyAxis();
		else
			return null;
	}
	
	public default SubDeviceId getFocusAxis() {
		AxisEditorParams axis = this.getAxis();
		if (axis != null)
			return axis.getFocusAxis();
		else
			return null;
	}
	
	/**
	 * The empty list lets callers iterate without a null check.
	 */
	public default List<SubDeviceId> getOtherAxis() {
		AxisEditorParams axis = this.getAxis();
		if (axis != null)
			return axis.getExtraAxis();
		else
			return Collections.emptyList();
	}
}
