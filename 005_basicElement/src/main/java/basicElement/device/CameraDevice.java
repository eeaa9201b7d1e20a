/*
 * Wraps one driver camera for the rest of the program. The constructor reads the camera
 * configuration, attaches an image listener to the driver bridge, and registers function listeners
 * that fake acquisitions when the device is emulated. Each image, delivered or emulated, becomes a
 * TaggedImage that addImageToBuffer pushes into a bounded per-index queue inside imageBuffers;
 * consumers pop or peek those queues under the same monitor. Software crops are held both in
 * sofwareCrop and in softwareCropMax groups of crop sub-devices, and updateSoftwareCrop and
 * updateSoftwareCropDevices keep the two in step under the updateSoftCrop flag. Hardware crops,
 * sizes and counts come from or go to the driver, with emulated fallbacks, and clear detaches the
 * dispatcher and crop listeners.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.displaySettings.CameraSettingsParams;
import basicElement.imageFlipper.ImageCrop;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.imageFlipper.WhiteBalance;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.Bridge;
import com.galrolia.api.EFunctionType;
import com.galrolia.api.FunctionListener;
import com.galrolia.api.Image;
import com.galrolia.api.ImageListener;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Metadata;
import com.galrolia.api.RoiCrop;
import com.galrolia.api.RoiCropVector;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.camera.CameraCompatibilityParams;
import com.galrolia.config.iis.devices.camera.CameraData;
import com.galrolia.config.iis.devices.camera.CameraTriggerGroup;
import com.galrolia.config.iis.devices.camera.CameraTriggerType;
import com.galrolia.config.iis.devices.camera.ImageFlipperType;
import com.galrolia.config.iis.devices.camera.GalroliaTriggerData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.collection.WrappedCollection;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.number.parser.NumberParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleInt;

import view.displaySettings.CameraSettings;

/**
 * In charge of the low level image acquisitions. This class makes the link
 * between the Galrolia driver and our program.
 */
public class CameraDevice implements Camera {

	/**
	 * Capacity of each per-index image queue; once a queue holds 100 images, each further add
	 * drops the oldest.
	 */
	private static final int DEFAULT_QUEUE_SIZE = 100;
	/**
	 * Emulated frames use 2 bytes per pixel, so addEmulatedImage tags them as 2 * Byte.SIZE = 16
	 * bits and getBytesPerPixel falls back to 2.
	 */
	private static final int EMULATED_BYTES_PER_PIXEL = 2;
	private static final int EMULATED_IMAGE_WIDTH = 512;
	private static final int EMULATED_IMAGE_HEIGHT = 512;

	/**
	 * Every access to imageBuffers is synchronized on it, see
	 * {@link CameraDevice}{@link #addImageToBuffer(int, TaggedImage)}
	 **/
	private MultiLimitedQueue<TaggedImage> imageBuffers = new MultiLimitedQueue<>(DEFAULT_QUEUE_SIZE);
	/**
	 * Running counter shared by all queues; each stored image takes the next value, and
	 * clearBuffers does not reset it.
	 */
	private AtomicInteger imageIndex = new AtomicInteger(0);
	/**
	 * Wall-clock time of the image that took index 0, used as the origin of the elapsed-time tag.
	 */
	private long firstImageTimestamp = 0;

	private String roiGroup;

	private final PresetChannel internalStream;
	private final PresetChannel externalStreamNoParam;
	private final PresetChannel externalStreamParam;
	private final PresetChannel softwareTriggerStream;

	private List<CameraCompatibilityParams> extStreamNoParamMandatories = new ArrayList<>();
	private List<CameraCompatibilityParams> extStreamNoParamIncompatibilities = new ArrayList<>();

	private List<CameraCompatibilityParams> extStreamParamsMandatories = new ArrayList<>();
	private List<CameraCompatibilityParams> extStreamParamsIncompatibilities = new ArrayList<>();

	private List<ImageFlipper> imageFlippers = new ArrayList<>();
	/**
	 * Active software crops; each driver image is stored once per entry, or once when the list is
	 * empty, and getRoisCount multiplies the per-trigger and channel counts by its size.
	 */
	private List<ImageCrop> sofwareCrop = new ArrayList<>();
	/**
	 * Number of crop sub-device groups built in the constructor and the most crops
	 * updateSoftwareCropDevices mirrors into them; sofwareCrop itself may hold more.
	 */
	private int softwareCropMax = 2;

	private List<SoftwareCropSubDevices> softwareCropSubdevicesList = new ArrayList<>();
	private WhiteBalance whiteBalance;
	private double pixelSize;

	private boolean cameraVisible;
	private boolean subCameraVisible;

	private SubDeviceId triggerEdgeDeviceId;
	private SubDeviceId triggerLevelDeviceId;
	private SubDeviceId triggerSoftwareDeviceId;
	private SubDeviceId checkReadyDeviceId;
	private SubDeviceId snapDeviceId;
	private SubDeviceId startAcquisitionDeviceId;
	private SubDeviceId stopAcquisitionDeviceId;

	private boolean stopInExternalModeAvailable;

	private String name;
	private String cameraId;
	private List<String> subCameraNames;

	private GalroliaDeviceManagerV2 deviceManager;
	private EventDeviceDispatcher eventDispatcher;

