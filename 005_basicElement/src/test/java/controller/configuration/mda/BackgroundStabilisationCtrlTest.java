package controller.configuration.mda;

import static controller.configuration.mda.AcquisitionTabFixture.X;
import static controller.configuration.mda.AcquisitionTabFixture.Y;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.SampleMicroscope.onFx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.BackgroundStabilisationModifier;
import basicElement.mda.summary.BackgroundStabilisationModifier.StabilisationAlgo;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import com.galrolia.utils.math.PointDouble;
import view.configuration.mda.AutoFocusView;
import view.configuration.mda.BackgroundStabilizationView;

class BackgroundStabilisationCtrlTest {

	/** A 64 x 64 frame, dark but for a bright 3 x 3 spot centred on (x, y). */
	private static MdaImageImpl spotAt(int x, int y) {
		short[] pixels = new short[64 * 64];
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				pixels[(y + dy) * 64 + x + dx] = 1000;
			}
		}
		return new MdaImageImpl(new ShortImageData(64, 64, 16, pixels));
	}

	/**
	 * Behind IIS_5D (the gate that shows the drift stabilisation): a stabilisation frame comes
	 * before each image of a time-lapse at (1 mm, 2 mm). The first frame finds the reference spot
	 * 3 px right and 1 px down: the stage position of the images that follow is moved by the drift
	 * (1950 nm and 650 nm with 0.65 µm pixels), cut to the 100 nm.
	 */
	@Test
	void driftFoundOnTheStabilisationFrameMovesTheFollowingImages() throws Exception {
		assertDriftMovesTheImages(false, List.of("BACKGROUND_STABILIZATION", "SEQUENCE", "BACKGROUND_STABILIZATION", "SEQUENCE"));
	}

	/** The same with the autofocus (IIS_3D, 2 planes) ticked too: its scan comes first, then the stabilisation frame. */
	@Test
	void withTheAutofocusTooTheStabilisationFrameStillComesBeforeEachImage() throws Exception {
		assertDriftMovesTheImages(true, List.of("AUTOFOCUS", "AUTOFOCUS", "BACKGROUND_STABILIZATION", "SEQUENCE",
				"AUTOFOCUS", "AUTOFOCUS", "BACKGROUND_STABILIZATION", "SEQUENCE"));
	}

	/** A project saved with a custom reference frame reads the frame back with the same pixels. */
	@Test
	void theCustomReferenceFrameReadsBackFromTheSavedProject() throws Exception {
		MdaImageImpl reference = spotAt(20, 20);
		reference.setTags(new JSONObject(Map.of("Width", 64, "Height", 64, "BitDepth", 16, "PixelType", "GRAY16")));
		BackgroundStabilisationModifier saved = new BackgroundStabilisationModifier(List.of(), null, reference, StabilisationAlgo.CORRELATION, 20, 0.3);
		BackgroundStabilisationModifier read = new BackgroundStabilisationModifier();
		read.update(new JSONObject(saved.toJson().toString()));
		assertArrayEquals((short[]) reference.getData().getData(), (short[]) read.getRefImage().getData().getData());
	}

	/** A saved stabilisation loaded into the sequence shows its algorithm, peak count and threshold again. */
	@Test
	void aLoadedStabilisationKeepsItsAlgorithmAndSettings() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		BackgroundStabilisationModifier shown = onFx(() -> {
			MdaGlobalCtrl seq = multi.getMdaCtrlList().get(0);
			BackgroundStabilisationModifier saved = new BackgroundStabilisationModifier(List.of(), seq.backgroundStabilizationCtrl.getView().getChannel(),
					null, StabilisationAlgo.STITCHING, 7, 0.45);
			BackgroundStabilisationModifier read = new BackgroundStabilisationModifier();
			read.update(new JSONObject(saved.toJson().toString()));
			MdaSummary summary = seq.getSummary();
			summary.setBackgroundStab(read);
			seq.update(summary);
			return seq.backgroundStabilizationCtrl.getSummary(true, false);
		});
		assertEquals(List.of(StabilisationAlgo.STITCHING, 7, 0.45), List.of(shown.getAlgoType(), shown.getNumberOfPeak(), shown.getThresholdRatio()));
	}

	/** The bright barycenter at the threshold the view shows (30 %) finds the spot 3 px right and 1 px down. */
	@Test
	void theBarycenterAtTheShownThresholdFindsTheDrift() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		BackgroundStabilisationModifier modifier = onFx(() -> {
			BackgroundStabilisationCtrl ctrl = multi.getMdaCtrlList().get(0).backgroundStabilizationCtrl;
			ctrl.getView().setRefImage(spotAt(20, 20));
			ctrl.getView().setAlgoType(StabilisationAlgo.BRIGHT_BARYCENTER);
			return ctrl.getSummary(true, false);
		});
		MdaImageImpl drifted = spotAt(23, 21);
		drifted.setTags(new JSONObject());
		MMTags.setPixelSizeUm(drifted.getTags(), 0.65);
		PointDouble offset = modifier.getOffset(drifted);
		assertEquals(List.of(-1950.0, -650.0), List.of((double) Math.round(offset.getX()), (double) Math.round(offset.getY())));
	}

	private static void assertDriftMovesTheImages(boolean withAutofocus, List<String> expectedKinds) throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		AcquisitionTabFixture.moveStage(1e6, 2e6, 0);
		MdaGlobalCtrl seq = onFx(() -> {
			MdaGlobalCtrl sequence = multi.getMdaCtrlList().get(0);
			sequence.timeCtrl.time.nbPoints.setValue(2);
			PresetChannel gfp = AcquisitionTabFixture.preset("GFP", "1");
			sequence.getChannelsCtrl().getData().get(0).getPresetChannelCb().setValue(gfp);
			BackgroundStabilizationView view = sequence.backgroundStabilizationCtrl.getView();
			view.setChannel(sequence.getChannelsCtrl().getCtrls().iterator().next().getSummary(0));
			view.setCustomReferenceUsed(true);
			view.setRefImage(spotAt(20, 20));
			AutoFocusView autoFocus = (AutoFocusView) sequence.autoFocusCtrl.getView();
			autoFocus.setNumberOfStep(2);
			autoFocus.channel.getPresetChannelCb().setValue(gfp);
			return sequence;
		});
		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> {
			summary.setAutofocus(seq.autoFocusCtrl.getSummary(withAutofocus, false));
			summary.setBackgroundStab(seq.backgroundStabilizationCtrl.getSummary(true, false));
		});
		List<SimpleImageParameters> images = AcquisitionTabFixture.imagesToAcquire(summaries);
		List<String> kinds = new ArrayList<>();
		for (SimpleImageParameters image : images) {
			kinds.add(image.getImageType().toString());
		}
		assertEquals(expectedKinds, kinds);

		// the run gives the frame its tags as the test button does, then hands it to the modifier
		MdaImageImpl drifted = spotAt(23, 21);
		drifted.setTags(new JSONObject());
		MMTags.setMosaicCalibration(drifted.getTags(), DeviceUtils.getMosaicCalibration());
		MMTags.setAxis(drifted.getTags(), DeviceUtils.getDefaultAxis());
		MMTags.setPixelSizeUm(drifted.getTags(), DeviceUtils.computeUnitPerPixelUm(AllDevices.getCamera("Camera"), DeviceUtils.getMosaicCalibration()));
		BackgroundStabilisationModifier modifier = summaries.getSum(0).getBackgroundStab();
		int frame = kinds.indexOf("BACKGROUND_STABILIZATION");
		modifier.addImage(null, images.get(frame), null, drifted);
		assertEquals(List.of(1001900.0, 2000600.0), List.of(images.get(frame + 1).getStatus().getParamDoubleValue(X), images.get(frame + 1).getStatus().getParamDoubleValue(Y)));
	}
}
