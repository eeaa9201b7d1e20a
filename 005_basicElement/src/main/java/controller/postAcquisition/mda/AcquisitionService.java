/*
 * Runs one multi-sequence acquisition as a JavaFX Task. call() saves a crash-recovery project,
 * then starts the FPS and remaining-time thread, the optional chart-device pollers and one picker
 * thread per camera. It then runs the hardware sequence and walks the effective image-parameter
 * list in acquireImages(). Picker threads push camera frames into per-camera queues in mapImages,
 * and getNextImage() pops them in camera-index order. createImageObject() wraps each frame in an
 * MdaImage, which a processor pool flips and hands to the ImageStreamStep, or which goes to an
 * AcquisitionModifier for autofocus-type steps. Afterwards the sequence is stopped or awaited,
 * cameras stopped, processing and saving awaited on success, resources freed by clearAll() and the
 * result tab opened.
 */
package controller.postAcquisition.mda;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.cameraManager.CameraManager;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.io.MMTags;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageAndProcessor;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.summary.AcquisitionModifier;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.FrapTimestamp;
import basicElement.mda.summary.ImageCounterDevice;
import basicElement.mda.summary.ImageProcessType;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SaveSummary;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.TimeSummary;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.project.CurrentProject;

import com.galrolia.api.Bridge;
import com.galrolia.api.EFunctionType;
import com.galrolia.api.FunctionListener;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.consumer.BiConsumerList;
import com.galrolia.utils.consumer.ConsumerList;
import com.galrolia.utils.date.DateUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import controller.TabSelecterCtrl;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;
import javafx.scene.image.Image;

import org.json.JSONException;
import org.json.JSONObject;

import test.configGenerator.chart.data.ChartGeneratorParameters;

import utils.DelayedThread;
import utils.TriConsumer;
import utils.TriConsumerList;
import utils.Utilities;

import view.displaySettings.OtherSettings;

/**
 * A Task whose call() runs on a background thread; updateMessage and updateProgress feed the
 * task's message and progress properties, which the UI observes.
 */
public class AcquisitionService extends Task<Void> {
	
	/**
	 * Leaves four cores for other work but never goes below one thread; for example 8 processors
	 * give 4 processor threads and 2 processors give 1.
	 */
	private static final int COMPUTER_THREAD_NUMBER = Math.max(Runtime.getRuntime().availableProcessors() - 4, 1);
	/**
	 * One sequence number registered under the "Acquisition" name; every runSequence,
	 * pauseSequence, continueSequence, stopSequence and waitUntilSequenceFinished call here uses
	 * it, so they all address the same hardware sequence.
	 */
	private static final int SEQ_NUM = ReceipeUtils.getSequenceNumManager().getSequenceNum("Acquisition");
	
	protected MultiMdaSummary summaries;
	TmpDataOnlySaverLoader mosaicTmpSaver;
	
	/**
	 * Fixed-size pool that flips each sequence image and pushes it into the image stream; it is
	 * also passed to imageStream.addImage, so stream work can be queued on it too. The queue is
	 * unbounded, so execute never blocks the acquisition loop before shutdown.
	 */
	ExecutorService imageProcessorPool = new ThreadPoolExecutor(
			COMPUTER_THREAD_NUMBER, 
		    COMPUTER_THREAD_NUMBER, 
		    1L, 
		    TimeUnit.SECONDS,
		    new LinkedBlockingQueue<Runnable>(), 
		    new ThreadFactory() {
		    	// Numbers the threads ImageProcessor[1], ImageProcessor[2] and so on, for logs and
		    	// thread dumps.
		    	int cpt = 0;
				@Override public Thread newThread(Runnable r) {
			        return new Thread(r, "ImageProcessor[" + (++cpt) + "]");
			    }
			});
	
	/**
	 * One thread per camera, created by startCamera(true) and interrupted then joined in
	 * clearAll().
	 */
	private List<Thread> imagePickerThreads = new ArrayList<>();
	
	
    /**
     * The FPS thread wakes every 250 ms and averages the last 10 per-tick rates, so the shown rate
     * covers roughly the last 2.5 seconds.
     */
    private static final int FPS_REFRESH_DELAY = 250;
    private static final int FPS_SMOOTHING_SIZE = 10;
    
    private Thread fpsThread;
	
	private IntegerProperty imageSaved = new SimpleIntegerProperty();
	
	/**
	 * Image count taken from the summary in the constructor; initialize() uses it as the first
	 * progress maximum.
	 */
	int totalImages;
	
	/**
	 * Starts true, so picker threads would leave their loop at once until initialize() sets it
	 * false; setting it true again in clearAll, goToResultTab or setLoadingEnded ends the picker
	 * loops at their next check.
	 */
	protected volatile boolean loadingEnded = true;
	protected volatile boolean displayConvertionStatus = false;
	
	protected IntegerProperty remainingTimeProperty = new SimpleIntegerProperty();
	protected DoubleProperty fpsProperty = new SimpleDoubleProperty();
	/**
	 * Filled lazily by getDimIndexWrapper(), one wrapper per index dimension, updated on the FX
	 * thread as images are dispatched.
	 */
	protected Map<IndexType, ReadOnlyIntegerWrapper> dimIndexMap = new EnumMap<>(IndexType.class);
	protected IntegerProperty seqNumProperty = new SimpleIntegerProperty();
	
	
	private LongProperty curCompt = new SimpleLongProperty();
	
	/**
	 * Per-camera FIFO of received frames, each tagged with the picker's running camera index. Each
	 * list is its own monitor: pickers add and notifyAll, and getNextImage waits and pops.
	 */
	protected Map<String, LinkedList<TaggedImageAndCamImgIdx>> mapImages = new HashMap<>();
	
	private LongProperty totalDuration = new SimpleLongProperty();

	/**
	 * Guards the received counters and paused-image handling; notifyAll runs after each increment
	 * so a thread waiting on this lock sees the new count.
	 */
	private Object imageNumberLock= new Object();
	private long totalReceivedImages, totalExpectedImages;
	
	/**
	 * Frames arriving while paused go to these consumers instead of the per-camera queues, so they
	 * never take a slot in the acquisition order; totalReceivedPausedImages counts them since the
	 * last pauseAcquisition().
	 */
	private ConsumerList<TaggedImage> pausedImageConsumer = new ConsumerList<>();
	private long totalReceivedPausedImages;
	/**
	 * A value of -1 means no origin yet; the first getTimeStamp call of either form fixes it, so
	 * all later timestamps are relative to that first call.
	 */
	private final Object timestampLock = new Object();
	private long timestampOrigin = -1L;
	

	/**
	 * Images dispatched since the last FPS tick; acquireImages increments it, and the FPS thread
	 * reads it and then resets it on every tick.
	 */
	AtomicInteger frames = new AtomicInteger();
	
