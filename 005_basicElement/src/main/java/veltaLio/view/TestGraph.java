/*
 * Base JavaFX application for test windows that keeps the stage's scene styled with veltaLio.css
 * while the program runs. start launches a background thread that watches target/classes for file
 * modifications and reapplies the stylesheet to the current scene on each event. A listener on the
 * stage's scene property reapplies the stylesheet whenever a new scene is set. stop interrupts the
 * thread, which ends its blocking wait and lets it print End and exit.
 */
package veltaLio.view;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

import utils.Utilities;

public abstract class TestGraph extends Application {

	private Thread cssTread;

	@Override
	public void start(Stage primaryStage) throws Exception {
		startCssRefresher(primaryStage);
		// A subclass that sets its scene after calling super.start, as TestVeltaLioGraph does,
		// gets the sheet through this listener; the direct call below covers a scene that is
		// already set.
		primaryStage.sceneProperty().addListener(obs -> refreshCss(primaryStage.getScene()));
		refreshCss(primaryStage.getScene());
	}

	private static void refreshCss(Scene scene) {
		if (scene != null) {
			Utilities.runSafe(() -> {
				// Clearing first replaces every sheet, including any added by a subclass, with the
				// single veltaLio.css.
				scene.getStylesheets().clear();
				scene.getStylesheets().add("veltaLio.css");
			});
		}
	}

	@Override
	public void stop() throws Exception {
		super.stop();
		if (cssTread != null)
			cssTread.interrupt();
	}

	/** Watches the build output directory and reloads the stylesheet on each change. */
	private void startCssRefresher(Stage primaryStage) {
		cssTread = new Thread(() -> {
			try (FileSystem fileSystem = FileSystems.getDefault(); WatchService watcher = fileSystem.newWatchService();) {

				// The path is resolved from the working directory, so the watch only finds
				// target/classes when the program is started from the module folder.
				Path dir = new File(System.getProperty("user.dir") + "/target/classes").toPath();
				dir.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY);

				WatchKey key;
				// take blocks until a change is signalled; the interrupt sent by stop ends this
				// wait with an InterruptedException, which is caught silently.
				while ((key = watcher.take()) != null) {
					System.out.println(key.pollEvents().get(0).context());
					refreshCss(primaryStage.getScene());
					// Resetting re-arms the key; without it the watcher reports no further changes
					// to the directory.
					key.reset();
				}
			} catch (InterruptedException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("End");
		});
		cssTread.start();
	}

}
