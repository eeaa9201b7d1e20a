/*
 * Turns lists of image parameters into device status sequences and loads or runs them on the
 * bridge under sequence numbers taken from a shared SequenceNumberManager. convertStatus merges
 * consecutive SEQUENCE images that can share one trigger and numbers each camera frame, then
 * loadSequence or loadAndRunSequence pass the resulting StatusVector to the bridge. When
 * parameters repeat as several sub-sequences, each sub-sequence is loaded under its own number and
 * a master sequence is loaded that runs them in order. For the "Acquisition" recipe, the number
 * each Status was loaded under is recorded and then published for getAcquisitionSequenceNum.
 * Camera helpers tag a status, check or wait for camera readiness, and run the "StartCamera" or
 * "StopLive" recipes.
 */
package basicElement.newReceipe;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.cameraManager.CameraManager;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageCounterDevice;
import basicElement.mda.summary.ImageParameters;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MergedImageParameters;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;

import com.galrolia.api.Bridge;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.SequenceHandler;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.StatusVector;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.SubDeviceIdVector;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.config.iis.devices.camera.CameraTriggerGroup;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.number.parser.NumberParser;

import controller.postAcquisition.mda.ImageParameterSequence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import utils.Utilities;

public class ReceipeUtils {

	public static final String SEQUENCE_END = "SequenceEnd";
	public static final String SEQUENCE_START = "SequenceStart";
	public static final int BACKGROUND_SEQUENCE_INDEX_LIVE = 0;

	/**
	 * Shared by every method here to map a recipe name to its SequenceNum; the same name yields
	 * the same sequence number for stop, wait and run calls.
	 */
	private static final SequenceNumberManager sequenceNumManager = new SequenceNumberManager();
	/** Maps acquisition status objects to the sequence number under which they are loaded. */
	private static volatile Map<Status, Integer> acquisitionSequenceNumByStatus = Collections.emptyMap();
	/**
	 * Non-null only while an "Acquisition" load is in progress. It is filled by
	 * registerAcquisitionSequenceNum and then swapped into the volatile field in one assignment,
	 * so readers see either the old map or the complete new one. It is an IdentityHashMap, so
	 * lookups match the same Status object, not an equal one.
	 */
	private static Map<Status, Integer> loadingSequenceNumByStatus;
	
	
	/**
	 * Blocks instantiation, because every member is static.
	 */
	private ReceipeUtils() {
		throw new IllegalStateException("Utility class");
	}

	public static SequenceNumberManager getSequenceNumManager() {
		return sequenceNumManager;
	}

	/**
	 * Returns the galroLia sequence number under which the specified acquisition status was loaded.
	 *
	 * @param   status
	 *          Status object used to load and start an acquisition.
	 * @return  Sequence number under which status was loaded;
	 *          falls back on "Acquisition" sequence number if status is not associated with any sequence.
	 */
	public static int getAcquisitionSequenceNum(Status status) {
		// A null status skips the lookup and takes the fallback. Before any Acquisition load, the
		// map is empty, so every status falls back.
		Integer sequenceNumber = (status == null) ? null : acquisitionSequenceNumByStatus.get(status);
		if(sequenceNumber == null) {
			final int fallback = sequenceNumManager.getSequenceNum("Acquisition");
			Logger.log(ELogLevel.LOG_WARN, "Unknown sequence for status, falling back on sequence " + fallback);
			return fallback;
		}
		return sequenceNumber;
	}

	/**
	 * Replaces the map with an empty one, so later lookups fall back to the "Acquisition" number
	 * until the next Acquisition load publishes a new map.
	 */
	public static void clearAcquisitionSequenceNums() {
		acquisitionSequenceNumByStatus = Collections.emptyMap();
	}

	/**
	 * Do a recipe without waiting for its end
	 *
	 * @param receipeName
	 * @param channel
	 * @param previousStatus
	 * @return
	 * @throws GalroliaException
	 */
	public static SequenceInfo doReceipe(String receipeName, PresetChannel channel, Status previousStatus) throws GalroliaException {
		return doReceipe(receipeName, channel, false,previousStatus);
	}

	/**
	 * Do a recipe and wait for its end
	 * @param receipeName
	 * @param channel
	 * @param previousStatus
	 * @return
	 * @throws GalroliaException
	 */
	public static SequenceInfo doReceipeAndWaitFinish(String receipeName, PresetChannel channel, Status previousStatus) throws GalroliaException {
		return doReceipe(receipeName, channel, true, previousStatus);
	}

