/*
 * Draws a preview of where camera tiles fall inside a well-plate pattern area, and saves the
 * selected pattern as JSON. start stores the area and exit callback, registers listeners on the
 * camera manager and on both image-scaler lists, then draws once; after that, each camera
 * parameter or scaler value change redraws through refreshPreview. refreshPreview asks the view's
 * current point factory for positions, turns each into a tile rectangle normalised to the area,
 * and hands them to the view. exit unregisters those listeners.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.mda.stagePoint.HcsFlim.PatternArea;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePatternPointFactory;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import main.application.Appli;
import main.application.MainWindow;
import main.application.Resources;

import utils.RectangleDouble;

import view.configuration.mda.PositionPatternView;

public class PositionPatternCtrl {
	/**
	 * Kept as fields so removeListeners passes the same objects addListeners registered, since a
	 * new lambda at removal time would be a different object. The Consumer form fits the camera
	 * manager's listener type and ignores the changed ids.
	 */
	private final Runnable refreshListener = this::refreshPreview;
	private final Consumer<Iterable<SubDeviceId>> refreshListener2 = ids -> refreshPreview();

	private AxisProvider axisProvider;
	private PatternArea area;
	private PositionPatternView view;
	private Runnable exitAction;

	public PositionPatternCtrl(PositionPatternView view, AxisProvider axisProvider) {
		this.view = view;
		this.axisProvider = axisProvider;
	}

	/**
	 * area is set before addListeners and the first refresh because refreshPreview reads it
	 * whenever a camera is present.
	 */
	public void start(PatternArea area, Runnable exitAction) {
		this.area = area;
		this.exitAction = exitAction;
		addListeners();
		refreshPreview();
	}

	/**
	 * Clears the area, unregisters every listener that start added, then runs the exit callback if
	 * one was given.
	 */
	public void exit() {
		area = null;
		removeListeners();
		if (exitAction != null) {
			exitAction.run();
		}
	}

	private void removeListeners() {
		AllDevices.getCameraManager().removeAfterParamChangeListener(refreshListener2);
		for (Device scaler : AllDevices.getImageScalersInv()) {
			scaler.removeValueListener(refreshListener);
		}
		for (Device scaler : AllDevices.getImageScalersMult()) {
			scaler.removeValueListener(refreshListener);
		}
	}

	private void addListeners() {
		AllDevices.getCameraManager().addAfterParamChangeListener(refreshListener2);
		for (Device scaler : AllDevices.getImageScalersInv()) {
			scaler.addValueListener(refreshListener);
		}
		for (Device scaler : AllDevices.getImageScalersMult()) {
			scaler.addValueListener(refreshListener);
		}
	}

	/**
	 * Only the first current camera is used, and with none the preview is cleared. The axis's
	 * mosaic calibration may be null, in which case generated positions are used unchanged.
	 */
	public void refreshPreview() {
		List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
		if (cameras.isEmpty()) {
			view.clearPreview();
		} else {
			Camera camera = cameras.get(0);
			MosaicCalibration mosaicCalibration = DeviceUtils.getMosaicCalibration(axisProvider.getAxis());
			double pixelSize = DeviceUtils.computeUnitPerPixelUm(camera, mosaicCalibration);

			// Tile size is pixel count times unit-per-pixel times 1000, in the same units as the
			// area and the generated points, which the math below subtracts it from.
			double cameraWidth = camera.getImageWidth() * pixelSize * 1000;
			double cameraHeight = camera.getImageHeight() * pixelSize * 1000;

			WellPlatePatternPointFactory pattern = view.getCurrentPointFactory();

			List<PointDouble> points = pattern.generatePositions(area, cameraWidth, cameraHeight, mosaicCalibration);

			List<RectangleDouble> rects = new ArrayList<>();

			double x = area.getCenterX();
			double y = area.getCenterY();
			double width = area.getWidth();
			double height = area.getHeight();

			// Squared regardless of well shape
			// Maximum dimension is set to one and the other is calculated accordingly so
			// that circle is squared
			double wellDimensionMax = Math.max(width, height); // Choose of the dimension to set as right in the
																// squared
			double xOffset = 0.5 - width / wellDimensionMax / 2.0; // Variable for centering the shape once it has
																	// been resized
			double yOffset = 0.5 - height / wellDimensionMax / 2.0;

			// Each point is a tile centre: subtracting half the tile and the area's left edge (x -
			// width/2), then dividing by the larger side, gives a 0..1 coordinate. E.g. area 20 by
			// 10 centred at (100, 50), tile 2 by 2, point (100, 50): wellDimensionMax 20, xOffset
			// 0, yOffset 0.25, rectangle (0.45, 0.45, 0.1, 0.1).
			for (PointDouble point : points) {

				// Dealing with mosaic calibration
				if (mosaicCalibration != null) {
					// Maps the generated position through the inverse calibration about the area
					// centre before it is normalised.
					point = mosaicCalibration.convertInv(area.getCenterX(), area.getCenterY(), point.x, point.y);
				}
				rects.add(new RectangleDouble(xOffset + (point.getX() - cameraWidth / 2.0 - x + width / 2.0) / wellDimensionMax,
						yOffset + (point.getY() - cameraHeight / 2.0 - y + height / 2.0) / wellDimensionMax, cameraWidth / wellDimensionMax,
						cameraHeight / wellDimensionMax));

			}

			// Outline of the area in the same normalised space: the longer side spans 1 and the
			// shorter one is centred by its offset, e.g. (0, 0.25, 1, 0.5) for a 20 by 10 area.
			RectangleDouble support = new RectangleDouble(xOffset, yOffset, width / wellDimensionMax, height / wellDimensionMax);

			view.updatePreview(area.getPatternType(), support, rects);
		}
	}

	public void saveCurrentPattern() {
		InscFileChooser fileChooser = new InscFileChooser();
		fileChooser.addExtensionFilter("JSON", "*.json");
		fileChooser.setInitialDirectory(Resources.WELL_PLATE_PATTERNS);
		File file = fileChooser.showSaveDialog(MainWindow.getStage());

		// A null file means the dialog was cancelled, so nothing is registered or written.
		if (file != null) {
			WellPlatePatternPointFactory pointFactory = view.getCurrentPointFactory();
			WellPlatePattern pattern = new WellPlatePattern(FileUtils.getPrefixName(file), pointFactory);

			// The pattern is registered and selected before the file is written, so if writing
			// fails it stays registered in memory and the error is shown in a dialog.
			Resources.getWellPlatePatternManager().add(pattern);
			view.setCurrentPattern(pattern);

			try {
				// The JSON is written indented by four spaces.
				FileUtils.saveFile(file, pattern.toJson().toString(4));
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
			}
		}

	}
}
