package controller.configuration.mda;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Parent;
import javafx.stage.Window;

import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import com.galrolia.api.SubDeviceId;
import controller.TabSelecterCtrl;
import main.application.Resources;
import testsupport.SampleMicroscope;

/**
 * The Acquisition tab as a user finds it: the sample microscope, the main window, and a new
 * project (one empty sequence).
 */
final class AcquisitionTabFixture {

	private AcquisitionTabFixture() { }

	static MultiMdaCtrl newProject() throws Exception {
		SampleMicroscope.startMainWindow();
		return SampleMicroscope.onFx(() -> {
			TabSelecterCtrl.updateTabSelecter(null);
			return TabSelecterCtrl.getMultiMdaCtrl();
		});
	}

	/** A channel preset setting the filter wheel, added to the channel list as E2's "Add" does. */
	static PresetChannel preset(String name, String filterPosition) {
		PresetChannel preset = new PresetChannel(name);
		preset.put(new SubDeviceId("FilterWheel", "Position"), filterPosition);
		Resources.getChannelsManager().add(preset);
		return preset;
	}

	/** What the Start button hands to the acquisition: the command-generation form's images, in order. */
	static List<SimpleImageParameters> imagesToAcquire(MultiMdaSummary summaries) throws Exception {
		summaries.toCommandGenerationForm(() -> false);
		List<SimpleImageParameters> images = new ArrayList<>();
		for (Iterable<SimpleImageParameters> list : summaries.getNewImageParams().getSequenceList()) {
			list.forEach(images::add);
		}
		return images;
	}

	/** The root of the showing window (a dialog the program waits on) that holds the selector. */
	static Parent dialog(String selector) throws Exception {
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
