/*
 * Turns the wells selected in the HCS well-plate view into stage points for the multi-position
 * controller. generatePoints reads the origin, plate, pattern and iteration mode from the view and
 * works out the camera field size. With a pattern it expands each well into several points;
 * without one it places a single point per well. Each point becomes a PositionObj on the current
 * axes, is turned into a StagePoint by the XY controller and is tagged with its well name.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.DeviceUtils;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointInt;

import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import utils.GridIteration;

import view.configuration.mda.StagePoint;
import view.configuration.mda.WellPlateHCSView;

public class WellPlateHCSCtrl extends WellPlateDimensionCtrl<StagePoint, PositionObj> {

	public WellPlateHCSCtrl(WellPlateHCSView view, AbstractMultiPositionsCtrl xyDimCtrl) {
		super(view, xyDimCtrl);
	}

	@Override
	protected Collection<StagePoint> generatePoints() {
		double xd = getView().getxOrigin();
		double yd = getView().getyOrigin();
		WellPlate plate = getView().getWellPlate();
		PointDouble origin = new PointDouble((long)xd, (long)yd);
		List<StagePoint> res = new ArrayList<>();
		// Only the first current camera is used. The field size scales pixel counts by the mosaic
		// unit per pixel and by 1000. For example, a 2048-pixel width at 0.5 gives 2048 × 0.5 ×
		// 1000 = 1,024,000.
		Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0);
		double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera,
				DeviceUtils.getMosaicCalibration(getXyDimCtrl().getAxis()));
		double width = camera.getImageWidth() * unitPerPixel * 1000;
		double height = camera.getImageHeight() * unitPerPixel * 1000;
		Stage stage = getAxis().getStage();
		// With no stage on the axis, both calibrations stay null and are handed to the plate as
		// null.
		StageCalibration wellPlateCalib = stage != null ? stage.getWellPlateCalib() : null;
		StageCalibration tilingCalib = stage != null ? stage.getCalibManager().getCalibration(camera, null) : null;
		WellPlatePattern pattern = getView().getPattern();
		GridIteration gridIteration = getView().getGridIterationMode(); 
		// Wells arrive in the order given by the grid iteration mode, so the returned points
		// follow that order.
		for (PointInt point : getView().getSelectedWells(gridIteration)) {
			if (pattern != null) {
				List<PointDouble> points = plate.generatePatternPoints(point.getX(), point.getY(),
						pattern, origin, width, height, wellPlateCalib, tilingCalib);
				String wellName = getWellName(point.getX(), point.getY());
				for (PointDouble pt : points) {
					// Each position starts from createPositionObj for the current axes, so every
					// axis other than X and Y keeps the value given there. Only X and Y are
					// overwritten.
					PositionObj pos = new PositionObj(DeviceUtils.createPositionObj(getXyDimCtrl().getAxis()));
					pos.put(getXyDimCtrl().getAxis().getxAxis(), pt.getX());
					pos.put(getXyDimCtrl().getAxis().getyAxis(), pt.getY());
					StagePoint viewPoint = getXyDimCtrl().getStagePoint(pos);
					viewPoint.setGroupName(wellName);
					res.add(viewPoint);
				}
			} else {
				// Without a pattern, each well yields exactly one point, placed through the
				// well-plate calibration only.
				PointDouble pt = plate.generatePoint(point.getX(), point.getY(), origin, wellPlateCalib);
				PositionObj pos = new PositionObj(DeviceUtils.createPositionObj(getXyDimCtrl().getAxis()));
				pos.put(getXyDimCtrl().getAxis().getxAxis(), pt.getX());
				pos.put(getXyDimCtrl().getAxis().getyAxis(), pt.getY());
				StagePoint viewPoint = getXyDimCtrl().getStagePoint(pos);
				viewPoint.setGroupName(getWellName(point.getX(), point.getY()));
				res.add(viewPoint);
			}
			
		}
		return res;
	}

	@Override
	public WellPlateHCSView getView() {
		return (WellPlateHCSView)super.getView();
	}

	@Override
	protected AbstractMultiPositionsCtrl getXyDimCtrl() {
		return (AbstractMultiPositionsCtrl)super.getXyDimCtrl();
	}

}
