/*
 * Abstract base for channel-dimension panes working on ChannelSummary. Subclasses supply the
 * per-channel controllers, the observable list of channel views and the total-exposure property.
 * The image count comes from the superclass while the pane is active; otherwise it equals the
 * number of cameras from SnapAndLiveCtrl.
 */
package controller.configuration.mda;

import basicElement.mda.summary.ChannelSummary;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Collection;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.collections.ObservableList;

import view.configuration.mda.ChannelObjView;
import view.configuration.mda.MdaPane;

public abstract class ChannelDimensionCtrl extends MdaPaneCtrl<ChannelSummary> {


	protected ChannelDimensionCtrl(MdaPane view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(ChannelSummary.class, view, allPaneCtrl, orderable);
	}

	protected abstract void updateTotalExposure();

	protected abstract DoubleProperty channelsTotalExposureProperty();
	
	
	/**
	 * @param visibility the channel parameter visibility to set
	 */
	public abstract void setParameterVisibility(MdaDimensionConfigurationCtrl.ChannelParameterVisibility visibility);
	
	public abstract Collection<ChannelObjCtrl> getCtrls();
	
	public abstract ObservableList<ChannelObjView> getData();
	
	@Override
	public int getRealImageNumber() {
		// An inactive pane still counts one image per camera, so two cameras give 2.
		if (isActived())
			return super.getRealImageNumber();
		else
			return SnapAndLiveCtrl.getCameras().size();
	}
	
}
