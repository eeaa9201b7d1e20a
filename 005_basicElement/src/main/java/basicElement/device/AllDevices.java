/*
 * Keeps the microscope's device setup in static fields and gives the rest of the program one place
 * to look up devices. updateConfig rebuilds everything that comes from a MicroscopeConfigData: the
 * single device manager, the cameras, the calibration managers, the stages and the scaler id
 * lists. initAllDrivers then initialises each manager. It also registers listeners on the shared
 * dispatcher, so every device init or close rebuilds the id-to-device map from the managers, the
 * dependency managers and the cameras' crop sub-devices. Lookups and status snapshots read that
 * map under its lock, so updateConfig must run before initAllDrivers.
 */
package basicElement.device;

import basicElement.cameraManager.CameraManager;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.fastflim.FlimCalibrationManager;
import basicElement.device.calibration.jetraw.JetrawCalibrationManager;
import basicElement.device.calibration.merfish.MerfishFocusLockCalibrationManager;
import basicElement.device.calibration.pcoflim.PcoFlimDarkFieldCalibrationManager;
import basicElement.device.calibration.pcoflim.PcoFlimReferencingCalibrationManager;
import basicElement.device.calibration.shadingcorrection.ShadingCorrectionManager;
import basicElement.mda.postAcquisition.dataProcessor.JetrawLibrary;
import basicElement.mda.summary.PresetChannel;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.RoiData;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.config.iis.devices.StageData;
import com.galrolia.config.iis.devices.camera.CameraData;
import com.galrolia.config.iis.devices.camera.CameraTriggerGroup;
import com.galrolia.config.iis.param.DeviceDependencyParameters;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.manager.DeviceManagerBase;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.collection.WrappedCollection;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.lang.Pair;

import controller.LoadingAcquisitionCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.application.Appli;
import main.application.MainWindow;

/**
 * Holds only static state and methods, and the private constructor prevents instances.
 */
public class AllDevices {

	private static SubDeviceId focus;
	/**
	 * A LinkedHashMap keeps the stages in configuration order, so getStages and getStageNames list
	 * them in that order.
	 */
	private static Map<String, Stage> stages = new LinkedHashMap<>();
	private static Set<SubDeviceId> focusMapDiscriminantDevices = new HashSet<>();
	private static SubDeviceId objectives = null;
	private static List<SubDeviceId> imageScalersInv = new ArrayList<>();
	private static List<SubDeviceId> imageScalersMult = new ArrayList<>();
	private static FlimCalibrationManager flim;
	/**
	 * Maps each leaf device id to its device. updateDeviceMap rebuilds it as a whole, and most
	 * readers lock on it and return copies, so callers can iterate while it is rebuilt.
	 */
	private static Map<SubDeviceId, Device> subDevices = new HashMap<>();

	/**
	 * Stops initAllDrivers from adding the init and close listeners again when it is called more
	 * than once.
	 */
	private static boolean initCloseListenerAdded = false;

	/**
	 * One dispatcher is shared by the device manager, the cameras, the dependency managers and the
	 * FRAP scanner, and it also carries the listeners that rebuild subDevices.
	 */
	private static final EventDeviceDispatcher eventDeviceDispatcher = new EventDeviceDispatcher();
	
	private static final List<DeviceManagerBase> deviceManagers = new ArrayList<>();
	private static final CameraManager cameraManager = new CameraManager(eventDeviceDispatcher);
	
	private static List<DeviceDependencyManager> deviceDependencyManagers = new ArrayList<>();

	private static PcoFlimDarkFieldCalibrationManager darkfieldManager;
	private static PcoFlimReferencingCalibrationManager bracketingManager;
	private static MerfishFocusLockCalibrationManager merfishFocusLockManager;
	private static JetrawCalibrationManager jetrawCalibManager;
	public static boolean isInitialized() {
		return initialized;
	}

	private static boolean initialized = false;

	private static AutoUpdateDeviceService autoUpdateService;
	private static GalroliaDeviceManagerV2 galroliaDeviceManager;
	private static FrapScannerDevice frap;

	/**
	 * Filled through addAutomaticSubdevice and cleared by updateConfig. updateGetDevicesStatus
	 * takes these devices' local values instead of querying them.
	 */
	private static Set<SubDeviceId> automaticDevices = new HashSet<>();

	private static List<CameraTriggerGroup> cameraTriggerGroups = new ArrayList<>();

	private static DeviceImagingManager deviceImagingManager = new DeviceImagingManager();

