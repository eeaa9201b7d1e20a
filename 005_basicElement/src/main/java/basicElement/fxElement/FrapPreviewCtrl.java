/*
 * Redraws a FrapPreview whenever the viewport or the ROI set changes, after the base controller
 * has recorded the change.
 */
package basicElement.fxElement;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import java.util.Collection;

public class FrapPreviewCtrl extends ImageDisplayerBaseCtrl {

	FrapPreview view;
	
	public FrapPreviewCtrl(FrapPreview view) {
		this.view = view;	
	}
	
	public void updateView() {		
		// Skipped until an image is present, because its width and height are needed to scale
		// points onto the canvas.
		if(getImage()!=null)
			view.refresh(getRoisCamera(), getViewport(), getImage().getWidth(), getImage().getHeight());
	}
	
	@Override
	protected void onViewportChanged(String camera, Viewport rect) {
		super.onViewportChanged(camera, rect);
		updateView();		
	}

	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		super.roiChanged(added, changed, removed, all);
		updateView();
	}
}
