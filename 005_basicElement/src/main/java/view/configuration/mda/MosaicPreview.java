/*
 * Draws a to-scale map of a mosaic on a canvas. Each tile appears as a camera-sized rectangle,
 * optionally filled by a colour scale over its first secondary-axis value, with focus-map points
 * and, for rectangle mosaics, the two corner tiles. refresh computes bounds in camera coordinates
 * and stores an offset and scale in fields, which getDisplayPoint and the click handler reuse. A
 * click maps back through the same transform and moves the stage axes, plus the focus axis when
 * present, in one combined commit. setCtrl must be called before a mosaic is drawn or clicked,
 * since both read the axes from it.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapInterpolator;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.summary.xyDimension.FocusMapGroup;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.mda.MosaicDimensionCtrlI;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import utils.TextUtils;
import utils.Utilities;

public class MosaicPreview  extends GridPane{

	public static final Color POINT1_COLOR = Color.LIGHTSKYBLUE;
	public static final Color POINT2_COLOR = Color.LAWNGREEN;

	private static final double IMAGES_OPACITY = 0.5;
	private static final double Z_LUT_OPACITY = 0.4;

	/**
	 * At this many tiles or more, no tiles are drawn and a message is shown instead.
	 */
	private static final int MAX_POSITION = 10000;
	private static final double FOCUS_MAP_POINT_SIZE = 5.0;

	/**
	 * These hold the offset and scale from the last refresh. Only the smaller ratio is ever
	 * applied, so both axes share one scale.
	 */
	private double displayMinX;
	private double displayMinY;
	private double ratioX;
	private double ratioY;

	private MosaicElem mosaic;

	private CheckBox showZ = new InscCheckBox(I18N.createStringBinding(436));
	private CheckBox showImages = new InscCheckBox(I18N.createStringBinding(384));

	private Canvas canvasMap;

	/**
	 * Vertical colour legend, one pixel wide and 256 rows tall, rewritten from the lookup table on
	 * each refresh.
	 */
	private WritableImage zLegend = new WritableImage(1, 256);

	private MosaicDimensionCtrlI ctrl;

	public MosaicPreview(double width, double height) {
		canvasMap = new Canvas(width, height);
		canvasMap.getStyleClass().add("mosaicPreviewCanvas");

		showZ.selectedProperty().addListener((ChangeListener<Boolean>)(obs, ov, nv) -> {
			refresh();
		});
		showImages.selectedProperty().addListener((ChangeListener<Boolean>)(obs, ov, nv) -> {
			refresh();
		});

		ImageView zLegendIv = new ImageView(zLegend);
		zLegendIv.managedProperty().bind(showZ.selectedProperty());
		zLegendIv.visibleProperty().bind(showZ.selectedProperty());
		zLegendIv.setFitWidth(10);
		zLegendIv.setFitHeight(height);

		// These fire the listeners and so call refresh, which returns at once because no mosaic is
		// set yet, so ctrl is not needed here.
		showImages.setSelected(true);
		showZ.setSelected(true);

		add(canvasMap, 0, 0);
		GridPane showOptions = new GridPane();
		showOptions.add(new InscText(I18N.createStringBinding(701)), 0, 0);
		showOptions.add(showImages, 1, 0);
		showOptions.add(showZ, 1, 1);
		showOptions.getStyleClass().add("showOptions");

		add(showOptions, 0, 1);
		add(zLegendIv, 1, 0);

		init();
	}

	private void init() {
		canvasMap.setOnMouseClicked(e -> {
			// nothing has been drawn yet, so there is no position to move to
			if(mosaic == null || mosaic.getPositionList() == null || mosaic.getPositionList().isEmpty() || CameraConfigurationCtrl.getCurrentCamera().isEmpty())
				return;

			double mouseX = e.getX();
			double mouseY = e.getY();

			Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0);
		
			MosaicCalibration mosaicCalibration = mosaic.getMosaicCalib();
			double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, mosaicCalibration) * 1000; // nm per pixel
			double cameraWidth = camera.getImageWidth() * unitPerPixel;
			double cameraHeight = camera.getImageHeight() * unitPerPixel;

			// This inverts getDisplayPoint: divide by the shared scale, add the display offset,
			// then subtract half a camera field. Positions map to a tile's corner, so the
			// subtraction puts the clicked point at the field's centre. For example, offset 1000,
			// scale 0.2, mouse 40 and camera width 200 give 1000 + 200 - 100 = 1100.
			double x = displayMinX + (mouseX / Math.min(ratioX, ratioY)) - cameraWidth / 2;
			double y = displayMinY + (mouseY / Math.min(ratioX, ratioY)) - cameraHeight / 2;
			PointDouble stagePoint = mosaicCalibration.convert(x, y);
			
			try {
				List<Device> devices = new ArrayList<>();

				SubDeviceId xAxis = ctrl.getAxis().getxAxis();
				SubDeviceId yAxis = ctrl.getAxis().getyAxis();
				Device xAxisDevice = AllDevices.getDevice(xAxis);
				Device yAxisDevice = AllDevices.getDevice(yAxis);
				// False sets each value locally, and the combined commit below sends all axes
				// together.
				xAxisDevice.setValue(stagePoint.getX(), false);
				yAxisDevice.setValue(stagePoint.getY(), false);
				devices.add(xAxisDevice);
				devices.add(yAxisDevice);
				
				SubDeviceId focusAxis = ctrl.getAxis().getFocusAxis();
				Device focusAxisDevice = AllDevices.getDevice(focusAxis);
				// The focus value is interpolated from the mosaic's focus map at the target stage
				// point.
				if(focusAxis != null && focusAxisDevice!= null) {
					FocusMapInterpolator focusMapInterpolator = mosaic.getFocusMapInterpolator();
					double newValue = focusMapInterpolator.interpolate(stagePoint.getX(), stagePoint.getY(), xAxis, yAxis, focusAxis);
					focusAxisDevice.setValue(newValue, false);
					devices.add(focusAxisDevice);
				}
				DeviceManager.combinedCommitLocalValue(devices);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		});

	}

	public void setMosaic(MosaicElem mosaic) {
		this.mosaic = mosaic;
		refresh();
	}

	public void refresh(){
		if(mosaic == null || mosaic.getPositionList() == null || mosaic.getPositionList().isEmpty() || CameraConfigurationCtrl.getCurrentCamera().isEmpty())
			return;

		// Focus-map positions join the tile positions here only so the bounds keep those points
		// inside the view.
		List<PositionObj> allPoints = new ArrayList<>();
		allPoints.addAll(mosaic.getPositionList());
		FocusMapGroup focusMapGroup = mosaic.getFocusMapGroup();
		if(focusMapGroup != null)
			allPoints.addAll(focusMapGroup.getFocusMap().getPositions());

		MosaicCalibration calib = mosaic.getMosaicCalib();

		Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0);
		double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib) * 1000; // nm per pixel
		double cameraWidth = camera.getImageWidth() * unitPerPixel;
		double cameraHeight = camera.getImageHeight() * unitPerPixel;

		GraphicsContext gc = canvasMap.getGraphicsContext2D();
		gc.setLineWidth(1);

		double minX = Double.NaN, minY = Double.NaN;
		double maxX = Double.NaN, maxY = Double.NaN;

		AxisEditorParams axis = ctrl.getAxis();

		boolean isFirst = true;
		// The first point seeds the bounds. Each position then extends them by one camera field to
		// the right and downward, because a position maps to a tile's corner.
		for(PositionObj pos : allPoints) {
			PointDouble camPoint = calib.convertInv(pos.getPointXY(axis));
			if(isFirst) {
				minX = camPoint.x;
				maxX = camPoint.x + cameraWidth;
				minY = camPoint.y;
				maxY = camPoint.y + cameraHeight;
			}
			else {
				minX = Math.min(minX, camPoint.x);
				maxX = Math.max(maxX, camPoint.x + cameraWidth);
				minY = Math.min(minY, camPoint.y);
				maxY = Math.max(maxY, camPoint.y + cameraHeight);
			}
			isFirst = false;
		}

		double ampliX = maxX - minX;
		double ampliY = maxY - minY;
		// Adds 5% of each span on every side. For example, minX 0 and maxX 1000 give a display
		// range of -50 to 1050.
		double padding = 0.05;
		displayMinX = minX - ampliX * padding;
		displayMinY = minY - ampliY * padding;

		double displayMaxX = maxX + ampliX * padding;
		double displayMaxY = maxY + ampliY * padding;

		// For example, a 400 by 300 canvas over a 2000 by 1000 range gives ratios 0.2 and 0.3.
		// Drawing uses 0.2 on both axes, so the map keeps its aspect ratio and fits the width.
		ratioX = canvasMap.getWidth() / (displayMaxX-displayMinX);
		ratioY = canvasMap.getHeight() / (displayMaxY-displayMinY);


		double width = cameraWidth * Math.min(ratioX, ratioY);
		double height = cameraHeight * Math.min(ratioX, ratioY);

		// Falls back to a generated red table when the named preset is absent.
		int[] lut = ScaleAndLut.presetLuts.get("physics");
		if(lut == null)
			lut = ScaleAndLut.generateLut(Color.RED);

		// Writes the table bottom to top, so the first entry lands on the last row and high values
		// appear at the top of the legend.
		for(int i=0; i<lut.length; i++) {
			zLegend.getPixelWriter().setArgb(0, lut.length-i-1, lut[i]);
		}

		gc.clearRect(0, 0, canvasMap.getWidth(), canvasMap.getHeight());
		gc.setStroke(Color.WHITE);
		gc.strokeRect(0, 0, canvasMap.getWidth(), canvasMap.getHeight());
		gc.setStroke(Color.rgb(255, 0, 0, IMAGES_OPACITY));
		
		if(mosaic.getPositionList().size() < MAX_POSITION) {
			double zMin = Double.NaN;
			double zMax = Double.NaN;
			// Scans the first secondary axis across all tiles for its range, skipping positions
			// that have no value.
			if(showZ.isSelected() && !axis.getSecondaryAxis().isEmpty()) {
				for(PositionObj pos : mosaic.getPositionList()) {
					Number zNumber = pos.getNumberValue(axis.getSecondaryAxis().get(0));
					if(zNumber != null) {
						double z = zNumber.doubleValue();
						if(Double.isNaN(zMin) || z < zMin)
							zMin = z;
						if(Double.isNaN(zMax) || z > zMax)
							zMax = z;
					}
				}
			}
			// Maps zMin to index 0 and zMax to 255. For example, a range of 10 to 20 gives a
			// factor of 25.5, so z = 15 picks entry 127.
			double factor = 255 / (zMax - zMin);

			List<SubDeviceId> secondaryAxis = axis.getSecondaryAxis();
			for(PositionObj pos : mosaic.getPositionList()) {
				PointDouble displayPoint = getDisplayPoint(pos.getPointXY(axis), calib);
				if(showZ.isSelected() && !secondaryAxis.isEmpty()) {
					Number numberValue = pos.getNumberValue(secondaryAxis.get(0));
					if(numberValue != null) {
						double z = numberValue.doubleValue();
						int argb = lut[(int) ((z - zMin) * factor)];
						int red = Utilities.getRed(argb);
						int green = Utilities.getGreen(argb);
						int blue = Utilities.getBlue(argb);
						gc.setFill(Color.rgb(red, green, blue, Z_LUT_OPACITY));
						gc.fillRect(displayPoint.getX(), displayPoint.getY(), width, height);
					}
				}

				// The outline uses the semi-transparent red stroke set before the loop.
				if(showImages.isSelected())
					gc.strokeRect(displayPoint.getX(), displayPoint.getY(), width, height);
			}			
		}

		if(focusMapGroup != null) {
			gc.setFill(Color.AZURE);
			for(PositionObj pos : focusMapGroup.getFocusMap().getPositions()) {
				PointDouble displayPoint = getDisplayPoint(pos.getPointXY(axis), calib);
				// Centres a 5-pixel dot in the tile-sized box anchored at the point, where that
				// tile's rectangle would be drawn.
				gc.fillOval(displayPoint.getX() + (width-FOCUS_MAP_POINT_SIZE)/2, displayPoint.getY() + (height-FOCUS_MAP_POINT_SIZE)/2, FOCUS_MAP_POINT_SIZE, FOCUS_MAP_POINT_SIZE);
			}
		}

		// The bottom-right corner tile is outlined in POINT1_COLOR and the top-left in
		// POINT2_COLOR, drawn over the tiles.
		if(mosaic instanceof RectangleMosaicElem) {
			PointDouble point1 = getDisplayPoint(((RectangleMosaicElem)mosaic).getPointBottomRight().getPointXY(axis), calib);
			gc.setStroke(POINT1_COLOR);
			gc.strokeRect(point1.getX(), point1.getY(), width, height);
			PointDouble point2 = getDisplayPoint(((RectangleMosaicElem)mosaic).getPointTopLeft().getPointXY(axis), calib);
			gc.setStroke(POINT2_COLOR);
			gc.strokeRect(point2.getX(), point2.getY(), width, height);
		}
		
		if(mosaic.getPositionList().size() >= MAX_POSITION) {
			String toManyPoints = "Too many positions for preview"; //TODO I18N
			// Centred horizontally from the measured text width, at mid-height.
			double textWidth = TextUtils.computeTextWidth(gc.getFont(), toManyPoints, 0);
			gc.fillText(toManyPoints, (canvasMap.getWidth() - textWidth) / 2, canvasMap.getHeight() / 2);
			
		}

	}

	/**
	 * Converts a stage point to camera coordinates, then shifts it by the display offset and
	 * applies the shared scale. The result is meaningful only after refresh has set those fields.
	 */
	private PointDouble getDisplayPoint(PointDouble point, MosaicCalibration calib){
		PointDouble camPoint = calib.convertInv(point.getX(), point.getY());
		return new PointDouble((camPoint.x - displayMinX) * Math.min(ratioX, ratioY), (camPoint.y - displayMinY) * Math.min(ratioX, ratioY));
	}

	public void setCtrl(MosaicDimensionCtrlI ctrl) {
		this.ctrl = ctrl;
	}

}
