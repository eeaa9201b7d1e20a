/*
 * Checks how sequence settings become the list of images to acquire: channels with their own
 * exposure and Z-stack choice, time points, and focus planes set by a centre or by bottom and top,
 * plus the refusal of stacks outside the focus travel or without a step and the one-value case of
 * a device sweep. Each test builds controllers on the FX thread from a new project made by
 * AcquisitionTabFixture, places their summaries into a MultiMdaSummary, and expands it with
 * imagesToAcquire to compare the device status of each image. The first test also fills in and
 * confirms the Nyquist dialog the focus controller opens, found by its style class.
 */
package controller.configuration.mda;

import static controller.configuration.mda.AcquisitionTabFixture.preset;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.SampleMicroscope.onFx;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import basicElement.displaySettings.ExtraDimensionSettings;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.ExtraDimensionType;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SimpleImageParameters;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import view.configuration.mda.ChannelObjView;
import view.configuration.mda.FocusView;
import view.configuration.mda.MultiChannelsView;
import view.configuration.mda.StackReferenceMode;

class ChannelsTimeAndZStackTest {

	/**
	 * Behind IIS_3D (the gate that picks these controllers): two time points, two ordered
	 * channels of which only the first takes the Z-stack, three planes around 5 µm with the step the
	 * Nyquist dialog computes.
	 */
	@Test
	void channelsTimeAndZStackGiveTheImagesToAcquire() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MdaGlobalCtrl seq = onFx(() -> multi.getMdaCtrlList().get(0));
		MultiChannelsCtrl channels = onFx(() -> {
			// Two time points repeat the whole channel and plane pattern, giving the time indexes
			// 0 and 1 in the expected list.
			seq.timeCtrl.time.nbPoints.setValue(2);
			// A channel controller of its own on the sequence's panes, handed to the focus
			// controller below.
			MultiChannelsCtrl ctrl = new MultiChannelsCtrl(new MultiChannelsView(), seq.allPaneCtrl, seq, true);
			ctrl.addChannel();
			ctrl.addChannel();
			ChannelObjView gfp = ctrl.getData().get(0);
			gfp.getPresetChannelCb().setValue(preset("GFP", "1"));
			gfp.zSeries.setSelected(true);
			ChannelObjView mCherry = ctrl.getData().get(1);
			mCherry.getPresetChannelCb().setValue(preset("mCherry", "2"));
			// Only GFP takes the stack, so mCherry is imaged once per time point at the centre
			// plane with its 250000 exposure, while GFP keeps 100000 as the expected list shows.
			mCherry.zSeries.setSelected(false);
			mCherry.exposureField.setValue(250000.0);
			return ctrl;
		});
		FocusCtrl focus = onFx(() -> {
			FocusCtrl ctrl = new FocusCtrl(seq.getAxisDimensions().getFocusAxis(), new FocusView(), channels, seq.allPaneCtrl, true);
			ctrl.getView().setReferenceMode(StackReferenceMode.CENTER_ONLY);
			ctrl.getView().setCenterPosition(5000);
			ctrl.getView().setSliceNb(3);
			// the Nyquist dialog blocks until confirmed
			Platform.runLater(ctrl::computeOptimalInterval);
			return ctrl;
		});
		// Waits for the dialog to appear and returns its root, found by the .optimalStepRoot style
		// class.
		Parent nyquist = AcquisitionTabFixture.dialog(".optimalStepRoot");
		onFx(() -> {
			// The spinners are taken in lookup order: 520, 1.3 and 1.515 go into the first three,
			// then the primary button confirms.
			List<Node> fields = new ArrayList<>(nyquist.lookupAll(".spinner"));
			((SpinnerDouble) fields.get(0)).setValue(520.0);
			((SpinnerDouble) fields.get(1)).setValue(1.3);
			((SpinnerDouble) fields.get(2)).setValue(1.515);
			((Button) nyquist.lookup(".button-primary")).fire();
			return null;
		});
		// The confirmed step lands in the focus view as about 352.76, checked within 0.1.
		assertEquals(352.76, onFx(() -> focus.getView().getSliceInterval()), 0.1);

		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> {
			summary.setChannels(channels.getSummary(true, false));
			summary.setFocus(focus.getSummary(true, false));
		});
		List<String> images = new ArrayList<>();
		for (SimpleImageParameters image : AcquisitionTabFixture.imagesToAcquire(summaries)) {
			Status status = image.getStatus();
			// Each entry is time index, filter wheel position, rounded Z and rounded exposure.
			images.add(image.getIndex().get(IndexType.time) + " " + status.getParamStringValue(new SubDeviceId("FilterWheel", "Position"))
					+ " " + Math.round(status.getParamDoubleValue(AcquisitionTabFixture.Z)) + " " + Math.round(image.getExposure()));
		}
		// Worked trace: 5000 - 352.76 and 5000 + 352.76 round to 4647 and 5353; per time point the
		// GFP planes come in Z order, with the mCherry image placed right after GFP at 5000.
		assertEquals(List.of("0 1 4647 100000", "0 1 5000 100000", "0 2 5000 250000", "0 1 5353 100000",
				"1 1 4647 100000", "1 1 5000 100000", "1 2 5000 250000", "1 1 5353 100000"), images);
	}

	/** A Z-stack the focus drive (0 to 10 mm) can't reach, or without step, is refused with its reason. */
	@Test
	void stackOutOfTheFocusTravelOrWithoutStepIsRefused() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		List<String> errors = onFx(() -> {
			MdaGlobalCtrl seq = multi.getMdaCtrlList().get(0);
			// No channel controller is passed here; the checks need only the stack geometry.
			FocusCtrl focus = new FocusCtrl(seq.getAxisDimensions().getFocusAxis(), new FocusView(), null, seq.allPaneCtrl, true);
			focus.setActivated(true);
			focus.getView().setReferenceMode(StackReferenceMode.CENTER_ONLY);
			focus.getView().setCenterPosition(0);
			focus.getView().setSliceNb(3);
			// Centre 0 with 3 planes 1000 apart asks for -1000, 0 and 1000, and -1000 lies below
			// the travel, so the first message names the allowed range.
			focus.getView().setSliceInterval(1000);
			String belowTravel = focus.getErrorMessage();
			// A zero interval is refused with its own message, read after the range case.
			focus.getView().setSliceInterval(0);
			return List.of(belowTravel, focus.getErrorMessage());
		});
		// Only the message endings are compared; the second argument prints the full message if
		// the check fails.
		assertTrue(errors.get(0).endsWith(" dimension : values must be in the range [0.0, 1.0E7] "), errors.get(0));
		assertTrue(errors.get(1).endsWith(" dimension : the step is null."), errors.get(1));
	}

	/** One plane asked between a bottom and a top is taken at the bottom; the stack is not refused. */
	@Test
	void onePlaneBetweenBottomAndTopIsTakenAtTheBottom() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		FocusCtrl focus = onFx(() -> {
			// The fixture's sequence is used so that one plane gives exactly one image.
			MdaGlobalCtrl seq = AcquisitionTabFixture.singleTimePoint(multi);
			FocusCtrl ctrl = new FocusCtrl(seq.getAxisDimensions().getFocusAxis(), new FocusView(), null, seq.allPaneCtrl, true);
			ctrl.setActivated(true);
			// Bottom 4000 and top 6000 with one plane: no error is reported and the single image
			// is taken at 4000.
			ctrl.getView().setReferenceMode(StackReferenceMode.TOP_AND_BOTTOM);
			ctrl.getView().setBottomPosition(4000);
			ctrl.getView().setTopPosition(6000);
			ctrl.getView().setSliceNb(1);
			assertNull(ctrl.getErrorMessage());
			return ctrl;
		});
		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> summary.setFocus(focus.getSummary(true, false)));
		List<SimpleImageParameters> images = AcquisitionTabFixture.imagesToAcquire(summaries);
		assertEquals(1, images.size());
		assertEquals(4000, images.get(0).getStatus().getParamDoubleValue(AcquisitionTabFixture.Z));
	}

	/** A device sweep from 10 % to 30 % set down to one value is taken once, at 10 %; it is not refused. */
	@Test
	void aDeviceSweepOfOneValueIsTakenAtItsMin() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		SubDeviceId intensity = new SubDeviceId("LightSource", "Intensity");
		onFx(() -> {
			MdaGlobalCtrl seq = AcquisitionTabFixture.singleTimePoint(multi);
			seq.setExtraDimensions(List.of(new ExtraDimensionSettings(null, List.of(intensity), ExtraDimensionType.MinMaxDimension, "Laser")));
			// The extra dimension is set on the sequence, then its controller is found among the
			// sequence's panes by type.
			DeviceMinMaxDimensionCtrl sweep = (DeviceMinMaxDimensionCtrl) seq.allPaneCtrl.stream().filter(DeviceMinMaxDimensionCtrl.class::isInstance).findFirst().orElseThrow();
			sweep.setActivated(true);
			sweep.view.setUseMinMax(true);
			sweep.view.setMinValue(10);
			sweep.view.setMaxValue(30);
			sweep.view.setNbValue(3);
			// Setting 3 and then 1 leaves a sweep of one value; it raises no error and is imaged
			// once at its minimum, 10.
			sweep.view.setNbValue(1);
			assertNull(sweep.getErrorMessage());
			return null;
		});
		// The whole project summary is expanded as it stands, without the fixture's summaryWith
		// edit.
		List<SimpleImageParameters> images = AcquisitionTabFixture.imagesToAcquire(onFx(() -> multi.getSummary()));
		assertEquals(1, images.size());
		assertEquals(10, images.get(0).getStatus().getParamDoubleValue(intensity));
	}
}
