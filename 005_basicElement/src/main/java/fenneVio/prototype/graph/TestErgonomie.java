/*
 * Starts a standalone JavaFX window for editing the microscope graph. It loads the microscope
 * configuration and device drivers, then builds a menu bar above a FenneVioAndEditView and fills
 * the graph from the configured diagram file. A background thread watches target/classes and
 * reloads all stylesheets each time something there changes, so styles can be adjusted while the
 * window is open.
 */
package fenneVio.prototype.graph;

import basicElement.device.AllDevices;

import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.images.ResourcesImages;

import controller.HeaderCtrl;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import main.application.CssFiles;
import main.application.Resources;

import org.json.JSONObject;

import utils.Utilities;

public class TestErgonomie extends Application {


        /**
         * The CSS watcher thread, started once by start.
         */
        Thread cssTread;

        @Override
        public void start(Stage primaryStage) {
                primaryStage.setTitle("Microscope Graph Configurator");
                primaryStage.getIcons().add(ResourcesImages.LOGO_BUILD_CONFIG);

                // Expert mode is forced on for this tool.
                HeaderCtrl.expertModeProperty().set(true);

                // A failure while loading the configuration is only printed, and driver setup
                // still runs after it.
                try {
                        Resources.initialize();
                        MicroscopeConfigData microscopeConfig = Resources.getMicroscopeConfig();
                        AllDevices.updateConfig(microscopeConfig, Resources.getConfigPathFile().getInterfaceFile().getParent());
                } catch (Exception e) {
                        e.printStackTrace();
                }
                AllDevices.initAllDrivers();

                BorderPane root = new BorderPane();

                CustomMenu menu = new CustomMenu();
                FenneVioAndEditView graphAndEditView = new FenneVioAndEditView();
                // The menu gets the graph panel and the stage, and returns the header node shown
                // at the top.
                Region hbox = menu.getGraphic(graphAndEditView, primaryStage);
                root.setTop(hbox);

                // The panel starts in the same edit mode the menu reports.
                graphAndEditView.setEditMode(menu.getEditMode());
                root.setCenter(graphAndEditView);

                Scene scene = new Scene(root, 1024, 768);
                // The diagram is imported before the scene is shown, and errors are only printed,
                // so the window may open with an empty graph.
                importFenneVio(graphAndEditView.getGraphView());
                startCssRefresher(scene);
                refreshCss(scene);

                primaryStage.setScene(scene);
                primaryStage.show();
                // System.exit also ends the watcher thread, which stays blocked in take().
                primaryStage.setOnHidden(event -> {
                        Platform.exit();
                        System.exit(0);
                });
        }

        private static void refreshCss(Scene scene) {
                Utilities.runSafe(() -> {
                        // Clearing first means the theme is loaded before the other files and no
                        // sheet is added twice.
                        scene.getStylesheets().clear();
                        scene.getStylesheets().add(CssFiles.getTheme());
                        scene.getStylesheets().addAll(CssFiles.ALL_FILES);
                });
        }

        private void startCssRefresher(Scene scene) {
                cssTread = new Thread(() -> {
                        try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
                                // Get the directory to be watched
                                Path dir = new File(System.getProperty("user.dir") + "/target/classes").toPath();
                                // Only modifications directly inside this directory produce
                                // events, not changes in its subdirectories.
                                dir.register(watcher, StandardWatchEventKinds.ENTRY_MODIFY);
                                WatchKey key;
                                // take blocks until a change arrives. All queued events are
                                // logged, then the CSS is reloaded once for the batch.
                                while ((key = watcher.take()) != null) {
                                        for (WatchEvent<?> event : key.pollEvents()) {
                                                System.out.println(event.kind() + " " + event.context() + "");
                                        }
                                        System.out.println();
                                        refreshCss(scene);
                                        // Resetting the key is needed to receive further events
                                        // for the directory.
                                        key.reset();
                                }
                        } catch (InterruptedException e) {
                                // expected
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                });
                cssTread.start();
        }

        private static void importFenneVio(FenneVioView graphPane) {
                try {
                        // The diagram path comes from the microscope configuration, and the file's
                        // JSON replaces the whole model.
                        graphPane.getModel().fromJson(new JSONObject(FileUtils.readFile(Resources.getMicroscopeConfig().getMicroscopeDiagram())));
                } catch (Exception e) {
                        e.printStackTrace();
                }
        }

        public static void main(String[] args) {
                launch(args);
        }
}
