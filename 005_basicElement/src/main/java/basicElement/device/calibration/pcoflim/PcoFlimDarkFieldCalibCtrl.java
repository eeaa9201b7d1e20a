/*
 * Runs a dark-field calibration on the camera named in the microscope configuration.
 * startDarkFieldCalibration runs doCalibration on a new thread, which acquires repetition ×
 * imageNb frames at each of three fixed exposures. Each frame goes to a background task that feeds
 * a builder chosen by the frame's Tap tag and the exposure. After all tasks finish, the builders
 * become a PcoFlimDarkFieldCalibration held in currentCalib, which startCalibration, confirm and
 * cancel reset to null. Both progress fractions share one total exposure, and a cancel flag stops
 * the acquisition loops.
 */
package basicElement.device.calibration.pcoflim;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.pcoflim.PcoFlimDarkFieldCalibration.DarkfieldCoeff;
import basicElement.device.calibration.pcoflim.PcoFlimDarkFieldCalibration.DarkfieldCoeffBuilder;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.Status;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.fx.widgets.DisplayError;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import main.application.Appli;
import main.application.Resources;

import utils.BackgroundExecutor;
import utils.RectangleInt;
import utils.Utilities;

import view.configuration.camera.CalibrationCtrl;

public class PcoFlimDarkFieldCalibCtrl extends CalibrationCtrl<PcoFlimDarkFieldCalibration> {

	/**
	 * Index i picks both the builder filled at this exposure and the exposure stamped on its
	 * coefficients, and getCoeff expects these values in ascending order. Their sum, 625000, is
	 * the base of the progress total.
	 */
	private static final int[] BLACKFIELD_EXPOSURES = { 25000, 200000, 400000 };

	private ZoomableImageViewCtrl ivCtrl;
	private PcoFlimDarkFieldCalibration currentCalib;

	private double acquisitionProgress;
	/**
	 * Sums the exposure of each processed frame rather than counting frames; it is atomic because
	 * several executor tasks add to it at once.
	 */
	private AtomicInteger imageToProcessed =  new AtomicInteger();
	private int imageToProcessNumber;
	/**
	 * Set by the view's cancel button and read by the worker thread in every loop condition and
	 * before finishing.
	 */
	private boolean autocalibrationCancelled;

	public PcoFlimDarkFieldCalibCtrl(PcoFlimDarkFieldCalibrationManager manager, PcoFlimDarkFieldCalibView view) {
		super(manager, view);
		ivCtrl = new ZoomableImageViewCtrl(view.getIv());
		view.setCtrl(this);
	}

