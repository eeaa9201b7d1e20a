/*
 * Measures how the stage accelerates, cruises and decelerates during a continuous acquisition, and
 * turns that into a ContinuousAcqCalibration. startAutoCalibration runs the work on its own
 * thread. That thread moves the stage to the start position and runs a recipe that captures images
 * while the X axis is sent to the end position. It then pops the images from the camera and
 * stitches each pair of consecutive images in the background to get pixel offsets. Those offsets
 * and the image timestamps give a speed profile, which is split into phases. currentCalib holds a
 * result only after a successful run, and cancelAutoCalib stops a run by cancelling the stitching
 * futures and interrupting the thread.
 */
package controller.configuration.camera.stage;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.receipe.ReceipeException;
import basicElement.roi.PointInt;
import basicElement.stitching.ImageToStitch;
import basicElement.stitching.Position;

import com.galrolia.api.EFunctionType;
import com.galrolia.api.FunctionListener;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import main.application.Appli;

import org.json.JSONException;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.stage.ContinuousAcqAutomaticCalibView;

/**
 * Controller of {@link ContinuousAcqAutomaticCalibView}.
 *
 */
public class ContinuousAcqAutomaticCalibCtrl extends CalibrationCtrl<ContinuousAcqCalibration>{

	/**
	 * Progress counts acquired images and finished stitching tasks against totalProgressCount (2 ×
	 * imageNumber). With n images there are only n-1 stitching tasks, so the bar ends at
	 * (2n-1)/2n.
	 */
	private final AtomicInteger curProgress = new AtomicInteger();
	private int totalProgressCount;
	private ContinuousAcqCalibration currentCalib;
	private MdaImage[] images;
	/**
	 * Calibration worker thread; cancelAutoCalib interrupts and joins it, and confirm and cancel
	 * drop the reference.
	 */
	private Thread thread;
	/**
	 * Stitching tasks of the current run, guarded by its own monitor so cancelAutoCalib can cancel
	 * them from another thread while processImages is filling the list.
	 */
	private final List<Future<?>> futures = new ArrayList<>();
	private Stage stage;


	/**
	 * Registers with the view and wraps the view's image view in a zoom controller that displays
	 * images through this controller.
	 */
	public ContinuousAcqAutomaticCalibCtrl(Stage stage, CalibrationManager<ContinuousAcqCalibration> manager, ContinuousAcqAutomaticCalibView view) {
		super(manager, view);
		this.stage = stage;
		view.setCtrl(this);
		ZoomableImageViewCtrl ivCtrl = new ZoomableImageViewCtrl(view.getIv());
		ivCtrl.setImageDisplayer(this);
	}


	@Override
	public ContinuousAcqCalibration getCurrentCalibration() {
		return currentCalib;
	}