	public CameraDevice(CameraData cameraData, GalroliaDeviceManagerV2 deviceManager,
			EventDeviceDispatcher eventDispatcher) {
		this.deviceManager = deviceManager;
		this.eventDispatcher = eventDispatcher;

		this.name = cameraData.getName();
		this.cameraId = cameraData.getDriverDeviceId();
		this.subCameraNames = cameraData.getSubCameraNames();
		this.pixelSize = cameraData.getPixelSize();
		// A null or blank group in the configuration falls back to the camera name, so every
		// camera ends up in a group.
		this.roiGroup = cameraData.getRoiGroup() == null || cameraData.getRoiGroup().trim().isEmpty() ? this.name
				: cameraData.getRoiGroup();
		this.whiteBalance = Resources.loadWhiteBalance(name);

		// Each preset channel is named after the camera plus a suffix and is filled only when the
		// configuration supplies matching values; otherwise it stays empty.
		externalStreamNoParam = new PresetChannel(name + "ExternalNoParam");
		if (cameraData.getExternalStreamNoParam() != null) {
			externalStreamNoParam.put(cameraData.getExternalStreamNoParam());
		}

		externalStreamParam = new PresetChannel(name + "ExternalWithParams");
		if (cameraData.getExternalStreamParam() != null)
			externalStreamParam.put(cameraData.getExternalStreamParam());

		internalStream = new PresetChannel(name + "InternalStream");
		if (cameraData.getInternalStream() != null)
			internalStream.put(cameraData.getInternalStream());

		softwareTriggerStream = new PresetChannel(name + "SoftwareTriggerStream");
		if (cameraData.getSoftwareTriggerStream() != null)
			softwareTriggerStream.put(cameraData.getSoftwareTriggerStream());

		// The compatibility lists keep their empty defaults when the configuration gives none, so
		// checkComptatibility then reports nothing for them.
		if (cameraData.getExtStreamNoParamMandatories() != null)
			this.extStreamNoParamMandatories = cameraData.getExtStreamNoParamMandatories();
		if (cameraData.getExtStreamNoParamIncompatibilities() != null)
			this.extStreamNoParamIncompatibilities = cameraData.getExtStreamNoParamIncompatibilities();

		if (cameraData.getExtStreamParamsMandatories() != null)
			this.extStreamParamsMandatories = cameraData.getExtStreamParamsMandatories();
		if (cameraData.getExtStreamParamsIncompatibilities() != null)
			this.extStreamParamsIncompatibilities = cameraData.getExtStreamParamsIncompatibilities();

		this.cameraVisible = cameraData.isCameraVisible();
		this.subCameraVisible = cameraData.isSubCameraVisible();

		// Only the first GALROLIA trigger group listing this camera supplies the edge, level and
		// check-ready ids. The other ids stay null.
		for (CameraTriggerGroup trigger : AllDevices.getCameraTriggerGroups()) {
			if (trigger.getCameras() != null && trigger.getCameras().contains(name)
					&& trigger.getTriggerType() == CameraTriggerType.GALROLIA
					&& trigger instanceof GalroliaTriggerData galroliaTrigger) {
				triggerEdgeDeviceId = galroliaTrigger.getTriggerEdgeDeviceId();
				triggerLevelDeviceId = galroliaTrigger.getTriggerLevelDeviceId();
				checkReadyDeviceId = galroliaTrigger.getCheckReadyDeviceId();
				break;
			}
		}
		this.snapDeviceId = cameraData.getSnapDeviceId();
		this.triggerSoftwareDeviceId = cameraData.getTriggerSoftDeviceId();

		this.startAcquisitionDeviceId = cameraData.getStartAcquisitionDeviceId();
		this.stopAcquisitionDeviceId = cameraData.getStopAcquisitionDeviceId();

		this.cameraVisible = cameraData.isCameraVisible();
		this.subCameraVisible = cameraData.isSubCameraVisible();
		this.stopInExternalModeAvailable = true;

		// Flippers are read from the camera settings file, keyed by device name; a missing file or
		// a missing entry leaves the list empty.
		CameraSettingsParams flippers = FileUtils.readFileObj(CameraSettings.FILE, CameraSettingsParams.class);
		if (null != flippers) {
			for (ImageFlipperType type : flippers.getFlipperListMap().getOrDefault(getDeviceName(),
					Collections.emptyList())) {
				imageFlippers.add(ImageFlipper.getFlipper(type));
			}
		}

		// One shared listener serves all five values of every crop group, so any change to enable
		// state, position or size rebuilds the whole crop list.
		updateSoftwareCropListener = () -> {
			updateSoftwareCrop();
		};
		for (int i = 0; i < softwareCropMax; i++) {
			SoftwareCropSubDevices softCropDevices = new SoftwareCropSubDevices(this, i);
			softCropDevices.getEnabled().addValueListener(updateSoftwareCropListener);
			softCropDevices.getX().addValueListener(updateSoftwareCropListener);
			softCropDevices.getY().addValueListener(updateSoftwareCropListener);
			softCropDevices.getWidth().addValueListener(updateSoftwareCropListener);
			softCropDevices.getHeight().addValueListener(updateSoftwareCropListener);
			softwareCropSubdevicesList.add(softCropDevices);
		}

		// If the driver has already initialized this device, the image listener is attached now;
		// initListener attaches it again on each later init event, and closeListener drops the
		// cached API camera so getApiCamera fetches it anew.
		Bridge bridge = GalroliaDeviceManagerV2.getBridge();
		if (bridge.getInitializedDevices().contains(this.getDeviceName()))
			bridge.addImageListener(imageListener, getDeviceName());
		initListener = () -> {
			bridge.addImageListener(imageListener, getDeviceName());
		};
		closeListener = () -> {
			apiCamera = null;
		};
		AllDevices.getEventDeviceDispatcher().addDeviceInitListener(getDeviceName(), initListener);
		AllDevices.getEventDeviceDispatcher().addDeviceCloseListener(getDeviceName(), closeListener);

		// These function listeners act only when the device manager reports the device as
		// emulated, so the same acquisition sub-devices drive either the driver or the fake image
		// generator.
		startListener = new FunctionListener() {
			@Override
			public void functionExecuted(SubDeviceId subDeviceId, EFunctionType functionType) {
				if (deviceManager.isEmulated(getDeviceName())) {
					System.out.println("Start camera");

					startEmulatedLive();
				}
			}
		};
		stopListener = new FunctionListener() {
			@Override
			public void functionExecuted(SubDeviceId subDeviceId, EFunctionType functionType) {
				if (deviceManager.isEmulated(getDeviceName())) {
					System.out.println("Stop camera");
					stopEmulatedLive();
				}
			}
		};
		// Only SET calls on the snap or trigger sub-devices produce an emulated frame; other
		// function types are ignored.
		takeImageListener = new FunctionListener() {
			@Override
			public void functionExecuted(SubDeviceId subDeviceId, EFunctionType functionType) {
				if (functionType == EFunctionType.SET && deviceManager.isEmulated(getDeviceName())) {
					addEmulatedImage();
				}
			}
		};
		if (getStartAcquisitionSubDeviceId() != null)
			GalroliaDeviceManagerV2.getBridge().addFunctionListener(startListener, getStartAcquisitionSubDeviceId());
		if (getStopAcquisitionSubDeviceId() != null)
			GalroliaDeviceManagerV2.getBridge().addFunctionListener(stopListener, getStopAcquisitionSubDeviceId());
		// The set keeps one sub-device id that serves several roles from getting the listener
		// twice, which would add two images per call.
		Set<SubDeviceId> takeImageIds = new HashSet<>();
		addTakeEmulatedImageListener(takeImageIds, getSnapSubDeviceId());
		addTakeEmulatedImageListener(takeImageIds, getTriggerSoftwareSubDeviceId());
		addTakeEmulatedImageListener(takeImageIds, getTriggerLevelSubDeviceId());
		addTakeEmulatedImageListener(takeImageIds, getTriggerEdgeSubDeviceId());
	}

