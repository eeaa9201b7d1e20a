/*
 * Checks the acquisition tab's multi-sequence controller against the sample microscope, using
 * three tests. The first checks image and size totals and the ordered, looped list of sequences to
 * acquire. The second checks that autofocus and drift stabilisation carry into the second loop,
 * and the third checks the start confirmation's "Do not ask next time" box. Each test builds a
 * fresh project through AcquisitionTabFixture and makes every UI change inside
 * SampleMicroscope.onFx. Results are read back on that thread, or after waitFor has polled until
 * the view updates.
 */
package controller.configuration.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import javafx.scene.control.CheckBox;

import org.junit.jupiter.api.Test;

import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import com.galrolia.utils.fx.i18n.I18NFormat;
import testsupport.SampleMicroscope;
import view.configuration.mda.AutoFocusView;
import view.displaySettings.OtherSettings;

class MultiMdaCtrlTest {

	/** Two sequences of a 3-point time-lapse, a third one inactive, two loops. */
	@Test
	void sequenceListGivesTotalsAndTheLoopedSequencesToAcquire() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		SampleMicroscope.onFx(() -> {
			MdaGlobalCtrl first = multi.getMdaCtrlList().get(0);
			first.timeCtrl.time.nbPoints.setValue(3);
			first.getChannelsCtrl().getData().get(0).getPresetChannelCb().setValue(AcquisitionTabFixture.preset("GFP", "1"));
			// Two copies of the first sequence make three in all, so the rename at index 1 and the
			// deactivation at index 2 touch copies only.
			multi.copyMda(first);
			multi.copyMda(first);
			multi.getMdaCtrlList().get(1).nameProperty().set("Copy");
			multi.getMdaCtrlList().get(2).setActive(false);
			multi.view.numberOfLoop.getValueFactory().setValue(2);
			return null;
		});
		// The total label updates asynchronously, so it is polled: 2 active sequences × 3 time
		// points × 2 loops = 12 images, and the inactive third sequence adds none.
		SampleMicroscope.waitFor(() -> "12".equals(multi.view.totalImageLabel.getText()));
		// The expected size is 12 × 512 × 512 × 2 bytes, formatted the same way the label formats
		// file sizes.
		assertEquals(I18NFormat.formatFileSize(12L * 512 * 512 * 2), SampleMicroscope.onFx(() -> multi.view.totalSizeLabel.getText()));

		MultiMdaSummary summaries = SampleMicroscope.onFx(() -> multi.getSummary());
		assertEquals(12, AcquisitionTabFixture.imagesToAcquire(summaries).size());
		// Only active sequences appear, in list order, and the second loop repeats them with a "
		// (1)" suffix on each name.
		assertEquals(List.of("Sequence 1", "Copy", "Sequence 1 (1)", "Copy (1)"),
				summaries.getSumList().stream().map(MdaSummary::getSubName).toList());
	}

	/** Two loops of a sequence with the autofocus (1 plane) and the drift stabilisation ticked: the second loop keeps both. */
	@Test
	void theSecondLoopKeepsTheAcquisitionModifiers() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MdaGlobalCtrl seq = SampleMicroscope.onFx(() -> {
			MdaGlobalCtrl sequence = AcquisitionTabFixture.singleTimePoint(multi);
			PresetChannel gfp = AcquisitionTabFixture.preset("GFP", "1");
			sequence.getChannelsCtrl().getData().get(0).getPresetChannelCb().setValue(gfp);
			// The stabilisation channel is the summary at index 0 of the sequence's first channel
			// controller.
			sequence.backgroundStabilizationCtrl.getView().setChannel(sequence.getChannelsCtrl().getCtrls().iterator().next().getSummary(0));
			AutoFocusView autoFocus = (AutoFocusView) sequence.autoFocusCtrl.getView();
			// One autofocus step gives one autofocus image per loop.
			autoFocus.setNumberOfStep(1);
			autoFocus.channel.getPresetChannelCb().setValue(gfp);
			multi.view.numberOfLoop.getValueFactory().setValue(2);
			return sequence;
		});
		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> {
			summary.setAutofocus(seq.autoFocusCtrl.getSummary(true, false));
			summary.setBackgroundStab(seq.backgroundStabilizationCtrl.getSummary(true, false));
		});
		// Each loop yields autofocus, then background stabilisation, then the sequence image; the
		// repeated trio shows the loop copy kept both modifiers.
		assertEquals(List.of("AUTOFOCUS", "BACKGROUND_STABILIZATION", "SEQUENCE", "AUTOFOCUS", "BACKGROUND_STABILIZATION", "SEQUENCE"),
				AcquisitionTabFixture.imagesToAcquire(summaries).stream().map(image -> image.getImageType().toString()).toList());
	}

	/** With the start confirmation on, its "Do not ask next time" is unticked; ticking it turns the confirmation off. */
	@Test
	void tickingDoNotAskNextTimeTurnsTheStartConfirmationOff() throws Exception {
		SampleMicroscope.startMainWindow();
		// The global setting is saved here and restored in finally, because the test changes it
		// for every test that runs after it.
		boolean confirm = OtherSettings.isConfirmAcq();
		try {
			SampleMicroscope.onFx(() -> {
				OtherSettings.confirmAcqProperty().set(true);
				// The checkbox is found inside the confirmation stage held in
				// ConfirmAcqLaunchCtrl.stage, under the node with id confirmAcqLaunch.
				CheckBox dontAsk = (CheckBox) ConfirmAcqLaunchCtrl.stage.getScene().getRoot().lookup("#confirmAcqLaunch .check-box");
				assertFalse(dontAsk.isSelected());
				// fire() toggles the box as a click would, and the new state must write through to
				// OtherSettings.
				dontAsk.fire();
				assertFalse(OtherSettings.isConfirmAcq());
				return null;
			});
		} finally {
			SampleMicroscope.onFx(() -> {
				OtherSettings.confirmAcqProperty().set(confirm);
				return null;
			});
		}
	}
}