	/**
	 * Do a recipe, waiting for its end if waitEnd is true
	 * @param receipeName
	 * @param channel
	 * @param waitEnd
	 * @param previousStatus
	 * @return
	 * @throws GalroliaException
	 */
	public static SequenceInfo doReceipe(String receipeName, PresetChannel channel, boolean waitEnd,Status previousStatus) throws GalroliaException {
		// The channel becomes one SEQUENCE image whose status holds the channel's used elements; a
		// null channel gives an empty status.
		return doReceipe(receipeName, createImageParameters(channel), waitEnd, previousStatus);
	}

	/**
	 * Send a recipe, waiting for its end if waitEnd is true
	 * @param receipeName
	 * @param imageParams
	 * @param waitEnd
	 * @param previousStatus
	 * @return
	 * @throws GalroliaException
	 */
	public static SequenceInfo doReceipe(String receipeName, SimpleImageParameters imageParams, boolean waitEnd, Status previousStatus) throws GalroliaException {
		return doReceipe(receipeName, Collections.singletonList(imageParams), waitEnd, previousStatus);
	}

	/**
	 * Send a recipe, waiting for its end if waitEnd is true
	 * @param receipeName
	 * @param imageParams
	 * @param waitEnd
	 * @param previousStatus
	 * @return
	 * @throws GalroliaException
	 */
	public static synchronized SequenceInfo doReceipe(String receipeName, Collection<SimpleImageParameters> imageParams, boolean waitEnd, Status previousStatus) throws GalroliaException {
		// Static synchronized, so calls lock the class, then the recipe's SequenceNum, then the
		// bridge. Locking in that order keeps two recipes with the same name from interleaving
		// their load and run steps.
		final Bridge galroliaBridge = GalroliaDeviceManagerV2.getBridge();

		final SequenceNumberManager.SequenceNum seqNum = sequenceNumManager.getSequenceNumObj(receipeName);
		final ImageParameterSequence imageParamSequence = new ImageParameterSequence();
		imageParamSequence.addImageParamList(imageParams);

		// A single entry with no extra sub-sequences is loaded and run in one bridge call.
		// Otherwise all sub-sequences and the master are loaded first, and then the master number
		// is run.
		boolean singleSequence = imageParamSequence.getSequenceListWithRepetition().size() == 1;
		final Status currentStatus;
		synchronized (seqNum) {
			if (singleSequence) {
				synchronized (galroliaBridge) {
					currentStatus = loadAndRunSequence(receipeName, imageParamSequence, waitEnd, previousStatus);
				}
				Logger.log(ELogLevel.LOG_INFO, "Sequence done");
			}
			else {
				synchronized (galroliaBridge) {
					// Bridge monitors are reentrant, so loadSubSequence can lock the bridge again
					// while this block already holds it.
					currentStatus = loadSequence(receipeName, imageParams, previousStatus);
					Logger.log(ELogLevel.LOG_INFO, "Starting sequence");
				}
				// Runs the master sequence outside the bridge lock while the SequenceNum lock is
				// still held. The second argument is the inverse of waitEnd.
				galroliaBridge.runSequence(seqNum.getNum(), !waitEnd);
				Logger.log(ELogLevel.LOG_INFO, "Sequence done");
			}
		}

		return new SequenceInfo(seqNum.getNum(), currentStatus);
	}


	/**
	 * @param receipeName
	 * @param imageParams
	 * @param previousStatus
	 * @return
	 * @throws GalroliaException
	 */
	public static synchronized Status loadSequence(String receipeName, Collection<SimpleImageParameters> imageParams, Status previousStatus) throws GalroliaException {
		// Convenience form with no SequenceHandler; the parameters are first grouped into
		// sub-sequences with repetition counts.
		final ImageParameterSequence imageParamSequence = new ImageParameterSequence();
		imageParamSequence.addImageParamList(imageParams);
		return loadSequence(receipeName, imageParamSequence, null, previousStatus);
	}


