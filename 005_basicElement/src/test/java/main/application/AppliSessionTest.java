/*
 * Drives the application's start and close paths against the sample microscope: a refused licence,
 * choosing among several saved configurations, and the quit confirmation with autosave. Each test
 * first calls SampleMicroscope.openWindows, then acts on the FX thread and waits for shown texts,
 * because dialogs appear asynchronously. The configuration test rewrites the saved configuration
 * list and the last selected name. In finally it writes both back and reinitialises Resources, so
 * later tests see the original configuration.
 */
package main.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.SampleMicroscope.button;
import static testsupport.SampleMicroscope.onFx;
import static testsupport.SampleMicroscope.shownTexts;
import static testsupport.SampleMicroscope.waitFor;
import static testsupport.SampleMicroscope.window;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import basicElement.project.CurrentProject;
import javafx.application.Platform;
import javafx.scene.control.ListView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import testsupport.SampleMicroscope;

class AppliSessionTest {

	/** The device API refuses the licence: the start shows "Invalid license" and opens nothing. */
	@Test
	void refusedLicenceStopsTheStart() throws Exception {
		SampleMicroscope.openWindows();
		onFx(() -> {
			// The start runs on the FX thread; the refusal dialog shows afterwards, hence the
			// waitFor below.
			new Appli().start(new Stage());
			return null;
		});
		waitFor(() -> shownTexts().contains("Invalid license"));
		// After the refusal the application stage must stay hidden.
		assertFalse(onFx(() -> Appli.getStage().isShowing()));
		onFx(() -> {
			// The dialog is dismissed so it is not left open for later tests.
			button("Invalid license", "OK").fire();
			return null;
		});
	}

	/** With two configurations the selector asks, the last chosen one preselected; the choice is kept. */
	@Test
	void severalConfigurationsAreChosenInTheSelector() throws Exception {
		SampleMicroscope.openWindows();
		// The path file's raw JSON is kept so finally can write it back as it was.
		Path pathFile = ConfigPathFileStore.getPathFile().toPath();
		String pathJson = Files.readString(pathFile);
		String lastSelected = ConfigPathFileStore.getLastSelectedName();
		try {
			File interfaceFile = ConfigPathFileStore.load().getConfigs().get(0).getInterfaceFile();
			// Both entries point to the same interface file, so only the name differs and either
			// choice can load.
			ConfigPathFileStore.save(List.of(new ConfigPathFile("First", interfaceFile, null, null),
					new ConfigPathFile("Second", interfaceFile, null, null)));
			ConfigPathFileStore.setLastSelectedName("Second");
			Resources.uninit();
			// Initialisation is posted with runLater rather than run through onFx, so this thread
			// stays free to wait for the selector and answer it.
			Platform.runLater(() -> {
				try {
					Resources.initialize();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			// waitFor yields the list once the selector shows "First"; until then the lambda
			// returns null.
			@SuppressWarnings("unchecked")
			ListView<ConfigPathFile> list = waitFor(() -> shownTexts().contains("First")
					? (ListView<ConfigPathFile>) window(".configurationSelector").getScene().lookup(".list-view") : null);
			onFx(() -> {
				// The preselected entry must be the last chosen one, "Second".
				assertEquals("Second", list.getSelectionModel().getSelectedItem().getName());
				list.getSelectionModel().select(0);
				list.getScene().lookup(".configurationSelector .button-primary").fireEvent(new javafx.event.ActionEvent());
				return null;
			});
			waitFor(() -> Resources.getMicroscopeConfig() != null);
			assertEquals("First", Resources.getConfigPathFile().getName());
			assertEquals("First", ConfigPathFileStore.getLastSelectedName());
		} finally {
			Files.writeString(pathFile, pathJson);
			// The old name is restored only if one existed; if it was null, the name set by the
			// test stays.
			if (lastSelected != null) {
				ConfigPathFileStore.setLastSelectedName(lastSelected);
			}
			Resources.uninit();
			Resources.initialize();
		}
	}

	/** Closing the main window asks first (No keeps it open); the autosave writes the project. */
	@Test
	void closeAsksBeforeQuittingAndTheAutosaveWritesTheProject() throws Exception {
		SampleMicroscope.openWindows();
		File autosave = new File(CurrentProject.AUTOSAVE_PATH);
		try {
			onFx(() -> {
				MainWindow.show();
				CurrentProject.setModified(false);
				return null;
			});
			WindowEvent close = new WindowEvent(MainWindow.getStage(), WindowEvent.WINDOW_CLOSE_REQUEST);
			// The close handler is called directly with a synthetic event, posted so this thread
			// can answer the question it shows.
			Platform.runLater(() -> new Appli().onCloseRequest(MainWindow.getStage(), close));
			waitFor(() -> shownTexts().contains("Do you want to quit?"));
			onFx(() -> {
				button("Do you want to quit?", "No").fire();
				return null;
			});
			// Answering No must consume the event, which is what keeps the window open.
			assertTrue(close.isConsumed());
			assertTrue(onFx(() -> MainWindow.getStage().isShowing()));

			onFx(() -> {
				CurrentProject.fastSaveProject(CurrentProject.AUTOSAVE_PATH);
				return null;
			});
			// Any non-empty JSON object in the autosave file counts as the project being written.
			assertTrue(new JSONObject(Files.readString(autosave.toPath())).length() > 0);
		} finally {
			// The autosave file is removed whatever the outcome, so it does not leak into later
			// runs.
			Files.deleteIfExists(autosave.toPath());
		}
	}
}
