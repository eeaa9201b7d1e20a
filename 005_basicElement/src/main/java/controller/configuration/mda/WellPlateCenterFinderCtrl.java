/*
 * Collects stage positions around one well and turns them into a well center with the well type's
 * algorithm. initialize must run first: it picks the algorithm, labels the view, adds temporary
 * center ROIs and clears the points. addCurrentPosition stores distinct XY positions.
 * computeCenter runs the algorithm only when exactly the required number of points exists, then
 * reports the center to the well-plate controller. computeCenter and cancel both remove the
 * temporary ROIs.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.stagePoint.HcsFlim.AreaCenterFinderAlgo;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;
import basicElement.roi.RoiDataPoint;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.application.Appli;

import utils.Utilities;

import view.configuration.mda.WellPlateCenterFinderView;

public class WellPlateCenterFinderCtrl extends ImageDisplayerBaseCtrl {

	private WellPlateCenterFinderView view;
	private AreaCenterFinderAlgo wellCenterAlgo;
	/**
	 * Duplicates are rejected and iteration order is not kept, so the algorithm receives the
	 * points in set order.
	 */
	private Set<PointDouble> pointSet = new HashSet<>();
	private WellPlateDimensionCtrl<?, ?> wellPlateCtrl;
	List<RoiCameraPosition> tmpRois = new ArrayList<>();
	private int wellXIndex;
	private int wellYIndex;

	public WellPlateCenterFinderCtrl(WellPlateDimensionCtrl<?, ?> wellPlateCtrl, WellPlateCenterFinderView view) {
		this.view = view;
		this.wellPlateCtrl = wellPlateCtrl;
	}

	public void initialize(WellPlate wellPlate, int xIndex, int yIndex) {
		// tmpRois tracks only the ROIs added by this pass, so that computeCenter and cancel can
		// remove them.
		tmpRois.clear();
		wellCenterAlgo = wellPlate.getWellFactory().getWellType().getWellCenterAlgo();
		view.setDescription(WellPlateDimensionCtrl.getWellName(xIndex, yIndex) + " : " + wellCenterAlgo.getDescription());
		
		//add camera roi
		Set<String> roiGroup = new HashSet<>();
		this.wellXIndex = xIndex;
		this.wellYIndex = yIndex;
		for(Camera camera : CameraConfigurationCtrl.getCurrentCamera()) {
			// Only the first camera of each ROI group gets a marker. It sits at the image center
			// by integer division, e.g. 2048x2048 gives (1024, 1024).
			if(roiGroup.add(camera.getRoiGroup())) {
				int imageWidth = camera.getImageWidth();
				int imageHeight = camera.getImageHeight();
				RoiDataPoint roiData = new RoiDataPoint(imageWidth / 2, imageHeight / 2);
				RoiCameraPosition roi = new RoiCameraPosition(camera.getCameraName(), roiData, null);
				tmpRois.add(roi);
				addRoi(roi);
			}
		}
		
		restart();
	}

	public void restart() {
		pointSet.clear();
		this.view.setImageNumber(pointSet.size(), wellCenterAlgo.getPointNumber());
	}

	public void addCurrentPosition() {
		// If either axis is missing, an error is shown and no position is read.
		Device xAxis = AllDevices.getDevice(wellPlateCtrl.getXyDimCtrl().getAxis().getxAxis());
		if(xAxis == null) {
			DisplayError.display(Appli.getStage(), I18N.get(507));
			return;
		}
		Device yAxis = AllDevices.getDevice(wellPlateCtrl.getXyDimCtrl().getAxis().getyAxis());
		if(yAxis == null) {
			DisplayError.display(Appli.getStage(), I18N.get(508));
			return;
		}

		// Both positions are read inside the callback passed with the two axes to
		// combinedUpdateLocalValue, not directly here.
		DeviceManager.combinedUpdateLocalValue(Arrays.asList(xAxis, yAxis), () -> {
			double x = ((Number)xAxis.getValue()).doubleValue();
			double y = ((Number)yAxis.getValue()).doubleValue();
			
			// A repeated position is rejected by the set and reported, and the count stays
			// unchanged.
			boolean added = this.pointSet.add(new PointDouble(x, y));
			if(!added)
				DisplayError.display(Appli.getStage(), I18N.get(258));
			
			// The displayed count is refreshed whether or not the point was new.
			Utilities.runSafe(() -> this.view.setImageNumber(pointSet.size(), wellCenterAlgo.getPointNumber()));
		});
	}

	
	public void computeCenter() {
		// Nothing here caps the number of points, so a surplus also fails: with an algorithm
		// needing 3 points, 4 stored points show an error.
		if(pointSet.size() == wellCenterAlgo.getPointNumber()){
			List<PointDouble> points = new ArrayList<PointDouble>(pointSet);
			Logger.log(ELogLevel.LOG_INFO, "Compute center : " + wellCenterAlgo.getDescription() + " " +points);
			PointDouble center = wellCenterAlgo.findCenter(points);
			// A null result means the algorithm found no center, so nothing is reported to the
			// well-plate controller.
			if(center != null)
				wellPlateCtrl.centerFoundDone(wellXIndex, wellYIndex, center);
			else {
				DisplayError.display(Appli.getStage(), I18N.get(115));
			}
		}else {
			DisplayError.display(Appli.getStage(), I18N.get(723));
		}
		
		// The ROIs are removed whatever the outcome, including both error paths.
		for(RoiCameraPosition roi : tmpRois) {
			removeRoi(roi);
		}
	}

	public void cancel() {
		// Returns to plate selection without computing anything.
		wellPlateCtrl.switchToWellPlateSelection();
		for(RoiCameraPosition roi : tmpRois) {
			removeRoi(roi);
		}
	}

}
