package main.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import basicElement.device.AllDevices;
import com.galrolia.api.SubDeviceId;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import testsupport.SampleMicroscope;

class StartBehindLicenceTest {

	/** Welcome window, then New project: the main window shows the sample devices, Flim emulated. */
	@Test
	void welcomeThenMainWindowWithTheSampleDevicesTheFailedOneEmulated() throws Exception {
		SampleMicroscope.openWindows();
		// openWindows leaves the Welcome window showing.
		assertTrue(SampleMicroscope.onFx(() -> WelcomeWindow.getStage().isShowing()));
		// Flim failed to initialise on the sample config and was emulated once the emulation
		// dialog was confirmed; Focus came up.
		assertTrue(AllDevices.getGalroliaDeviceManager().isEmulated(new SubDeviceId("Flim", "GateWidth")));
		assertFalse(AllDevices.getGalroliaDeviceManager().isEmulated(new SubDeviceId("Focus", "Z")));

		SampleMicroscope.onFx(() -> {
			((Button) WelcomeWindow.getStage().getScene().lookup(".btnNewDocument")).fire();
			return null;
		});
		assertTrue(SampleMicroscope.onFx(() -> MainWindow.getStage().isShowing()));
		// the device fields are built as the new project's interface loads
		SampleMicroscope.waitFor(() -> SampleMicroscope.texts(MainWindow.getStage().getScene().getRoot())
				.containsAll(List.of("Stage", "Objective", "ILDA", "FLIM", "Gate width", "Filters")));
	}

	/** The title bar shows the stage title, though the stage gets the scene after the frame is built. */
	@Test
	void welcomeWindowTitleBarShowsTheTitle() throws Exception {
		SampleMicroscope.openWindows();
		// Found by the title label's style class.
		assertEquals("Galrolia", SampleMicroscope.onFx(() ->
				((Label) WelcomeWindow.getStage().getScene().lookup(".undecorator-title")).getText()));
	}
}