	public ZoomableImageViewCtrl getIvCtrl() {
		if (ivCtrl == null) {
			ivCtrl = new ZoomableImageViewCtrl(getView().getIv());
		}
		return ivCtrl;
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);
		if (ivCtrl != null) {
			ivCtrl.setImage(newImage);
		}
	}

	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);
		currentCalib = null;
		getView().showParameters();
	}

	@Override
	public void confirm() {
		super.confirm();
		currentCalib = null;
	}

	@Override
	public void cancel() {
		super.cancel();
		currentCalib = null;
	}

	@Override
	public PcoFlimDarkFieldCalibration getCurrentCalibration() {
		return currentCalib;
	}

	@Override
	public PcoFlimDarkFieldCalibView getView() {
		return (PcoFlimDarkFieldCalibView) super.getView();
	}

	/**
	 * The view switches to progress before the thread starts. Afterwards it shows the result, or
	 * the parameters again when the run was cancelled or doCalibration threw.
	 */
	public void startDarkFieldCalibration(int repetition) {
		getView().showProgress();
		new Thread(() -> {
			try {
				doCalibration(repetition);
				Utilities.runSafe(() -> {
					//remove the calibration action pane when the autocalibration has been finished or cancelled
					if (autocalibrationCancelled) {
						getView().showParameters();
					} else {
						getView().showResult();
					}
				});
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
				Utilities.runSafe(() -> getView().showParameters());
			}
		}, "PcoFlim Darkfield").start();
	}

	private void doCalibration(int repetition) throws Exception {
		autocalibrationCancelled = false;

		Camera camera = AllDevices.getCamera(Resources.getMicroscopeConfig().getPcoFlimCameraName());
		RectangleInt roi = camera.getHardwareCrop();
		// Without a hardware crop, the calibration ROI is the full sensor frame.
		if (roi == null) {
			roi = new RectangleInt(0, 0, camera.getImageWidth(), camera.getImageHeight());
		}

		SnapAndLiveCtrl.stopAllLives();

		int imageNb = camera.getImageNumberPerTrigg();

		Status status = new Status();
		SimpleImageParameters simpleImageParameters = new SimpleImageParameters(ImageType.INIT, new ImageIndex(), 0, status);
		simpleImageParameters.addTag(camera.getDeviceName());
		ReceipeUtils.doReceipe("SwitchToInternal", simpleImageParameters, true, null);


		int totalExposure = 0;
		for (double exposure : BLACKFIELD_EXPOSURES) {
			totalExposure += exposure;
		}

		int width = camera.getImageWidth();
		int height = camera.getImageHeight();
		int curExposureSum = 0;
		// Example: a sum of 625000 with repetition 10 and imageNb 2 gives 12500000, the amount
		// both progress fractions divide by.
		totalExposure *= repetition * imageNb;
		acquisitionProgress = 0;
		imageToProcessed.set(0);
		imageToProcessNumber = totalExposure;
		Utilities.runSafe(() -> {
			getView().setProgressMessage("Acquiring");
			updateProgress();
		});
		Thread.sleep(500);
		int count = 0;

		// One count per expected frame; each processing task counts down once, and the wait below
		// is skipped when cancelled.
		CountDownLatch imageProcessCount = new CountDownLatch(BLACKFIELD_EXPOSURES.length * imageNb * repetition);

		Map<String, PcoFlimDarkFieldCalibration.DarkfieldCoeffBuilder[]> coeffBuilderMap = new HashMap<>();

		com.galrolia.api.Camera cameraApi = GalroliaDeviceManagerV2.getBridge().getCamera(camera.getDeviceName());

		ScaleAndLut lut = SnapAndLiveCtrl.getCurrent().getLut().get(camera);
		if (lut == null) {
			lut = new ScaleAndLut();
		}
		for (int exposureIdx = 0; exposureIdx < BLACKFIELD_EXPOSURES.length && !autocalibrationCancelled; exposureIdx++) {
			int exposure = BLACKFIELD_EXPOSURES[exposureIdx];
			camera.setExposure(exposure);

			// Buffers are cleared before each exposure's sequence so no frame from the previous
			// exposure is popped. The sequence is stopped after the loops, also when cancelled
			// mid-way.
			camera.clearBuffers();
			cameraApi.startSequenceAcquisition(imageNb * repetition);
			for (int repetitionIdx = 0; repetitionIdx < repetition && !autocalibrationCancelled; repetitionIdx++) {
				for (int imgIdx = 0; imgIdx < imageNb && !autocalibrationCancelled; imgIdx++) {
					TaggedImage taggedImage = camera.popNextTaggedImageBlocking(imgIdx);
					MdaImageImpl image = new MdaImageImpl(taggedImage);
					image.setLut(lut);
					ImageIndex index = new ImageIndex();
					index.set(IndexType.time, count);
					image.setIndex(index);

					// optString falls back to null and HashMap accepts a null key, so frames
					// without a Tap tag share one set of builders.
					String tapName = image.getTags().optString("Tap", null);
					// A tap's builders are allocated on its first frame, one width × height
					// accumulator set per exposure.
					DarkfieldCoeffBuilder darkfieldCoeffBuilder = coeffBuilderMap.computeIfAbsent(tapName, key -> {
						DarkfieldCoeffBuilder[] builders = new PcoFlimDarkFieldCalibration.DarkfieldCoeffBuilder[BLACKFIELD_EXPOSURES.length];
						for (int builderIdx = 0; builderIdx < builders.length; builderIdx++) {
							builders[builderIdx] = new PcoFlimDarkFieldCalibration.DarkfieldCoeffBuilder(width, height);
						}
						return builders;
					})[exposureIdx];

					// Pixel statistics run on the image-processing executor so acquisition keeps
					// going. addImage locks each pixel's accumulators, so tasks for the same
					// builder may run together.
					BackgroundExecutor.getImageProcessingExecutor().execute(() -> {
						darkfieldCoeffBuilder.addImage(image.getData());
						imageToProcessed.addAndGet(exposure);
						imageProcessCount.countDown();
						Utilities.runSafe(() -> updateProgress());
					});

					curExposureSum += exposure;
					// Example: with repetition 1 and one frame per trigger, progress is 0.04 after
					// the 25000 frame and 0.36 after the 200000 frame.
					acquisitionProgress = ((double) curExposureSum) / totalExposure;
					Utilities.runSafe(() -> {
						setImage(image);
						updateProgress();
					});
				}
			}
			cameraApi.stopSequenceAcquisition();
		}

		if (!autocalibrationCancelled) {
			// Waits for every queued processing task before reading the builders; a cancelled run
			// skips this and leaves currentCalib unchanged.
			imageProcessCount.await();
			PcoFlimDarkFieldCalibration calib = new PcoFlimDarkFieldCalibration(roi);
			for (Map.Entry<String, DarkfieldCoeffBuilder[]> entry : coeffBuilderMap.entrySet()) {
				String tapName = entry.getKey();
				DarkfieldCoeffBuilder[] coeffBuilder = entry.getValue();
				DarkfieldCoeff[] backgroundCoeff = new PcoFlimDarkFieldCalibration.DarkfieldCoeff[coeffBuilder.length];
				for (int i = 0; i < coeffBuilder.length; i++) {
					backgroundCoeff[i] = coeffBuilder[i].createDarkfieldCoeff(BLACKFIELD_EXPOSURES[i]);
				}
				calib.setCoeff(tapName, backgroundCoeff);
			}

			Utilities.runSafe(() -> getView().setProgressMessage("Calibration Done"));
			currentCalib = calib;
		}
	}

	public void updateProgress() {
		getView().setProgress(acquisitionProgress, imageToProcessed.get() / (double)imageToProcessNumber);
	}

	public void cancelAutoCalibration() {
		// The current frame iteration still completes, and processing tasks already queued keep
		// running.
		this.autocalibrationCancelled = true;
	}

}
