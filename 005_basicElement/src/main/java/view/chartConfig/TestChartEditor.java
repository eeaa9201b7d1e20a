/*
 * Runs a ChartPaneEditor alone in a JavaFX window and reloads its stylesheets whenever something
 * in the working directory's bin folder is modified. A background thread blocks on a WatchService
 * and calls refreshCss for each signalled key, and stop interrupts that thread.
 */
package view.chartConfig;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

import main.application.CssFiles;

import utils.Utilities;

public class TestChartEditor extends Application {
	
	File cssFile = new File(System.getProperty("user.dir"), "test.css");
	Thread cssTread;

	@Override
	public void start(Stage stage) throws Exception {
		
		Scene scene = new Scene(new ChartPaneEditor());
		startCssRefresher(scene);
		refreshCss(scene);
		stage.setScene(scene);
		stage.show();
	}
	
	private void startCssRefresher(Scene scene) {
		cssTread = new Thread(() -> {
			try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
				Path dir = new File(System.getProperty("user.dir") + "/bin").toPath();
				dir.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY);
				WatchKey key;
				// Events are never read, so every wake-up reloads all the sheets. reset re-arms
				// the key for the next change, and an interrupt from stop ends take and the loop.
				while ((key = watcher.take()) != null) {
					refreshCss(scene);
					key.reset();
				}
			} catch (InterruptedException e) {
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		cssTread.start();
	}
	
	@Override
	public void stop() {
		if(cssTread != null) cssTread.interrupt();
	}
	
	private static void refreshCss(Scene scene) {
		Utilities.runSafe(() -> {
			// Clearing first keeps repeated reloads from stacking copies. The theme is added
			// before the other files.
			scene.getStylesheets().clear();
			scene.getStylesheets().add(CssFiles.getTheme());
			scene.getStylesheets().addAll(CssFiles.ALL_FILES);
		});
	}
	
	public static void main(String[] args) {
		launch(args);
	}
}