	/**
	 * Loop flag for the emulated live thread; stopEmulatedLive clears it, and the thread leaves
	 * its loop after finishing its current frame and pause.
	 */
	boolean emulatedLiveRunning = false;

	protected void startEmulatedLive() {
		// only emulate a live when the current preset matches the internal stream
		PresetChannel currentPreset = PresetChannel.createFilteredPreset("", internalStream.getAllElements().keySet());
		// Live starts only when the internal stream's keys currently hold exactly the internal
		// stream's values and no earlier live thread is still alive.
		boolean isInternal = internalStream.getAllElements().equals(currentPreset.getAllElements());
		if (isInternal && (emulatedLiveThread == null || !emulatedLiveThread.isAlive())) {
			emulatedLiveRunning = true;
			emulatedLiveThread = new Thread(() -> {
				while (emulatedLiveRunning) {
					addEmulatedImage();
					try {
						// The pause is getExposure() divided by 1000 and truncated to int, e.g.
						// 50000 gives 50 ms between frames.
						Thread.sleep((int) (getExposure() / 1000.));
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}, getCameraName() + " Emulated Live");
			emulatedLiveThread.start();
		}
	}

	Thread emulatedLiveThread;

	/**
	 * Clears the loop flag and then joins the thread, so no emulated frame is added after this
	 * returns.
	 */
	protected void stopEmulatedLive() {
		emulatedLiveRunning = false;
		if (emulatedLiveThread != null) {
			try {
				emulatedLiveThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	protected void addTakeEmulatedImageListener(Set<SubDeviceId> takeImageIds, SubDeviceId id) {
		// Registers only when a snap id exists, the given id is non-null and the id was not added
		// before; the id is then recorded in takeImageIds.
		if (getSnapSubDeviceId() != null && !takeImageIds.contains(id) && id != null) {
			System.out.println("Add take emulated image listener : " + id);
			takeImageIds.add(id);
			GalroliaDeviceManagerV2.getBridge().addFunctionListener(takeImageListener, id);
		}
	}

	private FunctionListener startListener;
	private FunctionListener stopListener;
	private FunctionListener takeImageListener;

	private Random random = new Random();

	/**
	 * Builds a 512 x 512 frame whose brightness falls with distance from the centre, adds random
	 * noise, and stores it in queue 0.
	 */
	private void addEmulatedImage() {
		short[] data = new short[EMULATED_IMAGE_WIDTH * EMULATED_IMAGE_HEIGHT];
		for (int y = 0; y < EMULATED_IMAGE_HEIGHT; y++) {
			for (int x = 0; x < EMULATED_IMAGE_WIDTH; x++) {
				// Distance from the pixel to the centre (256, 256); the centre pixel has distance
				// 0 and gets noise only, which avoids a division by zero.
				double dist = Math.sqrt((x - EMULATED_IMAGE_WIDTH / 2) * (x - EMULATED_IMAGE_WIDTH / 2)
						+ (y - EMULATED_IMAGE_HEIGHT / 2) * (y - EMULATED_IMAGE_HEIGHT / 2));
				if (dist != 0)
					data[x + y * EMULATED_IMAGE_WIDTH] = (short) (0x80000 / dist);
				data[x + y * EMULATED_IMAGE_WIDTH] += random.nextInt(10000);
			}
		}
		// Only size, pixel type and bit depth are set here; addImageToBuffer fills in the index,
		// sub-index, elapsed time and timestamp.
		JSONObject metadata = new JSONObject();
		MMTags.setWidth(metadata, EMULATED_IMAGE_WIDTH);
		MMTags.setHeight(metadata, EMULATED_IMAGE_HEIGHT);
		MMTags.setPixelType(metadata, EMULATED_BYTES_PER_PIXEL, EMULATED_BYTES_PER_PIXEL * Byte.SIZE);
		MMTags.setBitDepth(metadata, EMULATED_BYTES_PER_PIXEL * Byte.SIZE);
		addImageToBuffer(0, new TaggedImage(data, metadata));
	}

	/**
	 * In charge of the communication with the Galrolia driver. This listener is
	 * called when the driver delivers an image, which is turned here into one
	 * {@link TaggedImage} per software crop and added to the buffers.
	 */
	private final ImageListener imageListener = new ImageListener() {

		/**
		 * Delegates to {@link #parseImage(Image)} and prints any failure.
		 */
		@Override
		public void handleNewImage(Image image) {
			try {
				parseImage(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Turns one driver image into one TaggedImage per software crop; all of them share the
		// same pixel data object and differ only in metadata and queue index.
		private void parseImage(Image image) throws GalroliaException {
			Logger.log(ELogLevel.LOG_TRACE,
					getDeviceName() + " image received " + image.getWidth() + "x" + image.getHeight() + " "
							+ image.getBitDepth() + " " + image.getPixelSize() + " " + image.getPixelType());
			int width = (int) image.getWidth(), height = (int) image.getHeight();
			Logger.log(ELogLevel.LOG_TRACE, getDeviceName() + " image dimension " + width + "x" + height);
			Object data = image.getImageData();

			Logger.log(ELogLevel.LOG_TRACE, getDeviceName() + " data : " + data);
			if (data != null) {
				// Images per trigger as reported by the driver, or 1 when no API camera is
				// available or the driver fails; it spaces the queue indices of successive crops.
				int driverImageNumberPerTrigger = getDriverImageNumberPerTrigger();
				Logger.log(ELogLevel.LOG_TRACE,
						getDeviceName() + " image per trigger : " + driverImageNumberPerTrigger);
				for (int i = 0; i < Math.max(1, sofwareCrop.size()); i++) {
					JSONObject metadata = new JSONObject();
					Logger.log(ELogLevel.LOG_TRACE, getDeviceName() + " building metadatas ");
					try {
						// new metadata created as it will be stored in a streaming
						// way
						String binning = getBinning();

						if (binning == null) {
							MMTags.setBinning(metadata, 1);
						} else {
							MMTags.setBinning(metadata, binning);
						}
						MMTags.setWidth(metadata, width);
						MMTags.setHeight(metadata, height);

						// Driver metadata is copied after width, height and binning, so a driver
						// entry with a matching key replaces the earlier tag; the bit depth is
						// written last and always comes from getBitDepth.
						for (Map.Entry<String, Metadata> entry : image.getMetadata().entrySet()) {
							metadata.put(entry.getKey(), entry.getValue().get());
						}
						MMTags.setBitDepth(metadata, getBitDepth(image));

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// manage subImageNumber and multishoot
					int subIdx = i * driverImageNumberPerTrigger + metadata.optInt("ImageSubNumber");
					Logger.log(ELogLevel.LOG_TRACE, getDeviceName() + " adding image to buffer " + subIdx);
					// If the driver already supplied ImageSubNumber, addImageToBuffer keeps it, so
					// the tag can differ from the queue index used here.
					addImageToBuffer(subIdx, new TaggedImage(data, metadata));
					Logger.log(ELogLevel.LOG_TRACE, getDeviceName() + " image ready");

				}
				Logger.log(ELogLevel.LOG_TRACE, getDeviceName() + " Done");
			} else {
				Logger.log(ELogLevel.LOG_ERROR, "Failed to parse pixels");
			}
		}

		// Maps known pixel types to their bit depth; any other type falls back to the bit depth
		// the image reports.
		private int getBitDepth(Image image) throws GalroliaException {
			switch (image.getPixelType()) {
			case BGR_8_BITS:
				return 8;
			case RGB_8_BITS:
				return 8;
			case GREY_8_BITS:
				return 8;
			case GREY_11_BITS:
				return 11;
			case GREY_12_BITS:
				return 12;
			case GREY_14_BITS:
				return 14;
			case BGR_16_BITS:
				return 16;
			case RGB_16_BITS:
				return 16;
			case GREY_16_BITS:
				return 16;
			case GREY_FLOAT_32_BITS:
				return 32;
			case GREY_32_BITS:
				return 32;
			case GREY_FLOAT_64_BITS:
				return 64;
			default:
				return (int) image.getBitDepth();

			}
		};
	};

	/**
	 * Guard shared by updateSoftwareCrop and updateSoftwareCropDevices: while one of them runs, a
	 * reentrant call from the other returns at once. This breaks the loop between setSofwareCrop
	 * writing the sub-devices and the sub-device listeners rebuilding the list.
	 */
	private boolean updateSoftCrop;
	private Runnable updateSoftwareCropListener;
	private Runnable initListener;
	private Runnable closeListener;

	/**
	 * Rebuilds the crop list from the enabled crop groups, in list order, using the ratios held by
	 * their sub-devices; the nested setSofwareCrop skips updateSoftwareCropDevices because the
	 * flag is set.
	 */
	private void updateSoftwareCrop() {
		if (!updateSoftCrop) {
			updateSoftCrop = true;
			List<ImageCrop> crops = new ArrayList<>();
			for (SoftwareCropSubDevices softCropDev : softwareCropSubdevicesList) {
				if (softCropDev.getEnabled().getBooleanValue()) {
					ImageCrop imageCrop = new ImageCrop(softCropDev.getX().getNumberValue().doubleValue(),
							softCropDev.getY().getNumberValue().doubleValue(),
							softCropDev.getWidth().getNumberValue().doubleValue(),
							softCropDev.getHeight().getNumberValue().doubleValue());
					crops.add(imageCrop);
				}
			}
			setSofwareCrop(crops);
			updateSoftCrop = false;
		}
	}

	/**
	 * Mirrors sofwareCrop into the crop groups: every group is disabled first, then the first
	 * softwareCropMax crops are written and enabled in order, e.g. three crops fill groups 0 and 1
	 * and the third gets no group.
	 */
	private void updateSoftwareCropDevices() {
		if (!updateSoftCrop) {
			updateSoftCrop = true;
			for (SoftwareCropSubDevices softCropDev : softwareCropSubdevicesList) {
				softCropDev.getEnabled().setValue(false);
			}
			int index = 0;
			for (ImageCrop crop : sofwareCrop) {
				if (index < softwareCropMax) {
					softwareCropSubdevicesList.get(index).getX().setValue(crop.getXRatio());
					softwareCropSubdevicesList.get(index).getY().setValue(crop.getYRatio());
					softwareCropSubdevicesList.get(index).getWidth().setValue(crop.getWidthRatio());
					softwareCropSubdevicesList.get(index).getHeight().setValue(crop.getHeightRatio());
					softwareCropSubdevicesList.get(index).getEnabled().setValue(true);
				}
				index++;
			}
			updateSoftCrop = false;
		}
	}

	@Override
	public double getPixelSize() {
		return pixelSize;
	}

	@Override
	public List<ImageFlipper> getImageFlippersBase() {
		return imageFlippers;
	}

	/**
	 * @param flippers the flippers to set
	 */
	public void setImageFlippers(List<ImageFlipper> flippers) {
		this.imageFlippers = flippers;
	}

	@Override
	public String getRoiGroup() {
		return roiGroup;
	}

	@Override
	public List<ImageCrop> getSoftwareCropList() {
		return Collections.unmodifiableList(sofwareCrop);
	}

	@Override
	public void setSofwareCrop(List<ImageCrop> crops) {
		// Clearing before copying means a null list leaves no crops; the sub-devices are then
		// rewritten and the camera manager recomputes sub-camera visibility.
		sofwareCrop.clear();
		if (crops != null) {
			sofwareCrop.addAll(crops);
		}
		updateSoftwareCropDevices();

		AllDevices.getCameraManager().updateSubCameraVisibility();
	}

	@Override
	public RectangleInt getHardwareCrop() throws CameraDriverException {
		try {
			// Only the first driver crop is returned; when there is none, the rectangle covers the
			// whole image from getImageWidth and getImageHeight.
			RoiCropVector crops = GalroliaDeviceManagerV2.getBridge().getHardwareCrop(cameraId);
			if (crops == null || crops.isEmpty()) {
				return new RectangleInt(0, 0, getImageWidth(), getImageHeight());
			}
			return new RectangleInt(crops.get(0).getX(), crops.get(0).getY(), crops.get(0).getWidth(),
					crops.get(0).getHeight());
		} catch (GalroliaException e) {
			throw new CameraDriverException(e);

		}
	}

	@Override
	public void setHardwareCrop(List<ImageCrop> crops) throws CameraDriverException {
		// Order: notify the before-change listeners for every sub-device of this camera, send an
		// empty crop vector, build the new crops, send them, refresh local values, then notify the
		// after-change listeners.
		RoiCropVector vectorRoiCrop = new RoiCropVector();
		String binningString = getBinning();
		// A null binning counts as 1.
		int binning = binningString != null ? NumberParser.parseNatural(binningString) : 1;
		List<Device> cameraSubDevices = new ArrayList<>();
		for (Device device : deviceManager.getSubDevices()) {
			if (cameraId.equals(device.getIdentifier().getDeviceId()))
				cameraSubDevices.add(device);
		}
		Collection<SubDeviceId> ids = new WrappedCollection<>(cameraSubDevices, Device::getIdentifier);
		eventDispatcher.runBeforeDeviceParamChangeListeners(ids);
		Bridge bridge = GalroliaDeviceManagerV2.getBridge();
		try {
			synchronized (bridge) {
				// The still-empty vector is sent first, so the sizes read below through
				// getImageWidth and getImageHeight are read after the driver has been given no
				// crop; a failure here is only printed.
				bridge.setHardwareCrop(cameraId, vectorRoiCrop);
			}
		} catch (GalroliaException e2) {
			e2.printStackTrace();
		}
		if (crops != null) {
			// Crop ratios are scaled by the binned size, e.g. width 1024 with binning "2" gives
			// 2048.
			int realWidth = getImageWidth() * binning;
			int realHeight = getImageHeight() * binning;
			System.out.println("Crops : ");
			for (ImageCrop crop : crops) {
				for (ImageFlipper flipper : imageFlippers) {
					// Each flipper's adjustCrop is applied to the crop before its pixel bounds are
					// computed.
					flipper.adjustCrop(crop);
				}
				int cropX = crop.getCropX(realWidth);
				int cropY = crop.getCropY(realHeight);
				int cropWidth = crop.getCropWidth(realWidth);
				int cropHeight = crop.getCropHeight(realHeight);
				Logger.log(ELogLevel.LOG_INFO, "[" + cropX + "," + cropY + "," + cropWidth + "," + cropHeight + "]");

				RoiCrop roiCrop = new RoiCrop();
				roiCrop.setX(cropX);
				roiCrop.setY(cropY);
				roiCrop.setWidth(cropWidth);
				roiCrop.setHeight(cropHeight);
				vectorRoiCrop.add(roiCrop);
			}
		}
		// A failure of the real crop call is held until local values are refreshed and the
		// after-change listeners have run, so listeners told before the change are also told after
		// it.
		CameraDriverException cropException = null;
		try {
			synchronized (bridge) {
				bridge.setHardwareCrop(cameraId, vectorRoiCrop);
			}
		} catch (GalroliaException e1) {
			cropException = new CameraDriverException(e1);
		}
		try {
			deviceManager.updateLocalValueAndWait(cameraSubDevices);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		eventDispatcher.runAfterDeviceParamChangeListeners(ids);
		if (cropException != null)
			throw cropException;
	}

	public boolean isHardwareCropAvailable() {
		try {
			// A driver error reports hardware crop as unavailable.
			return GalroliaDeviceManagerV2.getBridge().isHardwareCropAvailable(cameraId);
		} catch (GalroliaException e) {
			return false;
		}
	}

	@Override
	public WhiteBalance getWhiteBalance() {
		return whiteBalance;
	}

	@Override
	public void setWhiteBalance(WhiteBalance whiteBalance) {
		this.whiteBalance = whiteBalance;
	}

	@Override
	public int getImageBitDepth() {
		// Bits are bytes per pixel times 8, e.g. 2 bytes give 16, or 0 when neither the driver nor
		// emulation gives a size.
		return getBytesPerPixel() * Byte.SIZE;
	}

	@Override
	public int getBytesPerPixel() {
		// Sources in order: the driver API camera, then 2 for an emulated device, else 0; driver
		// errors fall through silently. The width and height getters follow the same order.
		try {
			com.galrolia.api.Camera camera = getApiCamera();
			if (camera != null) {
				return (int) camera.getBytesPerPixel();
			}
		} catch (GalroliaException e) {
		}
		if (deviceManager.isEmulated(getDeviceName()))
			return EMULATED_BYTES_PER_PIXEL;
		return 0;
	}

	@Override
	public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	@Override
	public TaggedImage popNextTaggedImage(int chanIdx) throws CameraDriverException {
		// LinkedList.pop throws NoSuchElementException on an empty queue; asking for an index not
		// yet created first creates empty queues.
		synchronized (imageBuffers) {
			return imageBuffers.getQueue(chanIdx).pop();
		}
	}

	@Override
	public TaggedImage popNextTaggedImageBlocking(int chanIdx) throws CameraDriverException, InterruptedException {
		synchronized (imageBuffers) {
			LimitedQueue<TaggedImage> queue = imageBuffers.getQueue(chanIdx);
			// Waits on the monitor that addImageToBuffer notifies; the loop rechecks because
			// notifyAll also wakes waiters of other queues, and another consumer may take the
			// image first.
			while (queue.isEmpty()) {
				imageBuffers.wait();
			}
			return queue.pop();
		}
	}

	@Override
	public TaggedImage getLastTaggedImage(int chanIdx) throws CameraDriverException {
		synchronized (imageBuffers) {
			// getLast leaves the image in the queue and throws NoSuchElementException when the
			// queue is empty.
			return imageBuffers.getQueue(chanIdx).getLast();
		}
	}

	@Override
	public int getRemainingImageCount(int chanIdx) {
		synchronized (imageBuffers) {
			return imageBuffers.getQueue(chanIdx).size();
		}
	}

	@Override
	public TaggedImage getLastTaggedImage(int chanIdx, int indexBeforeLastImg) throws CameraDriverException {
		synchronized (imageBuffers) {
			LimitedQueue<TaggedImage> queue = imageBuffers.getQueue(chanIdx);
			// 0 returns the newest image and 1 the one before it; a value at or above the size
			// gives a negative index, e.g. size 3 and value 3 give -1, and throws
			// IndexOutOfBoundsException.
			return queue.get(queue.size() - 1 - indexBeforeLastImg);
		}
	}

	@Override
	public void clearBuffers() throws CameraDriverException {
		synchronized (imageBuffers) {
			// Empties every queue but keeps the queues and the image counter, so numbering
			// continues afterwards.
			imageBuffers.clear();
		}
	}

	/**
	 * This method stores the given TaggedImage to the buffer, adding additional
	 * metadata such as image index information.
	 *
	 * @param subIdx      index of the buffer queue to add the image to
	 * @param taggedImage TaggedImage to add to the buffer
	 */
	protected final boolean addImageToBuffer(int subIdx, TaggedImage taggedImage) {
		synchronized (imageBuffers) {
			try {
				// Each call takes a fresh index under the same monitor, so indices are unique
				// across all queues and follow storage order.
				int curIndex = imageIndex.getAndIncrement();
				if (curIndex == 0) {
					firstImageTimestamp = System.currentTimeMillis();
				}
				// add the index fields
				if (!taggedImage.metadata.has("ImageNumber")) {
					MMTags.setImageNumber(taggedImage.metadata, curIndex);
				}
				if (!taggedImage.metadata.has("ImageSubNumber")) {
					MMTags.setImageSubNumber(taggedImage.metadata, subIdx);
				}
				if (!taggedImage.metadata.has("ElapsedTime-ms")) {
					MMTags.setElapsedTime(taggedImage.metadata, System.currentTimeMillis() - firstImageTimestamp);
				}
				if (!taggedImage.metadata.has("Timestamp")) {
					MMTags.setTimestamp(taggedImage.metadata, System.currentTimeMillis());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// notifyAll runs before the add, but woken threads cannot resume until this
			// synchronized block exits, by which time the image is in the queue.
			imageBuffers.notifyAll();
			return imageBuffers.getQueue(subIdx).add(taggedImage);
		}
	}

	@Override
	public int getRealImageWidth() {
		try {
			com.galrolia.api.Camera camera = getApiCamera();
			if (camera != null) {
				return (int) camera.getImageWidth();
			}
		} catch (GalroliaException e) {
		}
		if (deviceManager.isEmulated(getDeviceName()))
			return EMULATED_IMAGE_WIDTH;
		return 0;
	}

	private com.galrolia.api.Camera apiCamera;

	/**
	 * The camera is cached until closeListener resets it; if the bridge returns null, every call
	 * asks again.
	 */
	private com.galrolia.api.Camera getApiCamera() throws GalroliaException {
		if (this.apiCamera == null) {
			this.apiCamera = GalroliaDeviceManagerV2.getBridge().getCamera(cameraId);
		}
		return apiCamera;
	}

	@Override
	public int getRealImageHeight() {
		try {
			com.galrolia.api.Camera camera = getApiCamera();
			if (camera != null) {
				return (int) camera.getImageHeight();
			}
		} catch (GalroliaException e) {
		}
		if (deviceManager.isEmulated(getDeviceName()))
			return EMULATED_IMAGE_HEIGHT;
		return 0;
	}

	@Override
	public List<CameraCompatibilityParams> getExternalParamsIncompatibles() {
		return checkComptatibility(extStreamParamsMandatories, extStreamParamsIncompatibilities);
	}

	@Override
	public List<CameraCompatibilityParams> getExternalNoParamIncompatibles() {
		return checkComptatibility(extStreamNoParamMandatories, extStreamNoParamIncompatibilities);
	}

	/**
	 * Collects the mandatory parameters that are not met and the incompatible parameters that are
	 * met; a property with no sub-device on this camera is never reported.
	 */
	private List<CameraCompatibilityParams> checkComptatibility(List<CameraCompatibilityParams> mandatories,
			List<CameraCompatibilityParams> incompatibilities) {
		List<CameraCompatibilityParams> res = new ArrayList<>();
		for (CameraCompatibilityParams param : mandatories) {
			if (!isCompatible(param, false)) {
				res.add(param);
			}
		}
		for (CameraCompatibilityParams param : incompatibilities) {
			if (!isCompatible(param, true)) {
				res.add(param);
			}
		}
		return res;
	}

	/**
	 * With failCondition false (mandatory), the parameter fails as soon as compareValues returns
	 * false for one listed value; with true (incompatible), it fails as soon as compareValues
	 * returns true, e.g. values ["A","B"] with current "B".
	 */
	private boolean isCompatible(CameraCompatibilityParams param, boolean failCondition) {
		Device camProperty = getDeviceManager().getSubDevice(getCameraName(), param.getProperty());
		if (camProperty != null) {
			for (String value : param.getValues()) {
				Object curValue = camProperty.getValue();
				if (failCondition == camProperty.compareValues(curValue, value))
					return false;
			}
		}
		return true;
	}

	@Override
	public String getTriggerNoParamName() {
		return "Mono-exposure";
	}

	@Override
	public String getTriggerParamsName() {
		return "Multi-exposure";
	}

	@Override
	public int getImageNumberPerTrigg() {
		// Driver images per trigger times the crop count, e.g. 3 images and 2 crops give 6.
		return getDriverImageNumberPerTrigger() * getRoisCount();
	}

	@Override
	public int getMaxNumberOfChannel() {
		return getDriverMaxNumberOfChannel() * getRoisCount();
	}

	private int getRoisCount() {
		// No crops counts as a single region.
		return sofwareCrop.isEmpty() ? 1 : sofwareCrop.size();
	}

	/**
	 * A missing camera or a driver failure counts as 1, so the crop indices in parseImage stay
	 * distinct.
	 */
	private int getDriverImageNumberPerTrigger() {
		try {
			com.galrolia.api.Camera camera = getApiCamera();
			if (camera == null)
				return 1;
			return (int) camera.getImageNumberPerTrigg();
		} catch (GalroliaException e) {
			e.printStackTrace();
			return 1;
		}
	}

	private int getDriverMaxNumberOfChannel() {
		try {
			com.galrolia.api.Camera camera = getApiCamera();
			if (camera == null)
				return 1;
			return (int) camera.getMaxNumberOfChannel();
		} catch (GalroliaException e) {
			return 1;
		}
	}

	@Override
	public boolean areSubCamerasVisible() {
		return subCameraVisible;
	}

	@Override
	public boolean isCameraVisible() {
		return cameraVisible;
	}

	@Override
	public CameraDevice getCameraDevice() {
		return this;
	}

	@Override
	public String getDeviceName() {
		// The device id of the first non-null id among snap, start acquisition and stop
		// acquisition, or null when none is set; it keys the listeners, emulation checks and
		// flipper settings.
		if (getSnapSubDeviceId() != null) {
			return getSnapSubDeviceId().getDeviceId();
		} else if (getStartAcquisitionSubDeviceId() != null) {
			return getStartAcquisitionSubDeviceId().getDeviceId();
		} else if (getStopAcquisitionSubDeviceId() != null) {
			return getStopAcquisitionSubDeviceId().getDeviceId();
		}
		return null;
	}

	/**
	 * @return the name
	 */
	public String getCameraName() {
		return name;
	}

	public String toString() {
		return getCameraName();
	}

	/**
	 * A list of LimitedQueue objects that all share one limit, addressed by sub-image index.
	 */
	static final class MultiLimitedQueue<E> {
		private final int limit;
		private List<LimitedQueue<E>> queues = new ArrayList<>();

		public MultiLimitedQueue(int limit) {
			this.limit = limit;
		}

		public LimitedQueue<E> getQueue(int idx) {
			// Asking for an index at or past the end appends idx + 1 new queues, e.g. size 0 and
			// index 2 give 3 queues, while size 3 and index 4 give 8.
			if (idx >= queues.size()) {
				for (int j = 0; j < idx + 1; j++) {
					queues.add(new LimitedQueue<E>(limit));
				}
			}
			return queues.get(idx);
		}

		public void clear() {
			for (LimitedQueue<E> queue : queues) {
				queue.clear();
			}
		}

	}

	/**
	 * LinkedList that keeps only the newest limit elements.
	 */
	static final class LimitedQueue<E> extends LinkedList<E> {
		private static final long serialVersionUID = -6688090925311206843L;
		private final int limit;

		public LimitedQueue(int limit) {
			this.limit = limit;
		}

		@Override
		public boolean add(E o) {
			// Appends, then drops elements from the head until the size fits, e.g. with limit 100
			// the 101st add removes the oldest; it always returns true.
			super.add(o);
			while (size() > limit) {
				super.remove();
			}
			return true;
		}

		@Override
		public int hashCode() {
			// hashCode and equals add the limit to the list contents, so two queues with the same
			// images but different limits differ.
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + Objects.hash(limit);
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!super.equals(obj))
				return false;
			if (getClass() != obj.getClass())
				return false;
			LimitedQueue<?> other = (LimitedQueue<?>) obj;
			return limit == other.limit;
		}

	}

	@Override
	public SubDeviceId getTriggerEdgeSubDeviceId() {
		return triggerEdgeDeviceId;
	}

	@Override
	public SubDeviceId getTriggerLevelSubDeviceId() {
		return triggerLevelDeviceId;
	}

	@Override
	public SubDeviceId getTriggerSoftwareSubDeviceId() {
		return triggerSoftwareDeviceId;
	}

	@Override
	public SubDeviceId getCheckReadySubDeviceId() {
		return checkReadyDeviceId;
	}

	@Override
	public SubDeviceId getSnapSubDeviceId() {
		return snapDeviceId;
	}

	@Override
	public SubDeviceId getStartAcquisitionSubDeviceId() {
		return startAcquisitionDeviceId;
	}

	@Override
	public SubDeviceId getStopAcquisitionSubDeviceId() {
		return stopAcquisitionDeviceId;
	}

	public boolean isStopInExternalModeAvailable() {
		return stopInExternalModeAvailable;
	}

	@Override
	public boolean isAccessibleInSequence(SubDeviceId id) {
		boolean accessible;
		try {
			// A driver error counts as not accessible.
			accessible = GalroliaDeviceManagerV2.getBridge().isAccessibleInSequence(id);
		} catch (GalroliaException e) {
			accessible = false;
		}
		return accessible;
	}

	@Override
	public String getSubCameraName(int subImageCameraIdx) {
		// Indices beyond the configured sub-camera names fall back to the interface default.
		if (subImageCameraIdx < subCameraNames.size()) {
			return subCameraNames.get(subImageCameraIdx);
		}
		return Camera.super.getSubCameraName(subImageCameraIdx);
	}

	public PresetChannel getSoftwareTriggerStream() {
		return softwareTriggerStream;
	}

	public PresetChannel getInternalStream() {
		return internalStream;
	}

	public PresetChannel getExternalStreamParam() {
		return externalStreamParam;
	}

	public PresetChannel getExternalStreamNoParam() {
		return externalStreamNoParam;
	}

	public Collection<Device> getSoftwareCropSubDevices() {
		// Flattens each crop group into its five sub-devices in group order, so two groups give
		// ten devices.
		return softwareCropSubdevicesList.stream()
				.flatMap(e -> Stream.of(e.getEnabled(), e.getX(), e.getY(), e.getWidth(), e.getHeight()))
				.<Device>map(e -> e).toList();
	}

	public void clear() {
		// Detaches the dispatcher listeners and the crop value listeners registered in the
		// constructor.
		AllDevices.getEventDeviceDispatcher().removeDeviceInitListener(getDeviceName(), initListener);
		AllDevices.getEventDeviceDispatcher().removeDeviceCloseListener(getDeviceName(), closeListener);
		for (SoftwareCropSubDevices softCropSubDevices : softwareCropSubdevicesList) {
			softCropSubDevices.getEnabled().removeValueListener(updateSoftwareCropListener);
			softCropSubDevices.getX().removeValueListener(updateSoftwareCropListener);
			softCropSubDevices.getY().removeValueListener(updateSoftwareCropListener);
			softCropSubDevices.getWidth().removeValueListener(updateSoftwareCropListener);
			softCropSubDevices.getHeight().removeValueListener(updateSoftwareCropListener);
		}

	}
}
