package controller.configuration.mda;

import static controller.configuration.mda.AcquisitionTabFixture.Z;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static testsupport.SampleMicroscope.onFx;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.AutoFocusSummary;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import view.configuration.mda.AutoFocusView;

class AutoFocusCtrlTest {

	/**
	 * G7, behind IIS_3D (the gate that shows the autofocus): a scan of 5 planes 1 µm apart before
	 * each image of a 2-point time-lapse at 5 µm. The planes are scored as they come and the
	 * sharpest one (+1 µm) is kept. (Once the fifth is in, the run sends the new focus to the box
	 * with Bridge.modifySequence, which the device stand-in ignores: the round is kept open here.)
	 */
	@Test
	void scanPlanesComeBeforeEachImageAndTheSharpestIsKept() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		AcquisitionTabFixture.moveStage(0, 0, 5000);
		AutoFocusCtrl autoFocus = onFx(() -> {
			MdaGlobalCtrl seq = multi.getMdaCtrlList().get(0);
			seq.timeCtrl.time.nbPoints.setValue(2);
			PresetChannel gfp = AcquisitionTabFixture.preset("GFP", "1");
			seq.getChannelsCtrl().getData().get(0).getPresetChannelCb().setValue(gfp);
			AutoFocusView view = (AutoFocusView) seq.autoFocusCtrl.getView();
			view.setNumberOfStep(5);
			view.setStep(1000);
			view.channel.getPresetChannelCb().setValue(gfp);
			return seq.autoFocusCtrl;
		});
		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> summary.setAutofocus(autoFocus.getSummary(true, false)));
		List<SimpleImageParameters> images = AcquisitionTabFixture.imagesToAcquire(summaries);
		List<String> kinds = new ArrayList<>();
		for (SimpleImageParameters image : images) {
			kinds.add(image.getImageType() + " " + Math.round(image.getStatus().getParamDoubleValue(Z)));
		}
		assertEquals(List.of("AUTOFOCUS 3000", "AUTOFOCUS 4000", "AUTOFOCUS 5000", "AUTOFOCUS 6000", "AUTOFOCUS 7000", "SEQUENCE 5000",
				"AUTOFOCUS 3000", "AUTOFOCUS 4000", "AUTOFOCUS 5000", "AUTOFOCUS 6000", "AUTOFOCUS 7000", "SEQUENCE 5000"), kinds);

		// the run hands the scan images to the autofocus: the plane at +1 µm has the steepest ramp
		AutoFocusSummary scan = summaries.getSum(0).getAutofocus();
		scan.setSequenceModificationActive(false);
		int[] slopes = { 1, 2, 4, 9, 3 };
		for (int plane = 0; plane < 5; plane++) {
			short[] pixels = new short[50 * 50];
			for (int n = 0; n < pixels.length; n++) {
				pixels[n] = (short) (100 + slopes[plane] * (n % 50));
			}
			scan.addImage(null, images.get(plane), null, new MdaImageImpl(new ShortImageData(50, 50, 16, pixels)));
		}
		assertSame(images.get(3), scan.getBestImageParameters());
	}
}