	double fpMs = 0.;
	/**
	 * Incremented through incrementImageCounter by createImageObject; the remaining-time estimate
	 * divides by it, and goToResultTab uses it to tell whether any image was created.
	 */
	private int curImageNumber;
	/**
	 * allImageReceived turns true on the FX thread after the image loop; paused makes pickers
	 * divert frames; pauseRequested is true only while pauseAcquisition is sending the pause.
	 */
	private BooleanProperty allImageReceived = new SimpleBooleanProperty(); 
	private BooleanProperty paused = new SimpleBooleanProperty();
	private BooleanProperty pauseRequested = new SimpleBooleanProperty();
	/**
	 * Copied from summaries.isTimeLapse() in initialize(). When true, the hardware sequence is not
	 * run, paused or continued here, and imaging is switched on and off through the imaging
	 * manager instead.
	 */
	private boolean channelTimeLapse;
	
	private ConsumerList<FrapTimestamp> frapTimestampConsumers = new ConsumerList<>();
	private TriConsumerList<SubDeviceId, Double, Object> deviceValueConsumers = new TriConsumerList<>();
	
	private BiConsumerList<String, Image> imageChartConsumers = new BiConsumerList<>();
	
	
	/**
	 * Written into each sequence image's tags after the per-image status.
	 */
	private final Status deviceUpdateStatus = new Status();
	
	private ImageStreamStep imageStream;
	
	/**
	 * Local time of the last start-timer function event. It stays -1 until the first event, and
	 * the FPS thread reports time-point durations only once it is positive.
	 */
	private long timelapseStartLocalTimestamp = -1;
	
	private Consumer<MdaImageAndProcessor> dataValidConsumer;
	
	/**
	 * Created in call() only when some chart parameter names a device; stopped in clearAll().
	 */
	private DelayedThread<Device> deviceChartUpdater;
	private Runnable sendingStopCommandListeners, stopCommandDoneListeners;
	private Runnable onAcquisitionSucceeded, onAcquisitionFailed;
	
	
	/**
	 * totalImages is captured here, before initialize() uses it as the progress total.
	 */
	public AcquisitionService(ImageStreamStep imageStream, MultiMdaSummary summary) {
		this.imageStream = imageStream;
		this.summaries = summary;
		this.totalImages = summary.getSequenceImageNumber();
	}

	
	/**
	 * Scans the summaries in order and returns the status of the first used channel whose camera
	 * name matches; with no match it returns an empty Status, so the camera starts with the local
	 * devices status alone.
	 */
	private Status getStatusPerCamera(String cameraName) throws GalroliaException {
		for(MdaSummary summary : summaries.getSumList()) {
			if(summary.getChannels().isUsed()) {
				for(ChannelObjSummary channel : summary.getChannels().getChannelList()) {
					if(cameraName.equals(channel.getCameraName())) {
						return channel.getStatus();
					}
				}
			}
		}
		return new Status();
	}
	
	
	public MultiMdaSummary getSummaries() {
		return summaries;
	}
	
	
	/**
	 * Public entry that only restarts the cameras: the queues are emptied, but no picker threads
	 * are created.
	 */
	public void startCamera() throws Exception{
		startCamera(false);
	}
	
	/**
	 * For each camera in the acquisition-mode map, builds a start status from the local devices
	 * status with the camera's channel status applied on top, then clears buffers and starts each
	 * camera device. With startImagePicker true, the queues are dropped and one picker per camera
	 * starts before the devices start, so frames from the first step are collected.
	 */
	private void startCamera(boolean startImagePicker) throws Exception {
		CameraManager cameraManager = AllDevices.getCameraManager();
		Map<Camera, Pair<CameraAcquisitionMode, Status>> cameraDevicesMap = new HashMap<>();
		List<Camera> cameraList = new ArrayList<>();
		for(Entry<String, CameraAcquisitionMode> entry : summaries.getCameraAcqMode().entrySet()) {
			String cameraName = entry.getKey();
			Status status = AllDevices.getLocalDevicesStatus(); 
			Status cameraStatus = getStatusPerCamera(cameraName);
			status.setStatus(cameraStatus);
			cameraList.add(cameraManager.getCamera(entry.getKey()));
			cameraDevicesMap.put(cameraManager.getCameraDevice(entry.getKey()), new Pair<>(entry.getValue(), status));
		}
    	
    	// Each list is emptied first, so any reference held elsewhere stays valid; the map itself
    	// is cleared only when new pickers will register new lists.
    	mapImages.values().forEach(e->e.clear());
    	if(startImagePicker)
    		mapImages.clear();
    	
    	
    	// Pickers start in this loop, before the camera devices are started in the next one.
    	for(Camera camera : cameraList) {
			camera.clearBuffers();
			if(startImagePicker) 
				this.createImagePickerThread(camera);
    	}
		for(Entry<Camera, Pair<CameraAcquisitionMode, Status>>  entry : cameraDevicesMap.entrySet()) {
			Camera camera = entry.getKey();
			camera.clearBuffers();
			CameraAcquisitionMode mode = entry.getValue().getFirst();
			Status status = entry.getValue().getSecond();
			ReceipeUtils.startCamera(camera, mode, AcquisitionMode.ACQUISITIION, status);
		}
		Thread.sleep(1000);
	}
    
