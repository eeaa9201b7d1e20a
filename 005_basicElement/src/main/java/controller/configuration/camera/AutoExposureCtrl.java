/*
 * Finds a camera exposure that reaches a target brightness and shows each test snap in its own
 * image display. A small window picks the camera, an optional ROI and the target percent;
 * confirming closes it and runs the search as a background task with a Stop button. The search
 * halves or doubles the exposure until the bright-pixel level sits between 20% and 80% of full
 * scale, then scales the exposure linearly to the target. The running flag is shared between the
 * search loop and interrupt, and a finite result is passed to the callback given to show.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.roi.RoiData;

import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.BackgroundTask;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.Collection;
import java.util.List;
import java.util.function.DoubleConsumer;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import main.application.Appli;

import org.json.JSONException;

import utils.Utilities;

public class AutoExposureCtrl extends ImageDisplayerBaseCtrl {
	/**
	 * Set by doAutoExposure and cleared by interrupt; the loop checks it only after each snap.
	 */
	private boolean running = false;
	private InscStage stage;
	private ComboBox<RoiData> roiCb = new ComboBox<>();
	private ComboBox<Camera> cameraCb = new ComboBox<>();
	/**
	 * Receives the final exposure; replaced on each show call, and show() clears it.
	 */
	private DoubleConsumer onExposureFound;

	public AutoExposureCtrl() {

		CheckBox roiUsedCb = new CheckBox("ROI");
		// The ROI choice is enabled only while the ROI box is checked.
		roiCb.disableProperty().bind(roiUsedCb.selectedProperty().not());
		roiCb.setConverter(new StringConverter<>() {

			@Override
			public String toString(RoiData object) {
				return object == null ? null : "Roi " + (object.getRoiNum() + 1);
			}

			@Override
			public RoiData fromString(String string) {
				return null;
			}
		});

		SpinnerDouble targetIntensityPercentField = new SpinnerDouble(0.01, 100, 50);

		Text title = new Text(I18N.get(69));
		title.getStyleClass().add("subtitle");

		GridPane paramPane = new GridPane();
		paramPane.getStyleClass().add("paramGrid");
		int rowIndex = 0;
		paramPane.add(new Text("Camera"), 0, rowIndex);
		paramPane.add(cameraCb, 1, rowIndex);
		rowIndex++;
		paramPane.add(roiUsedCb, 0, rowIndex);
		paramPane.add(roiCb, 1, rowIndex);
		rowIndex++;
		paramPane.add(new Text("Target Intensity (%)"), 0, rowIndex);
		paramPane.add(targetIntensityPercentField, 1, rowIndex);

		Button confirmBtn = new Button("Confirm");
		Button cancelBtn = new Button("Cancel");
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);

		VBox paramRoot = new VBox(title, paramPane, Utilities.generateVSpacer(), confirmCancelPane);
		stage = Utilities.createStage(paramRoot, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);

		paramRoot.getStyleClass().add("autoExposureRoot");
		paramPane.getStyleClass().add("autoExposureParamPane");
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		confirmBtn.getStyleClass().add("button-primary");
		cancelBtn.getStyleClass().add("button-secondary");

		confirmBtn.setOnAction(event -> {
			stage.close();
			// Converts percent to a fraction, for example 50 gives 0.5.
			double targetIntensity = targetIntensityPercentField.getValue() / 100;

			Button stopAutoExposureBtn = new Button("Stop");
			stopAutoExposureBtn.setOnAction(ev -> {
				stopAutoExposureBtn.setDisable(true);
				BackgroundTask.setLoadingText("Cancelling...");
				// Interrupt lets the current snap finish before the loop exits.
				interrupt();
			});
			stopAutoExposureBtn.getStyleClass().add("button-secondary");
			BackgroundTask.setLoadingGraphic(stopAutoExposureBtn);
			BackgroundTask.doInBackground(() -> {

				try {
					double exposure = doAutoExposure(cameraCb.getValue(), roiUsedCb.isSelected() ? roiCb.getValue() : null, targetIntensity);
					// NaN means the run was stopped, so the callback is skipped.
					if (onExposureFound != null && Double.isFinite(exposure))
						onExposureFound.accept(exposure);
				} catch (Exception ex) {
					DisplayError.display(Appli.getStage(), ex);
				}
			}, () -> {
				// Removes the Stop button once the task ends.
				BackgroundTask.setLoadingGraphic(null);
			}, I18N.get(69), true);
		});
		cancelBtn.setOnAction(e -> {
			stage.close();
		});
		stage.setWidth(500);
		stage.setHeight(375);
	}



	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed, Collection<RoiCameraPosition> removed,
			Collection<RoiCameraPosition> all) {
		super.roiChanged(added, changed, removed, all);
		// Keeps the ROI choices in step with the ROIs of the displayed image.
		roiCb.getItems().setAll(all.stream().map(RoiCameraPosition::getRoi).toList());
	}

	public void show() {
		show(null);
	}

	public void show(DoubleConsumer onExposureFound) {
		this.onExposureFound = onExposureFound;
		stage.show();
	}

	/**
	 *
	 * @param camera          camera to adjust
	 * @param roi             region to measure, or null for the whole image
	 * @param targetIntensity wanted intensity, as a fraction of the maximum value
	 * @return the exposure found, or NaN if interrupted
	 * @throws JSONException
	 * @throws GalroliaDeviceException
	 * @throws InterruptedException
	 */
	public double doAutoExposure(Camera camera, RoiData roi, double targetIntensity)
			throws JSONException, GalroliaDeviceException, InterruptedException {
		running = true;
		final double minThreshold = 0.2;
		final double maxThreashold = 0.8;
		// Recorded before stopping live so live can be restarted with the new exposure.
		boolean liveWasRunning = SnapAndLiveCtrl.isLiveRunning();
		SnapAndLiveCtrl.stopAllLives();
		AllDevices.getGalroliaDeviceManager().waitReady();
		boolean valid = false;
		AllDevices.waitSendSetCmdEnded();
		double exposure = camera.getExposure();
		double normalizedAverage;
		int imgIdx = 0;
		do {
			camera.setExposure(exposure);
			MdaImage image = new MdaImageImpl(camera.snapImage(0));
			image.setLut(SnapAndLiveCtrl.getDefaultSnapLive().getLut().get(camera));
			double average = getAverage(roi, image); //intensity level of the brightest 20% of the pixels, use to assess intensity
			int bitDepth = image.getBitDepth();
			image.setNum(imgIdx); //use to put a number at the end of the name of the snap in autoexposure
			MMTags.setImageNumber(image.getTags(), imgIdx);
			Utilities.runSafe(() -> setImage(image));
			// Scales to a fraction of the largest pixel value; at 12 bits a level of 3500 gives
			// 3500 / 4095 ≈ 0.85, above 0.8, so the exposure is halved.
			normalizedAverage = average / ((1 << bitDepth) - 1);
			if (normalizedAverage > maxThreashold)
				exposure /= 2;
			else if (normalizedAverage < minThreshold)
				exposure *= 2;
			else
				valid = true;
			imgIdx++;
		} while (!valid && running);
		if (running) {
			// Assumes brightness grows linearly with exposure: 10 ms measured at 0.4 with target
			// 0.5 gives 12.5 ms.
			exposure = exposure * targetIntensity / normalizedAverage;
			camera.setExposure(exposure);
			// With live restarted the new exposure shows in live; otherwise one more snap shows
			// the result.
			if (liveWasRunning) {
				SnapAndLiveCtrl.getCurrent().startLive();
			} else {
				MdaImageImpl correctImage = new MdaImageImpl(camera.snapImage(0));
				correctImage.setLut(SnapAndLiveCtrl.getDefaultSnapLive().getLut().get(camera));
				Utilities.runSafe(() -> setImage(correctImage));
			}
		} else {
			exposure = Double.NaN;
		}
		return exposure;
	}

	public double getAverage(RoiData roi, MdaImage image) {
		int pixelCount;
		if (roi == null)
			pixelCount = image.getPixelCount();
		else
			pixelCount = roi.getPoints().length;

		// For example 1000 pixels gives a threshold of 200.
		int threshold = pixelCount / 5;

		//threshold is asking the detection of the cluster on 20% of the image

		int[] histogram = image.getHistogram(roi);

		// Walks down from the brightest bin adding counts until at least the threshold is reached;
		// an empty image leaves idx at -1.
		int idx = histogram.length - 1;
		int cpt = 0; //cpt is counting the number of pixels of the cluster
		while (idx >= 0 && cpt < threshold) {
			cpt += histogram[idx];
			idx--;
		}
		//idx is now just below the lowest intensity reached by the 20% brightest pixels in the image
		return idx;
	}

	public void interrupt() {
		running = false;
	}

	public void selectCamera(List<Camera> list, Camera camera) {
		// Replaces the camera choices and preselects the given camera.
		cameraCb.getItems().setAll(list);
		cameraCb.setValue(camera);
	}
}