	private static final IISDisplayContext displayContext = new IISDisplayContext();
	
	private AllDevices() {}

	public static GalroliaDeviceManagerV2 getGalroliaDeviceManager() {
		return galroliaDeviceManager;
	}

	/**
	 * Rebuilds the configuration-driven state. The collections are cleared before being refilled,
	 * so calling this twice keeps only the entries from the latest configuration.
	 */
	public static void updateConfig(MicroscopeConfigData microscopeConfigData, String configDir) {
		// After each call deviceManagers holds exactly one entry, the manager created for this
		// configuration.
		deviceManagers.clear();
		automaticDevices.clear();
		AllDevices.galroliaDeviceManager = new GalroliaDeviceManagerV2(eventDeviceDispatcher, new IISSequenceRunner(), new IISDisplayContext(), microscopeConfigData, configDir);
		deviceManagers.add(galroliaDeviceManager);

		cameraTriggerGroups.clear();
		// A configuration without trigger groups leaves the list empty instead of failing on null.
		if (microscopeConfigData.getCameraTriggerGroups() != null) {
			cameraTriggerGroups.addAll(microscopeConfigData.getCameraTriggerGroups());
		}

		List<CameraDevice> cameras = new ArrayList<>();
		for (CameraData cameraData : microscopeConfigData.getCameras()) {
			cameras.add(new CameraDevice(cameraData, galroliaDeviceManager, eventDeviceDispatcher));
		}
		cameraManager.setCameras(cameras);
		// When the configuration has no FLIM section, or construction throws, flim keeps whatever
		// it held before.
		if(microscopeConfigData.getFlim() != null)
		try {
			flim = new FlimCalibrationManager(microscopeConfigData.getFlim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		deviceDependencyManagers.clear();
		// Each dependency manager wires its device listeners before it is stored, so the parameter
		// devices it exposes are live once updateDeviceMap collects them.
		for (DeviceDependencyParameters deviceDepParam : microscopeConfigData.getDeviceDependencies()) {
			DeviceDependencyManager deviceDepManager = new DeviceDependencyManager(deviceDepParam, eventDeviceDispatcher);
			deviceDepManager.initDeviceListeners();
			deviceDependencyManagers.add(deviceDepManager);
		}
		// The PCO FLIM darkfield and bracketing managers exist only when a PCO FLIM camera name is
		// set; otherwise they are set to null, and their getters return null.
		if (microscopeConfigData.getPcoFlimCameraName() != null) {
			darkfieldManager = new PcoFlimDarkFieldCalibrationManager(microscopeConfigData.getPcoFlimDarkfieldDeviceDiscriminants());
			bracketingManager = new PcoFlimReferencingCalibrationManager(microscopeConfigData.getPcoFlimBracketingDeviceDiscriminants()); 
		}else {
			darkfieldManager = null;
			bracketingManager = null;
		}
		if (microscopeConfigData.isJetrawAvailable()) {
			jetrawCalibManager = new JetrawCalibrationManager(microscopeConfigData.getJetrawDiscriminants());
			// Throwable is caught so that errors, not only exceptions, from the library init end
			// up as an error dialog. The Jetraw calibration manager stays set even then.
			try {
				JetrawLibrary.init();
			} catch (Throwable e) {
				DisplayError.display(MainWindow.getStage(), I18N.get(301, e.getMessage()));
			}
		}else {
			jetrawCalibManager = null;
		}
		// Both the MERFISH focus-lock flag and its id are required; if either is missing the
		// manager is null.
		if(microscopeConfigData.isMerfishFocusLock() && microscopeConfigData.getMerfishFocusLockId() != null)
			merfishFocusLockManager = new MerfishFocusLockCalibrationManager(microscopeConfigData.getMerfishFocusLockDiscriminants(), microscopeConfigData.getMerfishFocusLockId(), microscopeConfigData.getMerfishFocusLockCameraName());
		else 
			merfishFocusLockManager = null;
		List<SubDeviceId> shadingCorrectionDiscriminants;
		// With no shading-correction data an empty discriminant list is used, so a
		// ShadingCorrectionManager is always created.
		if (microscopeConfigData.getShadingCorrectionData() != null) {
			shadingCorrectionDiscriminants = microscopeConfigData.getShadingCorrectionData().getDiscriminants();
		} else {
			shadingCorrectionDiscriminants = Collections.emptyList();
		}
		shadingCorrectionManager = new ShadingCorrectionManager(shadingCorrectionDiscriminants);

		// The previous service is stopped before it is replaced, so a reload never leaves two
		// services running from this class.
		if (autoUpdateService != null) {
			autoUpdateService.stop();
			autoUpdateService = null;
		}
		// The auto-update service is created and started at once, but only when the list of
		// devices to update is non-empty.
		if (microscopeConfigData.getDeviceToUpdate() != null && !microscopeConfigData.getDeviceToUpdate().isEmpty()) {
			autoUpdateService = new AutoUpdateDeviceService(microscopeConfigData.getDeviceToUpdate());
			AllDevices.startAutoUpdateThread();
		}

		// The previous FRAP scanner is cleared before a new one may be built from the ILDA
		// section.
		if (frap != null) {
			frap.clear();
		}
		if(microscopeConfigData.getIlda() != null)
			frap = new FrapScannerDevice(microscopeConfigData.getIlda(), eventDeviceDispatcher);

		focus = microscopeConfigData.getFocus();

		// Stages are keyed by name, so two stages with the same name leave only the last one.
		stages.clear();
		for (StageData stage : microscopeConfigData.getStages()) {
			stages.put(stage.getName(), new Stage(stage));
		}

		focusMapDiscriminantDevices.clear();
		focusMapDiscriminantDevices.addAll(microscopeConfigData.getFocusMapDiscriminantDevices());
		objectives = microscopeConfigData.getObjectives();

		imageScalersInv.clear();
		imageScalersInv.addAll(microscopeConfigData.getImageScalersInv());
		imageScalersMult.clear();
		imageScalersMult.addAll(microscopeConfigData.getImageScalersMult());
	}

	public static List<DeviceDependencyManager> getDeviceDependencyManagers() {
		return deviceDependencyManagers;
	}


	/**
	 * Splits the available devices into two lists. With sendGetIfAvailable true, readable devices
	 * are re-read and the rest are committed. With false, every device goes to
	 * combinedCommitLocalValue.
	 */
	public static void updateAllDeviceValue(boolean sendGetIfAvailable) {
		List<Device> deviceToSet = new ArrayList<>();
		List<Device> deviceToGet = new ArrayList<>();

		for (Device device : getAllAvailableDevices()) {
			if (sendGetIfAvailable && device.isReadable()) {
				deviceToGet.add(device);
			} else {
				deviceToSet.add(device);
			}
		}

		DeviceManager.combinedCommitLocalValue(deviceToSet);
		DeviceManager.combinedUpdateLocalValue(deviceToGet, null);
	}

	/**
	 * Returns a copy taken under the lock, so later map rebuilds do not affect the caller's
	 * collection.
	 */
	public static Collection<Device> getAllAvailableDevices() {
		synchronized (subDevices) {
			return new ArrayList<>(subDevices.values());
		}
	}

	public static Collection<SubDeviceId> getAllAvailableSubDeviceIds() {
		synchronized (subDevices) {
			return new ArrayList<>(subDevices.keySet());
		}
	}

	/**
	 * Returns null when the focus id has no registered device or that device is not a
	 * NumberDevice.
	 */
	public static NumberDevice getFocus() {
		return getDevice(NumberDevice.class, focus);
	}

	public static Stage getStage(String name) {
		return stages.get(name);
	}

	/**
	 * Unlike getStage, an unknown name throws, and the message lists the known stage names.
	 */
	public static Stage requireStage(String name) {
		final var stage = stages.get(name);
		if (stage == null) {
			throw new IllegalArgumentException("Unknown stage '" + name+ "', known stages: " + getStageNames());
		}
		return stage;
	}

	public static Collection<Stage> getStages() {
		return stages.values();
	}

	public static List<String> getStageNames() {
		// List.copyOf gives an immutable snapshot of the names.
		return List.copyOf(stages.keySet());
	}

	public static Set<SubDeviceId> getFocusMapDiscriminantDevices() {
		return focusMapDiscriminantDevices;
	}

	public static Device getObjectives() {
		return getDevice(objectives);
	}

	public static SubDeviceId getObjectivesId() {
		return objectives;
	}

	/**
	 * A view that maps Pair::getSecond over the cached pairs, so only the wait timers for indices
	 * already requested appear.
	 */
	public static Collection<SubDeviceId> getWaitTimerSubDeviceIds() {
		return new WrappedCollection<>(timeDevice.values(),Pair::getSecond);
	}

	/**
	 * Only wait-timer ids are checked; a start-timer id returns false.
	 */
	public static final boolean isTimeSubDevice(SubDeviceId id) {
		return getWaitTimerSubDeviceIds().contains(id);
	}

	/**
	 * Maps a timer index to its start-timer and wait-timer ids, filled lazily by the two getters
	 * below.
	 */
	private static Map<Integer, Pair<SubDeviceId, SubDeviceId>> timeDevice = new HashMap<>();
	private static ShadingCorrectionManager shadingCorrectionManager;

	public static SubDeviceId getStartTimerSubDeviceId(int idx) {
		// computeIfAbsent creates both timer devices the first time an index is requested and
		// reuses the cached pair after that.
		return timeDevice.computeIfAbsent(idx, AllDevices::createTimeDevice).getFirst();
	}
	public static SubDeviceId getWaitTimerSubDeviceId(int idx) {
		return timeDevice.computeIfAbsent(idx, AllDevices::createTimeDevice).getSecond();
	}
	/**
	 * Index 0 uses the plain recipe ids. Any other index appends to them: index 2 gives
	 * "StartTimerRecipeId20" and "WaitTimerRecipeId2". If the bridge throws, the returned pair
	 * holds nulls, and computeIfAbsent still caches it, so later calls for that index also get
	 * null.
	 */
	private static Pair<SubDeviceId,SubDeviceId> createTimeDevice(int idx) {
		SubDeviceId startTimerSubDeviceId = null;
		SubDeviceId waitTimerSubDeviceId = null; 
		try {
			final String startRecipeId;
			final String waitRecipeId;
			if(idx == 0) {
				startRecipeId = "StartTimerRecipeId";
				waitRecipeId = "WaitTimerRecipeId";
			} else {
				startRecipeId = "StartTimerRecipeId"+idx+"0";
				waitRecipeId = "WaitTimerRecipeId"+idx;
			}
			GalroliaDeviceManagerV2.getBridge().createTimeDevice(idx, startRecipeId, waitRecipeId);
			startTimerSubDeviceId = GalroliaDeviceManagerV2.getBridge().getStartTimerSubDeviceId(idx);
			waitTimerSubDeviceId = GalroliaDeviceManagerV2.getBridge().getWaitTimerSubDeviceId(idx);
		} catch (GalroliaException e) {
			e.printStackTrace();
		}
		return new Pair<>(startTimerSubDeviceId,waitTimerSubDeviceId);
	}

	public static CameraDevice getCamera(String name) {
		return cameraManager.getCameraDevice(name);
	}

	public static CameraDevice getCameraByDeviceId(String name) {
		return cameraManager.getCameraByDeviceId(name);
	}
	/**
	 * Returns the first camera whose ROI group equals the name, or null if none matches.
	 */
	public static CameraDevice getCameraByRoiGroup(String name) {
		for(CameraDevice camera : cameraManager.getAllCameras()) {
			if(camera.getRoiGroup().equals(name))
				return camera;
		}
		return null;
	}


	public static Device getDevice(SubDeviceId id) {
		synchronized (subDevices) {
			return subDevices.get(id);
		}
	}

	/**
	 * Returns null when filterClass is null, no device has the id, or the device is not an
	 * instance of filterClass.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Device> T getDevice(Class<T> filterClass, SubDeviceId id) {
		Device device = getDevice(id);
		if (filterClass != null && device != null && filterClass.isAssignableFrom(device.getClass())) {
			return filterClass.cast(device);
		}
		return null;
	}

	public static Device getDevice(String hardwareDesc, String deviceDesc) {
		return getDevice(new SubDeviceId(hardwareDesc, deviceDesc));
	}

	/**
	 * Ids that have no registered device are left out, so the result can be shorter than the
	 * configured list.
	 */
	public static List<Device> getImageScalersInv() {
		List<Device> res = new ArrayList<>();
		for (SubDeviceId id: imageScalersInv) {
			Device device = AllDevices.getDevice(id);
			if (device != null) {
				res.add(device);
			}
		}
		return res;
	}

	/**
	 * The objectives id is appended after the inverse scalers when it is set. getImageScalersInv
	 * does not add the objectives device.
	 */
	public static List<SubDeviceId> getImageScalersInvIds() {
		List<SubDeviceId> res = new ArrayList<>();
		res.addAll(imageScalersInv);
		if (objectives != null) {
			res.add(objectives);
		}
		return res;
	}


	public static List<Device> getImageScalersMult() {
		List<Device> res = new ArrayList<>();
		for (SubDeviceId id: imageScalersMult) {
			Device device = AllDevices.getDevice(id);
			if (device != null) {
				res.add(device);
			}
		}
		return res;
	}

	public static List<SubDeviceId> getImageScalersMultIds() {
		return new ArrayList<>(imageScalersMult);
	}

	public static FrapScannerDevice getFrap() {
		return frap;
	}

	public static FlimCalibrationManager getFlim() {
		return flim;
	}


	/**
	 * Devices whose local value is null are left out. The lock is held for the whole pass, so the
	 * snapshot matches one state of the map.
	 */
	public static Status getLocalDevicesStatus() throws GalroliaException {
		final Status status;
		synchronized (subDevices) {
			status = new Status();
			for(Device device: subDevices.values()) {
				final Object value = device.getValue();
				if(value != null) {
					status.addParam(device.getIdentifier(), value);
				}
			}
		}
		return status;
	}
	/**
	 * Works like getLocalDevicesStatus but reads each device's effective value.
	 */
	public static Status getEffectiveDevicesStatus() throws GalroliaException {
		final Status status;
		synchronized (subDevices) {
			status = new Status();
			for(Device device: subDevices.values()) {
				final Object value = device.getEffValue();
				if(value != null) {
					status.addParam(device.getIdentifier(), value);
				}
			}
		}
		return status;
	}
	/**
	 * Builds an unnamed channel from the non-null local values of the registered devices.
	 */
	public static PresetChannel getLocalPresetChannel() {
		final PresetChannel status = new PresetChannel("");
		for(Device device: subDevices.values()) {
			final Object value = device.getValue();
			if(value != null) {
				status.put(device.getIdentifier(), value);
			}
		}
		return status;
	}


	/**
	 * Before loading has ended, and whenever any exception occurs, this falls back to
	 * getLocalDevicesStatus. Otherwise readable devices that are not camera devices and not
	 * automatic are queried through ReceipeUtils.getCurrentStatus. The other list takes their
	 * local values instead. The two filters are exact opposites, so each device lands in exactly
	 * one list.
	 */
	public static Status updateGetDevicesStatus() throws GalroliaException {
		if (LoadingAcquisitionCtrl.getLoadingEnded().get()) {
			try {
				List<Device> idsToGetFromApi = getAllAvailableDevices().stream()
						.filter(device -> device.isReadable() && cameraManager.getCamera(device.getHardwareDescription()) == null && !isAutomaticSubdevice(device.getIdentifier()))
						.toList();
				List<Device> cameraSubDevices = getAllAvailableDevices().stream()
						.filter(device -> !device.isReadable() || cameraManager.getCamera(device.getHardwareDescription()) != null || isAutomaticSubdevice(device.getIdentifier()))
						.toList();
				final Status currentStatus = ReceipeUtils.getCurrentStatus(idsToGetFromApi);
				for (Device cameraSubDevice : cameraSubDevices) {
					final Object value = cameraSubDevice.getValue();
					if(value != null) {
						currentStatus.addParam(cameraSubDevice.getIdentifier(), value);
					}
				}

				return currentStatus;
			} catch (Exception ignored) { }
		}
		return getLocalDevicesStatus();
	}

	public static CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Unlike getLocalPresetChannel, this keeps devices whose value is null, and each element is
	 * created with true.
	 */
	public static PresetChannel getCurrentChannel() {
		final Map<SubDeviceId, ChannelElement> allElements = new HashMap<>();
		for (Device device: getAllAvailableDevices()) {
			allElements.put(device.getIdentifier(), new ChannelElement(device.getIdentifier(), device.getValue(), true));
		}
		return new PresetChannel("Current Channel", allElements);
	}

	/**
	 * This and the pause, resume and stop methods below do nothing when no auto-update service is
	 * configured.
	 */
	public static void startAutoUpdateThread() {
		if (autoUpdateService != null) {
			autoUpdateService.start();
		}
	}

	public static void pauseAutoUpdateThread() {
		if (autoUpdateService != null) {
			autoUpdateService.pause();
		}
	}

	public static void resumeAutoUpdateThread() {
		if (autoUpdateService != null) {
			autoUpdateService.resume();
		}
	}

	public static void stopAutoUpdateThread() {
		if (autoUpdateService != null) {
			autoUpdateService.stop();
		}
	}


	/**
	 * Callers get a read-only view; only updateConfig changes the list.
	 */
	public static List<DeviceManagerBase> getDeviceManagers() {
		return Collections.unmodifiableList(deviceManagers);
	}

	/**
	 * Stops at the first manager that throws and passes the exception on; initAllDrivers instead
	 * shows each failure and goes on to the next manager.
	 */
	public static void startDeviceManager() throws GalroliaDeviceException {
		for(DeviceManagerBase manager: getDeviceManagers()) {
			manager.init();
		}
	}
	/**
	 * Closes every manager whether or not it is initialised, and stops at the first exception;
	 * closeAllDrivers skips uninitialised managers and only prints failures.
	 */
	public static void stopDeviceManager() throws GalroliaDeviceException {
		for(DeviceManagerBase manager: getDeviceManagers()) {
			manager.close();
		}
	}

	public static PcoFlimDarkFieldCalibrationManager getDarkfieldManager() {
		return darkfieldManager;
	}
	public static PcoFlimReferencingCalibrationManager getBracketingManager() {
		return bracketingManager;
	}
	

	public static MerfishFocusLockCalibrationManager getMerfishFocusLockManager() {
		return merfishFocusLockManager;
	}
	

	public static void waitSendSetCmdEnded() {
		for (DeviceManagerBase manager: getDeviceManagers()) {
			manager.waitSendSetCmdEnded();
		}
	}

	public static EventDeviceDispatcher getEventDeviceDispatcher() {
		return eventDeviceDispatcher;
	}

	/**
	 * The listeners are added before the managers are initialised, so the init events these
	 * managers raise rebuild the device map.
	 */
	public static void initAllDrivers() {
		if(!initCloseListenerAdded ) {
			eventDeviceDispatcher.addAnyDeviceInitListener(AllDevices::updateDeviceMap);
			eventDeviceDispatcher.addAnyDeviceCloseListener(AllDevices::updateDeviceMap);
			initCloseListenerAdded = true;
		}

		for(DeviceManagerBase manager: getDeviceManagers()) {
			try {
				manager.init();
			} catch (GalroliaDeviceException e) {
				DisplayError.display(Appli.getStage(), e);
			}
		}
	}
	
	/**
	 * Clears the map and refills it in three passes. On an id clash the dependency-manager
	 * parameter devices replace the managers' devices, and the camera software-crop devices
	 * replace both.
	 */
	private static void updateDeviceMap() {
		synchronized (subDevices) {
			subDevices.clear();
			for(DeviceManagerBase manager: getDeviceManagers()) {
				for(Device device: manager.getSubDevices()) {
					// Only the children returned by getSubDevice are stored; the top-level devices
					// of a manager are not keys themselves.
					for(Device subDevice: device.getSubDevice()) {
						subDevices.put(subDevice.getIdentifier(), subDevice);
					}
				}
			}
			for (DeviceDependencyManager manager : deviceDependencyManagers) {
				for (Device subDevice : manager.getParameterDevices()) {
					subDevices.put(subDevice.getIdentifier(), subDevice);
				}
			}
			for (CameraDevice cameraDevice : cameraManager.getAllCameras()) {
				for (Device subDevice : cameraDevice.getSoftwareCropSubDevices()) {
					subDevices.put(subDevice.getIdentifier(), subDevice);
				}
			}
		}	
	}
	
	/**
	 * Only managers that report being initialised are closed. A failure is printed and the loop
	 * moves on to the next manager.
	 */
	public static void closeAllDrivers() {
		for(DeviceManagerBase manager: getDeviceManagers()) {
			if(manager.isInitialized()) {
				try {
					manager.close();
				} catch (GalroliaDeviceException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static JetrawCalibrationManager getJetrawCalibrationManager() {
		return jetrawCalibManager;
	}

	/**
	 * With no FRAP scanner configured this returns an immutable empty list.
	 */
	public static List<Pair<String, RoiData>> getConstantRois() {
		FrapScannerDevice frap = getFrap();
		if (frap != null) {
			return frap.getConstantRois();
		}

		return Collections.emptyList();
	}

	public static void addAutomaticSubdevice(SubDeviceId id) {
		automaticDevices.add(id);
	}

	public static boolean isAutomaticSubdevice(SubDeviceId id) {
		return automaticDevices.contains(id);
	}

    /**
     * Exposes the live list behind an Iterable, so the next updateConfig changes what callers see.
     */
    public static Iterable<CameraTriggerGroup> getCameraTriggerGroups() {
		return cameraTriggerGroups;
    }

	public static ShadingCorrectionManager getShadingCorrectionManager() {
		return shadingCorrectionManager;
	}

	public static DeviceImagingManager getDeviceImagingManager() {
		return deviceImagingManager;
	}

	public static IISDisplayContext getDisplaycontext() {
		return displayContext;
	}

}
