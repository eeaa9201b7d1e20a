package controller.configuration.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.SampleMicroscope.onFx;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.galrolia.api.SubDeviceId;

import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SimpleImageParameters;
import view.configuration.mda.FrapChannel;
import view.configuration.mda.FrapDimensionView;

class FrapDimensionCtrlTest {

	/**
	 * Behind FRAP (the gate that shows the photomanipulation dimension): a bleach channel of 3
	 * repetitions, one bleach per channel ("sequential loop"), in a 2-point time-lapse imaged in GFP.
	 * Each time point's image carries the bleach step (the ILDA start and its repetition count) and
	 * its own channel. The ROIs and the bleach devices come from the FRAP mode, which the licence
	 * builds, so the channel has none and the Start would refuse it.
	 */
	@Test
	void bleachChannelGoesIntoEachTimePoint() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		FrapDimensionCtrl frap = onFx(() -> {
			MdaGlobalCtrl seq = multi.getMdaCtrlList().get(0);
			seq.timeCtrl.time.nbPoints.setValue(2);
			seq.getChannelsCtrl().getData().get(0).getPresetChannelCb().setValue(AcquisitionTabFixture.preset("GFP", "1"));
			// A controller apart from the sequence's own; it reaches the run only through the
			// summary.
			FrapDimensionCtrl ctrl = new FrapDimensionCtrl(new FrapDimensionView(), seq.allPaneCtrl, false);
			ctrl.addFrapChannel(null);
			ctrl.getView().setSequencialLoop(true);
			FrapChannel bleach = ctrl.getView().getFrapChannel().get(0);
			bleach.getPresetChannelCb().setValue(AcquisitionTabFixture.preset("Bleach", "3"));
			bleach.getDwellTime().setValue(50);
			bleach.getFrapNumber().setValue(3);
			return ctrl;
		});
		// No ROIs exist here, so this error is expected; the summary below is still built.
		assertEquals("FRAP channel 0 : no ROI selected\n", onFx(frap::getErrorMessage));

		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> summary.setFrap(frap.getSummary(true, false)));
		// One image per time point with the sequential loop.
		assertEquals(1, summaries.getSum(0).getFrap().getImageNumber());
		List<String> images = new ArrayList<>();
		for (SimpleImageParameters image : AcquisitionTabFixture.imagesToAcquire(summaries)) {
			// Every image carries the bleach start tag.
			assertTrue(image.getTags().contains("ILDA_START"), image.getTags().toString());
			images.add(image.getStatus().getParamStringValue(new SubDeviceId("FilterWheel", "Position")) + " "
					+ image.getStatus().getParamIntValue(new SubDeviceId("Ilda", "Repetition")));
		}
		// GFP's filter position 1 and 3 repetitions, once for each of the 2 time points.
		assertEquals(List.of("1 3", "1 3"), images);
	}
}
