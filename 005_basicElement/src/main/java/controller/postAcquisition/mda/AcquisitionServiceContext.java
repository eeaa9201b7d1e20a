/*
 * Exposes acquisition state and actions to Python scripts through the @PythonApi-annotated
 * methods. Device queries turn sub-device ids into names, using the axis of the summary set by
 * setCurrentSummary or the default axis when none is set. displayImage converts a NumPy-style
 * RGB(A) array to BGRA bytes and hands a cached WritableImage to the service's chart listeners, or
 * opens a window when there is no service. fireOnDemand turns Python ROI objects, a channel name
 * and power overrides into a fire call that runs while the acquisition is paused, and blocks the
 * caller until that call finishes. A string-keyed map lets scripts store and read back values.
 */
package controller.postAcquisition.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataCircle;
import basicElement.roi.RoiDataLine;
import basicElement.roi.RoiDataPoint;
import basicElement.roi.RoiDataRectangle;

import com.galrolia.api.SubDeviceId;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import jep.NDArray;
import jep.python.PyObject;

import main.application.Resources;

import utils.Utilities;
import utils.python.PythonApi;

@PythonApi
public class AcquisitionServiceContext {

	/**
	 * When this is null, displayImage opens its own window instead of notifying chart listeners.
	 */
	private AcquisitionService acqService;
	/**
	 * Plain HashMap: setVariable replaces any earlier value stored under the same id, and
	 * getVariable returns null for ids never set.
	 */
	private Map<String, Object> variables = new HashMap<>();

	/**
	 * Keyed by chart id so repeated displays of the same size write into one image instead of
	 * allocating a new one each time.
	 */
	private Map<String, WritableImage> chartImageCache = new HashMap<String, WritableImage>();

	public AcquisitionServiceContext(AcquisitionService acqService) {
		this.acqService = acqService;
	}

	/**
	 * Joins the save directory and the effective name, e.g. "/data" and "run1" give "/data/run1"
	 * on a '/'-separated file system.
	 */
	public String getProjectPath() {
		MultiMdaSummary sum = acqService.getSummaries();
		String path = sum.getSave().path;
		String name = sum.getEffectiveName();
		return Paths.get(path, name).toString();
	}

	public List<String> getCameras() {
		return AllDevices.getCameraManager().getAllCameras().stream().map(CameraDevice::getCameraName).toList();
	}

	public String getObjectiveSubDevice() {
		return toSubDeviceName(AllDevices.getObjectivesId());
	}

	public String getXAxisSubDevice() {
		return toSubDeviceName(getAxis().getxAxis());
	}

	public String getYAxisSubDevice() {
		return toSubDeviceName(getAxis().getyAxis());
	}

	/**
	 * The focus axis takes priority over the stage's Z axis, and the result is null when neither
	 * exists.
	 */
	public String getZAxisSubDevice() {
		AxisEditorParams axis = getAxis();
		if(axis.getFocusAxis() != null) {
			return toSubDeviceName(axis.getFocusAxis());
		}else {
			return axis.getStage() == null ? null : toSubDeviceName(axis.getStage().getZAxisIdentifier());
		}
	}

	public List<String> getStages() {
		return AllDevices.getStageNames();
	}

	/**
	 * These overloads read the named stage directly and ignore the current summary's axis.
	 */
	public String getXAxisSubDevice(String stageName) {
		return toSubDeviceName(AllDevices.requireStage(stageName).getXAxisIdentifier());
	}

	public String getYAxisSubDevice(String stageName) {
		return toSubDeviceName(AllDevices.requireStage(stageName).getYAxisIdentifier());
	}

	public String getZAxisSubDevice(String stageName) {
		return toSubDeviceName(AllDevices.requireStage(stageName).getZAxisIdentifier());
	}

	/**
	 * Package-private, so only acquisition-side code sets it; the field is volatile so script
	 * threads see the latest summary.
	 */
	void setCurrentSummary(MdaSummary summary) {
		this.currentSummary = summary;
	}

	private volatile MdaSummary currentSummary;

	/**
	 * Reads the volatile field once so the null checks and the returned axis come from the same
	 * summary, even if setCurrentSummary runs meanwhile.
	 */
	private AxisEditorParams getAxis() {
		MdaSummary summary = currentSummary;
		if (summary != null && summary.getAxis() != null) {
			return summary.getAxis();
		} else {
			return DeviceUtils.getDefaultAxis();
		}
	}

	/**
	 * Gives null both for a null id and for an id with no registered device, so callers cannot
	 * tell these cases apart.
	 */
	private static String toSubDeviceName(SubDeviceId id) {
		return id != null && AllDevices.getDevice(id) != null ? id.getName() : null;
	}

