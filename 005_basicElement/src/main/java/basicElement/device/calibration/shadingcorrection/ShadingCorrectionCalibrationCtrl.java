/*
 * Runs the shading correction calibration screen: it acquires a burst of frames from one camera,
 * averages them over time into a background image, and keeps the result as the pending
 * calibration. startAutoCalibration does the acquisition on a worker thread and pushes previews
 * and progress to the view through Utilities.runSafe. The pending calibration is cleared on start,
 * confirm and cancel. While one exists, live frames can be corrected against it before display. A
 * cancel flag set from the view stops the frame loop and skips the averaging.
 */
package basicElement.device.calibration.shadingcorrection;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.AbstractShadingCorrectionProcessor;
import basicElement.mda.postAcquisition.dataProcessor.TimeAverageProcessor;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.Status;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.fx.widgets.DisplayError;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import main.application.Appli;

import utils.Utilities;

import view.configuration.camera.CalibrationCtrl;

public class ShadingCorrectionCalibrationCtrl extends CalibrationCtrl<ShadingCorrectionCalibration> {

	private ZoomableImageViewCtrl ivCtrl;

	/**
	 * Fraction of requested frames received, from 0 to 1. The worker thread writes it and
	 * updateProgress reads it.
	 */
	private double acquisitionProgress;
	private AtomicInteger imageToProcessed = new AtomicInteger();
	/**
	 * Set by cancelAutoCalibration and polled by the acquisition loop. doCalibration resets it to
	 * false at its start.
	 */
	private boolean autocalibrationCancelled;
	/**
	 * Calibration from the last completed auto calibration, or null when none is pending.
	 */
	private ShadingCorrectionCalibration currentCalib;

	public ShadingCorrectionCalibrationCtrl(ShadingCorrectionManager manager, ShadingCorrectionCalibrationView view) {
		super(manager, view);

		ivCtrl = new ZoomableImageViewCtrl(view.getIv());

		view.setCtrl(this);
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);

