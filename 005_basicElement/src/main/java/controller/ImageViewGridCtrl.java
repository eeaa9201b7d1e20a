/*
 * Shows acquisition images in a grid, with one stack-image viewer per key produced by the supplied
 * key function. A viewer is created the first time an image with a new key arrives. ROI changes
 * made here or in any viewer are copied to all the others. The FRAP checkbox and the viewers'
 * mouse modes are kept in sync in both directions.
 */
package controller;

import basicElement.fxElement.ImageViewMouseMode;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.fxElement.flim.StackImageView;
import basicElement.fxElement.flim.StackImageViewCtrl;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.MultiMdaSummary;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import view.ImageViewGridView;
import view.LoadingAcquisition;

public class ImageViewGridCtrl extends ImageDisplayerBaseCtrl {

	/**
	 * Set while changes are being copied, so updates caused by the copying itself are not copied
	 * again.
	 */
	private boolean updatingIvContainerRois=false;
	private Map<String, IvContainer> displayerMap = new HashMap<>();
	private MultiMdaSummary multiSummary;
	private Function<MdaImage, String> keyGenerator;
	private LoadingAcquisition loadAcqView;
	private ImageViewGridView ivGridView;
	
	public ImageViewGridCtrl(LoadingAcquisition loadAcqView, ImageViewGridView ivGridView, MultiMdaSummary multiSummary, Function<MdaImage, String> keyGenerator) {
		this.loadAcqView = loadAcqView;
		this.ivGridView = ivGridView;
		this.multiSummary = multiSummary;
		this.keyGenerator = keyGenerator;
		// Ticking the checkbox sets all viewers to FRAP mode, and unticking sets them to ROI. A
		// viewer entering FRAP ticks the box (see addFrapListener), which then puts all the others
		// in FRAP too.
		loadAcqView.getFireOnClickCb().selectedProperty().addListener((obs, ov, nv) -> {
			for(IvContainer ivContainer: displayerMap.values()) {
				if(nv) {
					ivContainer.ivCtrlElem.getView().setMouseMode(ImageViewMouseMode.FRAP);
				} else {
					ivContainer.ivCtrlElem.getView().setMouseMode(ImageViewMouseMode.ROI);
				}
 
				
			}
		});
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		if(newImage!=null) {
			// Images whose keys match share one viewer. The first image with a new key adds a grid
			// cell and builds its controller, then every image is shown with setImage.
			displayerMap.computeIfAbsent(getIvKey(newImage), key-> {
				StackImageView iv = ivGridView.addImageView(camera, key);
				StackImageViewCtrl ivCtrlElem = new StackImageViewCtrl(iv);
				ivCtrlElem.setCameraName(camera);
				addFrapListener(camera, ivCtrlElem);
				// The new viewer starts with the summary's camera ROIs, and its container starts
				// with the ROIs this controller already holds.
				ivCtrlElem.updateRoi(multiSummary.getRoisCamera(), null, null);
				IvContainer ivContainer = new IvContainer(ivCtrlElem);
				ivContainer.updateRoi(getRoisCamera(), null, null);
				ivCtrlElem.setImageDisplayer(ivContainer);
				return ivContainer;
			}).setImage(newImage);
		}else {
			for(IvContainer iv : displayerMap.values()) {
				iv.setImage(null);
			}
		}
		
	}
	
	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed, Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		super.roiChanged(added, changed, removed, all);
		updateLocalRois(null, added, changed, removed);
	}
	
	// Propagates ROI changes to every other displayer; the flag prevents re-entrant loops
	private void updateLocalRois(IvContainer srcContainer, Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed, Collection<RoiCameraPosition> removed){
		if(!updatingIvContainerRois) {
			updatingIvContainerRois = true;
			// A non-null source means a viewer made the change, so this controller takes it too. A
			// null source means it came from here, so only the viewers are updated. The source
			// viewer itself is always skipped.
			if(srcContainer!=null) {
				updateRoi(added, changed, removed);
			}
			for(IvContainer container:displayerMap.values()) {
				if (container != srcContainer) {
					container.updateRoi(added, changed, removed);
				}
			}
			updatingIvContainerRois = false;
		}
	}
	
	private String getIvKey(MdaImage image) {
		return keyGenerator.apply(image);
	}

	

	protected void addFrapListener(String camera, ZoomableImageViewCtrl ivCtrl) {
		// A null camera falls back to the summary's first camera; with no cameras it stays null.
		if (camera == null && !multiSummary.getCameras().isEmpty()) {
			camera = multiSummary.getCameras().iterator().next();
		}
		ivCtrl.getView().mouseModeProperty().addListener((obs, ov, nv) -> loadAcqView.getFireOnClickCb().setSelected(nv == ImageViewMouseMode.FRAP));
		ivCtrl.getRoiPaneCtrl().setCameraName(camera);
	}
	
	@Override
	public void clear() {
		super.clear();
		for(ImageDisplayerBaseCtrl id : displayerMap.values())id.clear();
	}
	
	/**
	 * A non-static inner class, so each viewer's ROI changes reach the enclosing updateLocalRois
	 * and spread to the grid.
	 */
	private class IvContainer extends ImageDisplayerBaseCtrl{
		
		StackImageViewCtrl ivCtrlElem;

		public IvContainer(StackImageViewCtrl ivCtrlElem) {
			this.ivCtrlElem = ivCtrlElem;
		}
		
		@Override
		protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed, Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
			super.roiChanged(added, changed, removed, all);
			updateLocalRois(this, added, changed, removed);
		}
		
	}

}
