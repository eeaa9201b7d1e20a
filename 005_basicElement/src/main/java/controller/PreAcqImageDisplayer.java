/*
 * Extends the image displayer with constant ROIs and keeps them apart from the ROIs the user
 * draws. Each constant ROI is shown or hidden by its own switcher device. The constructor listens
 * to every constant ROI's shown device and applies the device's current state at once. roiChanged
 * switches off the devices of ROIs removed from the image, then passes only user ROIs to the FRAP
 * device when one exists. getUserRois filters the same way.
 */
package controller;

import basicElement.device.AllDevices;
import basicElement.roi.RoiData;

import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PreAcqImageDisplayer extends ImageDisplayerBaseCtrl {
	private List<RoiCameraPosition> constantRoiDisplayed;

	public PreAcqImageDisplayer() {
		constantRoiDisplayed = new ArrayList<>();
		
		for(Pair<String, RoiData> pair : AllDevices.getConstantRois()) {
			pair.getSecond().getShownDevice().addValueListener(() -> updateConstantRoi(pair));
			updateConstantRoi(pair);
		}
	}
	
	public void updateConstantRoi(Pair<String, RoiData> pair) {
		// The position object is null until an image is loaded. Removing the ROI relies on this
		// new instance being equal to the one added earlier, since List.remove matches by equals.
		RoiCameraPosition roiCam = new RoiCameraPosition(pair.getFirst(), pair.getSecond(), 
				getImage() == null ? null : getImage().getPositionObj());
		
		if(pair.getSecond().getShownDevice().getBooleanValue()) {
			constantRoiDisplayed.add(roiCam);
			addRoi(roiCam);
		}else {
			removeRoi(roiCam);
			constantRoiDisplayed.remove(roiCam);
		}
	}

	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		super.roiChanged(added, changed, removed, all);
		
		// Switch off the shown device of each ROI deleted on the image
		for(RoiCameraPosition roi : removed) {
			SwitcherDevice shownDevice = roi.getRoi().getShownDevice();
			if(shownDevice != null) {
				shownDevice.setValue(shownDevice.getCloseValue());
			}
		}
		
		List<RoiCameraPosition> frapRois = new ArrayList<>(all);
		// removeAll drops every element equal to a displayed constant ROI, so the FRAP device
		// receives only the ROIs the user drew.
		frapRois.removeAll(constantRoiDisplayed);
		if(AllDevices.getFrap() != null)
			AllDevices.getFrap().setRois(frapRois);
	}
	
	/**
	 * @return all the ROI positions of the ROIs drawn by the user
	 */
	public List<RoiCameraPosition> getUserRois() {
		List<RoiCameraPosition> roisCamera = new ArrayList<RoiCameraPosition>(this.getRoisCamera());
		roisCamera.removeAll(constantRoiDisplayed);
		return roisCamera;
	}
}
