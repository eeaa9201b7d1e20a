/*
 * A standalone JavaFX launcher that shows a FocusMapCreatorView and reloads its stylesheets each
 * time something in target/classes under the working directory is modified. start builds the
 * scene, starts the watcher thread and applies the CSS once. stop interrupts the watcher so it can
 * exit.
 */
package basicElement.focusMap;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

import main.application.CssFiles;

import utils.Utilities;

public class FocusMapCreatorTest extends Application {
	/**
	 * Set only by startCssRefresher, which start calls, so stop depends on start having run.
	 */
	Thread cssTread;
	
	@Override
	public void start(Stage primaryStage) throws Exception {
		Scene scene = new Scene(new FocusMapCreatorView());
		startCssRefresher(scene);
		refreshCss(scene);
		primaryStage.setScene(scene);
		primaryStage.show();
		
	}

	@Override
	public void stop() throws Exception {
		super.stop();
		// The interrupt makes watcher.take throw InterruptedException, which ends the loop without
		// printing anything.
		cssTread.interrupt();
	}
	
	private static void refreshCss(Scene scene) {
		Utilities.runSafe(()->{
			// Clears the stylesheets first so that repeated reloads do not stack duplicate
			// entries.
			scene.getStylesheets().clear();
			scene.getStylesheets().add(CssFiles.getTheme());
			scene.getStylesheets().addAll(CssFiles.ALL_FILES);				
		});
	}
	
	private void startCssRefresher(Scene scene) {
		cssTread = new Thread(() ->{			
			try(WatchService watcher = FileSystems.getDefault().newWatchService()){
				Path dir = new File(System.getProperty("user.dir") + "/target/classes").toPath();
				// A WatchService is not recursive, so only changes to entries directly inside this
				// directory are reported.
				dir.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY);
				WatchKey key;
				while ((key = watcher.take()) != null) {
					for (WatchEvent<?> event : key.pollEvents()) {
						System.out.println(event.kind() + " " + event.context());
					}
					System.out.println();
					refreshCss(scene);
					// Without reset the key stops queuing events, and later file changes would no
					// longer trigger a reload.
					key.reset();
				}
			}catch (InterruptedException e) {				
			}catch (Exception e) {
				e.printStackTrace();
			}

		});
		cssTread.start();
		
	}
	
	public static void main(String[] args) {
		launch(args);
	}
}
