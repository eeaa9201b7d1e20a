/*
 * Drives an ILDA scanning device for FRAP, TIRF, illumination and constant-ROI modes by turning
 * the active modes and their ROIs into multi-parameter status entries, which recipes then send to
 * the hardware. The central group method gathers ROI parameter generators from every active mode,
 * takes ROI and manip-ROI indexes from two pools, and writes remove, add, load, select and start
 * function calls into statuses. Allocations are recorded per IldaRoiGroup and handed back by
 * freeManipAndRoiIdx, which callers run before regrouping the same group. Value listeners on
 * shutter, power, imaging-mode and mode-dependency subdevices queue updateContinuousScan on
 * continuousFrap, which starts or stops the continuous recipes. Fire-on-click, acquisition and
 * scan-duration requests reuse the same grouping, each under its own group.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraBase;
import basicElement.device.calibration.frap.FrapCalibration;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.FrapChannelSummary;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.RoiData;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.StringVector;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.ilda.ConstantRoisModeData;
import com.galrolia.config.ilda.IldaData;
import com.galrolia.config.ilda.IldaFunctionData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.device.GalroliaRuntimeException;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.lang.ObjectComparator;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.RoiCameraPosition;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import main.application.Appli;
import main.application.FeaturesManager;
import main.application.MainWindow;

import utils.RunThreadOneByOne;

public class FrapScannerDevice {

	/**
	 * True only when a FRAP device exists and the channel's generated status holds every
	 * active-channel element of its FRAP mode; if status generation fails, the trace is printed
	 * and the answer is false.
	 */
	public static final Predicate<PresetChannel> frapChannelPredicate = chan -> {
		
		try {
			return AllDevices.getFrap() != null && AllDevices.getFrap().isFrapChannel(chan.generateStatus());
		} catch (GalroliaException e) {
			e.printStackTrace();
		}
		return false;
	};

   
    
	//--- Variables
	
	private Map<String, SubDeviceId> laserShutterMap;
	/**
	 * Power subdevice ids; they are also added to activeChannelIds, so fire() keeps them in its
	 * status.
	 */
	private Map<String, SubDeviceId> laserPowerMap;
	/**
	 * Id of the "Repetition" function, or null when it is not configured; prepareContinuousScan
	 * sets it to -1 and fire() sets it to the loop count.
	 */
	private SubDeviceId repetitionDevice;
	private boolean xFrapInversed;
	private boolean yFrapInversed;
	private boolean xAndyFrapInversed;
	private PointDouble[] frapJoystickStep;
	/**
	 * One mode per constant-ROI entry of the configuration, kept in configuration order.
	 */
	private List<IldaConstantRoisMode> roiConstantList = new ArrayList<>();
	private IldaFrapMode frap; 
	private IldaTirfMode tirf;
	private IldaIlluminationMode illumination;
	/**
	 * Function configuration keyed by function name; addToStatus resolves each RoiFrapFunction id
	 * through this map.
	 */
	private Map<String, IldaFunctionData> frapParamMap = new HashMap<>();
	private String deviceName;
	/**
	 * Gate for the continuous scan: a scan is prepared only while this is true.
	 */
	private boolean imaging;
	
    public static final int FRAP_ON_CLICK_SHAPE_NUMBER = 0;
    public static final int MIN_SHAPE_NUMBER_ACQ = 1;
    
    /**
     * Each group keeps its own index allocations, so freeing one group (for example LIVE) leaves
     * the indexes of the others loaded.
     */
    private enum IldaRoiGroup {
    	FIRE_ON_CLICK,
    	LIVE,
    	ACQUISITION, 
    	DURATION_COMPUTATION
    }
    
    /**
     * Guards both pools and both per-group maps, which the listener task and acquisition or fire
     * calls can reach from different threads.
     */
    private final Object roiIdxLock = new Object();
    private final IntegerPool roiIdxPool = new IntegerPool(1);
    private final IntegerPool manipRoiPool = new IntegerPool(1);
    /**
     * Per group, maps the ordered list of ROI indexes to the manip index built from them, so the
     * same list reuses one manip.
     */
    private final Map<IldaRoiGroup, Map<List<Integer>, Integer>> manipLoadedByGroup = new EnumMap<>(IldaRoiGroup.class);
    /**
     * Per group, maps each generator to its ROI index; reuse depends on the generator's equals and
     * hashCode.
     */
    private final Map<IldaRoiGroup, Map<RoiIldaParametersGenerator, Integer>> roisLoadedByGroup = new EnumMap<>(IldaRoiGroup.class);
	/**
	 * Subdevice ids that fire() keeps; every other configured function parameter is removed from
	 * the fire status.
	 */
	private List<SubDeviceId> activeChannelIds;
	private SubDeviceId imagingModeId;
	/**
	 * Id of the "DurationExpected" function, or null when it is not configured; getScanDuration
	 * returns NaN without it.
	 */
	private SubDeviceId durationExpectedId;
	
    //--- Constructor
	public FrapScannerDevice(IldaData ildaData, EventDeviceDispatcher eventDispatcher) {
		laserShutterMap = ildaData.getLaserShutterMap();
		laserPowerMap = ildaData.getLaserPowerMap();		
		// Collectors.toMap without a merge function throws IllegalStateException if two functions
		// share a name.
		frapParamMap = ildaData.getFunctionDataList().stream().collect(Collectors.toMap(IldaFunctionData::getName, e -> e));
		repetitionDevice = getSubDeviceIdFromMap("Repetition");
		if(repetitionDevice != null) AllDevices.addAutomaticSubdevice(repetitionDevice);
		imagingModeId = getSubDeviceIdFromMap("ImagingMode");
		deviceName = ildaData.getIldaDeviceName();
		// A mode is built only when its feature is enabled and its data exists; otherwise the
		// field stays null and getAllFrapRoi skips it.
		if(FeaturesManager.get().isFrapAvailable() && ildaData.getFrapData() != null) 
			frap = new IldaFrapMode(ildaData.getIldaDeviceName(), ildaData.getFrapData());
		if(FeaturesManager.get().isTirfAvailable() && ildaData.getTirfData() != null) 
			tirf = new IldaTirfMode(ildaData.getIldaDeviceName(), ildaData.getTirfData());
		
		if(ildaData.getIlluminationData() != null) {
			illumination = new IldaIlluminationMode(ildaData.getIldaDeviceName(), ildaData.getIlluminationData());
		}
		
		for(ConstantRoisModeData roiConstant : ildaData.getRoiConstantList()) {
			roiConstantList.add(new IldaConstantRoisMode(ildaData.getIldaDeviceName(), roiConstant));
		}
		
		// Must run after the modes and imagingModeId are set, because it registers listeners on
		// their dependencies.
		initContinuousScanListener();
		
		List<IldaMode> rois = getAllFrapRoi();
		// Union of all mode dependencies with nulls and duplicates dropped, then the laser power
		// ids appended.
		activeChannelIds = new ArrayList<>(rois.stream().flatMap(mode -> mode.getDependencies().stream()).filter(e -> e != null).distinct().toList());
		activeChannelIds.addAll(laserPowerMap.values());
		
		durationExpectedId =  getSubDeviceIdFromMap("DurationExpected");
		if(durationExpectedId != null) AllDevices.addAutomaticSubdevice(durationExpectedId);
	}
	
	/**
	 * Returns the configured id of the named function, or null when the function is absent from
	 * the configuration.
	 */
	private SubDeviceId getSubDeviceIdFromMap(String name) {		
		IldaFunctionData fct = frapParamMap.get(name);
		if(fct != null) {
			return fct.getId();
		}
		return null;
	}

	//--- Public
	
    public void updateContinuousScan() {
    	// The whole re-evaluation is queued on continuousFrap instead of running on the thread
    	// that fired the listener.
    	continuousFrap.add(() -> {
    		try {
    			// The predicate is true once no device in the supplied list has this scanner's id.
    			AllDevices.getGalroliaDeviceManager().waitReady(devices -> {
		    		for(Device device : devices) {
		    			if(device.getIdentifier().getDeviceId().equals(deviceName)) {
		    				return false;
		    			}
		    		}
    				return true;
		    	});
    			
    			Status status = AllDevices.getLocalDevicesStatus();
    	
    			List<IldaMode> rois = getAllFrapRoi();    			
    			boolean doPreparation = false;
    			boolean calibrating = false;
    			
    			// Flags are ORed across modes, so a single active or calibrating mode is enough to
    			// set them.
    			for(IldaMode roiConstant : rois) {
    				doPreparation |= roiConstant.isActive(status);
    				calibrating   |= roiConstant.isCalibrating();
    			}
    			
    			// A scan is re-prepared on every change while some mode is active and imaging is
    			// on, not only on the first one.
    			if (doPreparation && imaging) {
    				continuousScanRunning=true;
    				Logger.log(ELogLevel.LOG_INFO, "Prepare scan");
    				prepareContinuousScan();
    				
    			} else if (!calibrating && continuousScanRunning) {
       				continuousScanRunning=false;
       				Logger.log(ELogLevel.LOG_INFO, "Stop scan");
       				stopContinuousScan();
       			}
    		}catch (Exception e) {
    			// Failures are shown to the user instead of being rethrown into the runner.
    			DisplayError.display(MainWindow.getStage(), e);
			}
    	});
    }

	public IldaFrapMode getFrap() { return frap; }
	public IldaTirfMode getTirf() { return tirf; }
	public IldaIlluminationMode getIllumination() { return illumination; }
	
	public NumberDevice getRepetitionDevice() { return AllDevices.getDevice(NumberDevice.class, repetitionDevice); }
	public SubDeviceId getRepetitionId() { return repetitionDevice; }
	
	private void stopContinuousScan() {    		
		// LIVE indexes go back to the pools at once, while the stop recipe is queued on
		// continuousFrap as a separate task.
		freeManipAndRoiIdx(IldaRoiGroup.LIVE);
		continuousFrap.add(() -> {
			try {
				PresetChannel channel = AllDevices.getCurrentChannel();
				ReceipeUtils.doReceipe("StopContinuousFrap", channel, true, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
	
	private final RunThreadOneByOne continuousFrap = new RunThreadOneByOne();
	private FrapHereDevice frapHereDevice;
	/**
	 * Set by prepare and cleared by stop or stopLaser, so repeated inactive updates send only one
	 * stop.
	 */
	private boolean continuousScanRunning;
    
	private void prepareContinuousScan() throws GalroliaException {
	
		Status status = AllDevices.getLocalDevicesStatus();		
	
		status.addParam(getRepetitionId(), -1);
		SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status);		
	
		// Both the sub-camera names and the camera names they resolve to are tagged; names with no
		// camera are dropped from the second list.
		List<String> subCameraNames = CameraConfigurationCtrl.getCurrentCameraName();
		List<String> cameraNames = subCameraNames.stream().map(AllDevices::getCamera).filter(Objects::nonNull).map(CameraBase::getCameraName).toList();
		
		for (String name : subCameraNames) {
			status.addTag(name);
		}
		
		for (String name : cameraNames) {
			status.addTag(name);
		}
		
		imageParam.addTag("ILDA");
		// Without this free, computeIfAbsent in group would find the old LIVE entries and reuse
		// their indexes without writing fresh AddRoi commands.
		freeManipAndRoiIdx(IldaRoiGroup.LIVE);
		group(imageParam, IldaRoiGroup.LIVE);
		
		// Indexes kept for the duration query; the list is empty when no mode produced ROIs.
		Map<List<Integer>, Integer> loadManip = manipLoadedByGroup.get(IldaRoiGroup.LIVE);
		Collection<Integer> indexes;
		if(loadManip != null) indexes = loadManip.values();
		else indexes = Collections.emptyList();
		
		// The predicate is true once no pending device has this scanner's hardware description.
		AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded(devices -> {
			for(Device device : devices) {
				if(deviceName.equals(device.getHardwareDescription())) {
					return false;
				}
			}
			return true;
		});
		
		try {
			// A recipe failure is displayed, but the duration query below still runs.
			ReceipeUtils.doReceipe("StartContinuousFrap", Collections.singletonList(imageParam), true, null);
		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), e);
		}
		
		// Duration problems are logged only at debug level; a NaN duration leaves the
		// expected-duration device untouched.
		try {
			double duration = getScanDuration(indexes);
			if(Double.isFinite(duration)) {
				
				Device durationDevice = AllDevices.getDevice(durationExpectedId);
				if(durationDevice != null) durationDevice.setValue(duration, false);
			}
		}catch (Exception e) {
			Logger.log(ELogLevel.LOG_DEBUG, e.getMessage());
		}
	}
	
	/**
	 * Groups under DURATION_COMPUTATION, runs PrepareFrap, reads the duration, then frees the
	 * group so its indexes do not stay allocated. It adds camera tags to the caller's status.
	 */
	public double computeScanDuration(Status status) throws GalroliaException {
		
		SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status);		
	
		List<String> subCameraNames = CameraConfigurationCtrl.getCurrentCameraName();
		List<String> cameraNames = subCameraNames.stream().map(AllDevices::getCamera).filter(Objects::nonNull).map(CameraBase::getCameraName).toList();
		
		for (String name : subCameraNames) {
			status.addTag(name);
		}
		
		for (String name : cameraNames) {
			status.addTag(name);
		}
		
		imageParam.addTag("ILDA");
		freeManipAndRoiIdx(IldaRoiGroup.DURATION_COMPUTATION);
		group(imageParam, IldaRoiGroup.DURATION_COMPUTATION);
		
		Map<List<Integer>, Integer> loadManip = manipLoadedByGroup.get(IldaRoiGroup.DURATION_COMPUTATION);
		Collection<Integer> indexes;
		if(loadManip != null) indexes = loadManip.values();
		else indexes = Collections.emptyList();
		
		AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded(devices -> {
			for(Device device : devices) {
				if(deviceName.equals(device.getHardwareDescription())) {
					return false;
				}
			}
			return true;
		});
		
		ReceipeUtils.doReceipe("PrepareFrap", Collections.singletonList(imageParam), true, null);		
		
		double duration = getScanDuration(indexes);
		freeManipAndRoiIdx(IldaRoiGroup.DURATION_COMPUTATION);
		return duration;
	}

	/**
	 * Returns NaN unless there is an index, DurationExpected is configured with a get function,
	 * and that function declares a "manipRoiIndex" parameter. Only the first index is queried:
	 * with indexes {3}, it sends manipRoiIndex=3 under the configured parameter tag and returns
	 * the reply as a double.
	 */
	private double getScanDuration(Collection<Integer> manipRoiIndexes) throws GalroliaException {
		double duration = Double.NaN;
		if(!manipRoiIndexes.isEmpty() && durationExpectedId != null && GalroliaDeviceManagerV2.getBridge().hasGetFunction(durationExpectedId)) {
			Integer manipRoiIdx = manipRoiIndexes.iterator().next();
			StatusParam param = new StatusParam(durationExpectedId);
			IldaFunctionData ildaFunctionData = frapParamMap.get("DurationExpected");
			if(ildaFunctionData != null) {
				Integer paramId = ildaFunctionData.getParamMap().get("manipRoiIndex");
				if(paramId != null)
				{
					param.addValue(paramId, (Object) manipRoiIdx);
					StatusParam durationParam = GalroliaDeviceManagerV2.getBridge().getValue(param);
					duration= durationParam.getDoubleValue();
				}
			}
		}
		return duration;
	}
	
	/**
	 * Created once and then cached, so later calls return the same instance.
	 */
	public FrapHereDevice getFrapHereDevice() {
		if(frapHereDevice == null) {
			frapHereDevice = new FrapHereDevice(xFrapInversed, yFrapInversed, xAndyFrapInversed, frapJoystickStep, AllDevices.getEventDeviceDispatcher(), null, null);
		}
		return frapHereDevice;
	}
	
	public void stopLaser(boolean waitEnd) throws GalroliaException
	{
		// Clearing the flag first means the next update with no active mode does not send a second
		// stop.
		continuousScanRunning=false;
		ReceipeUtils.doReceipe("StopContinuousFrap", new PresetChannel(""), waitEnd, null);
	}

	/**
	 * The preset supplies the effective channel, and its FRAP number becomes the loop count.
	 */
	public void fire(Camera camera, RoiData roi, FrapChannelSummary preset, Status nextStatus, Status previousStatus) {
		this.fire(camera, roi, preset.getEffectivePresetChannel(), preset.getFrapNumber(), nextStatus, previousStatus);
	}
	
	public void fire(Camera camera, RoiData roi, PresetChannel channel, int nbLoop,  Status nextStatus, Status previousStatus) {
		this.fire(camera, Collections.singletonList(roi), channel, nbLoop, nextStatus, previousStatus, false);;
	}
	
	/**
	 * Needs a FRAP mode, since frap is dereferenced here. A missing calibration throws before any
	 * recipe runs; a failed status generation is ignored and passes null to the calibration
	 * lookup.
	 */
	public void fire(Camera camera, List<RoiData> rois, PresetChannel channel, int nbLoop, Status nextStatus, Status previousStatus, boolean waitEnd) {
		Status fireOnClickStatus = null;
		
		try {
			fireOnClickStatus = channel.generateStatus();
		} catch (GalroliaException e) {}

		FrapCalibration calib = frap.getCalibManager().getCalibration(camera, fireOnClickStatus);
		if(calib == null) {
			throw new InvalidParameterException("Invalid FRAP Calibration : " + camera + " " + channel.getName());
		}
		
		try {
			List<SimpleImageParameters> paramList = new ArrayList<>(rois.size()+1);
			
			// Each ROI gets its own status, built from a fresh channel status.
			for(RoiData roi : rois) {
				
				//--- SET STATUS
				fireOnClickStatus = channel.generateStatus();
				//--- The camera
				fireOnClickStatus.addTag(camera.getCameraName());
				
				// A switcher preview device is set to its open value, any other preview device to
				// 1.
				Device firePreviewDevice = AllDevices.getDevice(AllDevices.getFrap().getFirePreviewId());
				
				if(firePreviewDevice instanceof SwitcherDevice firePreviewSwitcherDevice) {
					fireOnClickStatus.addParam(firePreviewDevice.getIdentifier(), firePreviewSwitcherDevice.getOpenValue());
				}
				else if(firePreviewDevice != null) {
					fireOnClickStatus.addParam(firePreviewDevice.getIdentifier(), 1);
				}
				
				// Every registered FRAP ROI device is switched off, so only the clicked ROI,
				// enabled below, is active.
				for(RoiCameraPosition roiPos : AllDevices.getFrap().getFrapRois()) {
					fireOnClickStatus.addParam(roiPos.getRoi().getUsedDevice().getIdentifier(), false);
				}
				
				// An unregistered ROI is added to the FRAP list for the duration of group() so it
				// yields parameters, and is removed right after.
				RoiCameraPosition roiPos = new RoiCameraPosition(camera.getCameraName(), roi, null);
				boolean tempRoi = false;
				if(!frap.getRois().contains(roiPos)) {
					frap.getRois().add(roiPos);
					tempRoi = true;
				}
				
				fireOnClickStatus.addParam(roi.getUsedDevice().getIdentifier(), true);
					
				//--- The frap parameters
				for(IldaFunctionData frapFct : frapParamMap.values())
				{
					if(frapFct.getId() != null &&
							!activeChannelIds.contains(frapFct.getId()))
							fireOnClickStatus.removeParam(frapFct.getId());				
				}
				
				//--- The repetitions
				fireOnClickStatus.addParam(getRepetitionId(), nbLoop);
				
				SimpleImageParameters fireOnClickImageParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, fireOnClickStatus);
				fireOnClickImageParam.addTag("ILDA");
				fireOnClickImageParam.addTag("FRAP");
				fireOnClickImageParam.addTag("FireOnClick");
	
				// The group is freed on every pass, so consecutive ROIs can receive the same
				// indexes; each status still carries its own remove and add commands.
				freeManipAndRoiIdx(IldaRoiGroup.FIRE_ON_CLICK);		
				group(fireOnClickImageParam , IldaRoiGroup.FIRE_ON_CLICK);
				
				if(tempRoi) frap.getRois().remove(roiPos);
				
				paramList.add(fireOnClickImageParam);
			}
			
			// The next status is appended after the fire entries and tagged "BackUp".
			if(nextStatus != null) {
				SimpleImageParameters currentImgParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, nextStatus);
				currentImgParam.addTag("BackUp");
				paramList.add(currentImgParam);
			}
			
			// The copy keeps only parameters that hold a value, plus all tags, and is handed to
			// the recipe separately.
			Status previousStatusCopy = null;
			if(previousStatus != null) {
				previousStatusCopy = new Status();
				for(StatusParam param : previousStatus.getParamList()) {
					if(param.hasValue())
						previousStatusCopy.addParam(param.getSubDeviceId(), param.getValue());
				}
				previousStatusCopy.addTags(previousStatus.getTags());
			}
			
			
			ReceipeUtils.doReceipe("FireOnClick", paramList, waitEnd, previousStatusCopy);		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares the status against this device's FRAP active channel, using the registered FRAP
	 * device's check.
	 */
	public boolean isFrapChannel(Status status) {
		return frap != null && AllDevices.getFrap().isSpecificChannel(status,frap.getActiveChannel());

	}
	
	/**
	 * True when every element's subdevice is present in the status with an equal value; an empty
	 * list gives true and a lookup error gives false. With elements {A=1, B=2} and a status
	 * holding A=1 and B=3, the answer is false.
	 */
	boolean isSpecificChannel(Status status,List<ChannelElement> specificMode)
	{
		try {
			for(ChannelElement elem : specificMode) {
				SubDeviceId id = elem.getId();
				boolean containsParam = status.containsParam(id);
				if(!containsParam)return false;
				boolean valEqual = ObjectComparator.equals(elem.getValue(), status.getValue(elem.getId()));
				if(!valEqual)return false;
			}
		} catch (GalroliaException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

		
	public SubDeviceId getFirePreviewId() {
		if(frap != null) return frap.getFirePreviewId();
		return null;				
	}
	
	/**
	 * Listeners are taken off the old ROI subdevices before the list is replaced, because the old
	 * list is lost afterwards; the update runs even without a FRAP mode.
	 */
	public void setRois(Collection<RoiCameraPosition> rois) {
		if(frap != null) {	
			
			for(RoiCameraPosition roiPos : frap.getRois()) {
				for(Device device : roiPos.getRoi().getSubDevices()) {
					device.removeValueListener(updateContinuousScanListener);
				}
			}
			
			frap.setRois(rois);
			
			for(RoiCameraPosition roiPos : frap.getRois()) {
				for(Device device : roiPos.getRoi().getSubDevices()) {
					device.addValueListener(updateContinuousScanListener);
				}
			}
		}
		updateContinuousScan();	
	}
	
	public List<RoiCameraPosition> getFrapRois() {
		return this.frap.getRois();
	}
	
	private void initContinuousScanListener() {
		// The set removes duplicate ids so each subdevice is registered once; a null imagingModeId
		// is skipped by addContinuousScanListener.
		Set<SubDeviceId> ids = new HashSet<>();
		ids.addAll(laserShutterMap.values());
		ids.addAll(laserPowerMap.values());
		ids.add(imagingModeId);
		
		for(IldaMode rois : getAllFrapRoi()) {
			for(SubDeviceId id : rois.getDependencies()) {
				ids.add(id);
			}
		}
		
		for(SubDeviceId id : ids) {
			addContinuousScanListener(id);
		}
	}

	/**
	 * Events are ignored until the device manager reports it is initialized.
	 */
	private final Runnable updateContinuousScanListener = () -> { if(AllDevices.getGalroliaDeviceManager().isInitialized()) updateContinuousScan(); };
	/**
	 * Record of registered ids, used by clear() to detach the listeners.
	 */
	private List<SubDeviceId> continuousScanSubDeviceIdListeners = new ArrayList<>(); 
	
	/**
	 * Sorted ascending in completeAndGenerateStatus: a manip is removed (0) before its ROIs (1),
	 * and ROIs are added (2) before the manip that references them (3).
	 */
	private static final int PRIORITY_REMOVE_ROI = 1;
	private static final int PRIORITY_ADD_ROI = 2;
	private static final int PRIORITY_REMOVE_MANIP_ROI = 0;
	private static final int PRIORITY_ADD_MANIP_ROI = 3;

	
	private void addContinuousScanListener(SubDeviceId id) {
		if(id != null) {
			continuousScanSubDeviceIdListeners.add(id);
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, updateContinuousScanListener);
		}
	}
    
	/**
	 * Needs a FRAP mode; the returned view cannot be modified.
	 */
	public List<ChannelElement> getFrapModeSpecificList() {
		return Collections.unmodifiableList(frap.getActiveChannel());
	}
	
	/**
	 * Frees ACQUISITION, then groups each image until interrupted. Start commands go into the
	 * images' own statuses, while ROI configuration goes into new NO_IMAGE entries created per
	 * priority. Only those entries are returned, ordered by priority; the stable sort keeps
	 * creation order within one priority.
	 */
	public List<SimpleImageParameters> completeAndGenerateStatus(Iterable<SimpleImageParameters> imgParamList, BooleanSupplier interruptStatus) {
		
		freeManipAndRoiIdx(IldaRoiGroup.ACQUISITION);		

		List<Pair<SimpleImageParameters, Integer>> roiConfigStatusList = new ArrayList<>();
		
		Iterator<SimpleImageParameters> imgParamIte = imgParamList.iterator();
		while(imgParamIte.hasNext() && !interruptStatus.getAsBoolean()) {
			SimpleImageParameters imgParam = imgParamIte.next();
			
			Map<SubDeviceId, Integer> imgIndexMap = new HashMap<>();
			group(imgParam , imgIndexMap, priority -> {
				SimpleImageParameters roiConfigStatus = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, new Status());
				roiConfigStatusList.add(new Pair<>(roiConfigStatus, priority));
				return roiConfigStatus;
			}, new HashMap<>(), IldaRoiGroup.ACQUISITION);
		}
		
		return roiConfigStatusList.stream().sorted((e1,e2) -> e1.getSecond().compareTo(e2.getSecond())).map(Pair::getFirst).toList();
	}
	
	//--- Private

	private void freeManipAndRoiIdx(IldaRoiGroup group) {
		
		// Each index of the group is returned to its pool and the entries are removed; a group
		// that was never filled is a no-op.
		synchronized (roiIdxLock) {
			Map<List<Integer>, Integer> manipRemoved = manipLoadedByGroup.remove(group);
			if(manipRemoved != null) { 
				manipRemoved.values().forEach(manipRoiPool::free);
			}
			
			Map<RoiIldaParametersGenerator, Integer> roiRemoved = roisLoadedByGroup.remove(group);
			if(roiRemoved != null) {
				roiRemoved.values().forEach(roiIdxPool::free);				
			}
		}
	}
	
	/**
	 * The image and the configuration share one index map and one status, so remove and add
	 * commands sit in the same status as the start commands, numbered in sequence.
	 */
	private void group(SimpleImageParameters imgParam, IldaRoiGroup group) throws GalroliaException {
		Map<SubDeviceId, Integer> multiParamIndexPerSubDevice = new HashMap<>();
		group(imgParam, multiParamIndexPerSubDevice, priority -> imgParam, multiParamIndexPerSubDevice, group);
	}
	
	private void group(SimpleImageParameters imgParam, Map<SubDeviceId, Integer> multiParamIndexPerSubDeviceImg, IntFunction<SimpleImageParameters> roiConfigStatusSup, Map<SubDeviceId, Integer> multiParamIndexPerSubDeviceConfig, IldaRoiGroup group) {
		
		Status statusStart = imgParam.getStatus();
		
		Set<String> tagsToAdd = new HashSet<>();
		tagsToAdd.add("ILDA");

		List<RoiIldaParametersGenerator> roiParamGenList = new ArrayList<>();
		for(IldaMode frapRoi : getAllFrapRoi()) {
			// Only active modes contribute, and each may adjust the start status before its
			// generators are read.
			if(frapRoi.isActive(statusStart)) {
				frapRoi.adjustStartManipStatus(statusStart);
				for(RoiIldaParametersGenerator roiParamGen : frapRoi.getRoiParamGenerator(imgParam)) {
					roiParamGenList.add(roiParamGen);
					tagsToAdd.addAll(frapRoi.getTags());					
				}				
			}
		}
		
		// Tags are added even when no generator exists, in which case no index is allocated and no
		// command is written.
		imgParam.addTag(tagsToAdd);
		imgParam.addTag("ILDA_START");
		
		if(!roiParamGenList.isEmpty()) {
			synchronized (roiIdxLock) {
				StringVector configTags = new StringVector();
				configTags.addAll(tagsToAdd);
				configTags.add("ILDA_ROI");
				
				// A generator already loaded in this group reuses its index and emits nothing. A
				// new one gets a pool index n, RemoveRoi(n) in the remover status, then its shape
				// functions and AddRoi(n) in the adder status.
				Map<RoiIldaParametersGenerator, Integer> roisLoaded = roisLoadedByGroup.computeIfAbsent(group, k -> new HashMap<>());
				List<Integer> roiIndexes = new ArrayList<>();
				for(RoiIldaParametersGenerator roiParamGen : roiParamGenList) {
	
					int roiIndex = roisLoaded.computeIfAbsent(roiParamGen,  fct -> {
												
						Status roiRemoverStatus = roiConfigStatusSup.apply(PRIORITY_REMOVE_ROI).getStatus();
						Status roiAdderStatus =  roiConfigStatusSup.apply(PRIORITY_ADD_ROI).getStatus();
						
						roiRemoverStatus.addTags(configTags);
						roiAdderStatus.addTags(configTags);
						
						RoiIldaFunctionList roiFctList = fct.generateRoiFctList();
						int roiIndexNew = roiIdxPool.get();
							
						addToStatus(roiRemoverStatus, multiParamIndexPerSubDeviceConfig, new RoiFrapFunction("RemoveRoi", "roiIndex", roiIndexNew));
				
						for(RoiFrapFunction frapFct : roiFctList.getFrapFunctions(roiIndexNew)) {
							addToStatus(roiAdderStatus, multiParamIndexPerSubDeviceConfig, frapFct);
						}
						
						RoiFrapFunction addRoiParam = new RoiFrapFunction("AddRoi", "roiIndex", roiIndexNew);
						addToStatus(roiAdderStatus, multiParamIndexPerSubDeviceConfig, addRoiParam);
						
						return roiIndexNew;
					});
										
					// The index list follows generator order, so the same ROIs in a different
					// order form a different manip key.
					roiIndexes.add(roiIndex);
				}
			
				// LoadOneManipRoi must be configured, because its id is read without a null check.
				IldaFunctionData loadManipRoiFct = frapParamMap.get("LoadOneManipRoi");
				SubDeviceId loadManipRoiId = loadManipRoiFct.getId();
				// The number of LoadOneManipRoi entries in the image map, taken before the manip
				// is allocated, shows whether allocation wrote a load there.
				int loadManipIdxPre = multiParamIndexPerSubDeviceImg.getOrDefault(loadManipRoiId, 0);
				Map<List<Integer>, Integer> manipLoaded = manipLoadedByGroup.computeIfAbsent(group, k -> new HashMap<>());
				int manipIndex = manipLoaded.computeIfAbsent(roiIndexes, roiIndexesLoc -> {
					
					int manipIdx = manipRoiPool.get();
								
					Status manipRoiRemoverStatus = roiConfigStatusSup.apply(PRIORITY_REMOVE_MANIP_ROI).getStatus();
					Status manipRoiAdderStatus = roiConfigStatusSup.apply(PRIORITY_ADD_MANIP_ROI).getStatus();	
					
					manipRoiRemoverStatus.addTags(configTags);
					manipRoiAdderStatus.addTags(configTags);
					
					addToStatus(manipRoiRemoverStatus, multiParamIndexPerSubDeviceConfig, new RoiFrapFunction("RemoveManipRoi", "manipRoiIndex", manipIdx));
									
					for(int roiIdx : roiIndexesLoc) {
						RoiFrapFunction addManipRoiParam = new RoiFrapFunction("AddManipRoi", 2);
						addManipRoiParam.add("manipRoiIndex", manipIdx);
						addManipRoiParam.add("roiIndex", roiIdx);
						addToStatus(manipRoiAdderStatus, multiParamIndexPerSubDeviceConfig, addManipRoiParam);
					}
					
					RoiFrapFunction loadManipRoiParam = new RoiFrapFunction("LoadOneManipRoi", 1);
					loadManipRoiParam.add("manipRoiIndex", manipIdx);					
					addToStatus(manipRoiAdderStatus, multiParamIndexPerSubDeviceConfig, loadManipRoiParam);
					
					return manipIdx;
				});
				
				imgParam.addTag("ILDA");
				
				int loadManipIdxPost = multiParamIndexPerSubDeviceImg.getOrDefault(loadManipRoiId, 0);
				// In the two-argument form, a new manip writes its load into the shared map and
				// this is skipped. A reused manip, or an acquisition (separate maps), gets the
				// load added to the image.
				if(loadManipIdxPre == loadManipIdxPost) {
					RoiFrapFunction loadManipParam = new RoiFrapFunction("LoadOneManipRoi", "manipRoiIndex", manipIndex); //load manip code
					addToStatus(statusStart, multiParamIndexPerSubDeviceImg, loadManipParam);
				}
				
		
				// Select and then start follow the load, in that order, for the chosen manip
				// index.
				RoiFrapFunction selectManipParam = new RoiFrapFunction("maxiIlda_SelectManipRoi", "manipRoiIndex", manipIndex);
				addToStatus(statusStart, multiParamIndexPerSubDeviceImg, selectManipParam);							
			
				RoiFrapFunction runManipParam = new RoiFrapFunction("StartOneManipRoi", "manipRoiIndex", manipIndex);
				addToStatus(statusStart, multiParamIndexPerSubDeviceImg, runManipParam);
			}
		}
		
	}

	private List<IldaMode> getAllFrapRoi() {
		List<IldaMode> rois = new ArrayList<>();
		if(frap != null) rois.add(frap);
		if(tirf != null) rois.add(tirf);
		if(illumination != null) rois.add(illumination);
		rois.addAll(roiConstantList);
		return rois;
	}

	/**
	 * Throws when the function name is not configured. Parameters without a configured tag are
	 * skipped. All written parameters of one call share the current index, which then advances by
	 * one: AddManipRoi at index 0 writes manipRoiIndex and roiIndex both at index 0, and the map
	 * becomes 1. An emulated device gets tag 1 instead of the configured tag.
	 */
	public void addToStatus(Status status, Map<SubDeviceId, Integer> multiParamIndexPerSubDevice, RoiFrapFunction fct) throws GalroliaRuntimeException {
		try {
			
			IldaFunctionData frapFct = frapParamMap.get(fct.getId());
			if(frapFct == null) throw new GalroliaRuntimeException("No function defined for " + fct.getId());
						
			SubDeviceId subDeviceId = frapFct.getId();
			int index = multiParamIndexPerSubDevice.getOrDefault(subDeviceId, 0);
			
			for(Pair<String, Object> pair : fct.getParamList()) {
				
				Integer tag = frapFct.getParamMap().get(pair.getFirst());
				if(tag != null) {
					Object value = pair.getSecond();
					
					if(AllDevices.getGalroliaDeviceManager().isEmulated(deviceName)) {
						status.addMultiParam(index, subDeviceId, 1, value);
					}else {
						status.addMultiParam(index, subDeviceId, tag, value);
					}
		
					multiParamIndexPerSubDevice.put(subDeviceId, index+1);
				}
			}
		}catch (GalroliaException e) {
			throw new GalroliaRuntimeException(e);
		}
	}

	/**
	 * Concatenates the constant ROIs of each mode in list order.
	 */
	public List<Pair<String, RoiData>> getConstantRois() {
		List<Pair<String, RoiData>> res = new ArrayList<>();
		for(IldaConstantRoisMode roiConst : roiConstantList) {
			res.addAll(roiConst.getConstantRois());
		}
		return res;
	}

	public String getHardwareDescription() {
		return deviceName;
	}
	
	/**
	 * Re-evaluates the scan right away, so switching imaging on or off starts or stops it.
	 */
	public void setImaging(boolean imaging) {
		this.imaging = imaging;
		this.updateContinuousScan();
	}
	/**
	 * Only configured functions with an id are included; missing names are skipped.
	 */
	public List<SubDeviceId> getAutomaticSubdeviceIds() {
		List<SubDeviceId> list = new ArrayList<>();
		addFunction("AddManipRoi", list);
		addFunction("LoadOneManipRoi", list);
		addFunction("AddRoi", list);
		addFunction("AddPointToPointListRoi", list);
		addFunction("AddPointListToRoi", list);
		addFunction("RemoveManipRoi", list);
		addFunction("StartOneManipRoi", list);
		addFunction("maxiIlda_SelectManipRoi", list);
		addFunction("RemoveRoi", list);
		addFunction("EllipseEdge", list);
		addFunction("EllipseFull", list);
		addFunction("Line", list);
		addFunction("RectangleEdge", list);
		addFunction("RectangleFull", list);
		addFunction("Point", list);
		addFunction("StopLaser", list);
		addFunction("InterpolationSize", list);
		addFunction("InterpolationRealPoint", list);
		addFunction("InterpolationPixelPoint", list);
		addFunction("FrapHere", list);
		addFunction("DensityIndex", list);
		return list;
	}
	
	private final void addFunction(String fctName, List<SubDeviceId> ids) {
		IldaFunctionData fct = frapParamMap.get(fctName);
		if(fct != null && fct.getId() != null) {
			ids.add(fct.getId());
		}
	}
	
	/**
	 * Detaches every dispatcher listener recorded by addContinuousScanListener and empties the
	 * record, so a second call does nothing.
	 */
	public void clear() {
		for(SubDeviceId id : continuousScanSubDeviceIdListeners) {
			AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(id, updateContinuousScanListener);
		}
		continuousScanSubDeviceIdListeners.clear();
	}
}
