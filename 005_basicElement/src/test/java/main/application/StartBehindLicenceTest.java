package main.application;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import basicElement.device.AllDevices;
import com.galrolia.api.SubDeviceId;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.text.Text;
import testsupport.SampleMicroscope;

class StartBehindLicenceTest {

	@Test
	void sampleMicroscopeComesUp() throws Exception {
		SampleMicroscope.start();
		assertNotNull(AllDevices.getGalroliaDeviceManager());
	}

	/** Welcome window, then New project: the main window shows the sample devices, Flim emulated. */
	@Test
	void welcomeThenMainWindowWithTheSampleDevicesTheFailedOneEmulated() throws Exception {
		SampleMicroscope.openWindows();
		assertTrue(SampleMicroscope.onFx(() -> WelcomeWindow.getStage().isShowing()));
		assertTrue(AllDevices.getGalroliaDeviceManager().isEmulated(new SubDeviceId("Flim", "GateWidth")));
		assertFalse(AllDevices.getGalroliaDeviceManager().isEmulated(new SubDeviceId("Focus", "Z")));

		SampleMicroscope.onFx(() -> {
			((Button) WelcomeWindow.getStage().getScene().lookup(".btnNewDocument")).fire();
			return null;
		});
		List<String> texts = SampleMicroscope.onFx(() -> texts(MainWindow.getStage().getScene().getRoot(), new ArrayList<>()));
		assertTrue(SampleMicroscope.onFx(() -> MainWindow.getStage().isShowing()));
		assertTrue(texts.containsAll(List.of("Stage", "Objective", "ILDA", "FLIM", "Gate width", "Filters")), texts.toString());
	}

	private static List<String> texts(Node node, List<String> into) {
		if (node instanceof Labeled labeled && labeled.getText() != null) {
			into.add(labeled.getText());
		} else if (node instanceof Text text) {
			into.add(text.getText());
		}
		if (node instanceof Parent parent) {
			parent.getChildrenUnmodifiable().forEach(child -> texts(child, into));
		}
		return into;
	}
}