	/**
	 * Expects shape [height][width][3 or 4] in RGB(A) order; any failure, including a bad shape,
	 * is printed rather than passed back to the script.
	 */
	public void displayImage(String id,NDArray<?> img) {
		try {
			int[] shape = img.getDimensions();
			if ((shape.length != 3) || (shape[2] != 3 && shape[2] != 4)) {
				throw new IllegalArgumentException("NDArray must be in shape [height][width][3 or 4]");
			}

			int height = shape[0];
			int width = shape[1];
			int channels = shape[2];
			// The pixel conversion happens before the runnable, so only image writing and
			// notification run inside it.
			byte[] pixelData = convertToPixelData(img.getData(), width, height, channels);

			Utilities.runSafe(() -> {
				WritableImage img2;
				WritableImage cached = chartImageCache.get(id);
				// The cached image is reused only when both int-truncated dimensions match;
				// otherwise a new image replaces the cache entry.
				if (cached != null && (int) cached.getWidth() == width && (int) cached.getHeight() == height) {
					img2 = cached;
				} else {
					img2 = new WritableImage(width, height);
					chartImageCache.put(id, img2);
				}
				// The scanline stride is width*4 because the converted buffer is packed BGRA with
				// no padding.
				img2.getPixelWriter().setPixels(0, 0, width, height, PixelFormat.getByteBgraInstance(), pixelData, 0,
						width * 4);
				if (acqService != null) {
					acqService.callImageChartListeners(id, img2);
				} else {

					StackPane root = new StackPane();
					root.getChildren().add(new ImageView(img2));
					Stage stage = new Stage();
					stage.setScene(new Scene(root));
					stage.show();

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Integer element types keep only their low 8 bits, e.g. 300 becomes 44, while float and
	 * double values are scaled by 255, so 0.5 gives 127.
	 */
	private byte[] convertToPixelData(Object rawData, int width, int height, int channels) {
		byte[] rgba;
		if (rawData instanceof byte[] data) {
			rgba = data;
		} else if (rawData instanceof short[] data1) {
			rgba = new byte[data1.length];
			for (int i = 0; i < data1.length; i++) {
				rgba[i] = (byte) data1[i];
			}
		} else if (rawData instanceof int[] data2) {
			rgba = new byte[data2.length];
			for (int i = 0; i < data2.length; i++) {
				rgba[i] = (byte) data2[i];
			}
		} else if (rawData instanceof float[] data3) {
			rgba = new byte[data3.length];
			for (int i = 0; i < data3.length; i++) {
				rgba[i] = (byte) (data3[i] * 255);
			}
		} else if (rawData instanceof double[] data4) {
			rgba = new byte[data4.length];
			for (int i = 0; i < data4.length; i++) {
				rgba[i] = (byte) (data4[i] * 255);
			}
		} else {
			throw new IllegalArgumentException("Unsupported NDArray data type: " + rawData.getClass());
		}
		// Convert to BGRA
		byte[] pixelData = new byte[width * height * 4];
		// Each pixel moves from channels bytes to 4 bytes, e.g. pixel 2 with 3 channels reads
		// source bytes 6..8 and writes dest bytes 8..11, with alpha 255.
		for (int i = 0; i < height * width; i++) {
			int srcIndex = i * channels;
			int destIndex = i * 4;
			byte r = rgba[srcIndex];
			byte g = rgba[srcIndex + 1];
			byte b = rgba[srcIndex + 2];
			byte a = (channels == 4) ? rgba[srcIndex + 3] : (byte) 255;

			pixelData[destIndex + 0] = b; // Blue
			pixelData[destIndex + 1] = g; // Green
			pixelData[destIndex + 2] = r; // Red
			pixelData[destIndex + 3] = a; // Alpha
		}
		return pixelData;
	}

	public void setVariable(String id, Object value) {
		variables.put(id, value);
	}

	public Object getVariable(String id) {
		return variables.get(id);
	}

	/**
	 * The arguments are untyped because they come from Python; a non-numeric repetition falls back
	 * to 1, and a non-map power argument is ignored.
	 */
	public void fireOnDemand(Object cameraNameObj, Object roiObj, Object channelNameObj,
                             Object powerMapObj, Object repetitionObj)
	{
		System.out.println("FIRE : "+cameraNameObj+" "+roiObj+" "+channelNameObj+" "+repetitionObj);
		List<RoiData> roiDatas = new ArrayList<>();
		parseRoi(roiDatas, roiObj);
		Camera camera;
		if (cameraNameObj != null) {
			camera = AllDevices.getCamera(cameraNameObj.toString());
		} else {
			camera = null;
		}
		// A null channel becomes the string "null", which is then used as the preset name.
		String channelName = Objects.toString(channelNameObj);
		final String FRAP_PREFIX = "[FRAP] ";
		// The prefix is stripped, so "[FRAP] A" looks up preset "A".
		if (channelName.startsWith(FRAP_PREFIX)) {
			channelName = channelName.substring(FRAP_PREFIX.length());
		}
		PresetChannel selectedPreset = null;
		// There is no break, so when several presets share the name the last one wins.
		for (PresetChannel preset : Resources.getChannelsManager().getElemsReadOnly()) {
			if (preset.getName().equals(channelName)) {
				selectedPreset = preset;
			}
		}
		PresetChannel selectedPresetFinal;
		if (selectedPreset != null) {
			// Cloned so the power overrides below do not change the shared preset; an unknown name
			// gives an empty preset.
			selectedPresetFinal = selectedPreset.clone();
		} else {
			selectedPresetFinal = new PresetChannel("");
		}
		int repetition;
		if (repetitionObj instanceof Number repetitionNumber) {
			repetition = repetitionNumber.intValue();
		} else {
			repetition = 1;
		}
		if (powerMapObj instanceof Map<?, ?> powerMap) {
			for (Map.Entry<?, ?> entry : powerMap.entrySet()) {
				Object key = entry.getKey();
				Object value = entry.getValue();
				// Keys must have exactly one '-', e.g. "dev-sub"; "a-b-c" splits into three parts
				// and is skipped silently.
				String[] split = key.toString().split("-");
				if (split.length == 2) {
					SubDeviceId id = new SubDeviceId(split[0], split[1]);
					selectedPresetFinal.put(id, value);
				}
			}
		}
		// Nothing fires when the camera is unknown or no ROI could be parsed.
		if (camera != null && !roiDatas.isEmpty()) {
			CountDownLatch waiter = new CountDownLatch(1);
			// The finally block counts down even if fire throws, so the await below cannot be left
			// waiting on a failed action.
			acqService.doActionWhilePaused("FireOnClick",(nextImgParam, previousImgParam) -> {
				try {
					AllDevices.getFrap().fire(camera, roiDatas, selectedPresetFinal, repetition, nextImgParam,
							previousImgParam, true);
				} finally {
					waiter.countDown();
				}
			});
			try {
				waiter.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Recursive: a single Python ROI or any iterable, including nested lists, is flattened into
	 * roiDatas; objects of unknown class are dropped.
	 */
	private void parseRoi(List<RoiData> roiDatas, Object roiObj) {
		if (roiObj instanceof PyObject roiPy) {
			Object pyClass = roiPy.getAttr("__class__");
			if (pyClass instanceof PyObject pyClassObj) {
				Object roiType = pyClassObj.getAttr("__name__");
				RoiData roiData;
				if (roiType != null) {
					roiData = parseRoi(roiType.toString(), roiPy);
				} else {
					roiData = null;
				}
				if (roiData != null) {
					roiDatas.add(roiData);
				}
			}
		} else if (roiObj instanceof Iterable<?> roiIte) {
			for (Object subRoiObj : roiIte) {
				parseRoi(roiDatas, subRoiObj);
			}
		}
	}

	/**
	 * The Python class name picks the shape. If any coordinate attribute is missing, the shape
	 * keeps its default geometry but is still returned, and fill is applied only when _fill is
	 * present.
	 */
	private static RoiData parseRoi(String type, PyObject roiPy) {
		Boolean fill = roiPy.getAttr("_fill", Boolean.class);
		RoiData roi;
		switch (type) {
		case "LineROI" -> {
			RoiDataLine roiLine = new RoiDataLine();
			Number x1 = roiPy.getAttr("_x", Number.class);
			Number y1 = roiPy.getAttr("_y", Number.class);
			Number x2 = roiPy.getAttr("_x_end", Number.class);
			Number y2 = roiPy.getAttr("_y_end", Number.class);
			if (x1 != null && y1 != null && x2 != null && y2 != null) {
				roiLine.set(x1.doubleValue(), y1.doubleValue(), x2.doubleValue(), y2.doubleValue());
			}
			roi = roiLine;
		}
		case "CircleROI" -> {
			RoiDataCircle roiCircle = new RoiDataCircle();
			Number centerX = roiPy.getAttr("_x", Number.class);
			Number centerY = roiPy.getAttr("_y", Number.class);
			Number radiusX = roiPy.getAttr("_radius_x", Number.class);
			Number radiusY = roiPy.getAttr("_radius_y", Number.class);
			if (centerX != null && centerY != null && radiusX != null && radiusY != null) {
				roiCircle.set(centerX.doubleValue(), centerY.doubleValue(), radiusX.doubleValue(), radiusY.doubleValue());
			}
			roi = roiCircle;
		}
		case "RectangleROI" -> {
			RoiDataRectangle roiRectangle = new RoiDataRectangle();
			Number x = roiPy.getAttr("_x", Number.class);
			Number y = roiPy.getAttr("_y", Number.class);
			Number width = roiPy.getAttr("_width", Number.class);
			Number height = roiPy.getAttr("_height", Number.class);
			if (x != null && y != null && width != null && height != null) {
				roiRectangle.set(x.doubleValue(), y.doubleValue(), width.doubleValue(), height.doubleValue());
			}
			roi = roiRectangle;
		}
		case "PointROI" -> {
			RoiDataPoint roiPoint = new RoiDataPoint();
			Number xPoint = roiPy.getAttr("_x", Number.class);
			Number yPoint = roiPy.getAttr("_y", Number.class);
			if (xPoint != null && yPoint != null) {
				roiPoint.set(xPoint.doubleValue(), yPoint.doubleValue());
			}
			roi = roiPoint;
		}
		default -> roi = null;
		}
		if (roi != null && fill != null) {
			roi.setFilled(fill);
		}
		return roi;
	}

}