		// ivCtrl is assigned only after the superclass constructor returns, so it can still be
		// null if this method runs during construction.
		if (ivCtrl != null) {
			MdaImage image;
			// Correction is applied only when a calibration is pending and the live test box is
			// ticked. The corrected image copies the raw frame's tags and LUT so it displays the
			// same way.
			if (currentCalib != null && getView().testShadingInLiveActivated()) {
				ImageData processed = AbstractShadingCorrectionProcessor.process(newImage, currentCalib.getBackgroundImage());
				image = new MdaImageImpl(processed);
				image.setTags(newImage.getTags());
				image.setLut(newImage.getLut());
			} else {
				image = newImage;
			}
			ivCtrl.setImage(image);
		}
	}

	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);

		// Dropping the previous result means the live test and Show Shading Image do nothing until
		// a new acquisition completes.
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
	public ShadingCorrectionCalibration getCurrentCalibration() {
		return currentCalib;
	}

	@Override
	public ShadingCorrectionCalibrationView getView() {
		return (ShadingCorrectionCalibrationView) super.getView();
	}

	/**
	 * Returns at once because the work runs on a new thread. On success the view shows the result
	 * pane, or the parameter pane again if the run was cancelled. On any exception the error is
	 * shown and the parameters come back. The finally block turns imaging off whatever the
	 * outcome.
	 */
	public void startAutoCalibration(int repetition) {
		getView().showProgress();
		new Thread(() -> {
			try {
				doCalibration(repetition);
				Utilities.runSafe(() -> {
					if (autocalibrationCancelled) {
						getView().showParameters();
					} else {
						getView().showResult();
					}
				});
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
				Utilities.runSafe(() -> getView().showParameters());
				return;
			} finally {
				AllDevices.getDeviceImagingManager().setImaging(false);
			}
		}, "PcoFlim Darkfield").start();
	}

	private void doCalibration(int repetition) throws Exception {
		autocalibrationCancelled = false;

		// Only the first camera from SnapAndLiveCtrl is calibrated. An empty collection makes
		// next() throw, and startAutoCalibration reports that as an error.
		Camera camera = SnapAndLiveCtrl.getCameras().iterator().next();
		SnapAndLiveCtrl.stopAllLives();

		// switch the camera to internal trigger
		{
			Status status = new Status();

			SimpleImageParameters simpleImageParameters = new SimpleImageParameters(ImageType.INIT, new ImageIndex(), 0, status);
			simpleImageParameters.addTag(camera.getDeviceName());
			ReceipeUtils.doReceipe("SwitchToInternal", simpleImageParameters, true, null);

			// start imaging
			AllDevices.getDeviceImagingManager().setImaging(true);

			// wait for pending set commands
			AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded();

		}
		acquisitionProgress = 0;
		imageToProcessed.set(0);
		Utilities.runSafe(() -> {
			getView().setProgressMessage("Acquiring");
			updateProgress();
		});

		// acquisition
		Thread.sleep(500);
		int count = 0;
		com.galrolia.api.Camera cameraApi = GalroliaDeviceManagerV2.getBridge().getCamera(camera.getDeviceName());

		// Falls back to a default ScaleAndLut when no LUT is stored for this camera, so each
		// preview frame has one.
		ScaleAndLut lut = SnapAndLiveCtrl.getCurrent().getLut().get(camera);
		if (lut == null)
			lut = new ScaleAndLut();
		// Clears buffered frames before the sequence starts, so frames left from earlier imaging
		// are not popped as part of this run.
		camera.clearBuffers();
		cameraApi.startSequenceAcquisition(repetition);

		MdaImage[] images = new MdaImage[repetition];
		// A cancel ends the loop early and leaves later array slots null. The average is then
		// skipped, so those nulls are never processed.
		for (int imgIdx = 0; imgIdx < repetition && !autocalibrationCancelled; ++imgIdx) {
			TaggedImage taggedImage = camera.popNextTaggedImageBlocking(0);

			MdaImageImpl image = new MdaImageImpl(taggedImage);
			image.setLut(lut);
			ImageIndex index = new ImageIndex();
			index.set(IndexType.time, count);
			image.setIndex(index);

			images[imgIdx] = image;

			// Example: with repetition 10, the third frame (imgIdx 2) sets progress to 3/10 = 0.3.
			acquisitionProgress = (double) (imgIdx + 1) / repetition;
			// Each iteration declares its own image variable, so every queued UI task previews its
			// own frame.
			Utilities.runSafe(() -> {
				setImage(image);
				updateProgress();
			});
		}
		// Runs even after a cancel, so the camera does not keep running the sequence.
		cameraApi.stopSequenceAcquisition();

		// Only a full set of frames is averaged. A cancelled run leaves currentCalib as it was.
		if (!autocalibrationCancelled) {
			TimeAverageProcessor timeAverageProcessor = new TimeAverageProcessor();
			MdaImageImpl averagedImage = new MdaImageImpl(timeAverageProcessor.processSrcImage(null, null, images));
			averagedImage.setLut(SnapAndLiveCtrl.getCurrent().getLut().get(camera));
			averagedImage.setTags(timeAverageProcessor.processTags(Arrays.asList(images)));

			currentCalib = new ShadingCorrectionCalibration(averagedImage);
		}

		// stop imaging
		AllDevices.getDeviceImagingManager().setImaging(false);

		// wait for pending set commands
		AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded();

	}

	/**
	 * Called through runSafe, both after the progress message is set and after each frame.
	 */
	public void updateProgress() {
		getView().setProgress(acquisitionProgress);
	}

	public void cancelAutoCalibration() {
		this.autocalibrationCancelled = true;
	}

	/**
	 * Live views are stopped first so an incoming live frame does not replace the shown background
	 * image.
	 */
	public void showShadingImage() {
		if (currentCalib != null) {
			SnapAndLiveCtrl.stopAllLives();
			ivCtrl.setImage(currentCalib.getBackgroundImage());
		}
	}
}