	/**
	 * Load a recipe
	 *
	 * @param receipeName
	 * @param imageParamSequence
	 * @param sequenceHandler
	 * @param previousStatus
	 * @return
	 * @throws GalroliaException
	 */
	public static synchronized Status loadSequence(String receipeName, ImageParameterSequence imageParamSequence, SequenceHandler sequenceHandler, Status previousStatus) throws GalroliaException {
		// Each pair holds one sub-sequence's image parameters and the number of times that
		// sub-sequence is repeated.
		final Collection<Pair<Collection<SimpleImageParameters>, Integer>> sequenceList = imageParamSequence.getSequenceListWithRepetition();
		final boolean multiSequence = sequenceList.size() > 1;

		// With several sub-sequences they are numbered from sub-index 1, for example three pairs
		// load under getNum(1), getNum(2) and getNum(3); the master uses getNum(). A single
		// sequence uses sub-index 0.
		int acqSubIdx = multiSequence ? 1 : 0;
		final boolean acquisitionRecipe = "Acquisition".equals(receipeName);
		if(acquisitionRecipe) {
			// Starts a fresh map for this Acquisition load; loadSubSequence fills it only while it
			// is non-null.
			loadingSequenceNumByStatus = new IdentityHashMap<>();
		}

		final SequenceNumberManager.SequenceNum seqNum = sequenceNumManager.getSequenceNumObj(receipeName);
		// printIndex is read before incrementing the run index, so it is the value from before
		// this load.
		int printIndex = seqNum.getPrintIndex(); // printIndex is common to all sub-sequences
		seqNum.incrSequenceRunIdx();

		Status currentStatus;
		// Status is chained: each sub-sequence is loaded starting from the status returned by the
		// previous one, beginning with previousStatus or an empty Status.
		if( previousStatus != null){
			currentStatus = previousStatus;
		}else{
			currentStatus = new Status();
		}

		for (Pair<Collection<SimpleImageParameters>, Integer> pair : sequenceList) {
			final Collection<SimpleImageParameters> imageParamList = pair.getFirst();

			final int sequenceNumber = seqNum.getNum(acqSubIdx);
			currentStatus = loadSubSequence(receipeName, imageParamList, sequenceNumber, currentStatus, printIndex, sequenceHandler);

			acqSubIdx = acqSubIdx + 1;
		}

		// add runSequence commands to load
		if(multiSequence) {
			final List<SimpleImageParameters> imageParamList = new ArrayList<>();

			acqSubIdx = 1;
			for (Pair<Collection<SimpleImageParameters>, Integer> pair : sequenceList) {
				for(int i = 0; i < pair.getSecond(); i++) {
					final Status status = new Status();
					final SubDeviceId runSequenceSubDeviceId = GalroliaDeviceManagerV2.getBridge().getRunSequenceSubDeviceId();
					status.addParam(runSequenceSubDeviceId, seqNum.getNum(acqSubIdx));
					// TODO do not use NO_IMAGE but create RUN_SEQUENCE image type...
					final SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status);
					imgParam.addTag("RunSequence");
					imageParamList.add(imgParam);
				}

				acqSubIdx = acqSubIdx + 1;
			}

			// The master's returned status is not kept, so the method returns the status left by
			// the last sub-sequence.
			loadSubSequence(receipeName, imageParamList, seqNum.getNum(), currentStatus, printIndex, sequenceHandler);
		}

		if(acquisitionRecipe) {
			// Publishes the completed map for getAcquisitionSequenceNum and clears the loading
			// field, so later non-Acquisition loads record nothing.
			acquisitionSequenceNumByStatus = loadingSequenceNumByStatus;
			loadingSequenceNumByStatus = null;
		}