	public void startAutoCalibration() {
		getView().showCalibrationInProgress();
		// Device auto-update is paused for the whole run, and the finally block always turns
		// imaging off and resumes updates, whether the run succeeds, fails or is interrupted. An
		// interrupt only restores the flag because cancelAutoCalib switches the view itself. Any
		// other error is shown and the view goes back to the parameter pane.
		thread = new Thread(()->{
			try {
				AllDevices.pauseAutoUpdateThread();
				doAutomaticCalibration();
			}catch(InterruptedException e){
				Thread.currentThread().interrupt();
			}catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
				Utilities.runSafe(()->getView().showCalibrationParameters());
			}finally {
				AllDevices.getDeviceImagingManager().setImaging(false);
				AllDevices.resumeAutoUpdateThread();
			}
		}, "Continuous Acquisition Calibration");
		thread.start();
	}


	@Override
	public void confirm() {
		super.confirm();
		// Dropping the images makes displayResultImage a no-op until the next run.
		images = null;
		getView().clear();
		thread = null;
	}


	@Override
	public void cancel() {
		super.cancel();
		images = null;
		getView().clear();
		thread = null;
	}


	/**
	 * The sequence is one SEQUENCE image at the start, then a NO_IMAGE step whose status holds the
	 * end X/Y (the move), then imageNumber-1 more SEQUENCE images. For example, imageNumber 50
	 * gives 51 entries and 50 images, and all but the first are taken while the stage moves.
	 */
	private void doAutomaticCalibration() throws JSONException, InterruptedException, ExecutionException, GalroliaDeviceException, GalroliaException, ReceipeException {

		// Cleared first so that a failed or cancelled run leaves no result behind.
		currentCalib = null;
		ContinuousAcqAutomaticCalibView view = getView();
		Utilities.runSafe(()->{
			view.setProgress(0);
			view.setProgressMessage("Preparing sequence");
		});

		// Lives are stopped, imaging is enabled and pending set commands are drained before the
		// camera and stage are used by the sequence.
		SnapAndLiveCtrl.stopAllLives();
		AllDevices.getDeviceImagingManager().setImaging(true);
		AllDevices.waitSendSetCmdEnded();

		List<SimpleImageParameters> imageParams = new ArrayList<>(); // Store all the the images data for this acquisition



		// All image ic done with the same camera ( for now )
		Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0); // Camera for the images

		Status firstImageStatus = new Status();
		SimpleImageParameters firstImageParam = new SimpleImageParameters(ImageType.SEQUENCE,new ImageIndex(),0,firstImageStatus); // First image

		// Add all necessary tags to the metadata
		CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);
		firstImageParam.addTag(acqMode.toString());
		firstImageParam.addTag(camera.getDeviceName());
		firstImageParam.setCamera(camera.getCameraName(), camera.getExposure());

		imageParams.add(firstImageParam);

		// Move the stage to the start position
		final PositionObj zeroPos = new PositionObj();
		final double xStartPos = view.getxStart();
		stage.getXAxis().setValue(xStartPos, false);
		stage.getYAxis().setValue(view.getyStart(), false);
		// Both axes are committed together and awaited, then a fixed 5 s pause lets the stage
		// settle before capture starts.
		DeviceManager.combinedCommitLocalValueAndWait(Arrays.asList(new Device[]{stage.getXAxis(), stage.getYAxis()}));
		Thread.sleep(5000);
		Status endPosStatus = new Status();
		final double xEndPos = view.getxEnd();

		endPosStatus.addParam(stage.getXAxisIdentifier(), xEndPos);
		endPosStatus.addParam(stage.getYAxisIdentifier(), view.getyEnd());


		SimpleImageParameters endPosImage = new SimpleImageParameters(ImageType.NO_IMAGE,new ImageIndex(),0,endPosStatus); // Move to the end position

		imageParams.add(endPosImage);

		int imageNumber = view.getImageNumber();

		totalProgressCount = imageNumber *2;
		curProgress.set(0);

		// Starts at 1 because the first image was already added before the move step.
		for (int i = 0;i < imageNumber -1 ; i++){
			Status status = new Status();

			SimpleImageParameters imageParam = new SimpleImageParameters(ImageType.SEQUENCE,new ImageIndex(),0,status); // Next image

			// Add all necessary tags to the metadata
			imageParam.addTag(acqMode.toString());
			imageParam.addTag(camera.getDeviceName());
			imageParam.setCamera(camera.getCameraName(), camera.getExposure());

			imageParams.add(imageParam);
		}

		// The timestamp lists are only read after the sequence; the wait loop below blocks until
		// triggerTimestamps holds one entry per image. xyTimestamps gets the time the sequence sets
		// the X axis, the move to the end position.
		List<Long> triggerTimestamps = new ArrayList<>();
		List<Long> xyTimestamps = new ArrayList<>();
		Set<Long> imageTriggers = new HashSet<>();
		// Records the wall-clock time of each function executed on the X axis. Only the first
		// entry is used later, as the moment the move to the end position was issued.
		FunctionListener xyListener = new FunctionListener() {
			@Override public void functionExecuted(SubDeviceId subDeviceId, EFunctionType functionType) {
				xyTimestamps.add(System.currentTimeMillis());
			}
		};
		GalroliaDeviceManagerV2.getBridge().addFunctionListener(xyListener, stage.getXAxisIdentifier());



		// Empties the camera buffers so that the images popped below come only from this sequence.
		camera.clearBuffers();
		// The recipe keeps running while images are consumed below, and it is closed with
		// endAsyncReceipe on every path.
		ReceipeUtils.doReceipe( "ContinuousAcquisitionCalibration", imageParams, false, null);
		boolean sequenceCompleted = false;
		try {
			try {
				Utilities.runSafe(()->view.setProgressMessage("Acquiring images"));
				images = new MdaImage[imageNumber];
				// Throttles preview updates to at most one per 40 ms (about 25 per second); the
				// first image is always shown.
				long lastDisplayed=-1;
				for(int imgIdx=0; imgIdx
						<imageNumber; imgIdx++) {
					TaggedImage TaggedImage = camera.popNextTaggedImageBlocking(0);
					// Flippers are applied in the camera's order, each one taking the previous
					// one's output.
					for(ImageFlipper flipper: camera.getImageFlippers())
						TaggedImage = flipper.apply(TaggedImage);

					MdaImage image = new MdaImageImpl(TaggedImage);
					images[imgIdx] = image;
					synchronized (triggerTimestamps) {
						// One timestamp per image, taken from the image tags in acquisition order,
						// so index i matches images[i].
						triggerTimestamps.add(MMTags.getTimestamp(image.getTags()));
						triggerTimestamps.notifyAll();
					}

					if(imgIdx==0 || System.currentTimeMillis()-lastDisplayed>40) {
						Utilities.runSafe(()->setImage(image));
						lastDisplayed=System.currentTimeMillis();
					}

					updateProgress();
				}
				// Set only after every image arrived; endAsyncReceipe receives its negation, which
				// marks the recipe as not completed on any earlier exit.
				sequenceCompleted = true;
				Utilities.runSafe(()->view.setProgressMessage("Collecting image time stamps"));
				// The same thread filled the list in the loop above, so the wait ends at once when
				// all images were popped.
				synchronized (triggerTimestamps) {
					while(triggerTimestamps.size()<imageNumber)
						triggerTimestamps.wait();
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				throw new InterruptedException();
			}
		} catch (Throwable e) {
			ReceipeUtils.endAsyncReceipe( "ContinuousAcquisitionCalibration", !sequenceCompleted);
			GalroliaDeviceManagerV2.getBridge().removeFunctionListener(xyListener);
			throw e;
		}
		ReceipeUtils.endAsyncReceipe("ContinuousAcquisitionCalibration", !sequenceCompleted);
		GalroliaDeviceManagerV2.getBridge().removeFunctionListener(xyListener);

		AllDevices.getDeviceImagingManager().setImaging(false);

		Utilities.runSafe(()->view.setProgressMessage("Processing images"));
		// Without an X-axis event there is no start time for the move, so the speed profile cannot
		// be anchored.
		if(xyTimestamps.isEmpty())
			throw new ReceipeException("No move XY detected.");

		processImages( triggerTimestamps, images,
				xyTimestamps.get(0), xStartPos, xEndPos);
	}


	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);
		getView().setCamera(cameraName);
		getView().showCalibrationParameters();
	}


	/**
	 * incrementAndGet is atomic because stitching tasks call this from pool threads at the same
	 * time as each other.
	 */
	private void updateProgress() {
		Utilities.runSafe(()->getView().setProgress( (double)curProgress.incrementAndGet()/totalProgressCount ));
	}


	/**
	 * Offsets between consecutive images give cumulative X distance and per-step speed. Thresholds
	 * relative to the peak speed then find where acceleration ends, where deceleration starts and
	 * where it ends.
	 */
	private void processImages( List<Long> timestamps, MdaImage[] images, long xySetTimestamp, double xStartPos, double xEndPos
			) throws JSONException, InterruptedException, ExecutionException {

		double[] offsetsNm = new double[images.length];
		double[] speeds = new double[images.length];

		PointInt[] offsets = new PointInt[images.length];
		// Image 0 has no predecessor, so its offset is zero and its cumulative distance and speed
		// stay 0.
		offsets[0] = new PointInt(0,0);

		// One task per pair (i-1, i); each task writes only offsets[i], so the tasks never write
		// the same slot.
		synchronized (futures) {
			for(int imageIdx=1; imageIdx<images.length; imageIdx++) {
				final int imageIdxLoc = imageIdx;
				futures.add(BackgroundExecutor.call(()->{
					doStitching(images, imageIdxLoc, offsets);
					updateProgress();
				}));
			}
		}
		// A cancellation from cancelAutoCalib surfaces here and is turned into
		// InterruptedException. The list is cleared in every case so the next run starts empty.
		try {
			for(Future<?> future: futures)
				future.get();
		}catch(InterruptedException | CancellationException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedException();
		}finally {
			futures.clear();
		}


		// Only the X offset is used. For example, 20 px at 0.5 µm/px adds 10,000 nm to the
		// cumulative distance, and with a deltaT of 10 the speed is 1,000 nm per timestamp unit.
		for(int imageIdx=1; imageIdx<images.length; imageIdx++) {

			MdaImage image = images[imageIdx];
			double pixelSizeUm = DeviceUtils.computeUnitPerPixelUm(
					AllDevices.getCamera(MMTags.getCamera(image.getTags())),
					TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel(), image.getTags());

			long deltaT = timestamps.get(imageIdx) - timestamps.get(imageIdx-1);
			offsetsNm[imageIdx] = Math.abs(offsets[imageIdx].getX())*pixelSizeUm*1000 + offsetsNm[imageIdx-1];
			speeds[imageIdx] = Math.abs(pixelSizeUm*offsets[imageIdx].getX()*1000./deltaT);
		}

		// Speeds above 95% of the peak count as steady travel; speeds at or below 1% of the peak
		// count as stopped.
		final double thresholdLow = 0.01d; // 1%
		final double thresholdHigh = 0.95d; // 95%

		double speedMax = -1;
		for(double speed: speeds)
			if( speed > speedMax)
				speedMax = speed;


		final double speedStationaryThreshold = speedMax*thresholdLow;
		final double speedMaxThreshold = speedMax*thresholdHigh;

		final double averagedStationarySpeed;

		// Running mean of the speeds above the high threshold, computed as avg = n·avg/(n+1) +
		// s/(n+1). For example, speeds 100 then 98 give 100, then 50 + 49 = 99. If every speed is
		// 0, no speed qualifies and the mean stays 0.
		double averagedStationarySpeedTmp = 0;
		int speedCount = 0;
		for(double speed: speeds)
			if(speed>speedMaxThreshold) {
				if(speedCount == 0)
					averagedStationarySpeedTmp = speed;
				else averagedStationarySpeedTmp = speedCount * averagedStationarySpeedTmp / (speedCount + 1) + speed / (speedCount + 1);
				speedCount++;
			}
		averagedStationarySpeed = averagedStationarySpeedTmp;


		// Compute the several parameters
		int endAccelerationIdx = -1;
		int startDecelerationIdx;
		int endDecelerationIdx;

		// Walks the speeds once, in three runs: below 95% (acceleration), above 95% (steady,
		// counted), then above 1% (deceleration). For example, if index stops at 3,
		// endAccelerationIdx is 4; a steady run ending at index 20 gives startDecelerationIdx 18.
		int index=0;
		while(index<speeds.length && speeds[index]<speedMaxThreshold)
			index++;
		endAccelerationIdx = index+1;

		int stationaryImageCount=0;
		while(index<speeds.length && speeds[index]>speedMaxThreshold) {
			index++;
			stationaryImageCount++;
		}
		startDecelerationIdx = index-2;

		while(index<speeds.length && speeds[index]>speedStationaryThreshold)
			index++;
		endDecelerationIdx = index+1;

		// If the scan reaches the last element or beyond, the stage never came to rest within the
		// captured images. If fewer than 10 images were steady, the steady phase is too short. In
		// either case an error is shown, all indices are set to -1 and currentCalib stays null.
		if(index+1>=speeds.length) {
			DisplayError.display(Appli.getStage(), I18N.get(112));
			endAccelerationIdx = -1;
			startDecelerationIdx = -1;
			endDecelerationIdx = -1;
		}else if(stationaryImageCount<10){
			DisplayError.display(Appli.getStage(), I18N.get(113));
			endAccelerationIdx = -1;
			startDecelerationIdx = -1;
			endDecelerationIdx = -1;
		}else {

			System.out.println("Speed Profile : ");
			System.out.println("\tX Start  : "+xStartPos);
			System.out.println("\tX End    : "+xEndPos);
			System.out.println("\tEnd acceleration idx    : "+endAccelerationIdx);
			System.out.println("\tStart deceleration idx  : "+startDecelerationIdx);
			System.out.println("\tEnd deceleration idx    : "+endDecelerationIdx);
			System.out.println("\tStationary Speed (max) nm/\ufffds  : "+speedMax);
			System.out.println("\tStationary Speed (avg) nm/\ufffds  : "+averagedStationarySpeed);


			// Covers images 0 to endAccelerationIdx-1. Times are measured from the X set event and
			// clamped at 0, positions from image 0, and the last element of each array gives the
			// acceleration delay and distance.
			double[] accelerationTimestamps = new double[endAccelerationIdx];
			double[] accelerationPositions =  new double[endAccelerationIdx];


			for(int i=0; i<endAccelerationIdx; i++) {
				accelerationTimestamps[i] = Math.max(0,timestamps.get(i)-xySetTimestamp);
				accelerationPositions[i] = (offsetsNm[i]-offsetsNm[0]);
			}

			// Covers startDecelerationIdx through endDecelerationIdx inclusive, with times and
			// positions measured from the image at startDecelerationIdx.
			double[] decelerationTimestamps = new double[endDecelerationIdx-startDecelerationIdx+1];
			double[] decelerationPositions = new double[endDecelerationIdx-startDecelerationIdx+1];


			for(int i=startDecelerationIdx; i<=endDecelerationIdx; i++) {
				decelerationTimestamps[i-startDecelerationIdx] = Math.max(0, timestamps.get(i)-timestamps.get(startDecelerationIdx));
				decelerationPositions[i-startDecelerationIdx] =offsetsNm[i] - offsetsNm[startDecelerationIdx];
			}



			System.out.println("\tAcceleration Delay : "+accelerationTimestamps[accelerationTimestamps.length-1]+"\ufffds "+Arrays.toString(accelerationTimestamps));
			System.out.println("\tAcceleration Dist  : "+accelerationPositions[accelerationPositions.length-1]+"nm "+Arrays.toString(accelerationPositions));

			System.out.println("\tDeceleration Delay : "+decelerationTimestamps[decelerationTimestamps.length-1]+"\ufffds "+Arrays.toString(decelerationTimestamps));
			System.out.println("\tDeceleration Dist  : "+decelerationPositions[decelerationTimestamps.length-1]+"nm "+Arrays.toString(decelerationPositions));
			// Built from the acceleration distance, the acceleration delay, the deceleration
			// distance and the mean steady speed.
			currentCalib = new ContinuousAcqCalibration(accelerationPositions[accelerationPositions.length-1], accelerationTimestamps[accelerationTimestamps.length-1],
					decelerationPositions[decelerationTimestamps.length-1], averagedStationarySpeed);

		}

		// Copied into finals so the UI lambda can capture them; they are -1 when the profile was
		// rejected.
		final int endAccelerationIdxFinal = endAccelerationIdx;
		final int startDecelerationIdxFinal = startDecelerationIdx;
		final int endDecelerationIdxFinal = endDecelerationIdx;


		// The result pane reports success exactly when a calibration was built, and the chart
		// marks the phase boundaries.
		Utilities.runSafe(()-> {
			getView().showCalibrationResult(currentCalib!=null);
			getView().setSpeedChart(timestamps, speeds, endAccelerationIdxFinal, startDecelerationIdxFinal, endDecelerationIdxFinal);
		});
	}


	/**
	 * Cross-correlates the previous image with the current one, keeping 10 peaks, and stores the
	 * relative pixel offset. If either image is missing the offset is zero, and a stitching error
	 * is shown to the user instead of being rethrown.
	 */
	private static void doStitching(MdaImage[] images, int imageIdx, PointInt[] offsets) {
		try {
			MdaImage image = images[imageIdx];
			MdaImage lastImage = images[imageIdx-1];
			if(lastImage!=null && image!=null) {
				ImageToStitch imageToStitch = new ImageToStitch(lastImage, image, 1d, Position.UNKNOWN);
				imageToStitch.setNumberOfPeak(10);
				offsets[imageIdx] = imageToStitch.getRelativeOffset();
			}else	
				offsets[imageIdx] = new PointInt(0,0);
		}catch(Exception e) {
			DisplayError.display(Appli.getStage(), e);
		}
	}


	@Override
	public ContinuousAcqAutomaticCalibView getView() {
		return (ContinuousAcqAutomaticCalibView) super.getView();
	}


	/**
	 * Ignores the call when no run's images are held or the index is past the end.
	 */
	public void displayResultImage(int idx) {
		if(images != null && idx<images.length)
			setImage(images[idx]);
	}


	/**
	 * The futures are cancelled before the thread is interrupted so that processImages fails fast,
	 * and join waits until the worker's finally block has restored imaging and auto-update. Any
	 * exception re-sets the caller's interrupt flag, and the parameter pane is shown either way.
	 */
	public void cancelAutoCalib() {
		try {
			if(thread != null) {
				synchronized (futures) {
					for(Future<?> future: futures)
						future.cancel(true);
				}
				thread.interrupt();
				thread.join();
			}
		}catch(Exception e) {
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		Utilities.runSafe(()->getView().showCalibrationParameters());
	}


}
