/*
 * Coordinates snapshot and live image acquisition for a shared, observable set of cameras, with
 * one controller per acquisition variant handed out by static factories. A live run counts start
 * requests per camera driver in runningDriverMap, so several starts share one driver start and
 * only the matching last stop really stops it. In triggered mode a run also registers a background
 * device sequence and listens to the devices it drives. Each camera gets a SnapLiveElem that owns
 * a polling thread, tags each frame with pixel size, device state and wavelengths, tracks the
 * frame rate and passes images to registered displayers on a background executor. Parameter-change
 * listeners pause live before a camera parameter changes and restart it afterwards, with
 * restartLive carrying that decision between the two callbacks; static state such as the running
 * flag, cameras, displayers and fps properties is shared by every controller.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaver;
import basicElement.io.MMTags;
import basicElement.io.TiffStackSaveParams;
import basicElement.io.codec.RawCodec;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.project.CurrentProject;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.StatusVector;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.devicecontrol.control.unit.TimeUnit;
import com.galrolia.utils.date.DateUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import controller.TabSelecterCtrl;
import controller.configuration.settings.SettingsCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.concurrent.Task;

import main.application.Appli;
import main.application.FeaturesManager;
import main.application.MainWindow;
import main.application.Resources;

import org.controlsfx.control.action.Action;
import org.json.JSONObject;

import test.configGenerator.device.data.SampleWavelength;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.displaySettings.OtherSettings;
import view.displaySettings.SnapLiveSettings;

public abstract class SnapAndLiveCtrl {

	/**
	 * Created lazily by getDefaultSnapLive; get(Status) and getCurrent fall back to it.
	 */
	private static SnapAndLiveCtrl defaultSnapLive;
	/**
	 * Null until getSnapLiveList first runs; the setLutColor methods iterate it.
	 */
	private static List<SnapAndLiveCtrl> snapLiveList;
	/**
	 * Controller that last called setRunningLive; isRunningLive compares against it, so the global
	 * running flag counts only for this one controller.
	 */
	private static SnapAndLiveCtrl lastSnapLive;

	/**
	 * Global flag shared by all controllers; it is read together with lastSnapLive, never alone.
	 */
	private static boolean runningLive = false;
	/**
	 * Observable mirror of runningLive, set through Utilities.runSafe; isLiveRunning and
	 * runningLiveProperty read this rather than the raw flag.
	 */
	private static final ReadOnlyBooleanWrapper runningLiveReadOnly = new ReadOnlyBooleanWrapper(runningLive);
	/**
	 * True while this controller's cameras stream; each SnapLiveElem loop keeps running only while
	 * it is true, and startLive does nothing while it is already set.
	 */
	private boolean runningLiveEffective = false;
	/**
	 * Remembers across a pause and the following restart whether live was running. While it is
	 * true, requestCameraStart and requestStopCamera neither add nor remove the parameter-change
	 * listeners, so a pause/restart cycle keeps them registered.
	 */
	private boolean restartLive = false;
	/**
	 * Cleared while this controller starts its own camera threads; the parameter-change listeners
	 * check it and do nothing while it is false.
	 */
	private boolean runParamListener = true;

	/**
	 * Guards backgroundSequenceStarted so the triggered background sequence is added and removed
	 * under one lock.
	 */
	private final Object backgroundSequenceLock = new Object();
	private boolean backgroundSequenceStarted = false;

	private static SettingsCtrl settingsCtrl;

	/**
	 * One element per camera, created on demand by getSnapLiveElem; entries are not removed when a
	 * camera leaves the set.
	 */
	private final Map<Camera, SnapLiveElem> elems = new HashMap<>();

	/**
	 * Shared by all controllers, so elements of different controllers for the same camera write to
	 * the same fps property.
	 */
	private static final Map<Camera, ReadOnlyDoubleWrapper> fpsMap = new HashMap<>();
	/**
	 * A null key holds displayers that receive images from every camera: updateDisplayers sends to
	 * both keys, and snap falls back to the null key.
	 */
	private static final Map<Camera, List<ImageDisplayerBaseCtrl>> displayerMap = new HashMap<>();

	/**
	 * Static and observable; every controller's constructor adds its own listener to it.
	 */
	private static final ObservableSet<Camera> cameras = FXCollections.observableSet();
	/**
	 * Number of outstanding start requests per camera driver: the driver is started on the change
	 * from 0 to 1 and stopped on the change from 1 to 0.
	 */
	private final Map<CameraDevice, Integer> runningDriverMap = new HashMap<>();

	/**
	 * Shared by all elements of this controller; each processed or displayed image gets the next
	 * value.
	 */
	private int imageNum;

	/**
	 * Template copied into the liveSal of each SnapLiveElem when it is created.
	 */
	private ScaleAndLut lut = new ScaleAndLut();

	private final Set<SubDeviceId> triggerLiveConditionIds = new HashSet<>();
	private boolean triggerLiveRestartPending = false;

	/**
	 * Devices used by the triggered background sequence, taken from the status it returns; a
	 * change on any of them restarts live through receipeLiveDeviceListener.
	 */
	private Set<SubDeviceId> receipeLiveDevices = new HashSet<>();

	/**
	 * Restarts live after a sequence device changes. Setting restartLive to the running flag first
	 * makes the pause and start keep the parameter listeners, and if the start fails live is
	 * paused again; auto-update stays paused during the whole cycle.
	 */
	private Runnable receipeLiveDeviceListener = () -> {
		synchronized (SnapAndLiveCtrl.this) {
			AllDevices.pauseAutoUpdateThread();
			restartLive = runningLive;
			pauseLive();
			boolean started = startLive();
			if(started)
				restartLive = false;
			else
				pauseLive();
			AllDevices.resumeAutoUpdateThread();
		}
	};

	/**
	 * Buffer and sequence index used for every camera and for the background sequence.
	 */
	public static final int SUB_IMAGE_INDEX = 0;

	/**
	 * Fires before a parameter change on a started camera driver. If any changed id is not usable
	 * inside a running sequence, or is not on a known camera, live is paused and restartLive
	 * records whether to restart; auto-update is paused only when a restart is expected, which
	 * matches the resume in the after listener.
	 */
	private final Consumer<Iterable<SubDeviceId>> beforeCameraParamChangeListener = ids -> {
		synchronized (SnapAndLiveCtrl.this) {
			if(runParamListener && !areDevicesAccessibleInSequence(ids)) {
				restartLive = runningLive;
				if(restartLive)
					AllDevices.pauseAutoUpdateThread();
				pauseLive();
			}
		}
	};

	/**
	 * Runs only if the before listener chose to restart: it starts live again, pauses again if the
	 * start fails, and resumes the auto-update paused earlier.
	 */
	private final Consumer<Iterable<SubDeviceId>> afterCameraParamChangeListener = ids -> {
		synchronized (SnapAndLiveCtrl.this) {
			if(runParamListener && !areDevicesAccessibleInSequence(ids) && restartLive) {
				boolean started = startLive();
				if(started)
					restartLive = false;
				else
					pauseLive();
				AllDevices.resumeAutoUpdateThread();
			}
		}
	};


	/**
	 * Get the current snap and live instance displayed in the application.
	 * 
	 * @return the current instance displayed in the application.
	 */
	public static SnapAndLiveCtrl getCurrent() {
		// Before any live has started, the default controller counts as the current one.
		if (lastSnapLive == null) {
			lastSnapLive = getDefaultSnapLive();
		}
		return lastSnapLive;
	}

	public static synchronized SnapAndLiveCtrl get(Status status) {
		// The status argument is not used; the default controller is always returned.
		return getDefaultSnapLive();
	}

	public static synchronized SnapAndLiveCtrl getDefaultSnapLive() {
		if (defaultSnapLive == null)
			defaultSnapLive = new SnapAndLiveClassicCtrl();
		return defaultSnapLive;
	}

	public static synchronized List<SnapAndLiveCtrl> getSnapLiveList() {
		// Built once: the default controller first, then optional variants that depend on
		// configuration and feature flags.
		if (snapLiveList == null) {
			snapLiveList = new ArrayList<>();
			snapLiveList.add(getDefaultSnapLive());

			if(Resources.getMicroscopeConfig().getSparqData() != null && FeaturesManager.get().isSparqAvailable()) 
				snapLiveList.add(new SnapAndLiveBliqCtrl());

			if(FeaturesManager.get().isRimAvailable()) 
				snapLiveList.add(new SnapAndLiveRimCtrl());

			if (FeaturesManager.get().isLiveSRAvailable()) {
				snapLiveList.add(new SnapAndLiveSRCtrl());
			}
		}
		return snapLiveList;
	}

	public SnapAndLiveCtrl() {
		// Each instance adds its own listener to the shared camera set, so every controller that
		// has been created reacts to cameras being added or removed.
		cameras.addListener((SetChangeListener<Camera>) (c) -> {
			if (c.wasAdded()) {
				Camera camera = c.getElementAdded();
				addBinningPixelSizeListener(camera);
				invalidPixelSize();
				// A camera added while live runs is started at once. runParamListener is cleared
				// so parameter callbacks caused by that start do not pause live.
				if (runningLiveEffective) {
					runParamListener = false;
					try {
						requestCameraStart(Collections.singleton(camera));
					} catch (Exception e) {
						//ignore
						e.printStackTrace();
					}
					getSnapLiveElem(camera).startLive();
					runParamListener = true;
				}
			}
			// A removed camera releases its driver count and its thread is stopped and joined;
			// getSnapLiveElem creates an element first if none exists.
			if (c.wasRemoved()) {
				Camera camera = c.getElementRemoved();
				removeBinningPixelSizeListener(camera);
				try {
					requestStopCamera(Collections.singleton(camera));
				} catch (Exception e) {
					//ignore
					e.printStackTrace();
				}
				getSnapLiveElem(camera).stopLive();
			}
		});

		// Changes to image scalers or stage calibration make every cached pixel size stale.
		for (SubDeviceId id : AllDevices.getImageScalersInvIds())
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, invalidPixelSizeListener);
		for (SubDeviceId id : AllDevices.getImageScalersMultIds())
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, invalidPixelSizeListener);
		for(Stage stage : AllDevices.getStages())
			stage.getCalibManager().addListener(invalidPixelSizeListener);

		// Also covers cameras that were already in the shared set before this controller existed.
		for (Camera camera : cameras)
			addBinningPixelSizeListener(camera);

		// When a configured trigger-condition device changes, live is restarted, but only if this
		// controller is the running one.
		Runnable triggerLiveListener = () -> {
			if(isRunningLive(this)) {
				pauseLive();
				startLive();
			}
		};

		if(Resources.getMicroscopeConfig() != null 
				&& Resources.getMicroscopeConfig().getTriggerLiveDeviceConditions() != null) {
			for(ChannelElement chanElem : Resources.getMicroscopeConfig().getTriggerLiveDeviceConditions()) {
				EventDeviceDispatcher eventDeviceDispatcher = AllDevices.getEventDeviceDispatcher();
				eventDeviceDispatcher.addSubDeviceListener(chanElem.getId(), triggerLiveListener);
			}
		}
	}

	protected synchronized SnapLiveElem getSnapLiveElem(Camera camera) {
		// Subclasses change the element type by overriding createSnapLiveElem.
		return elems.computeIfAbsent(camera, this::createSnapLiveElem);
	}
	
	protected SnapLiveElem createSnapLiveElem(Camera camera) {
		return new SnapLiveElem(camera);
	}
	
	/**
	 * True only when every id belongs to a known camera that reports it accessible in sequence;
	 * one unknown device makes the result false, and an empty iterable gives true.
	 */
	protected boolean areDevicesAccessibleInSequence(Iterable<SubDeviceId> ids) {
		boolean accessible = true;
		for(SubDeviceId id : ids) {
			CameraDevice camera = AllDevices.getCamera(id.getDeviceId());
			if(camera != null) {
				accessible &= camera.isAccessibleInSequence(id);
			}else {
				accessible = false;
			}
		}
		return accessible;
	}

	public static synchronized void initializeSettingsCtrl(SettingsCtrl settingsCtrl) {
		SnapAndLiveCtrl.settingsCtrl = settingsCtrl;
	}

	public Map<Camera, MdaImage> snap(boolean save) {
		// Snaps every camera in the shared set.
		return snap(cameras, save);
	}

	public Map<Camera, ScaleAndLut> getLut() {
		// Returns a new map holding only cameras that already have an element.
		Map<Camera, ScaleAndLut> luts = new HashMap<>();
		for (Map.Entry<Camera, SnapLiveElem> entry : elems.entrySet()) {
			luts.put(entry.getKey(), entry.getValue().liveSal);
		}
		return luts;
	}

	public static synchronized void setLutColor(ScaleAndLut lut) {
		// A null LUT restores the default LUT on every element of every listed controller;
		// otherwise each element copies the given one.
		if (lut == null)
			for (SnapAndLiveCtrl snapLive : snapLiveList) {
				for (SnapLiveElem value : snapLive.elems.values())
					value.liveSal.setFullLut(ScaleAndLut.generateDefaultLut());
			}
		else
			for (SnapAndLiveCtrl snapLive : snapLiveList) {
				for (SnapLiveElem value : snapLive.elems.values())
					value.liveSal.set(lut);
			}
	}

	public static synchronized void setLutColor(Camera camera, ScaleAndLut lut) {
		// Same as the overload above, limited to one camera and skipping controllers that have no
		// element for it.
		if (lut == null) {
			for (SnapAndLiveCtrl snapLive : snapLiveList) {
				SnapLiveElem snapLiveElem = snapLive.elems.get(camera);
				if (snapLiveElem != null)
					snapLiveElem.liveSal.setFullLut(ScaleAndLut.generateDefaultLut());
			}
		} else {
			for (SnapAndLiveCtrl snapLive : snapLiveList) {
				SnapLiveElem snapLiveElem = snapLive.elems.get(camera);
				if (snapLiveElem  != null)
					snapLiveElem.liveSal.set(lut);
			}
		}
	}

	/**
	 * Chooses one of three paths. During live nothing is acquired: the image shown by the
	 * displayers is returned. In triggered mode the drivers are started, the "Live" recipe runs
	 * with one parameter set per camera, and each camera blocks for one image. Otherwise the
	 * status is tagged and the "Snap" recipe acquires one image per requested camera.
	 */
	public synchronized Map<Camera, MdaImage> snap(Collection<Camera> cameras, boolean save) {
		Map<Camera, MdaImage> imageMap = new HashMap<>();
		if (!isLiveRunning()) {
			onImagingRequested();
			if (isTriggeredMode()) {
				try {
					// The triggered path always uses the whole shared set, not the cameras
					// argument.
					requestCameraStart(SnapAndLiveCtrl.cameras);
					List<SimpleImageParameters> imageParametersList = new ArrayList<>();
					Status status = AllDevices.getLocalDevicesStatus();
					for (Camera camera : SnapAndLiveCtrl.cameras) {
						SimpleImageParameters imageParameters = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), SUB_IMAGE_INDEX, status);
						CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);
						imageParameters.addTag(acqMode.toString());
						imageParameters.setCamera(camera.getCameraName(), camera.getExposure());
						imageParametersList.add(imageParameters);
					}
					// Each parameter set carries the camera's acquisition-mode tag and exposure.
					ReceipeUtils.doReceipe("Live", imageParametersList, false,  null);
					TaggedImage image;
					for (Camera camera : SnapAndLiveCtrl.cameras) {
						// Blocks until the camera delivers; images are flipped here, so
						// displayCurrentImage does not flip them again.
						image = camera.popNextTaggedImageBlocking(SUB_IMAGE_INDEX);
						MMTags.setCamera(image.metadata, camera.getCameraName());
						for(ImageFlipper flipper : camera.getImageFlippers())
							image = flipper.apply(image);
						SnapLiveElem snapLiveElem = getSnapLiveElem(camera);
						snapLiveElem.currentTaggedImage = image;
						MdaImage mdaImage = new MdaImageImpl(image);
						imageMap.put(camera, mdaImage);
						if(save)
							saveSnap(camera, mdaImage);
						snapLiveElem.displayCurrentImage();
					}
					// The driver count is released only after the sequence has finished.
					ReceipeUtils.waitUntilSequenceFinished("Live");
					requestStopCamera(SnapAndLiveCtrl.cameras);
				} catch (Exception e) {
					DisplayError.display(Appli.getStage(), e);
					try {
						requestStopCamera(SnapAndLiveCtrl.cameras);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					stopLive();
				}
			} else {
				// The imaging flag is raised only once a settings controller has been given;
				// waitSendSetCmdEnded lets pending device set commands finish before the recipe
				// runs.
				if (settingsCtrl != null) {
					AllDevices.getDeviceImagingManager().setImaging(true);
					AllDevices.waitSendSetCmdEnded();
				}
				try {

					Status status = AllDevices.getLocalDevicesStatus();
					for (Camera camera : cameras) {
						status.addTag(camera.getDeviceName());
					}
					// The status carries each camera name, the internal acquisition mode and a
					// shutter tag for the Snap recipe.
					status.addTag(CameraAcquisitionMode.INTERNAL.toString());
					status.addTag("ShutterActive");
					ReceipeUtils.doReceipe("Snap", new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), SUB_IMAGE_INDEX, status), true, null);
					for (Camera camera : cameras) {
						SnapLiveElem snapLiveElem = getSnapLiveElem(camera);
						if (snapLiveElem != null) {
							MdaImage image = snapLiveElem.popNextImage(save);
							if (image != null) {
								imageMap.put(camera, image);
							}
						}
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag so callers can still see the interruption.
					Thread.currentThread().interrupt();
					e.printStackTrace();
				} catch (Exception e) {
					DisplayError.display(MainWindow.getStage(), e);
				}
				if (settingsCtrl != null)
					AllDevices.getDeviceImagingManager().setImaging(false);
			}
		} else {
			// Takes the first non-null image from the camera's displayers, or from the catch-all
			// displayers when none are registered for that camera; a camera with neither is left
			// out of the result.
			for (Camera camera : cameras) {
				List<ImageDisplayerBaseCtrl> displayers = displayerMap.get(camera);
				if (displayers == null)
					displayers = displayerMap.get(null);
				if (displayers != null && !displayers.isEmpty()) {
					MdaImage image = null;
					Iterator<ImageDisplayerBaseCtrl> displayerIte = displayers.iterator();
					while (image == null && displayerIte.hasNext())
						image = displayerIte.next().getImage(camera.getCameraName());
					if (image != null) {
						imageMap.put(camera, image);
						if (save) {
							try {
								saveSnap(camera, image);
							} catch (Exception e) {
								DisplayError.display(Appli.getStage(), "[" + camera.getCameraName() + "] Cannot save the snap");
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		return imageMap;
	}

	public synchronized boolean startLive() {
		return startLive(cameras);
	}

	public synchronized boolean startLive(Collection<Camera> cameras) {
		onImagingRequested();
		// Starts only when not already streaming and the cameras are ready; otherwise it returns
		// false. The flags are set before the threads start because each thread loops only while
		// runningLiveEffective is true.
		if (!runningLiveEffective && ReceipeUtils.areCameraReady(cameras)) {
			if (settingsCtrl != null)
				AllDevices.getDeviceImagingManager().setImaging(true);
			try {
				runningLiveEffective = true;
				setRunningLive(this, true);
				runParamListener = false;
				for (Camera camera : cameras) {
					getSnapLiveElem(camera).startLive();
				}
				runParamListener = true;
				// The result depends on the driver start; it is false if the cameras could not be
				// started.
				return sendReceipeLiveStartCommand();
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), new Exception("Cannot Start Live"));
				e.printStackTrace();
				stopLive();
			}
		}
		return false;
	}

	/**
	 * Starts the drivers. In triggered mode it also registers a background "Live" sequence and
	 * collects the ids of the devices that sequence uses, so their changes can restart live.
	 */
	private synchronized boolean sendReceipeLiveStartCommand() {
		try {
			boolean started = requestCameraStart(cameras);
			if(started && isTriggeredMode()) {
				List<SimpleImageParameters> imageParametersList = new ArrayList<>();
				Status status = AllDevices.getLocalDevicesStatus();
				for (Camera camera : cameras) {
					SimpleImageParameters imageParameters = new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), SUB_IMAGE_INDEX, status);
					CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);
					imageParameters.addTag(acqMode.toString());
					imageParameters.setCamera(camera.getCameraName(), camera.getExposure());
					imageParametersList.add(imageParameters);
				}
				StatusVector statusList = ReceipeUtils.convertStatus(imageParametersList);

				List<SubDeviceId> deviceIdsUsed = new ArrayList<>();
				// The started flag is set under the same lock that sendReceipeLiveStopCommand uses
				// to remove the sequence.
				synchronized(backgroundSequenceLock) {
					try {
						Status finalStatus = GalroliaDeviceManagerV2.getBridge().addBackgroundSequence(SUB_IMAGE_INDEX, "Live", statusList);
						for (StatusParam param : finalStatus.getParamList())
							deviceIdsUsed.add(param.getSubDeviceId());
						backgroundSequenceStarted = true;
					}catch(Exception e) {
						throw e;
					}
				}

				for (SubDeviceId id : deviceIdsUsed) {
					// Each used id's name is split on "-": a name "X-Y" gives a new id built from
					// "X" and "Y".
					String[] split = id.getName().split("-");
					receipeLiveDevices.add(new SubDeviceId(split[0], split[1]));
				}
			}
			// Listeners are added for every collected id; outside triggered mode the set has not
			// been filled here.
			for (SubDeviceId id : receipeLiveDevices) {
				AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, receipeLiveDeviceListener);
			}
			return started;

		} catch (Exception e) {
			e.printStackTrace();

			DisplayError.display(Appli.getStage(), e);
		}
		return false;
	}

	/**
	 * Start cameras. Controls the availability of each one using {@link #runningDriverMap}.
	 * The listener for device parameter change above is added here
	 * @param cameras The cameras to request start.
	 * @throws Exception
	 */
	private boolean requestCameraStart(Collection<Camera> cameras) throws Exception {
		// Increments the count for each camera's driver. Only drivers whose count was 0 have their
		// buffers cleared and are started, and only then are the parameter listeners added, unless
		// a restart cycle is in progress. For example, two start requests for one camera give
		// counts 1 then 2, and only the first one starts the driver.
		synchronized (runningDriverMap) {
			List<Camera> effCameraToStart = new ArrayList<>();
			for (Camera camera : cameras) {
				CameraDevice device = AllDevices.getCameraManager().getCameraDevice(camera.getCameraName());
				int runningInstanceNb = runningDriverMap.getOrDefault(device, 0);
				runningDriverMap.put(device, runningInstanceNb + 1);
				System.out.println("start " + camera.getCameraName() + " " + runningDriverMap);
				if (runningInstanceNb == 0) {
					camera.clearBuffers();
					if (device != null && !restartLive) {
						AllDevices.getEventDeviceDispatcher().addBeforeDeviceParamChangeListener(device.getDeviceName(), beforeCameraParamChangeListener);
						AllDevices.getEventDeviceDispatcher().addAfterDeviceParamChangeListener(device.getDeviceName(), afterCameraParamChangeListener);
					}
					effCameraToStart.add(camera);
				}
			}

			// Keys with a positive count are the drivers still in use; the base startCameras
			// ignores this list, and subclasses receive it.
			List<Camera> allStartedCameras = runningDriverMap.entrySet().stream().filter(entry -> entry.getValue() > 0).<Camera>map(entry -> entry.getKey()).toList();

			return startCameras(allStartedCameras, effCameraToStart);
		}
	}

	protected boolean startCameras(List<Camera> allStartedCameras, Collection<Camera> cameras) throws GalroliaException {
		// Triggered controllers start cameras in external mode without parameters, others in
		// internal mode, both for live.
		return ReceipeUtils.tryStartCamera(cameras, isTriggeredMode() ? CameraAcquisitionMode.EXTERNAL_NO_PARAM : CameraAcquisitionMode.INTERNAL, AcquisitionMode.LIVE);
	}

	/**
	 * Stop cameras. Controls the availability of each one using {@link #runningDriverMap}.
	 * The listener for device parameter change above is removed here
	 * @param cameras The cameras to request stop.
	 * @throws Exception
	 */
	private void requestStopCamera(Collection<Camera> cameras) throws Exception {
		// Decrements each count, never below 0. Only a count going from 1 to 0 stops the driver
		// and removes the listeners: going from 2 to 1 stops nothing, and a count already at 0
		// stays at 0.
		synchronized (runningDriverMap) {
			List<Camera> camerasToStop = new ArrayList<>();
			for (Camera camera : cameras) {
				CameraDevice device = AllDevices.getCameraManager().getCameraDevice(camera.getCameraName());
				int runningInstanceNb = runningDriverMap.getOrDefault(device, 0);
				runningDriverMap.put(device, Math.max(0, runningInstanceNb - 1));
				System.out.println("stop " + camera.getCameraName() + " " + runningDriverMap);
				if (runningInstanceNb == 1) {
					if (device != null && !restartLive) {
						AllDevices.getEventDeviceDispatcher().removeBeforeDeviceParamChangeListener(device.getDeviceName(), beforeCameraParamChangeListener);
						AllDevices.getEventDeviceDispatcher().removeAfterDeviceParamChangeListener(device.getDeviceName(), afterCameraParamChangeListener);
					}
					camerasToStop.add(camera);
				}
			}
			stopCameras(camerasToStop);
		}
	}
	
	protected void stopCameras(Collection<Camera> cameras) throws GalroliaException, CameraDriverException {
		// A stop failure is only logged, so the camera's buffers are still cleared and the
		// remaining cameras are still stopped.
		for (Camera camera : cameras) {
			try {
				ReceipeUtils.stopAcquisition(camera);
			} catch (GalroliaException e) {
				e.printStackTrace();
			}
			camera.clearBuffers();
		}
	}

	/**
	 * Pause live without stopping the live running boolean, avoiding removing listeners.
	 * Can only be used between start and stop live calls.
	 */
	public synchronized void pauseLive() {
		stopOrPauseLive(true);
	}

	public synchronized void stopLive() {
		stopOrPauseLive(false);
	}

	public static void stopAllLives() {
		// The list is copied under the class lock and stopLive is called after leaving it, so each
		// instance lock is taken without the class lock held.
		final List<SnapAndLiveCtrl> createdSnapLives;
		synchronized(SnapAndLiveCtrl.class) {
			if(snapLiveList != null)
				createdSnapLives = new ArrayList<>(snapLiveList);
			else if(defaultSnapLive != null)
				createdSnapLives = List.of(defaultSnapLive);
			else
				createdSnapLives = List.of();
		}
		for(SnapAndLiveCtrl snapLive : createdSnapLives) {
			snapLive.stopLive();
		}
	}

	/**
	 * Acts only when this controller is the running one. Pausing leaves the global flag true while
	 * stopping clears it; both clear runningLiveEffective so every element loop ends, and then
	 * each thread is joined.
	 */
	private synchronized void stopOrPauseLive(boolean onlyPause) {
		if (isRunningLive(this)) {
			Logger.log(ELogLevel.LOG_INFO, "[Live] Stop Live");
			try {
				sendReceipeLiveStopCommand();
				// onlyPause becomes the new running value, so a pause still reports live as
				// running.
				setRunningLive(this, onlyPause);
				runningLiveEffective = false;
				if (settingsCtrl != null && !onlyPause)
					AllDevices.getDeviceImagingManager().setImaging(false);

				Logger.log(ELogLevel.LOG_DEBUG, "[Live] Wait live thread end");
				for (SnapLiveElem elem : this.elems.values())
					elem.stopLive();
				Logger.log(ELogLevel.LOG_DEBUG, "[Live] Live thread ended");
			} catch (Exception e) {
				DisplayError.display(MainWindow.getStage(), e);
			} finally {
				// The current images are dropped even when stopping fails.
				for (SnapLiveElem elem : this.elems.values())
					elem.currentTaggedImage = null;
			}
		}
		Logger.log(ELogLevel.LOG_INFO, "[Live] Live stopped");
	}

	private synchronized void sendReceipeLiveStopCommand() {
		// In triggered mode this removes the device listeners and the background sequence once;
		// the driver counts are released in every mode.
		if (isTriggeredMode()) {
			for (SubDeviceId device : receipeLiveDevices) {
				AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(device, receipeLiveDeviceListener);
			}
			receipeLiveDevices.clear();

			synchronized(backgroundSequenceLock) {
				if(backgroundSequenceStarted) {
					try {
						GalroliaDeviceManagerV2.getBridge().removeBackgroundSequence(SUB_IMAGE_INDEX);
						backgroundSequenceStarted = false;
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		try {
			requestStopCamera(cameras);
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(Appli.getStage(), e);
		}
	}

	protected abstract boolean isTriggeredMode();

	protected static boolean isRunningLive(SnapAndLiveCtrl snapAndLiveCtrl) {
		// True only if the global flag is set and this controller was the last to change it.
		return runningLive && snapAndLiveCtrl == lastSnapLive;
	}

	private static void setRunningLive(SnapAndLiveCtrl snapAndLiveCtrl, boolean running) {
		// The caller becomes lastSnapLive whether it starts or stops, so it takes over the running
		// state.
		runningLive = running;
		lastSnapLive = snapAndLiveCtrl;

		Utilities.runSafe(() -> runningLiveReadOnly.set(running));
	}

	public static ReadOnlyBooleanProperty runningLiveProperty() {
		return runningLiveReadOnly;
	}

	public static boolean isLiveRunning() {
		// Reads the observable mirror rather than the raw runningLive flag.
		return runningLiveProperty().get();
	}

	public static void removeCamera(Camera...camera) {
		removeCamera(Arrays.asList(camera));
	}

	public static void addCamera(Camera...camera) {
		addCamera(Arrays.asList(camera));
	}

	public static synchronized void removeCamera(List<? extends Camera> cameraList) {
		cameras.removeAll(cameraList);
	}

	public static synchronized void addCamera(List<? extends Camera> cameraList) {
		cameras.addAll(cameraList);
	}

	public static synchronized void update(Collection<? extends Camera> added, Collection<? extends Camera> removed) {
		// While live is paused, runningLiveEffective is false, so the set listener does not start
		// added cameras itself; the following startLive starts the whole set together.
		boolean wasLiveRunning = isLiveRunning();
		if(wasLiveRunning)
			getCurrent().pauseLive();
		cameras.removeAll(removed);
		cameras.addAll(added);
		if(wasLiveRunning)
			getCurrent().startLive();
	}

	public static synchronized void setCameras(List<? extends Camera> cameraList) {
		// Clearing first fires a removal for each old camera, which releases its driver and stops
		// its thread, before the additions are handled.
		cameras.clear();
		cameras.addAll(cameraList);
	}

	public static synchronized ObservableSet<Camera> getCameras() {
		return cameras;
	}

	protected void displayImage(Camera camera, MdaImage image) {
		// A camera with no registered displayers is ignored.
		List<ImageDisplayerBaseCtrl> displayers = displayerMap.get(camera);
		if (displayers != null) {
			for (ImageDisplayerBaseCtrl displayer : displayers) {
				displayer.setImage(image);
			}
		}
	}



	/**
	 * Saves one image as a single-frame TIFF stack with a one-camera summary, using a new thread.
	 * The folder is <MDA save path>/<tab title>/snap when an MDA save path is set, otherwise the
	 * configured snap folder, and the name is the current date: for example "/data" and title "T"
	 * give "/data/T/snap/<date>".
	 */
	protected static void saveSnap(Camera camera, MdaImage mdaImage) {
		List<MdaImage> images = new ArrayList<>();
		images.add(mdaImage);

		MdaSummary summary = new MdaSummary(true);
		List<String> cameraList = new ArrayList<>();
		cameraList.add(camera.getCameraName());
		summary.setMainCamera(cameraList);
		summary.getTime().setImageNumber(1);
		summary.getTime().setUsed(true);
		summary.refreshSortedList();

		String projectDir = CurrentProject.getProjectDir();
		System.out.println("Current project : " + projectDir);

		String mdaAcqSavePath = TabSelecterCtrl.getMultiMdaCtrl().getSavePath();
		System.out.println("Mda save path   : " + mdaAcqSavePath + "/" + TabSelecterCtrl.getTitle());

		String constDir = SnapLiveSettings.get().getSnapSaveDir();
		String snapDir;
		if (mdaAcqSavePath != null) {
			snapDir = mdaAcqSavePath + File.separator + TabSelecterCtrl.getTitle() + File.separator + "snap";
		} else {
			snapDir = constDir;
		}
		String path = snapDir + File.separator + DateUtils.getDate();

		Task<Void> task = ImageLoaderSaver.generateTiffStackSaveService(
				Collections.singletonList(new TiffStackSaveParams(images, path, null, summary, null, Collections.emptyList(), new RawCodec())), false);

		// Cancellation or failure shows an error; success shows a pop-up with an action that opens
		// the saved path, unless that pop-up is disabled.
		task.setOnCancelled(e -> MainWindow.displayErrorPopUp(I18N.get(107)));
		task.setOnFailed(e -> MainWindow.displayErrorPopUp(I18N.get(107)));
		task.setOnSucceeded(e -> {
			if(OtherSettings.isSnapSavedPopupHidden())
				return;
			MainWindow.displayPopUp(I18N.get(720, path), new Action(I18N.get(701), ev -> {
				try {
					Desktop.getDesktop().open(new File(path));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}));
		});
		new Thread(task).start();
	}

	public static void addDisplayer(Camera camera, ImageDisplayerBaseCtrl displayer) {
		// Runs through Utilities.runSafe; a null camera registers a displayer that receives images
		// from every camera.
		Utilities.runSafe(() -> {
			if (!displayerMap.containsKey(camera)) {
				displayerMap.put(camera, new ArrayList<>());
			}
			displayerMap.get(camera).add(displayer);
		});
	}

	public static ReadOnlyDoubleProperty fpsProperty(Camera camera) {
		// Creates the property if needed, so a view can bind to it before any element writes it.
		return createFpsProperty(camera).getReadOnlyProperty();
	}

	private static ReadOnlyDoubleWrapper createFpsProperty(Camera camera) {
		return fpsMap.computeIfAbsent(camera, k -> new ReadOnlyDoubleWrapper());
	}

	/**
	 * Each element recomputes its pixel size on the next image it processes.
	 */
	private void invalidPixelSize() {
		for (SnapLiveElem elem : this.elems.values())
			elem.invalidPixelSize();
	}

	private void addBinningPixelSizeListener(Camera camera) {
		// The binning setting affects pixel size, so its changes invalidate the cached value.
		Device binningDevice = camera.getBinningDevice();
		if (binningDevice != null)
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(binningDevice.getIdentifier(), invalidPixelSizeListener);
	}

	private void removeBinningPixelSizeListener(Camera camera) {
		Device binningDevice = camera.getBinningDevice();
		if (binningDevice != null)
			AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(binningDevice.getIdentifier(), invalidPixelSizeListener);
	}

	/**
	 * One instance is used for both adding and removing, so removal matches what was added. It is
	 * declared after the constructor, but field initializers run before the constructor body, so
	 * it is already set there.
	 */
	private final Runnable invalidPixelSizeListener = this::invalidPixelSize;

	public abstract ObservableValue<String> getDisplayedName();

	public abstract String getId();

	/**
	 * An opportunity to prepare and reset some relevant settings before an imaging sequence is requested by a user.
	 */
	protected void onImagingRequested() {
	}

	/**
	 * True between a listener-driven pause and the successful restart that follows.
	 */
	public boolean isLiveRestarting() {
		return restartLive;
	}

	/**
	 * Per-camera state inside one controller; as an inner class it reads the controller's
	 * runningLiveEffective, lut and imageNum.
	 */
	protected class SnapLiveElem {

		/**
		 * Copied from the controller template when the element is created; the setLutColor methods
		 * change it later.
		 */
		protected final ScaleAndLut liveSal = new ScaleAndLut(lut);

		/**
		 * NaN means not computed yet or invalidated; the next processed image recomputes it.
		 */
		private double unitPerPixel = Double.NaN;

		private TaggedImage currentTaggedImage;
		private Thread liveThread = null;

		/**
		 * The displayed fps is recomputed at most once every 250 ms.
		 */
		private static final int UPDATE_FPS_INTERVAL = 250;
		/**
		 * Ring buffer of the last 10 pairs of elapsed time and image number, used to compute fps.
		 */
		private static final int TIMESTAMP_BUFFER_SIZE = 10;
		
		private long[] imageTimestamps = new long[TIMESTAMP_BUFFER_SIZE];
		private int[] imageNumbers = new int[TIMESTAMP_BUFFER_SIZE];
		
		/**
		 * Start index and fill count of the ring buffer, reset when each live thread starts.
		 */
		private int timeStampCurIdx;
		private int timeStampCurLength;
		private long lastFpsUpdate;

		/**
		 * Set by the live thread and cleared by stopLive to end its loop.
		 */
		private boolean localRunningLive;

		/**
		 * Records whether startLive paused device auto-update, so stopLive resumes it only once.
		 */
		private boolean autoUpdatePausedForLive;
		
		protected Camera camera;

		private final ReadOnlyDoubleWrapper fps;

		/**
		 * Static, so every element of every controller gets a distinct cpt, used as the first
		 * field of its ImageIndex.
		 */
		private static int cptGlobal = 0;
		private final int cpt;
		
		public SnapLiveElem(Camera camera) {
			this.camera = camera;
			fps = createFpsProperty(camera);
			cpt = cptGlobal;
			cptGlobal++;
		}
		
		/**
		 * processImage returns null on failure, and such images are not sent to displayers.
		 */
		public MdaImage onImageReceived(TaggedImage taggedImage) {
			MdaImage image = this.processImage(taggedImage);
			if(image != null)
				updateDisplayers(image);
			return image;
		}

		public void startLive() {
			// Triggered live pauses device auto-update unless the settings allow updates during
			// triggered live.
			autoUpdatePausedForLive = isTriggeredMode() && !OtherSettings.isDeviceUpdateDuringTriggeredLive();
			if(autoUpdatePausedForLive)
				AllDevices.pauseAutoUpdateThread();

			Logger.log(ELogLevel.LOG_INFO, "Try to Start Live " + camera);
			// Polls the camera while both flags hold. In skip mode it takes the latest image,
			// otherwise it pops the next one; an image that is the same object as the current one
			// is neither counted nor shown again.
			liveThread = new Thread(() -> {
				Logger.log(ELogLevel.LOG_INFO, "Live Started " + camera);
				localRunningLive = true;
				try {
					timeStampCurIdx = 0;
					timeStampCurLength = 0;

					while (runningLiveEffective && localRunningLive) {
						TaggedImage newImage;
						int remainingImageCount = camera.getRemainingImageCount(SUB_IMAGE_INDEX);
						if(remainingImageCount != 0) {
							if(canSkipImages())
								newImage = camera.getLastTaggedImage(SUB_IMAGE_INDEX);
							else
								newImage = camera.popNextTaggedImage(SUB_IMAGE_INDEX);

							if(currentTaggedImage != newImage) {
								updateFps(newImage, MMTags.getImageNumber(newImage.metadata));
								currentTaggedImage = newImage;
								onImageReceived(newImage);
							}
						}
						if(canSkipImages()) {
							// The delay is the larger of 10 ms and 1000 divided by the maximum
							// fps, raised to half the exposure as converted by TimeUnit, then
							// clamped to 1..1000. For example, a maximum of 30 fps gives about 33,
							// and a converted half exposure of 50 gives 50.
							long delaySettings = Math.max(10, (1000 / SnapLiveSettings.get().getLiveMaxFps()));
							long delay = (long) Math.max(TimeUnit.MS.toCurrentUnit(camera.getExposure() / 2d), delaySettings); 
							
							Thread.sleep(NumberClamp.clamp(delay, 1L, 1000L));
						}
					}
				} catch (InterruptedException e) {
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(ELogLevel.LOG_ERROR, "LiveThread interrupted : " + camera);
					// Any other error stops only this element.
					stopLive();
				}
				localRunningLive = false;
				Logger.log(ELogLevel.LOG_INFO, "LiveThread ended : " + camera);
			}, "Camera Live : " + camera);
			try {
				liveThread.start();
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
			}
		}
		
		public boolean canSkipImages() {
			// The base element always skips to the newest image; an override returning false pops
			// every image and does not sleep.
			return true;
		}

		/**
		 * fps is the number of frames between the oldest buffered entry and this one, divided by
		 * the difference in elapsed time, times 1000. For example, image 100 at 2000 and image 110
		 * at 2500 give 10/500×1000 = 20. The frame count is at least 1, and a difference that is
		 * not positive skips the update.
		 */
		private void updateFps(TaggedImage newImage, int curImageNumber) {
			long curElapsedTime = (long) MMTags.getElapsedTime(newImage.metadata);
			if(timeStampCurLength > 0 && System.currentTimeMillis() - lastFpsUpdate > UPDATE_FPS_INTERVAL) {
				int totalImageReceivedNb = Math.max(1, curImageNumber - imageNumbers[timeStampCurIdx]);
				long totalElapsedTime = curElapsedTime - imageTimestamps[timeStampCurIdx];
				if(totalElapsedTime > 0)
					Utilities.runSafe(() -> fps.set(1000 * (double) totalImageReceivedNb / (double) totalElapsedTime));
				lastFpsUpdate =  System.currentTimeMillis();
			}

			// Writes at start+count modulo 10; once full, this overwrites the oldest slot and
			// start moves on. For example, full with start 3 writes slot 3 and start becomes 4.
			int nextTimestampIdx = (timeStampCurIdx + timeStampCurLength) % TIMESTAMP_BUFFER_SIZE;
			imageTimestamps[nextTimestampIdx] = curElapsedTime;
			imageNumbers[nextTimestampIdx] = curImageNumber;

			if(timeStampCurLength < TIMESTAMP_BUFFER_SIZE)
				timeStampCurLength++;
			else
				timeStampCurIdx = (timeStampCurIdx + 1) % TIMESTAMP_BUFFER_SIZE;
		}

		/**
		 * Blocks for the next image, then processes, displays and, if asked, saves it; without a
		 * camera it shows an error and returns null.
		 */
		public MdaImage popNextImage(boolean save) throws CameraDriverException, InterruptedException {
			if (camera != null) {
				currentTaggedImage = camera.popNextTaggedImageBlocking(SUB_IMAGE_INDEX);
				MdaImage mdaImage = processImage(currentTaggedImage);
				if(mdaImage != null)
					updateDisplayers(mdaImage);
				if(save)
					SnapAndLiveCtrl.saveSnap(camera, mdaImage);
				return mdaImage;
			}
			DisplayError.display(Appli.getStage(), I18N.get(804));
			return null;
		}

		/**
		 * Flips the image, sets the cached pixel size, the device status and objective metadata,
		 * and the first excitation and emission wavelengths of the current channel if there are
		 * any; it then numbers the image with the controller counter and indexes it with cpt. Any
		 * failure returns null.
		 */
		public MdaImage processImage(TaggedImage taggedImage) {
			try {
				for(ImageFlipper flipper : camera.getImageFlippers())
					taggedImage = flipper.apply(taggedImage);

				if (!Double.isFinite(unitPerPixel)) {
					// The calibration is looked up for the default axis with a preset named "Empty
					// Channel".
					MosaicCalibration calib = DeviceUtils.getMosaicCalibration(DeviceUtils.getDefaultAxis(), camera, new PresetChannel("Empty Channel"));
					unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib);
				}
				MMTags.setPixelSizeUm(taggedImage.metadata, unitPerPixel);

				MMTags.setDeviceValue(taggedImage.metadata, AllDevices.getLocalDevicesStatus());
				MMTags.setObjectiveMetadata(taggedImage.metadata);

				PresetChannel channel = AllDevices.getCurrentChannel();
				List<SampleWavelength> wavelengths = DeviceUtils.getExcitationWavelengths(channel);
				JSONObject tags = taggedImage.metadata; 
				if (!wavelengths.isEmpty()) {
					MMTags.setExcitationWavelength(tags, wavelengths.get(0).excitation);
					MMTags.setEmissionWavelength(tags, wavelengths.get(0).emission);
				}

				MdaImage image = new MdaImageImpl(taggedImage, new ImageIndex());
				image.setNum(++imageNum);
				image.setLut(liveSal);
				image.setIndex(new ImageIndex(cpt, 0, 0, 0));
				return image;
			}catch(Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Used by the triggered snap path, whose caller has already flipped the image, so only
		 * metadata and display are done here.
		 */
		private void displayCurrentImage() {
			try {
				if (!Double.isFinite(unitPerPixel)) {
					MosaicCalibration calib = DeviceUtils.getMosaicCalibration(DeviceUtils.getDefaultAxis(), camera, new PresetChannel("Empty Channel"));
					unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib);
				}

				MMTags.setPixelSizeUm(currentTaggedImage.metadata, unitPerPixel);
				MMTags.setDeviceValue(currentTaggedImage.metadata, AllDevices.getLocalDevicesStatus());
				MdaImage image = new MdaImageImpl(currentTaggedImage, new ImageIndex());
				image.setNum(++imageNum);
				image.setLut(liveSal);
				image.setIndex(new ImageIndex(cpt, 0, 0, 0));
				updateDisplayers(image);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		protected void updateDisplayers(MdaImage image) {
			// Sends the image both to the catch-all displayers under the null key and to this
			// camera's displayers, off the calling thread.
			BackgroundExecutor.execute(() -> {
			displayImage(null, image);
			displayImage(camera, image);});
		}

		public void stopLive() {
			// Resumes auto-update only if this element paused it.
			if(autoUpdatePausedForLive) {
				autoUpdatePausedForLive = false;
				AllDevices.resumeAutoUpdateThread();
			}
			localRunningLive = false;
			if (liveThread != null) {
				try {
					// Interrupting wakes the sleep or blocking call; join then waits until the
					// loop has finished.
					liveThread.interrupt();
					liveThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void invalidPixelSize() {
			// The next processImage or displayCurrentImage recomputes it from the calibration.
			unitPerPixel = Double.NaN;
		}
	}
}
