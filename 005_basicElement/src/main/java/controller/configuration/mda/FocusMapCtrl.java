/*
 * Controller behind a focus-map editor: it keeps a list of recorded stage positions (x, y and
 * focus) for each preset channel, interpolates focus over a square window into a 300×300 grid, and
 * gives the grid and the projected points to the view. setFocusMapView must run before drawing,
 * canvas clicks, import or export, because it sets the window bounds and centerPoint that all
 * coordinate conversions use. Listeners registered by initListeners redraw the camera footprint
 * when an axis or scaler changes, and recompute the map when a discriminant device changes. Most
 * editing methods act only on the list of the channel given by
 * FocusMapGroup.getCurrentChannelKey(). Subclasses provide the support shape and the sampling
 * pattern for automatic acquisition.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.AutofocusMapParameterView;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.focusMap.FocusMapInterpolator;
import basicElement.fxElement.chart.BasicStat;
import basicElement.mda.postAcquisition.imageData.DoubleImageData;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.summary.AutofocusProcess;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.xyDimension.FocusMapGroup;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.RoiData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import main.application.MainWindow;

import org.json.JSONArray;
import org.json.JSONException;

import utils.RectangleDouble;
import utils.RunThreadOneByOne;
import utils.Utilities;

public abstract class FocusMapCtrl extends ImageDisplayerBaseCtrl {
	/**
	 * Window bounds in stage units; after setFocusMapView, xMax - xMin equals yMax - yMin.
	 */
	private double xMin;
	private double xMax;
	private double yMin;
	private double yMax;
	private AxisProvider axisCtrl;
	private FocusMapCreatorView view;

	/**
	 * Centre of the window; relative points are stored as offsets from it.
	 */
	private PointDouble centerPoint;

	/**
	 * HashMap whose lists are shared by reference: setPointsMap stores the caller's lists, and the
	 * current list is passed to the autofocus acquisition's start.
	 */
	private Map<PresetChannel, List<PositionObj>> pointsMap = new HashMap<>();

	/**
	 * Kept as fields so removeListeners can pass the same instances that initListeners added; a
	 * new lambda would not match the registered one.
	 */
	private final Runnable cameraPositionListener = () -> Utilities.runSafe(() -> view.refreshWellCameraCanvas());

	private final Consumer<Iterable<SubDeviceId>> cameraPositionConsumer2 = ids -> Utilities
			.runSafe(() -> view.refreshWellCameraCanvas());

	private final Runnable refreshListener = this::refreshFocusMap;

	/**
	 * Focus-map recomputations are handed to this runner instead of being run on the caller's
	 * thread.
	 */
	private RunThreadOneByOne refresher = new RunThreadOneByOne();

	private AutoFocusMapAcquisition autofocusMapAcquisition;

	/**
	 * No listeners are registered here; initListeners has to be called separately.
	 */
	public FocusMapCtrl(AxisProvider axisCtrl, FocusMapCreatorView view) {
		this.axisCtrl = axisCtrl;
		this.view = view;
	}

	/**
	 * Expands the shorter side so the window is square around the same centre. Example: x 0..10
	 * and y 0..4 give centre (5, 2) and amplitude 10, so x stays 0..10 and y becomes -3..7.
	 */
	protected void setFocusMapView(double xMin, double xMax, double yMin, double yMax) {

		double xCenter = (xMin + xMax) / 2;
		double yCenter = (yMin + yMax) / 2;

		double amplitudeMax = Math.max(Math.abs(xMax - xMin), Math.abs(yMax - yMin));
		this.xMin = (xCenter - amplitudeMax / 2);
		this.xMax = (xCenter + amplitudeMax / 2);

		this.yMin = (yCenter - amplitudeMax / 2);
		this.yMax = (yCenter + amplitudeMax / 2);

		centerPoint = new PointDouble((xMax + xMin) / 2, (yMax + yMin) / 2);

		refreshFocusMap();
	}

	/**
	 * putAll copies the entries into this map, but the list objects are still the caller's.
	 */
	public void setPointsMap(Map<PresetChannel, List<PositionObj>> pointsMap) {
		this.pointsMap.clear();
		this.pointsMap.putAll(pointsMap);
		refreshFocusMap();
	}

	/**
	 * Stores the given list itself, so later edits here change the caller's list.
	 */
	public void setPointsMap(PresetChannel channel, List<PositionObj> points) {
		pointsMap.put(channel, points);
		refreshFocusMap();
	}

	/**
	 * Mirror of initListeners: it looks up the same devices and removes the same listener
	 * instances.
	 */
	protected void removeListeners() {
		AllDevices.getCameraManager().removeAfterParamChangeListener(cameraPositionConsumer2);
		Device xAxis = AllDevices.getDevice(getAxis().getxAxis());
		Device yAxis = AllDevices.getDevice(getAxis().getyAxis());
		if (xAxis != null)
			xAxis.removeValueListener(cameraPositionListener);
		if (yAxis != null)
			yAxis.removeValueListener(cameraPositionListener);
		for (Device scaler : AllDevices.getImageScalersInv())
			scaler.removeValueListener(cameraPositionListener);
		for (Device scaler : AllDevices.getImageScalersMult())
			scaler.removeValueListener(cameraPositionListener);
		for (SubDeviceId discriId : AllDevices.getFocusMapDiscriminantDevices()) {
			Device device = AllDevices.getDevice(discriId);
			if (device != null)
				device.removeValueListener(refreshListener);
		}
	}

	protected void initListeners() {
		AllDevices.getCameraManager().addAfterParamChangeListener(cameraPositionConsumer2);
		Device xAxis = AllDevices.getDevice(getAxis().getxAxis());
		Device yAxis = AllDevices.getDevice(getAxis().getyAxis());
		if (xAxis != null)
			xAxis.addValueListener(cameraPositionListener);
		if (yAxis != null)
			yAxis.addValueListener(cameraPositionListener);
		for (Device scaler : AllDevices.getImageScalersInv())
			scaler.addValueListener(cameraPositionListener);
		for (Device scaler : AllDevices.getImageScalersMult())
			scaler.addValueListener(cameraPositionListener);
		for (SubDeviceId discriId : AllDevices.getFocusMapDiscriminantDevices()) {
			Device device = AllDevices.getDevice(discriId);
			if (device != null)
				device.addValueListener(refreshListener);
		}
	}

	/**
	 * Appends the current stage position to the current channel's list, creating the list on first
	 * use.
	 */
	public void addPoint() {
		PositionObj position = DeviceUtils.updateAndCreatePositionObj(getAxis());
		pointsMap.computeIfAbsent(FocusMapGroup.getCurrentChannelKey(), k -> new ArrayList<>()).add(position);
		refreshFocusMap();
	}

	/**
	 * Returns the camera field as fractions of the window. Example: 1000 px × 100 per pixel over a
	 * 1,000,000-unit window gives a width of 0.1. Returns an empty rectangle when there is no
	 * camera or no x/y value.
	 */
	public RectangleDouble getCameraDimension() {
		List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
		if (cameras.isEmpty())
			return new RectangleDouble(0, 0, 0, 0);

		Camera camera = cameras.get(0);

		int imageWidthPix = camera.getImageWidth();
		int imageHeightPix = camera.getImageHeight();
		double sizeNm = DeviceUtils.computeUnitPerPixelUm(camera) * 1000;

		PositionObj position = DeviceUtils.createPositionObj(getAxis());
		Number xValObj = position.getNumberValue(getAxis().getxAxis());
		Number yValObj = position.getNumberValue(getAxis().getyAxis());

		if (xValObj == null || yValObj == null)
			return new RectangleDouble(0, 0, 0, 0);

		double xVal = xValObj.doubleValue();
		double yVal = yValObj.doubleValue();

		// The amplitudes are equal after setFocusMapView, so dividing x and y by their own
		// amplitude matches the width and height, which use the larger one.
		double xAmplitude = xMax - xMin;
		double yAmplitude = yMax - yMin;

		double width = imageWidthPix * sizeNm / Math.max(xAmplitude, yAmplitude);
		double height = imageHeightPix * sizeNm / Math.max(xAmplitude, yAmplitude);

		double x = (xVal - xMin) / xAmplitude;
		double y = (yVal - yMin) / yAmplitude;

		MosaicCalibration mosaicCalibration = DeviceUtils.getMosaicCalibration();
		if (mosaicCalibration != null) {
			// Mosaic calibration maps the position around the window's centre, (0.5, 0.5), into
			// display space.
			PointDouble offset = mosaicCalibration.convertInv(0.5, 0.5, x, y);
			x = offset.getX();
			y = offset.getY();
		}

		return new RectangleDouble(x, y, width, height);
	}

	public void refreshFocusMap() {
		// Everything below runs inside the refresher task, so the view is only touched through
		// Utilities.runSafe at the end.
		refresher.add(() -> {

			// Generate a point map
			int resolution = 300;
			double[] data = new double[resolution * resolution];

			SubDeviceId xAxis = getAxis().getxAxis();
			SubDeviceId yAxis = getAxis().getyAxis();
			SubDeviceId zAxis = getAxis().getFocusAxis();

			// Interpolated z is rounded to a tenth of the focus device's step. Example: a step of
			// 0.5 gives 0.05, so 12.337 becomes 12.35. Without a numeric focus device the step is
			// 1.
			double step = 1;
			if (AllDevices.getDevice(zAxis) instanceof NumberDevice) {
				step = ((NumberDevice) AllDevices.getDevice(zAxis)).getStep();
				step /= 10;
			}

			FocusMapInterpolator interpolator = view.getInterpolator();

			MosaicCalibration mosaicCalibration = DeviceUtils.getMosaicCalibration();

			List<Pair<PointDouble, PositionObj>> displayPoints = new ArrayList<>();
			// A copy is used so the loop below does not read a list that another thread may change
			// while it runs.
			List<PositionObj> points = new ArrayList<>(
					pointsMap.getOrDefault(FocusMapGroup.getCurrentChannelKey(), Collections.emptyList()));

			double width = xMax - xMin;
			double height = yMax - yMin;
			double wellDimensionMax = Math.max(width, height);
			// The offsets centre a non-square window inside the unit square. With the square
			// window from setFocusMapView, both are 0, so xMin maps to 0 and xMax maps to 1.
			double xOffset = .5 - width / wellDimensionMax / 2;
			double yOffset = .5 - height / wellDimensionMax / 2;
			for (PositionObj point : points) {

				PointDouble displayPoint = new PointDouble(
						(point.getNumberValue(xAxis).doubleValue() - xMin) / wellDimensionMax + xOffset,
						(point.getNumberValue(yAxis).doubleValue() - yMin) / wellDimensionMax + yOffset);

				if (mosaicCalibration != null)
					displayPoint = mosaicCalibration.convertInv(new PointDouble(.5, .5), displayPoint);
				displayPoints.add(new Pair<>(displayPoint, point));

			}
			interpolator.setPoints(xAxis, yAxis, zAxis, points);

			for (int y = 0; y < resolution; y++)
				for (int x = 0; x < resolution; x++) {
					// Inverse of the display mapping: pixel x / 300 becomes a stage coordinate.
					// With a mosaic calibration it is then converted around the window centre, so
					// the sample matches where the displayed point lands.
					double xTarget = wellDimensionMax * ((double) x / resolution - xOffset) + xMin;
					double yTarget = wellDimensionMax * ((double) y / resolution - yOffset) + yMin;

					if (mosaicCalibration != null) {
						PointDouble newPoint = mosaicCalibration.convert((xMax + xMin) / 2, (yMax + yMin) / 2,
								xTarget, yTarget);
						xTarget = newPoint.getX();
						yTarget = newPoint.getY();
					}

					double z = interpolator.interpolate(xTarget, yTarget, xAxis, yAxis, zAxis);
					double zRounded = Math.round(z / step) * step;
					// Row-major layout: row 0 holds yMin, and each row holds 300 x samples.
					data[x + y * resolution] = zRounded;
				}
			Utilities.runSafe(() -> {

				view.refreshFocusMapCanvas(displayPoints, new DoubleImageData(resolution, resolution, data));

				view.refreshWellCameraCanvas();
			});
		});
	}

	/**
	 * Clears the list in place, so anyone holding the same list also sees it empty; nothing
	 * happens when the channel has no list.
	 */
	public void removeAllPoints() {

		List<PositionObj> points = pointsMap.get(FocusMapGroup.getCurrentChannelKey());
		if (points != null) {
			points.clear();
			refreshFocusMap();
		}
	}

	public void gotoPosition(PositionObj pos) {
		// Manual moves are ignored while an automatic acquisition is running.
		if (autofocusMapAcquisition != null && autofocusMapAcquisition.isRunning())
			return;
		DeviceUtils.setPresetDevice(pos);
		view.refreshWellCameraCanvas();

	}

	/**
	 * Ratios run from 0 to 1 across the window. Example: 0.25 on x over 0..1000 gives 250, before
	 * any mosaic conversion around the centre.
	 */
	public void gotoPosition(double xCanvasRatio, double yCanvasRatio) {
		if (autofocusMapAcquisition != null && autofocusMapAcquisition.isRunning())
			return;

		SubDeviceId xAxis = getAxis().getxAxis();
		SubDeviceId yAxis = getAxis().getyAxis();
		SubDeviceId zAxis = getAxis().getFocusAxis();

		MosaicCalibration mosaicCalibration = DeviceUtils.getMosaicCalibration();

		Device xAxisDevice = AllDevices.getDevice(xAxis);
		Device yAxisDevice = AllDevices.getDevice(yAxis);
		Device zAxisDevice = AllDevices.getDevice(zAxis);

		List<Device> devicesToSet = new ArrayList<>();

		double x = xCanvasRatio * (xMax - xMin) + xMin;
		double y = yCanvasRatio * (yMax - yMin) + yMin;

		if (mosaicCalibration != null) {
			PointDouble newPoint = mosaicCalibration.convert((xMax + xMin) / 2, (yMax + yMin) / 2, x, y);
			x = newPoint.getX() + 0;
			y = newPoint.getY();
		}

		// Values are only staged locally with false here; combinedCommitLocalValue below sends
		// them together.
		if (xAxisDevice != null) {
			xAxisDevice.setValue(x, false);
			devicesToSet.add(xAxisDevice);
		}
		if (yAxisDevice != null) {
			yAxisDevice.setValue(y, false);
			devicesToSet.add(yAxisDevice);
		}

		FocusMapInterpolator interpolator = view.getInterpolator();
		if (zAxisDevice != null) {

			// Focus is taken from the current channel's surface at the target xy. A NaN result
			// leaves the focus unchanged.
			interpolator.setPoints(xAxis, yAxis, zAxisDevice.getIdentifier(),
					pointsMap.getOrDefault(FocusMapGroup.getCurrentChannelKey(), Collections.emptyList()));
			double z = interpolator.interpolate(x, y, xAxis, yAxis, zAxis);

			if (!Double.isNaN(z)) {
				zAxisDevice.setValue(z, false);
				devicesToSet.add(zAxisDevice);
			}
		}

		DeviceManager.combinedCommitLocalValue(devicesToSet);

		view.refreshWellCameraCanvas();

	}

	public void setAxis(AxisEditorParams axis) {
		view.updateAxis(axis);
	}

	/**
	 * Removal depends on PositionObj equality; the map is recomputed only when an element was
	 * actually removed.
	 */
	public void removePoint(PositionObj focusMapPos) {
		List<PositionObj> points = pointsMap.get(FocusMapGroup.getCurrentChannelKey());
		if (points == null)
			return;
		if (points.remove(focusMapPos))
			refreshFocusMap();

	}

	public void confirmFocusMap() {
	}

	@Override
	public void clear() {
		// Empties only the current channel's list, then detaches the device listeners.
		removeAllPoints();
		removeListeners();
	}

	public void cancelFocusMap() {
		removeAllPoints();
		removeListeners();
	}

	public Collection<PresetChannel> getChannels() {
		// HashMap.keySet is a live view, so later channel changes show through it.
		return pointsMap.keySet();
	}

	protected List<PositionObj> getRelativePoints() {
		return getRelativePoints(FocusMapGroup.getCurrentChannelKey());
	}

	protected List<PositionObj> getRelativePoints(PresetChannel presetChannel) {
		// Subtracts the window centre. Example: x 5200 with centre 5000 becomes 200.
		return getPoints(presetChannel, centerPoint.getX(), centerPoint.getY());
	}

	protected List<PositionObj> getAbsolutePoints() {
		return getAbsolutePoints(FocusMapGroup.getCurrentChannelKey());
	}

	protected List<PositionObj> getAbsolutePoints(PresetChannel presetChannel) {
		return getPoints(presetChannel, 0, 0);
	}

	/**
	 * Each point is copied with new PositionObj(point) before x/y are overwritten, so the stored
	 * points are not changed.
	 */
	private List<PositionObj> getPoints(PresetChannel presetChannel, double xOffset, double yOffset) {

		List<PositionObj> relativePoints = new ArrayList<>();

		AxisEditorParams axis = getAxis();
		for (PositionObj point : pointsMap.getOrDefault(presetChannel, Collections.emptyList())) {
			PositionObj relativePoint = new PositionObj(point);
			PointDouble xy = point.getPointXY(axis);
			relativePoint.put(axis.getxAxis(), xy.getX() - xOffset);
			relativePoint.put(axis.getyAxis(), xy.getY() - yOffset);

			relativePoints.add(relativePoint);
		}

		return relativePoints;
	}

	public void exportRelativePoints(File file) {
		JSONArray json = new JSONArray();
		try {
			for (PositionObj relativePoint : getRelativePoints())
				json.put(relativePoint.toJson());

			// Written as a JSON array indented by 4; any failure is shown in an error dialog
			// instead of being thrown.
			FileUtils.saveFile(file, json.toString(4));
		} catch (Exception e) {
			DisplayError.display(MainWindow.getStage(), e);
		}
	}

	/**
	 * Like importPositions, these points are shifted to the current center.
	 */
	public void importRelativePoints(File file) {
		try {

			// All entries are parsed and shifted before any is added, so a parse error partway
			// through adds nothing.
			List<PositionObj> newPoints = new ArrayList<>();

			JSONArray json = new JSONArray(FileUtils.readFile(file));
			for (int i = 0; i < json.length(); i++) {
				PositionObj position = new PositionObj(json.getJSONObject(i));
				PointDouble pointXY = position.getPointXY(getAxis());
				position.put(getAxis().getxAxis(), pointXY.getX() + centerPoint.getX());
				position.put(getAxis().getyAxis(), pointXY.getY() + centerPoint.getY());
				newPoints.add(position);
			}

			// Imported points are appended to the current channel's existing points; they do not
			// replace them.
			List<PositionObj> points = pointsMap.computeIfAbsent(FocusMapGroup.getCurrentChannelKey(),
					k -> new ArrayList<>());
			points.addAll(newPoints);

			refreshFocusMap();

		} catch (Exception e) {
			DisplayError.display(MainWindow.getStage(), e);
		}
	}

	/**
	 * Same shift and append as importRelativePoints; all positions are converted before any is
	 * added.
	 */
	public void importPositions(File file) {
		try {
			List<PositionObj> positions = JsonConvertible.getList(new JSONArray(FileUtils.readFile(file)),
					PositionObj::new);

			for (PositionObj pos : positions) {
				PointDouble pointXY = pos.getPointXY(getAxis());
				pos.put(getAxis().getxAxis(), pointXY.getX() + centerPoint.getX());
				pos.put(getAxis().getyAxis(), pointXY.getY() + centerPoint.getY());
			}
			List<PositionObj> points = pointsMap.computeIfAbsent(FocusMapGroup.getCurrentChannelKey(),
					k -> new ArrayList<>());
			points.addAll(positions);

			refreshFocusMap();
		} catch (Exception e) {
			DisplayError.display(MainWindow.getStage(), e);
		}
	}

	public void exportPositions(File file) {
		try {
			// Writes the same relative points as exportRelativePoints, then shows a pop-up; only a
			// JSONException is caught here.
			List<PositionObj> relativePoints = getRelativePoints();
			JSONArray jsonArray = JsonConvertible.toJsonArray(relativePoints);

			FileUtils.saveFile(file, jsonArray.toString(4));

			MainWindow.displayPopUp(I18N.get(325));
		} catch (JSONException e) {
			DisplayError.display(MainWindow.getStage(), e);
		}
	}

	/**
	 * Shifts every point's focus so the surface passes through the current position. Example:
	 * interpolated 100 and current 103 add 3 to each point. The stored PositionObj instances are
	 * changed in place.
	 */
	public void startFocusMapAdjustement() {
		SubDeviceId xAxis = getAxis().getxAxis();
		SubDeviceId yAxis = getAxis().getyAxis();
		SubDeviceId zAxis = getAxis().getFocusAxis();

		PositionObj curPos = DeviceUtils.updateAndCreatePositionObj(getAxis());

		FocusMapInterpolator interpolator = view.getInterpolator();
		List<PositionObj> points = pointsMap.getOrDefault(FocusMapGroup.getCurrentChannelKey(),
				Collections.emptyList());

		if (zAxis != null) {
			interpolator.setPoints(xAxis, yAxis, zAxis, points);
			double z = interpolator.interpolate(curPos.getNumberValue(xAxis).doubleValue(),
					curPos.getNumberValue(yAxis).doubleValue(), xAxis, yAxis, zAxis);
			double curZ = curPos.getNumberValue(zAxis).doubleValue();

			double zOffset = curZ - z;

			for (PositionObj point : points)
				point.put(zAxis, point.getNumberValue(zAxis).doubleValue() + zOffset);
		}
		refreshFocusMap();
	}

	/**
	 * When an acquisition is running, the view is reset later by the onEnded callback; otherwise
	 * it is reset here straight away.
	 */
	public void stopAutoFocusMap() {
		if (autofocusMapAcquisition != null && autofocusMapAcquisition.isRunning()) {
			autofocusMapAcquisition.stopAutoFocusMap();
		}else {
			view.autoFocusMapStopped();
			view.showFocusMapParameter();
		}
	}

	/**
	 * Returns the xy sampling points for the pattern; width and height are the camera field size
	 * passed by startAutoFocusMap.
	 */
	protected abstract List<PointDouble> getPoints(double width, double height, WellPlatePattern pattern);

	public void startAutoFocusMap(WellPlatePattern pattern, double step, double stepNb, PresetChannel channel,
			Predicate<AutofocusProcess> filter) {
		view.autoFocusMapStarted();

		PresetChannel currentChannelKey = FocusMapGroup.getCurrentChannelKey();
		// The current channel's points are cleared before the checks below, so they are gone even
		// if the start is abandoned.
		List<PositionObj> positions = pointsMap.computeIfAbsent(currentChannelKey, k -> new ArrayList<>());
		positions.clear();

		refreshFocusMap();

		AxisEditorParams axis = getAxis();

		Device focusDevice = AllDevices.getDevice(axis.getFocusAxis());
		if (!(focusDevice instanceof NumberDevice)) {
			DisplayError.display(MainWindow.getStage(), I18N.get(803));
			return;
		}
		// The current focus value is read synchronously and used as the centre of the focus
		// search.
		focusDevice.updateValueSync();
		double center = ((Number) focusDevice.getValue()).doubleValue();

		List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
		if (cameras.isEmpty()) {
			DisplayError.display(MainWindow.getStage(), I18N.get(496));
			return;
		}
		Camera camera = cameras.get(0);

		int imageWidthPix = camera.getImageWidth();
		int imageHeightPix = camera.getImageHeight();
		double sizeNm = DeviceUtils.computeUnitPerPixelUm(camera) * 1000;

		List<PointDouble> points = getPoints(imageWidthPix * sizeNm, imageHeightPix * sizeNm, pattern);

		AutoFocusMapAcquisition autofocusMapProcessLoc = getAutofocusMapProcess();
		autofocusMapProcessLoc.setParameter(step, stepNb, channel,filter);

		// The list passed here is the same one held in pointsMap for the current channel.
		autofocusMapProcessLoc.start(center, points, positions);

	}

	/**
	 * Created once, so the callbacks are wired only once; later runs reuse the same acquisition
	 * object.
	 */
	private AutoFocusMapAcquisition getAutofocusMapProcess() {
		if (autofocusMapAcquisition == null) {
			autofocusMapAcquisition = new AutoFocusMapAcquisition(this, axisCtrl);
			autofocusMapAcquisition.setOnEnded((fullRun) -> Utilities.runSafe(()->{
				view.autoFocusMapStopped();
				view.showFocusMapParameter();
			}));
			autofocusMapAcquisition.setPositionAddUpdater(() -> refreshFocusMap());
			autofocusMapAcquisition.setProgressUpdater((progress) -> view.setProgress(progress));
		}
		return autofocusMapAcquisition;
	}

	public AxisEditorParams getAxis() {
		return axisCtrl.getAxis();
	}

	public abstract RectangleDouble getSupportDimension();

	public abstract boolean isSupportCircular();

	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		super.roiChanged(added, changed, removed, all);

		// Passes the ROI data to the view after the base class has handled the change.
		view.setRois(getRoisData());
	}

	/**
	 * Sets the background parameters to the ROI's mean intensity on the current image and twice
	 * its standard deviation.
	 */
	public void computeBackground(AutofocusMapParameterView autofocusMapParameterView, RoiData roi) {
		BasicStat basicStat = getImage().getBasicStat(Collections.singletonList(roi));
		autofocusMapParameterView.setBackgroundParameter(basicStat.getAverage(), 2*basicStat.getStandardDeviation());
	}
}
