package controller.configuration.mda;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.Parent;
import javafx.stage.Window;

import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;

import basicElement.device.AllDevices;
import controller.TabSelecterCtrl;
import main.application.Resources;
import testsupport.SampleMicroscope;

/**
 * The Acquisition tab as a user finds it: the sample microscope, the main window, and a new
 * project (one empty sequence, one loop).
 */
final class AcquisitionTabFixture {

	/**
	 * Sub-device ids the tests use to move the stage and to read positions back from image
	 * statuses, in nm.
	 */
	static final SubDeviceId X = new SubDeviceId("XYStage", "X");
	static final SubDeviceId Y = new SubDeviceId("XYStage", "Y");
	static final SubDeviceId Z = new SubDeviceId("Focus", "Z");

	private AcquisitionTabFixture() { }

	/**
	 * Starts the main window first; the tab and loop-count changes then run on the FX thread, and
	 * the caller gets the controller once they are done.
	 */
	static MultiMdaCtrl newProject() throws Exception {
		SampleMicroscope.startMainWindow();
		return SampleMicroscope.onFx(() -> {
			TabSelecterCtrl.updateTabSelecter(null);
			MultiMdaCtrl multi = TabSelecterCtrl.getMultiMdaCtrl();
			// a new project keeps the loop count of the last one
			multi.view.numberOfLoop.getValueFactory().setValue(1);
			return multi;
		});
	}

	/** The new project's sequence, set to one time point (a single image per place). FX thread. */
	static MdaGlobalCtrl singleTimePoint(MultiMdaCtrl multi) {
		// Index 0 is the single sequence a new project starts with.
		MdaGlobalCtrl seq = multi.getMdaCtrlList().get(0);
		seq.timeCtrl.time.nbPoints.setValue(1);
		return seq;
	}

	/** Moves the stage and the focus (nm) and waits until they are there. */
	static void moveStage(double x, double y, double z) throws Exception {
		// The list order X, Y, Z matches the indexes set below; each value is only set locally
		// until the combined commit sends all three and waits for them.
		List<Device> axes = List.of(AllDevices.getDevice(X), AllDevices.getDevice(Y), AllDevices.getDevice(Z));
		axes.get(0).setValue(x, false);
		axes.get(1).setValue(y, false);
		axes.get(2).setValue(z, false);
		DeviceManager.combinedCommitLocalValueAndWait(axes);
	}

	/** A channel preset setting the filter wheel, added to the channel list as the Settings tab's "Add" does. */
	static PresetChannel preset(String name, String filterPosition) {
		PresetChannel preset = new PresetChannel(name);
		preset.put(new SubDeviceId("FilterWheel", "Position"), filterPosition);
		// Registered in the channel list before any combo box is set to it, as the Add button
		// leaves it.
		Resources.getChannelsManager().add(preset);
		return preset;
	}

	/**
	 * The project's summary with a dimension (from a controller behind a licence gate) put in the
	 * first sequence.
	 */
	static MultiMdaSummary summaryWith(MultiMdaCtrl multi, Consumer<MdaSummary> dimension) throws Exception {
		// The dimension goes in first and the sorted list is refreshed after, so the order
		// includes it; all of this runs on the FX thread.
		return SampleMicroscope.onFx(() -> {
			MultiMdaSummary summaries = multi.getSummary();
			dimension.accept(summaries.getSum(0));
			summaries.getSum(0).refreshSortedList();
			return summaries;
		});
	}

	/** Where each image to acquire is taken: "x,y" in nm. */
	static List<String> imagedPlaces(MultiMdaSummary summaries) throws Exception {
		List<String> places = new ArrayList<>();
		for (SimpleImageParameters image : imagesToAcquire(summaries)) {
			// Rounded to the nm so that float noise such as 999999.9999 still reads "1000000".
			places.add(Math.round(image.getStatus().getParamDoubleValue(X)) + "," + Math.round(image.getStatus().getParamDoubleValue(Y)));
		}
		return places;
	}

	/**
	 * What the Start button hands to the acquisition (MultiMdaCtrl's start handler): the images of
	 * the command-generation form, in order.
	 */
	static List<SimpleImageParameters> imagesToAcquire(MultiMdaSummary summaries) throws Exception {
		// Same steps, in the same order, as the start handler; the images are rebuilt from the
		// current dimensions on each call.
		summaries.resetImageParams();
		summaries.adaptCharts();
		summaries.toCommandGenerationForm(() -> false);
		List<SimpleImageParameters> images = new ArrayList<>();
		// Sequences are flattened in their order into one list.
		for (Iterable<SimpleImageParameters> list : summaries.getNewImageParams().getSequenceList()) {
			list.forEach(images::add);
		}
		return images;
	}

	/** The root of the showing window (a dialog the program waits on) that holds the selector. */
	static Parent dialog(String selector) throws Exception {
		// Returning null means no showing window holds the selector yet, and waitFor keeps trying.
		return SampleMicroscope.waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window.getScene().lookup(selector) != null) {
					return window.getScene().getRoot();
				}
			}
			return null;
		});
	}
}