		return currentStatus;
	}

	/**
	 * Images without a status are skipped. If the same Status object appears again, the later
	 * sequence number replaces the earlier one.
	 */
	private static void registerAcquisitionSequenceNum(final Iterable<SimpleImageParameters> imageParamList, final int sequenceNumber) {
		final Integer sequenceNumberObj = sequenceNumber;
		for(SimpleImageParameters imageParam : imageParamList) {
			final Status status = imageParam.getStatus();
			if(status != null) {
				loadingSequenceNumByStatus.put(status, sequenceNumberObj);
			}
		}
	}

	private static Status loadSubSequence(final String receipeName, final Iterable<SimpleImageParameters> imageParamList, final int sequenceNumber,
			final Status currentStatus, final int printIndex, final SequenceHandler sequenceHandler) throws GalroliaException {
		// The null check keeps a direct call from outside an Acquisition load from writing to a
		// map that does not exist.
		if(loadingSequenceNumByStatus != null && "Acquisition".equals(receipeName)) {
			registerAcquisitionSequenceNum(imageParamList, sequenceNumber);
		}
		Logger.log(ELogLevel.LOG_TRACE,"Convert status");
		final long startConvert = System.currentTimeMillis();
		final StatusVector statusList = convertStatus(imageParamList);
		final long endConvert = System.currentTimeMillis();
		Logger.log(ELogLevel.LOG_TRACE,"Convert status done " + (endConvert -startConvert) + "ms");

		Logger.log(ELogLevel.LOG_INFO,"Loading sequence " + receipeName + " " + sequenceNumber);
		// The per-parameter dump is built only when trace logging is on, because printing every
		// parameter of every status is costly.
		if(Logger.isLogLevelEnabled(ELogLevel.LOG_TRACE)) {
			int idx = 0;
			for (Status status : statusList) {
				Logger.log(ELogLevel.LOG_TRACE,"Status " + idx);
				Logger.log(ELogLevel.LOG_TRACE,"\tTags : " + status.getTags());
				for (StatusParam param : status.getParamList()) {
					Logger.log(ELogLevel.LOG_TRACE,"\t" + param.print());
				}
				idx++;
			}
		}

		final Bridge galroliaBridge = GalroliaDeviceManagerV2.getBridge();
		final Status status;
		synchronized (galroliaBridge) {
			// Only the "Acquisition" recipe passes its print index; every other recipe passes -1.
			status = galroliaBridge.loadSequence(
					sequenceNumber, receipeName, statusList, currentStatus,
					"Acquisition".equals(receipeName) ? printIndex : -1, sequenceHandler);
		}
		return status;
	}

	private static Status loadAndRunSequence(String receipeName,
			ImageParameterSequence imageParamSequence, boolean waitEnd, Status previousStatus)
			throws GalroliaException {
		// The caller uses this method only when there is exactly one entry, so only the first
		// entry's image list is loaded.
		final Collection<Pair<Collection<SimpleImageParameters>, Integer>> sequenceList = imageParamSequence.getSequenceListWithRepetition();
		final boolean acquisitionRecipe = "Acquisition".equals(receipeName);

		if(acquisitionRecipe) {
			// Same registration scheme as loadSequence, so a single-sequence Acquisition also
			// publishes its status-to-number map.
			loadingSequenceNumByStatus = new IdentityHashMap<>();
		}

		final SequenceNumberManager.SequenceNum seqNum = sequenceNumManager.getSequenceNumObj(receipeName);
		int printIndex = seqNum.getPrintIndex(); // printIndex is common to all sub-sequences
		seqNum.incrSequenceRunIdx();

		final Collection<SimpleImageParameters> imageParamList = sequenceList.iterator().next().getFirst();
		final int sequenceNumber = seqNum.getNum(0);

		// A null previousStatus is replaced by an empty Status before loading.
		final Status currentStatus = loadAndRunSubSequence(receipeName, imageParamList, sequenceNumber, printIndex, waitEnd, (previousStatus != null) ? previousStatus : new Status());

		if(acquisitionRecipe) {
			acquisitionSequenceNumByStatus = loadingSequenceNumByStatus;
			loadingSequenceNumByStatus = null;
		}

		return currentStatus;
	}

	private static Status loadAndRunSubSequence(final String receipeName, final Iterable<SimpleImageParameters> imageParamList,
			final int sequenceNumber, final int printIndex, final boolean waitEnd, Status currentStatus) throws GalroliaException {

		if(loadingSequenceNumByStatus != null && "Acquisition".equals(receipeName)) {
			registerAcquisitionSequenceNum(imageParamList, sequenceNumber);
		}

		final StatusVector statusList = convertStatus(imageParamList);

		Logger.log(ELogLevel.LOG_INFO,"Loading and running sequence " + receipeName + " " + sequenceNumber);
		final Bridge galroliaBridge = GalroliaDeviceManagerV2.getBridge();
		final Status status;
		synchronized (galroliaBridge) {
			status = galroliaBridge.loadAndRunSequence(
					sequenceNumber, receipeName, statusList, currentStatus,
					"Acquisition".equals(receipeName) ? printIndex : -1, !waitEnd);
		}
		return status;
	}

	private static boolean isTimeResetDevice(SubDeviceId id){
		return false;
	}

	/**
	 * Groups consecutive SEQUENCE images that can share one trigger. An image joins the previous
	 * group when its camera is not already in that group and every compared parameter equals the
	 * previous image's value. A repeated camera, a differing value or a non-SEQUENCE image starts
	 * a new group.
	 */
	private static List<MergedImageParameters> mergeSameImages(Iterable<SimpleImageParameters> paramsList) throws GalroliaException {

		List<MergedImageParameters> mergedParamsList = new ArrayList<>();
		SimpleImageParameters lastImageParams = null;

		// Holds the cameras already in the current group; it is cleared whenever a new group
		// starts.
		final Set<String> cameras = new HashSet<>();

		for (SimpleImageParameters imageParams : paramsList) {

			if (lastImageParams != null && lastImageParams.getImageType() == ImageType.SEQUENCE && imageParams.getImageType() == ImageType.SEQUENCE) {
				String curCam = imageParams.getCamera();
				CameraDevice curCamDevice = AllDevices.getCamera(curCam);

				SubDeviceId levelId = null;
				SubDeviceId edgeId = null;
				String cameraDeviceName = null;
				if(curCamDevice != null) {
					cameraDeviceName = curCamDevice.getDeviceName();
					levelId = curCamDevice.getTriggerEdgeSubDeviceId();
					edgeId = curCamDevice.getTriggerLevelSubDeviceId();
				}
				Status curParams = imageParams.getStatus();
				Status lastParams = lastImageParams.getStatus();

				// If the camera is already in the group, the parameter check is skipped and
				// sameParam stays true, but differentCamera is false, so a new group starts.
				boolean differentCamera = !cameras.contains(curCam);
				boolean sameParam = true;
				if (differentCamera) {
					final Iterator<StatusParam> paramIte = curParams.getParamList().iterator();
					// Only parameters present in the current status are checked, so a parameter
					// that exists only in the previous status does not block a merge.
					while(paramIte.hasNext() && sameParam) {
						StatusParam statusParam = paramIte.next();
						SubDeviceId id = statusParam.getSubDeviceId();
						// Parameters without a sub-device id cannot be matched against the
						// previous status, so they are ignored.
						if(id == null) {
							continue;
						}
						// Parameters of the current camera's device and its trigger edge and level
						// sub-devices may differ between merged images. When the camera is
						// unknown, the device name and ids are null and only parameters with a
						// null device id are skipped this way.
						if (!Objects.equals(cameraDeviceName, id.getDeviceId())) { // Camera parameters are not compared
							if (!Objects.equals(edgeId, id) && !Objects.equals(levelId, id)) { // Don't compare trigger edge /trigger level
								if (!isTimeResetDevice(id) && !isValueEquals(statusParam, lastParams.getParam(id))) {
									sameParam = false;
									Logger.log(ELogLevel.LOG_TRACE, "Different parameter : " + id);
								}
							}
						}
					}
				}
				Logger.log(ELogLevel.LOG_TRACE,"Merge status : different camera " + differentCamera + " Same Params " + sameParam);

				if ( differentCamera &&  sameParam) {
					// Safe without a size check: lastImageParams is non-null only after at least
					// one group has been added.
					MergedImageParameters prevParams = mergedParamsList.get(mergedParamsList.size() - 1);
					prevParams.addImageParameters(imageParams);
				} else {
					mergedParamsList.add(new MergedImageParameters(imageParams));
					cameras.clear();
				}
				cameras.add(curCam);
			} else {
				// The first image and any image that is not a SEQUENCE following a SEQUENCE always
				// start their own group.
				mergedParamsList.add(new MergedImageParameters(imageParams));
				cameras.clear();
				cameras.add(imageParams.getCamera());
			}
			lastImageParams = imageParams;
		}

		return mergedParamsList;
	}

	private static boolean isValueEquals(StatusParam deviceAndParams, StatusParam lastParams) throws GalroliaException {
		// Time sub-devices compare equal only when the current value is 0, whatever the previous
		// value.
		boolean isTimeRelative = AllDevices.isTimeSubDevice(deviceAndParams.getSubDeviceId());
		if (isTimeRelative) {
			return deviceAndParams.getIntValue() == 0;
		} else {
			// A parameter missing from the previous status counts as equal, so it does not block a
			// merge.
			if(lastParams == null){
				// compare with default value not implemented
				return true;
			}
			Device device = AllDevices.getDevice(deviceAndParams.getSubDeviceId());
			Object v1Api = deviceAndParams.hasValue()? deviceAndParams.getValue() : null;
			Object v2Api = lastParams.hasValue()? lastParams.getValue() : null;
			Object v1;
			Object v2;
			// Raw values go through the device's convertValue when the device is known, so two raw
			// forms that the device converts to equal values compare equal. A parameter without a
			// value compares as null.
			if (device != null) {
				v1 = device.convertValue(v1Api);
				v2 = device.convertValue(v2Api);
			} else {
				v1 = v1Api;
				v2 = v2Api;
			}
			return Objects.equals(v1, v2);
		}
	}

	/**
	 * Return cameras in the same trigger group
	 * @param camera
	 * @param status
	 * @return
	 */
	public final static Set<String> getCameraTriggerGroup(String camera, Status status) {
		// The result always contains the given camera. It gains every camera of each trigger group
		// that lists the camera and whose active status is fully contained in the given status.
		Set<String> cameras = new HashSet<>();
		cameras.add(camera);
		for (CameraTriggerGroup group : AllDevices.getCameraTriggerGroups()) {
			if (group.getCameras().contains(camera)) {
				if (containsStatus(status, group.getActiveStatus())) {
					cameras.addAll(group.getCameras());
				}
			}
		}
		return cameras;
	}

	public static boolean containsStatus(Status status, Status subStatus) {
		// Every parameter of subStatus must appear in status with an equal parameter. An empty
		// subStatus is always contained.
		for(StatusParam param : subStatus.getParamList()) {
			if(!(status.containsParam(param.getSubDeviceId()) && status.getParam(param.getSubDeviceId()).equals(param))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Produces one status per merged group, in order. Before that, it adds the running image
	 * counter to each camera-triggered image whose camera is known and sets that image's index
	 * within its camera.
	 */
	public static StatusVector convertStatus(Iterable<SimpleImageParameters> imageParamList) throws GalroliaException {
		final StatusVector statusList = new StatusVector();

		List<MergedImageParameters> mergedParamsList = mergeSameImages(imageParamList);

		Map<String, Integer> cameraImageIndexMap = new HashMap<>();

		final CameraManager cameraManager = AllDevices.getCameraManager();
		final ImageCounterDevice imgCounterDevice = ImageCounterDevice.getInst();
		int imagecount = 0;
		for (MergedImageParameters imageParams : mergedParamsList) {
			// Cameras already counted in this merged group, so a camera's index rises at most once
			// per group even when several images share its trigger group.
			final Set<String> cameraDevices = new HashSet<>();
			for(SimpleImageParameters simpleImageParam: imageParams.getSimpleParameters()){
				if(simpleImageParam.getImageType().isCameraTriggered()){
					// Send image counter parameter for each frame
					// Set status only if camera exists
					CameraDevice cameraDevice = cameraManager.getCameraDevice(simpleImageParam.getCamera());
					if(cameraDevice != null) {
						String cameraDeviceName = cameraDevice.getDeviceName();
						// The counter takes the value from before this image's increments. For
						// example, a first group with camera A in an active trigger group {A, B}
						// gives A counter 0, raises imagecount to 2, and gives both A and B index
						// 1.
						simpleImageParam.getStatus().addParam(imgCounterDevice.getSubDeviceId(), imagecount);

						for (String subCam : getCameraTriggerGroup(cameraDeviceName, imageParams.getStatus())) {
							boolean added = cameraDevices.add(subCam);
							final int index = cameraImageIndexMap.getOrDefault(subCam, 0);
							if(added) {
								// Only the first time a camera is seen in this group raises its
								// index. imagecount still grows by one for every camera in each
								// image's trigger group.
								cameraImageIndexMap.put(subCam, index + 1);
							}
							imagecount = imagecount + 1;
						}
						// The trigger group always contains cameraDeviceName, so the map has its
						// entry. Subtracting 1 makes the index zero-based, for example 0 for a
						// camera's first group.
						int camImageIdx = cameraImageIndexMap.get(cameraDeviceName) - 1;
						Logger.log(ELogLevel.LOG_TRACE, cameraDeviceName + " " + camImageIdx);
						simpleImageParam.setCameraImageIdx(camImageIdx);
					}
				}
			}

		}
		for (ImageParameters imageParam : mergedParamsList) {
			statusList.add(imageParam.getStatus());
		}

		return statusList;
	}

	/**
	 * Locks the class and then the bridge. The returned Status is rebuilt from the bridge result
	 * and keeps only parameters that carry a value.
	 */
	public static synchronized Status getCurrentStatus(Iterable<Device> devices) throws GalroliaException {
		Bridge galroliaBridge = GalroliaDeviceManagerV2.getBridge();
		SubDeviceIdVector ids = new SubDeviceIdVector();
		for(Device device : devices) {
			ids.add(device.getIdentifier());
		}
		Logger.log(ELogLevel.LOG_DEBUG,"Get current status : " + ids);
		final Status status;
		synchronized (galroliaBridge) {
			status = galroliaBridge.getCurrentStatus(ids);
		}
		Status statusLoc = new Status();

		for(StatusParam param : status.getParamList()) {
			if (param.hasValue()) {
				statusLoc.addParam(param.getSubDeviceId(), param.getValue());
			}
		}
		Logger.log(ELogLevel.LOG_DEBUG, Utilities.toString(statusLoc));
		return statusLoc;
	}

	/**
	 * A null channel gives a SEQUENCE image with an empty status. Otherwise, only elements marked
	 * used and holding a non-null value are copied.
	 */
	public static SimpleImageParameters createImageParameters(PresetChannel channel) throws GalroliaException {
		Status status = new Status();
		if(channel != null){
			// Set the used channel elements
			Map<SubDeviceId, ChannelElement> effectiveMap = channel.getAllElements();
			for(Map.Entry<SubDeviceId, ChannelElement> entry : effectiveMap.entrySet()){
				if (entry.getValue().isUsed() && (entry.getValue().getValue()!= null)) {
					status.addParam(entry.getKey(), entry.getValue().getValue());
				}
			}
		}
		return new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
	}

	public final static Status getCameraStatus(Camera camera) throws GalroliaException {
		// Create status with camera parameters
		Status cameraStatus = new Status();
		if (camera != null) {
			for (Device device : camera.getDeviceManager().getSubDevices()) {
				// Only sub-devices whose hardware description matches the camera's device name and
				// that hold a non-null value are included.
				if (device.getHardwareDescription().equals(camera.getDeviceName())) {
					Object value = device.getValue();
					if (value != null) {
						cameraStatus.addParam(device.getIdentifier(), value);
					}
				}
			}
			Device binningProp = camera.getBinningDevice();
			if (binningProp != null) {
				// The binning value is the first integer found in the binning device's string
				// value.
				cameraStatus.addParam(binningProp.getIdentifier(), NumberParser.parseFirstInt(binningProp.getStringValue()));

			}
		}
		return cameraStatus;
	}

	public static void startCamera(Camera camera, CameraAcquisitionMode mode, AcquisitionMode acquMode) throws GalroliaException {
		startCamera(camera, mode, acquMode, AllDevices.getLocalDevicesStatus());
	}

	public static void startCamera(Camera camera, CameraAcquisitionMode mode, AcquisitionMode acquMode, Status status) throws GalroliaException {
		startCamera(Collections.singleton(camera), mode, acquMode, status);
	}

	/**
	 * Start cameras
	 * @param cameras
	 * @param mode 
	 * @throws GalroliaException 
	 */
	public static void startCamera(Collection<Camera> cameras, CameraAcquisitionMode mode, AcquisitionMode acquMode) throws GalroliaException {
		startCamera(cameras, mode, acquMode, AllDevices.getLocalDevicesStatus());
	}

	/**
	 * The same status object collects the tags of every camera before one "StartCamera" recipe
	 * runs, and doReceipe waits for it to end.
	 */
	public static void startCamera(Collection<Camera> cameras, CameraAcquisitionMode mode, AcquisitionMode acquMode, Status status) throws GalroliaException {
		for (Camera camera : cameras) {
			prepareCameraAcquisition(camera, status, mode, acquMode);
		}
		SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
		ReceipeUtils.doReceipe("StartCamera",imgParam, true, null);
	}

	/**
	 * Returns false at the first camera that is not ready and sends no recipe. Cameras handled
	 * before it already had their buffers cleared and tags added to the status.
	 */
	public static boolean tryStartCamera(Collection<Camera> cameras, CameraAcquisitionMode mode, AcquisitionMode acquMode)
			throws GalroliaException {
		final Status status = AllDevices.getLocalDevicesStatus();
		for (Camera camera : cameras) {
			boolean prepared = tryPrepareCameraAcquisition(camera, status, mode, acquMode);
			if (!prepared) {
				return false;
			}
		}
		SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
		ReceipeUtils.doReceipe("StartCamera",imgParam, true, null);
		return true;
	}

	private static void prepareCameraAcquisitionImpl(Camera camera, Status status, CameraAcquisitionMode mode, AcquisitionMode acquMode) {
		try {
			// A buffer-clear failure is only printed, and the tags are still added.
			camera.clearBuffers();
		} catch (CameraDriverException e) {
			e.printStackTrace();
		}
		// Adds three tags to the status: the acquisition mode, the camera acquisition mode and the
		// camera's device name.
		status.addTag(acquMode.toString());
		status.addTag(mode.toString());
		status.addTag(camera.getDeviceName());
	}

	/**
	 * Prepare the camera to start acquisition and wait until none of its devices is being set
	 */
	public static void prepareCameraAcquisition(Camera camera, Status status, CameraAcquisitionMode mode, AcquisitionMode acquMode) {
		prepareCameraAcquisitionImpl(camera, status, mode, acquMode);
		// Wait until no device of this camera is being set
		AllDevices.getGalroliaDeviceManager().waitReady(devices -> {
			for (Device device:devices) {
				if (camera.getDeviceName().equals(device.getHardwareDescription())) {
					//not ready
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Non-blocking counterpart of prepareCameraAcquisition: it tags the status and then checks
	 * readiness once.
	 */
	public static boolean tryPrepareCameraAcquisition(Camera camera, Status status, CameraAcquisitionMode mode, AcquisitionMode acquMode) {
		prepareCameraAcquisitionImpl(camera, status, mode, acquMode);
		return isCameraReady(camera);
	}

	public static boolean areCameraReady(Collection<Camera> cameras) {
		for(Camera camera: cameras) {
			if (!isCameraReady(camera)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isCameraReady(Camera camera) {
		// Checks only devices currently being set. The camera is ready when none of them belongs
		// to its device name.
		for (Device device:AllDevices.getGalroliaDeviceManager().getDeviceInSetProcess()) {
			if (camera.getDeviceName().equals(device.getHardwareDescription())) {
				System.out.println("Not ready : " + device.getIdentifier());
				return false;
			}
		}
		return true;
	}

	/**
	 * Stop live acquisition of a camera
	 * @throws GalroliaException
	 */
	public static void stopAcquisition(Camera camera) throws GalroliaException {
		// Runs "StopLive" with the local devices' status, tagged with the camera's name, and waits
		// for the recipe to end.
		final Status status = AllDevices.getLocalDevicesStatus();
		final SimpleImageParameters imgParam = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status);
		imgParam.addTag(camera.getDeviceName());
		ReceipeUtils.doReceipe("StopLive",imgParam, true, null);
	}

	/**
	 * Stop a running sequence.
	 * It is expected that the stopped sequence is also waited for,
	 * so that it actually stops before we do anything else.
	 */
	public static void stopAcquisition(String receipeName) throws GalroliaException {
		final Bridge galroliaBridge = GalroliaDeviceManagerV2.getBridge();
		// Stops the sequence number registered for the name and does not wait for it to end;
		// endAsyncReceipe pairs the stop with a wait.
		galroliaBridge.stopSequence(sequenceNumManager.getSequenceNum(receipeName));
	}

	public static void waitUntilSequenceFinished(String receipeName) throws GalroliaException {
		final Bridge galroliaBridge = GalroliaDeviceManagerV2.getBridge();
		galroliaBridge.waitUntilSequenceFinished(sequenceNumManager.getSequenceNum(receipeName));
	}
	/**
	 * Optionally stop a sequence, then wait for it to finish.
	 */
	public static void endAsyncReceipe(String receipeName, boolean stopFirst) throws GalroliaException {
		// Stopping before waiting keeps the wait from lasting until the sequence ends on its own.
		if(stopFirst) {
			stopAcquisition(receipeName);
		}
		waitUntilSequenceFinished(receipeName);
	}
}