	/**
	 * Runs the whole acquisition. success[0] is set only when acquireImages returns normally, and
	 * it decides between two endings: stopping the sequence and aborting the stream, or awaiting
	 * processing and saving. The cleanup after the try block runs in every outcome, including an
	 * interrupt.
	 */
	@Override
    protected Void call()  throws GalroliaException {
    	final boolean[] success = {false};
		try {
			updateMessage(I18N.get(28));
			
			// A crash-recovery copy of the project is saved before any hardware is touched.
			CurrentProject.fastSaveProject(CurrentProject.CRASH_RECOVERY_PATH);
			
			summaries.createDirectories();
			

			// Must run before the pickers start, because it sets loadingEnded to false; without it
			// each picker thread would exit immediately.
			this.initialize(summaries);
			
			if(summaries.getSave().saveOnDisk)
				Utilities.runSafe(() -> CurrentProject.saveProject(false, summaries, summaries, summaries.getSuffix()));
			
			this.startFpsThread();
			Thread.sleep(OtherSettings.getDelayBeforeAcq());
			
			// For time-lapse, the first used channel's preset is applied and imaging is switched
			// on directly, instead of running the hardware sequence.
			if(channelTimeLapse) {
				List<MdaSummary> sumList = summaries.getSumList();
				Iterator<MdaSummary> ite = sumList.iterator();
				ChannelObjSummary chan = null;
				while(ite.hasNext() && chan == null) {
					MdaSummary summary = ite.next();
					if(summary.getChannels().isUsed() && !summary.getChannels().getChannelList().isEmpty())
						chan = summary.getChannels().getChannelList().get(0);
				}
				if(chan != null) {
					DeviceUtils.setPresetDevice(chan.getEffectivePresetChannel(), true);
				}
				AllDevices.getDeviceImagingManager().setImaging(true);
				AllDevices.waitSendSetCmdEnded();
			}
			
			long startAcq = System.currentTimeMillis();
			
			// For each chart device the smallest requested delay wins; for example, two charts on
			// one device with delays 500 and 200 register it with 200.
			Map<SubDeviceId, Integer> chartDeviceIds = new HashMap<>();
			for(ChartGeneratorParameters chartParam : summaries.getChartParams()) {
				if(chartParam.getDeviceId() != null) {
					Integer curDelay = chartDeviceIds.get(chartParam.getDeviceId());
					int newDelay;
					if(curDelay != null) {
						newDelay = Math.min(curDelay, chartParam.getDeviceDelay());
					} else {
						newDelay = chartParam.getDeviceDelay();
					}
					chartDeviceIds.put(chartParam.getDeviceId(), newDelay);
				}
			}
			if(!chartDeviceIds.isEmpty()) {
				// Each due device is asked to refresh its value; the time argument is only logged.
				deviceChartUpdater = new DelayedThread<>((device, time) -> {
					Logger.log(ELogLevel.LOG_DEBUG, "trying to update : " + device + " " + time);
					device.updateValue(null);
				});
				for(Entry<SubDeviceId, Integer> entry : chartDeviceIds.entrySet()) {
					SubDeviceId id = entry.getKey();
					Integer delay = entry.getValue();
					
					Device device = AllDevices.getDevice(id);
					
					if(device != null) {
						deviceChartUpdater.add(device, delay);
					}
				}
				deviceChartUpdater.start();
			}
			
			// The listener is added only when both timer sub-devices exist; each start-timer event
			// records the local time used for time-point durations.
			SubDeviceId waitTimeSubDeviceId = AllDevices.getWaitTimerSubDeviceId(0);
			SubDeviceId startTimeSubDeviceId = AllDevices.getStartTimerSubDeviceId(0);
			if(waitTimeSubDeviceId != null && startTimeSubDeviceId != null) {
				FunctionListener fctListener = new FunctionListener() {
					@Override public void functionExecuted(SubDeviceId subDeviceId, EFunctionType functionType) {
						System.out.println("Function Executed : " + subDeviceId + " " + functionType);
						timelapseStartLocalTimestamp = System.currentTimeMillis();
					}
				};
				this.fctListeners.add(fctListener);
				GalroliaDeviceManagerV2.getBridge().addFunctionListener(fctListener, startTimeSubDeviceId);
			}
			// Reset before the pickers start, since each picker increments it for every queued
			// frame.
			ImageCounterDevice.getInst().reset();
			this.startCamera(true);
			// begins acquisition
			if(!channelTimeLapse) {
				Bridge galroliaBridge = GalroliaDeviceManagerV2.getBridge();
				galroliaBridge.runSequence(SEQ_NUM, true);
			}
			
			Logger.log(ELogLevel.LOG_INFO, "Acquisition started");
			// Dispatch images to the image stream and send images to modifiers 
			try {
				acquireImages();
				success[0] = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Set on the FX thread and waited for, so listeners see that all images were received
			// before stopping begins.
			Utilities.runSafeAndWaitEnd(() -> allImageReceived.set(true));
			
			if(channelTimeLapse) {
				AllDevices.getDeviceImagingManager().setImaging(false);
				AllDevices.waitSendSetCmdEnded();
			}
			
			long endAcq = System.currentTimeMillis();
			String duration = DateUtils.convertTime(endAcq - startAcq, " ");
			Logger.log(ELogLevel.LOG_INFO, "Acquisition ended : " + duration);
			Logger.log(ELogLevel.LOG_INFO, "Crash file removed");
		} catch (InterruptedException e) {
	 		// An interrupt lands here and leaves success false, so the stop path below runs.
	 		Logger.log(ELogLevel.LOG_INFO, "Acquisition stopped");
		} catch (Throwable e) {
			e.printStackTrace();
			this.failed();
		}
		
		// On failure or interrupt: notify listeners, stop the hardware sequence and wait for it,
		// run the StopAcquisition recipe, then abort the image stream so pending work ends.
		if(!success[0]) {
			if(sendingStopCommandListeners != null)
				sendingStopCommandListeners.run();
			
			Logger.log(ELogLevel.LOG_INFO, "[Acquisition Stop] Stopping acquisition");
			try {
				GalroliaDeviceManagerV2.getBridge().stopSequence(SEQ_NUM);
				GalroliaDeviceManagerV2.getBridge().waitUntilSequenceFinished(SEQ_NUM);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(stopCommandDoneListeners != null)
				stopCommandDoneListeners.run();
			
			Logger.log(ELogLevel.LOG_INFO, "[Acquisition Stop] Galrolia Box stopped");
			
			try {
				ReceipeUtils.doReceipeAndWaitFinish("StopAcquisition", null, null);
			} catch (Exception e) {}

			if(imageStream != null)
				imageStream.abort();
		}
		// After a success this waits for the sequence to finish on its own; after the stop path it
		// waits for the stopped sequence.
		if(!channelTimeLapse) {
			try {
				GalroliaDeviceManagerV2.getBridge().waitUntilSequenceFinished(SEQ_NUM);
			} catch (GalroliaException e1) {
				e1.printStackTrace();
			}
		}
		
		// Cameras are stopped in every outcome, before processing and saving are awaited.
		try {
			stopCameras();
		} catch (CameraDriverException e1) {
			e1.printStackTrace();
		}
		
    	// Processing and saving are awaited only after a success; a failed run has already aborted
    	// the stream.
    	try {
    		if(success[0]) {
    			this.waitDataProcessor();
    			this.waitImageSave();
    		}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		try {
			this.clearAll();
			Logger.log(ELogLevel.LOG_INFO, "Acquisition resources freed");
		} catch (Exception e) {
			e.printStackTrace();
		}
    	System.gc();
		Logger.log(ELogLevel.LOG_INFO, "Acquisition ended");
		
		
		// The outcome callbacks run after resources are freed; an exception from one is printed
		// and does not prevent the tab switch.
		if(success[0]) {
			if(onAcquisitionSucceeded != null) {
				try {
					onAcquisitionSucceeded.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if(onAcquisitionFailed != null) {
				try {
					onAcquisitionFailed.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Runs in every outcome; when no image was created it falls back to the MDA view.
		try {
			goToResultTab();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return null;
    }
    
	
	/**
	 * Collects the cameras of all summaries in a set, so a camera shared by several sequences is
	 * stopped once; stopping and buffer clearing are timed separately for the log.
	 */
	private void stopCameras() throws CameraDriverException, GalroliaException {
		Set<Camera> cameras = new HashSet<>();
		for(MdaSummary sum : summaries.getSumList()) {
			for(String cameraName : sum.getCameras()) {
				cameras.add(AllDevices.getCamera(cameraName));
			}
		}
		
		long t1 = System.currentTimeMillis();
		for(Camera camera : cameras) {
			ReceipeUtils.stopAcquisition(camera);
		}
		long t11 = System.currentTimeMillis();
		for(Camera camera : cameras) {
			camera.clearBuffers();
		}
		long t2 = System.currentTimeMillis();
		Logger.log(ELogLevel.LOG_INFO, "Cameras stopped : " + (t2 - t1) + "\n\tStop acq : " + (t11 - t1) + "\n\tClear buffer : " + (t2 - t11));
	}


	/**
	 * On every tick, the thread computes the image rate since the previous tick, smooths it over
	 * the last FPS_SMOOTHING_SIZE rates, estimates the remaining time and posts all values to the
	 * FX thread. It runs until stopFps interrupts it, which ends the sleep.
	 */
	private void startFpsThread() {		
		final long delayBeforeAcquisition = OtherSettings.getDelayBeforeAcq();
		
		Utilities.runSafe(() -> fpsProperty.set(0f));

		fpsThread = new Thread(() -> {
	        try {
				long start = System.currentTimeMillis();

				// Ring buffer of recent rates; curTotalFps stays equal to the sum of its slots
				// because the outgoing value is subtracted before the new one is stored.
				double[] prevFpsMs = new double[FPS_SMOOTHING_SIZE];
				int indexFps = 0;
				double curTotalFps = 0;
				int prevFpsCpt = 0;
				final long totalExposure = summaries.getTotalExposure();
				long startTime = System.currentTimeMillis();
				while (true) {
					final long timepassed = System.currentTimeMillis();
					// Two ticks in the same millisecond skip the update, and frames keeps counting
					// until the next tick.
					if(startTime == timepassed) {
						//to ensure that the division is not by 0
					} else {
						// Images per millisecond over the last tick; for example 5 images in 250
						// ms gives 0.02, shown as 20 fps.
						fpMs = ((double)frames.get()) / (timepassed - startTime);
						
						curTotalFps -= prevFpsMs[indexFps];
						prevFpsMs[indexFps] = fpMs;
						curTotalFps += prevFpsMs[indexFps];
						
						// Until the ring fills, the average divides by the number of filled slots;
						// for example after three ticks of 0.02, 0.04 and 0.03 it is 0.03.
						if(prevFpsCpt < FPS_SMOOTHING_SIZE)
							prevFpsCpt ++;
						indexFps = indexFps >= FPS_SMOOTHING_SIZE - 1 ? 0 : indexFps + 1;
						
						final double newFpMs = curTotalFps / prevFpsCpt;
						long curTotalDuration = System.currentTimeMillis() - start;
						
						
						
						long dynamicRemainingTime;
						// Remaining time is the exposure still to come plus the average
						// non-exposure time per image times the images still expected, with pause
						// time removed. Example: 10000 ms total exposure, 4000 ms done, 20000 ms
						// elapsed, no pause, 40 of 100 images gives 6000 + (16000/40)*60 = 30000
						// ms, shown as 30 s. A near-zero rate gives -1, shown as 0.
						if(newFpMs < 0.00001)
							dynamicRemainingTime = -1L;
						else
					        dynamicRemainingTime = (totalExposure - currentTotalExposure) + ((curTotalDuration - pauseDuration - currentTotalExposure)/curImageNumber * (totalExpectedImages - curImageNumber));
					        
						
						final int remainingTime = (int) dynamicRemainingTime;
						final long timePointCurrentDurationLoc;
						final long timePointRemainingDurationLoc;
						
						// Time-point durations use the sequence in seqNumProperty, which is
						// 1-based, and that sequence's interval; burst mode or no interval reports
						// 0 remaining.
						if(timelapseStartLocalTimestamp > 0) {
							timePointCurrentDurationLoc = System.currentTimeMillis() - timelapseStartLocalTimestamp;
							if(seqNumProperty.get() > 0 && seqNumProperty.get() - 1 < summaries.getMdaSummaryNumber()) {
								TimeSummary timeSummary = summaries.getSum(seqNumProperty.get() - 1).getTime();
								
								if(timeSummary.getInterval() > 0 && !timeSummary.isBurstMode()) {
									timePointRemainingDurationLoc = (timeSummary.getInterval() / 1000L) - timePointCurrentDurationLoc;
								} else {
									timePointRemainingDurationLoc = 0;
								}
							} else {
								timePointRemainingDurationLoc = 0;
							}
						} else {
							timePointCurrentDurationLoc = 0L;
							timePointRemainingDurationLoc = 0L;
						}
						
						// These properties are observed by the UI, so they are set only on the FX
						// thread.
						Platform.runLater(() -> {
							timePointCurrentDuration.set(timePointCurrentDurationLoc);
							timePointRemainingDuration.set(timePointRemainingDurationLoc);
							fpsProperty.set(newFpMs * 1000.);
							remainingTimeProperty.set(remainingTime / 1000);
							// Total duration leaves out the configured delay before acquisition
							// and is shown in seconds.
							totalDuration.set((System.currentTimeMillis() - start - delayBeforeAcquisition) / 1000);
						});
						// frames is reset after it is read, so each tick counts only images
						// dispatched since the previous tick.
						startTime = timepassed;
						frames.set(0);
					}
					Thread.sleep(FPS_REFRESH_DELAY);
				}
			} catch (InterruptedException e) {
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}, "FPS thread");

		fpsThread.start();
	}
	
	
	/**
	 * currentTotalExposure grows by each image's exposure in createImageObject, and pauseDuration
	 * accumulates pause lengths on resume; both feed the remaining-time estimate.
	 */
	long currentTotalExposure = 0;
	long pauseDuration = 0;

    
    /**
     * Walks the effective sequence list in order. Each step that needs a frame waits on its camera
     * queue, so the loop moves at the pace of the hardware. Sequence and blank images go through
     * the processor pool to the stream; autofocus, stabilization and process-only images are
     * handed only to the sequence's acquisition modifier.
     */
    private void acquireImages() throws Exception {
		totalExpectedImages = 0;
		totalReceivedImages = 0;
		int totalSequenceImage = 0;
		totalExpectedImages = summaries.getNewImageParams().size();
		AcquisitionServiceContext context = new AcquisitionServiceContext(this);
		// Per-sequence image counter; its value becomes the image's number within that sequence.
		int[] imageNumPerSeq = new int[summaries.getMdaSummaryNumber()];
		
		for(MdaSummary summary : summaries.getSumList()) {
			summary.getAutofocus().reset();
		}
		
		MdaSummary summary = null;
		SimpleImageParameters lastImageParams = null;
		
		nextStatus = new Status();
		// nextStatus holds the status of the step being processed and previousStatus that of the
		// step before; doActionWhilePaused reads both from another thread.
		for(SimpleImageParameters imageParams : summaries.getNewImageParams().getEffectiveSequenceList()) {
			nextStatus.getTags().clear();
			nextStatus.setStatus(imageParams.getStatus());
			int sequenceIdx = imageParams.getSequenceIdx();
			summary = summaries.getSum(sequenceIdx);
			
			switch(imageParams.getImageProcessType()) {
			case AUTOFOCUS:
				updateMessage(I18N.get(74));
				break;
			case BACKGROUND_STABILIZATION:
				updateMessage(I18N.get(746));
				break;
			case NO_PROCESS:
				updateMessage(I18N.get(28));
				break;
			default:
				break;
			
			}
			// seqNumProperty changes only when the sequence index changes, and it is shown
			// 1-based.
			if(lastImageParams == null || lastImageParams.getSequenceIdx() != sequenceIdx) {
				int curMdaNum = sequenceIdx + 1;
				Platform.runLater(() -> seqNumProperty.set(curMdaNum));
			}
			
			MdaImage mdaImage = null;
			
			// Handshake for one image: the pool task sets imageReady in its finally block, so a
			// modifier never sees the image before flipping and stream insertion end, even when
			// they fail.
			Object lock = new Object();
			boolean[] imageReady = { false };
			switch(imageParams.getImageType()) {
			case BLANK_IMAGE:
			case SEQUENCE:
				final Camera camera = AllDevices.getCameraManager().getCamera(imageParams.getCamera());
				// Blank images take no frame from the queue; sequence images block in getNextImage
				// until the picker delivers the matching frame.
				mdaImage = this.createImageObject(summary, imageParams, camera, imageNumPerSeq[sequenceIdx], imageStream.getSequenceOffsets(sequenceIdx), sequenceIdx, imageParams.getImageType() == ImageType.BLANK_IMAGE);
				totalSequenceImage++;
				final MdaImage lastImage = mdaImage;
				

				imageProcessorPool.execute(() -> {
					try {
						TaggedImage taggedImage = lastImage.getTaggedImage();
						if(taggedImage != null) {
							// Flippers are applied in the camera's order, each to the result of
							// the previous one.
							for(ImageFlipper flipper : camera.getImageFlippers()) {
								taggedImage = flipper.apply(taggedImage);
							}
							lastImage.setTaggedImage(taggedImage);
						}
						if(imageStream != null)
							imageStream.addImage(lastImage, imageProcessorPool);
				
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						synchronized (lock) {
							imageReady[0] = true;
							lock.notifyAll();
						}
					}
				});
				
				// Counts each dispatched image for the FPS thread.
				frames.incrementAndGet();
				
				// Cloned so the runLater below works on its own copy of this image's index.
				ImageIndex curIndex = imageParams.getIndex().clone();
				
				if(curIndex != null) {
					// Counters are shown 1-based; for example time index 0 is shown as time 1.
					int timeNum = curIndex.get(IndexType.time) + 1;
					int positionNum = curIndex.get(IndexType.position) + 1;
					int focusNum = curIndex.get(IndexType.focus) + 1;
					int channelNum = curIndex.get(IndexType.channel) + 1;
					int curMdaNum = sequenceIdx + 1;
					int curImageNum = totalSequenceImage;
					Platform.runLater(() -> {
						this.updateNumProperties(curIndex);
						saveCurrentProgress(timeNum, positionNum, focusNum, channelNum, curMdaNum);
						updateCompt(curImageNum);
					});
	        	}
				imageNumPerSeq[sequenceIdx]++;
				break;
			case AUTOFOCUS:
			case BACKGROUND_STABILIZATION:
			case IMAGE_PROCESS_ONLY:
				// These types get no pool task, so the image counts as ready at once.
				imageReady[0] = true;
				// These frames still take a slot from the camera queue and raise the received
				// count, but they do not reach the stream or the FPS counter.
				TaggedImage focusTaggedImage = getNextImage(imageParams.getCamera(), imageParams.getCameraImageIdx());
				MMTags.populateMetadata(summary, imageParams.getIndex(), focusTaggedImage.metadata, AllDevices.getCameraManager());
				MMTags.setDeviceValue(focusTaggedImage.metadata, imageParams.getStatus());
				mdaImage = new MdaImageImpl(focusTaggedImage);
				break;
			default:
				break;
			}
			
			
			// A modifier is looked up for the step's process type; a step without one only updates
			// the status bookkeeping.
			if(imageParams.getImageProcessType() != ImageProcessType.NO_PROCESS && mdaImage != null) {
				@SuppressWarnings({"unchecked", "rawtypes"})
				AcquisitionModifier acqModifier = summary.getAcquisitionModifier(imageParams.getImageProcessType());
				if(acqModifier != null) {
					// For a sequence image, waits until the pool task has finished before the
					// modifier can read the image.
					synchronized (lock) {
						while(!imageReady[0])
							lock.wait();
					}
					context.setCurrentSummary(summary);
					acqModifier.addImage(context, imageParams, imageStream, mdaImage);
				}
			
			}
			
			lastImageParams = imageParams;
			previousStatus = lastImageParams.getStatus();
		}
		
		// Null marks that no step is pending.
		nextStatus = null;
	}
    
    public void callImageChartListeners(String id, Image image) {
    	imageChartConsumers.accept(id, image);
    }
    
    /**
     * Numeric values are added to the summary's chart data and, when saving to disk, appended to
     * <identifier>.csv in the project folder; the header is written only if the file did not exist
     * before this call. Each row starts with a newline, so the header and rows stay on separate
     * lines. Every value, numeric or not, then goes to the registered consumers.
     */
    private void callDeviceValueListeners(SubDeviceId identifier, double timestamp, Object value) {
		if(value instanceof Number) {
			summaries.addDeviceValue(identifier, new PointDouble(timestamp, ((Number)value).doubleValue()));
			if(summaries.getSave().saveOnDisk) {
				File file = new File(CurrentProject.getProjectDir(), identifier + ".csv");
				String delimiter = OtherSettings.getCsvDelimiter();
				boolean exists = file.exists();
				try(PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)))) {
					if(!exists) {
						writer.print("timestamp");
						writer.print(delimiter);
						writer.print("value");
					}
					writer.println();
					writer.print(timestamp);
					writer.print(delimiter);
					writer.print(value);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		deviceValueConsumers.accept(identifier, timestamp, value);
	}

	/**
	 * Increments the value curImageNumber
	 */
    protected void incrementImageCounter() {
    	curImageNumber++;
	}
	
    /**
     * Sets the wrapper of each dimension present in the index; dimensions missing from it keep
     * their last value. Called on the FX thread.
     */
    protected void updateNumProperties(ImageIndex imageIndex) {
    	for(Map.Entry<IndexType, Integer> entry : imageIndex.entrySet()) {
    		getDimIndexWrapper(entry.getKey()).set(entry.getValue());
    	}
    }
    
    private void saveCurrentProgress(int timeNum, int positionNum, int focusNum, int channelNum, int mdaNum) {
    	MultiMdaSummary summariesTmp = summaries;
    }

	/**
	 * Saves the project first when saving to disk, then mirrors the stream's processing progress
	 * (0 to 1) into the task progress until the stream reports completion. The listener is removed
	 * afterwards so that the save stage can drive the progress.
	 */
	private void waitDataProcessor() throws InterruptedException {
    	displayConvertionStatus = true;
    	if(summaries.getSave().saveOnDisk)
			CurrentProject.saveProject(false, summaries, summaries, summaries.getSuffix());
    	updateMessage(I18N.get(595));
    	Logger.log(ELogLevel.LOG_INFO, "Processing images...");
    	ChangeListener<? super Number> progressListener = (obs, ov, nv) -> updateProgress(nv.doubleValue(), 1.);
    	ReadOnlyDoubleProperty globalDataCompletProgress = imageStream.getGlobalDataCompletProgress();
    	// The current value is copied first because a listener fires only on a change.
    	updateProgress(globalDataCompletProgress.get(), 1.);
		globalDataCompletProgress.addListener(progressListener);
		imageStream.waitUntilCompleted();
		globalDataCompletProgress.removeListener(progressListener);
	}
	
	/**
	 * Only when saving to disk: tracks save progress the same way, then shuts the pool down and
	 * waits for queued tasks. It then waits on the stream again in case late pool tasks added
	 * images, and finally clears each collection.
	 */
	private void waitImageSave() throws InterruptedException {
    	SaveSummary saveParams = summaries.getSave();
    	if(saveParams.saveOnDisk) {
			updateMessage(I18N.get(663));
	    	Logger.log(ELogLevel.LOG_INFO, "Saving images...");
			ReadOnlyDoubleProperty globalDataSaveProgress = imageStream.getGlobalSaveProgress();
			updateProgress(globalDataSaveProgress.get(), 1.);
	    	ChangeListener<? super Number> progressListener = (obs, ov, nv) -> updateProgress(nv.doubleValue(), 1.);
			globalDataSaveProgress.addListener(progressListener);
			imageStream.waitUntilSaved();
			globalDataSaveProgress.removeListener(progressListener);
			
			imageProcessorPool.shutdown();
			imageProcessorPool.awaitTermination(1000, TimeUnit.HOURS);
			imageStream.waitUntilSaved();
			
			for(MdaImageCollection imageCol : imageStream.getAllImageCollection())
				imageCol.clear(false);
    	}
    }
    
	/**
	 * Converts the summaries for display, drops temporary stream elements and marks loading as
	 * ended. The data shaper is initialized only when at least one image was created; otherwise
	 * the MDA view is shown on the FX thread.
	 */
	public void goToResultTab() {
		summaries.toVisualizationForm();
		imageStream.clearTemporyElements();
		Logger.log(ELogLevel.LOG_INFO, "Images Saved");
		updateMessage(I18N.get(239));
       	
		loadingEnded = true;
       	Logger.log(ELogLevel.LOG_INFO, "Image Displayers Ended");
       	
		
       	if(curImageNumber > 0) {
			TabSelecterCtrl.initializeDataShaper(imageStream, summaries);
			Logger.log(ELogLevel.LOG_INFO, "Datashaper init launched");
		} else {
			Platform.runLater(() -> TabSelecterCtrl.showMda());
		}
	}
	
	protected void waitUntilSaved() {
		imageStream.waitUntilSaved();
	}
	
	/**
	 * Picker loop for one camera, blocking on the camera for each frame. While not paused, it
	 * appends the frame with a running camera index and wakes getNextImage; while paused, it
	 * passes the frame to the paused consumers without an index. An interrupt from clearAll ends
	 * the loop, and the interrupt flag is restored.
	 */
	private void createImagePickerThread(Camera camera) {
		LinkedList<TaggedImageAndCamImgIdx> list = new LinkedList<>();
    	mapImages.put(camera.getCameraName(), list);
		try {
			Thread thread = new Thread(() -> {
				int imageIdx = 0;
				try {
					while (!loadingEnded) {
							TaggedImage image = camera.popNextTaggedImageBlocking(0);
							if(image != null) {
								if(!paused.get()) {
									synchronized (list) { 
										ImageCounterDevice.getInst().incrementImageReceived();
										list.add(new TaggedImageAndCamImgIdx(image, imageIdx));
										// imageIdx counts only queued frames, so frames received
										// while paused do not shift the index that getNextImage
										// matches.
										imageIdx++;
										list.notifyAll();
									}
								} else {
									synchronized (imageNumberLock) {
										pausedImageConsumer.accept(image);
										totalReceivedPausedImages ++;
										imageNumberLock.notifyAll();
									}
								}
							} 
					}
				} catch (InterruptedException e) {
					Logger.log(ELogLevel.LOG_INFO, "Image picker interrupted");
					Thread.currentThread().interrupt();
				} catch (Exception e) {
					Logger.log(ELogLevel.LOG_ERROR, "Image picker error : " + e.getMessage());
					e.printStackTrace();
				}
			}, "Image Picker " + camera);
			imagePickerThreads.add(thread);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * channelTimeLapse is set here, so the pause and resume methods that read it give time-lapse
	 * behaviour only after call() has reached this point.
	 */
	private void initialize(MultiMdaSummary summaries) {
		this.updateProgress(0, totalImages);
		allImageReceived.set(false);
		imageSaved.set(0);
		channelTimeLapse = summaries.isTimeLapse() ? true : false;
		loadingEnded = false;
		imageSaved.set(0);
	}
	
	protected void updateCompt(long curImageNumber) {
		Utilities.runSafe(() -> curCompt.set(curImageNumber));
	}
	
	/**
	 * Blocks until the camera's queue holds a frame whose index is at least the requested one,
	 * discarding older frames; for example, a request for 5 with 3, 4 and 5 queued drops 3 and 4
	 * and returns 5. A higher index is returned as it is. Returns null when the camera has no
	 * queue. The frame gets its elapsed time, and the received count and task progress advance.
	 */
	protected final TaggedImage getNextImage(String curCamera, int cameraImageIdx) throws InterruptedException {
		LinkedList<TaggedImageAndCamImgIdx> list = mapImages.get(curCamera);
		if(list == null)
			return null;
		TaggedImageAndCamImgIdx taggedImageAndCamImgIdx;
		synchronized (list) {
			while(true) {
				if(list.isEmpty()) {
					list.wait();
				} else {
					taggedImageAndCamImgIdx = list.pop();
					if(taggedImageAndCamImgIdx.cameraImageIdx >= cameraImageIdx)
						break;
					//else the cameraImageIdx has already been received, it is a previous image
				}
			}
        }
		TaggedImage taggedImage = taggedImageAndCamImgIdx.taggedImage;
		if(taggedImage == null)
			System.out.println();
        try {
        	MMTags.setElapsedTime(taggedImage.metadata, getTimeStamp(taggedImage.metadata));
        } catch (JSONException e) {
        	e.printStackTrace();
        }

        synchronized (imageNumberLock) {
        	totalReceivedImages ++;
			imageNumberLock.notifyAll();
		}
        updateProgress(totalReceivedImages, totalExpectedImages);
        return taggedImage;
	}
	
	
	
	/**
	 * Releases everything the run created. It stops the FPS thread, resets autofocus and scripts
	 * per summary, ends and joins the picker threads and shuts down the pool. It also detaches the
	 * stream consumer, finishes saving, removes the function listeners and stops the chart
	 * updater.
	 */
	public void clearAll() {
		this.stopFps();
		for(MdaSummary summary : summaries.getSumList()) {
			summary.getAutofocus().reset();
			summary.getPythonScript().reset();
		}
		Logger.log(ELogLevel.LOG_INFO, "Clear Acquisition resources");
		frapTimestampConsumers.clear();
		Logger.log(ELogLevel.LOG_INFO, "\tFrap timestamp cleared");
		ReceipeUtils.clearAcquisitionSequenceNums();
		loadingEnded = true;
		imageProcessorPool.shutdown();
		// Each picker is interrupted and then joined, so every one has left its loop before the
		// queues are cleared below.
		for(Thread t : imagePickerThreads) {
			try {
				t.interrupt();
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
		Logger.log(ELogLevel.LOG_INFO, "\tImage processors ended");
		imagePickerThreads.clear();
		mapImages.clear();
		imageStream.removeDataValidConsumer(dataValidConsumer);
		imageStream.finishSave();
		for(FunctionListener f : fctListeners) {
			GalroliaDeviceManagerV2.getBridge().removeFunctionListener(f);
		}
		if(deviceChartUpdater != null) {
			try {
				deviceChartUpdater.stop();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
		
		this.stopFps();
		Logger.log(ELogLevel.LOG_INFO, "\tFps thread stopped");
	}
	
	/**
	 * The first call fixes the origin to now and returns 0; the lock keeps two simultaneous first
	 * calls from setting different origins.
	 */
	public long getTimeStamp() {
		synchronized (timestampLock) {
			if(timestampOrigin == -1L)
				timestampOrigin = System.currentTimeMillis();
		}
		return System.currentTimeMillis() - timestampOrigin;
	}
	
	/**
	 * Shares its origin with getTimeStamp(); whichever form runs first sets it, here from the
	 * metadata timestamp. For example, a first image at 1000 sets the origin to 1000, and a later
	 * one at 1350 gets 350.
	 */
	public long getTimeStamp(JSONObject metadata) {
		synchronized (timestampLock) {
			if(timestampOrigin == -1L)
				timestampOrigin = MMTags.getTimestamp(metadata);
		}
    	return MMTags.getTimestamp(metadata) - timestampOrigin;
	}


	/**
	 * Interrupting ends the thread's sleep and so the thread; a second call finds null and does
	 * nothing.
	 */
	private void stopFps() {
		if(fpsThread != null) {
			fpsThread.interrupt();
		}
	    fpsThread = null;
	}


	public IntegerProperty remainingTimeProperty() {
		return remainingTimeProperty;
	}
	
	public LongProperty totalDurationProperty() {
		return totalDuration;
	}
	
	public DoubleProperty fpsProperty() {
		return fpsProperty;
	}

	private LongProperty timePointCurrentDuration = new SimpleLongProperty();
	
	public LongProperty timePointCurrentDurationProperty() {
		return timePointCurrentDuration;
	}

	private LongProperty timePointRemainingDuration = new SimpleLongProperty();
	
	public LongProperty timePointRemainingDurationProperty() {
		return timePointRemainingDuration;
	}
	
	/**
	 * Creates the wrapper on first request, so a property handed out before any image arrives is
	 * the same one updated later.
	 */
	private ReadOnlyIntegerWrapper getDimIndexWrapper(IndexType type) {
		if(!dimIndexMap.containsKey(type))
			dimIndexMap.put(type, new ReadOnlyIntegerWrapper());
		return dimIndexMap.get(type);
	}
	
	public ReadOnlyIntegerProperty getDimIndex(IndexType type) {
		return getDimIndexWrapper(type).getReadOnlyProperty();
	}
	
	
	public IntegerProperty seqNumProperty() {
		return seqNumProperty;
	}
	public int getSeqNum() {
		return seqNumProperty.get();
	}

	
	/**
	 * Builds the MdaImage for one sequence step. A blank image gets tags built from the camera
	 * geometry and a NoData payload, with binning 1 when the camera has no binning device; a real
	 * image pops its frame from the camera queue and adds to its metadata. Both record the image
	 * type, the number in the sequence and the sequence offset, add their exposure to
	 * currentTotalExposure and raise the image count.
	 */
	protected MdaImage createImageObject(MdaSummary summary, SimpleImageParameters imageParams, Camera camera, int imageNum, int imageNumOffset, int seqNum, boolean fakeImage) throws InterruptedException, JSONException, GalroliaException {
		MdaImage lastImage;
		ImageIndex index = imageParams.getIndex();
		if(fakeImage) {
			int imageWidth = camera.getImageWidth();
			int imageHeight = camera.getImageHeight();
			int bytesPerPixel = camera.getBytesPerPixel();
			int bitDepth = camera.getImageBitDepth();
			JSONObject tags = new JSONObject();
			MMTags.setWidth(tags, imageWidth);
			MMTags.setHeight(tags, imageHeight);
			MMTags.setCamera(tags, camera.getCameraName());
			MMTags.setPixelType(tags, bytesPerPixel, bitDepth);
			MMTags.setBitDepth(tags, bitDepth);

			Device binningProperty = camera.getBinningDevice();
			if(binningProperty != null)
				MMTags.setBinning(tags, binningProperty.getStringValue());
			else
				MMTags.setBinning(tags, "1");
			MMTags.populateMetadata(summary, index, tags, AllDevices.getCameraManager());
			MMTags.setDeviceValue(tags, imageParams.getStatus());
			MMTags.setDeviceValue(tags, deviceUpdateStatus);
			lastImage = new MdaImageImpl(imageParams.getIndex());
			lastImage.setTags(tags);
			lastImage.setData(new NoData(imageWidth, imageHeight, bitDepth, bytesPerPixel, bytesPerPixel));
		} else {
			TaggedImage taggedImage = getNextImage(camera.getCameraName(), imageParams.getCameraImageIdx());
			JSONObject tags = taggedImage.metadata;

			MMTags.setDeviceValue(tags, imageParams.getStatus());
			MMTags.setDeviceValue(tags, deviceUpdateStatus);
			MMTags.populateMetadata(summary, index, tags, AllDevices.getCameraManager());
			MMTags.setObjectiveMetadata(tags);
			lastImage = new MdaImageImpl(taggedImage, index);
		}
        lastImage.getTags().put("ImageType", imageParams.getImageType());
        
        lastImage.setNum(imageNum);
        
        
        lastImage.setSequenceNum(seqNum);
        lastImage.setSequenceNumOffset(imageNumOffset);
        
        
        if(summary.getChannels().isUsed()) {
        	// With channels, exposure comes from the channel at this image's index, otherwise from
        	// the camera's current exposure; for example, channels of 100 and 50 ms add 150 ms per
        	// pair.
        	currentTotalExposure += summaries.getSum(seqNum).getChannels().getChannelObj(index.get(IndexType.channel)).getExposure();
        } else {
        	currentTotalExposure += camera.getExposure();
        }
        
        this.incrementImageCounter(); 
        return lastImage;
	}
	
	
	public void setLoadingEnded(boolean b) {
		loadingEnded = b;
	}

	public LongProperty curComptProperty() {
		return curCompt;
	}


	public ImageStreamStep getImageStream() {
		return imageStream;
	}


	public void addPausedImageConsumer(Consumer<TaggedImage> consumer) {
		pausedImageConsumer.add(consumer);
	}

	private long startPause;
	private String oldMessage;
	
	/**
	 * Saves the current message for resume, pauses the hardware sequence unless in time-lapse and
	 * sleeps 500 ms, then sets paused so the pickers divert frames. pauseRequested is true only
	 * during this call.
	 */
	public void pauseAcquisition() {
		this.totalReceivedPausedImages = 0;
		startPause = System.currentTimeMillis();
		oldMessage = getMessage();
		updateMessage(I18N.get(27));
		try {
			pauseRequested.set(true);
			if(!channelTimeLapse) {
				GalroliaDeviceManagerV2.getBridge().pauseSequence(SEQ_NUM);
				Thread.sleep(500);
			}
			paused.set(true);
			pauseRequested.set(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the action on a new named thread with the pending and previous step statuses, pausing
	 * the hardware sequence around it unless in time-lapse. paused is not set, so frames still go
	 * to the queues.
	 */
	public void doActionWhilePaused(String name, BiConsumer<Status, Status> action) {
		new Thread(() -> {
			try {
				if(!channelTimeLapse)
					GalroliaDeviceManagerV2.getBridge().pauseSequence(SEQ_NUM);
				action.accept(getNextStatus(), getPreviousStatus());
				if(!channelTimeLapse)
					GalroliaDeviceManagerV2.getBridge().continueSequence(SEQ_NUM);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}, name).start();
	}

	/**
	 * Restores the saved message, continues the sequence unless in time-lapse, clears paused and
	 * adds the pause length to pauseDuration, which the remaining-time estimate subtracts. It
	 * relies on startPause having been set by pauseAcquisition.
	 */
	public void resumeAcquisition() {
		updateMessage(oldMessage);
		if(!channelTimeLapse) {
			try {
				GalroliaDeviceManagerV2.getBridge().continueSequence(SEQ_NUM);
			} catch (GalroliaException e) {
				e.printStackTrace();
			}
		}
		paused.set(false);
		pauseDuration += (System.currentTimeMillis() - startPause);
	}


	public BooleanProperty pausedProperty() {
		return paused;
	}
	public BooleanProperty pauseRequestedProperty() {
		return pauseRequested;
	}


	public BooleanProperty allImageReceivedProperty() {
		return allImageReceived;
	}


	public void addFrapTimestampConsumer(Consumer<FrapTimestamp> consumer) {
		frapTimestampConsumers.add(consumer);
	}
	public void addDeviceValueConsumer(TriConsumer<SubDeviceId, Double, Object> consumer) {
		deviceValueConsumers.add(consumer);
	}
	public void addChartImageConsumer(BiConsumer<String, Image> consumer) {
		imageChartConsumers.add(consumer);
	}


	private List<FunctionListener> fctListeners = new ArrayList<>();


	public Status getNextStatus() {
		return nextStatus;
	}


	public Status getPreviousStatus() {
		return previousStatus;
	}

	private Status nextStatus;
	private Status previousStatus;
	
	public void setSendingStopCommandListeners(Runnable sendingStopCommandListeners) {
		this.sendingStopCommandListeners = sendingStopCommandListeners;
	}
	public void setStopCommandDoneListeners(Runnable stopCommandDoneListeners) {
		this.stopCommandDoneListeners = stopCommandDoneListeners;
	}
	public void setOnAcquisitionSucceeded(Runnable onAcquisitionSucceeded) {
		this.onAcquisitionSucceeded = onAcquisitionSucceeded;
	}
	public void setOnAcquisitionFailed(Runnable onAcquisitionFailed) {
		this.onAcquisitionFailed = onAcquisitionFailed;
	}


	/**
	 * Pairs an image with the name of its camera.
	 */
	public static class ImageAndCameraIndex {
		MdaImage image;
		String camera;
		public ImageAndCameraIndex(MdaImage image, String camera) {
			super();
			this.image = image;
			this.camera = camera;
		}
		public MdaImage getImage() {
			return image;
		}
		public String getCamera() {
			return camera;
		}
		
	}
	/**
	 * Queue entry in mapImages: a frame plus the index its picker assigned, which getNextImage
	 * compares with the requested camera image index.
	 */
	private static final class TaggedImageAndCamImgIdx {
		final TaggedImage taggedImage;
		final int cameraImageIdx;
		public TaggedImageAndCamImgIdx(TaggedImage taggedImage,
				int cameraImageIdx) {
			super();
			this.taggedImage = taggedImage;
			this.cameraImageIdx = cameraImageIdx;
			if(taggedImage == null)
				System.out.println();
		}
	}
}
