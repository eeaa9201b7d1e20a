/*
 * Links a FRAP channel view to the image-display base controller: the constructor registers itself
 * with the view, and each ROI change updates the view's ROI list and duration.
 */
package controller.configuration.mda;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.Collection;

import view.configuration.mda.FrapChannel;

public class FrapChannelCtrl extends ImageDisplayerBaseCtrl{
	private FrapChannel view;

	public FrapChannelCtrl(FrapChannel view) {
		this.view = view;
		view.setCtrl(this);
	}
	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		super.roiChanged(added, changed, removed, all);
		view.updateRoiList(added, changed, removed, all);
		view.updateDuration();
	}
}
