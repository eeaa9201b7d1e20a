/*
 * Shows a transparent loading spinner, sets the locale, checks the license, loads resources and
 * runs the optional admin prompt. It then initializes device drivers on a background executor and
 * builds the main and welcome windows through Utilities.runSafe. The main stage is created in
 * setStage and shared statically through getStage, and this instance is shared through getAppli.
 * Outside debug mode a lock file prevents a second instance. Closing the window goes through a
 * confirm or save dialog before Platform.exit, after which stop shuts devices down under a
 * 10-second timer that forces the process to exit.
 */
package main.application;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.dataProcessor.RimeoDataProcessor;
import basicElement.project.CurrentProject;

import com.galrolia.api.StringVector;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.i18n.I18NSetup;
import com.galrolia.utils.command.CommandLine;
import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.pane.ConfirmCancelBtnPane;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.CircularLoading;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;

import controller.AdminModeController;
import controller.SaveProjectWindowCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.Background;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import main.Main;

import model.AdminModeModel;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.SaveProjectWindow;
import view.displaySettings.DisplaySettings;

public class Appli extends Application {

	private static Application appli;

	private JavaFxWatchDog javaFxWatchDog;

	/**
	 * Built by setStage rather than taken from the primary Stage passed to start; the primary
	 * stage only serves as this stage's owner.
	 */
	private static InscStage inscStage;

	@Override
	public void start(Stage stage) {

		CircularLoading circularLoading = new CircularLoading(100, 80, 100);
		InscStage loadingStage = new InscStage();

		try {
			// Must run before the initOwner calls below, which dereference inscStage.
			setStage(stage);

			// Forces the JVM default locale to English whatever UI locale I18N is given on the
			// next lines.
			Locale.setDefault(Locale.ENGLISH);
			I18NSetup.init(null);
			I18N.setLocale(OemConfig.getDefaultLocale());

			circularLoading.setText(I18N.get(431));
			Pane pane = new Pane(circularLoading);
			pane.setBackground(Background.EMPTY);
			Scene loadingScene = new Scene(pane, Color.TRANSPARENT);
			loadingScene.getStylesheets().add(CssFiles.INTERFACE);
			loadingScene.getStylesheets().add(CSSConstants.MAIN_CSS);
			loadingScene.getStylesheets().add(CssFiles.getThemeProperty().get());
			loadingScene.getStylesheets().add(CSSConstants.OEM_CSS);
			loadingStage.setScene(loadingScene);
			loadingStage.initStyle(StageStyle.TRANSPARENT);
			loadingStage.setAlwaysOnTop(true);
			// Owner chain is primary stage, then main stage, then loading stage, so the
			// application-modal spinner sits above the main window.
			inscStage.initOwner(stage);
			loadingStage.initOwner(inscStage);
			loadingStage.initModality(Modality.APPLICATION_MODAL);
			loadingStage.getIcons().add(ResourcesImages.LOGO);

			FeaturesManager.get().checkLicense();
			Resources.initialize();

			if(Main.isAdminRequested()) {
				AdminModeController.showStartupPasswordPrompt();
			}

			// Unless admin mode is active, a display level whose numeric value is below LOG_INFO's
			// is replaced by LOG_INFO.
			if(!AdminModeModel.isAdminMode() && Logger.getDisplayLevel().swigValue()<ELogLevel.LOG_INFO.swigValue()) {
				Logger.setDisplayLevel(ELogLevel.LOG_INFO);
			}

			Logger.log(ELogLevel.LOG_OFF, "Start IIS 9.5.1 dec71c91591d22cd8aa3e798eec5122cdf69c630");
			Logger.log(ELogLevel.LOG_OFF, GalroliaDeviceManagerV2.getBridge().getVersion());

			circularLoading.startLoading();
			loadingStage.show();

			disableWindowsSleep();

			javaFxWatchDog = new JavaFxWatchDog();
			javaFxWatchDog.start();

			setAppli(this);
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

			// Debug mode skips the lock so several instances can run. Otherwise a failed lock
			// throws a localized error, which the Throwable handler below catches to close the
			// stages and show the message.
			if(!Logger.isDebugMode() && !Appli.lockInstance("lock")) {
				throw new Exception(I18N.get(56));
			}
			// Read before the background task starts and captured by its lambda.
			MicroscopeConfigData config = Resources.getMicroscopeConfig();


			// Driver setup runs off the calling thread. The finally block builds the UI even when
			// driver setup fails, after the error has been shown.
			BackgroundExecutor.execute(() -> {
				try {
					AllDevices.updateConfig(config, Resources.getConfigPathFile().getInterfaceFile().getParent());
					AllDevices.initAllDrivers();
				} catch (Exception e ) {
					DisplayError.display(inscStage, e);
				} finally {
					Utilities.runSafe(() -> {

						Resources.reloadResourceFiles();

						MainWindow.initialize(inscStage);
						// Routes every close request through onCloseRequest, which consumes the
						// event so the window closes only after confirmation.
						inscStage.setOnCloseRequest(e -> onCloseRequest(inscStage, e));
						WelcomeWindow.initialize();
						DisplaySettings.init();

						WelcomeWindow.show(true);
						loadingStage.close();
						circularLoading.stopLoading();
						// Runs only after the welcome window is shown, so any emulation dialog
						// appears over it.
						checkEmulation();

					});
				}
			});

		} catch (GalroliaNoSelectedConfigException e) {
			// A missing configuration selection closes the main stage without showing an error.
			inscStage.close();
		} catch (Throwable t) {
			circularLoading.stopLoading();
			inscStage.close();
			loadingStage.close();
			DisplayError.display(Appli.getStage(), t);
		}
	}

	/**
	 * Offers to emulate devices that are loaded but not initialized; the variable notLoadedDevices
	 * holds that difference. For example, loaded [A, B, C] and initialized [A] leave B and C, each
	 * listed with a pre-ticked checkbox. The dialog appears only when the configuration allows
	 * emulation and the difference is non-empty.
	 */
	private void checkEmulation() {
		StringVector notLoadedDevices = GalroliaDeviceManagerV2.getBridge().getLoadedDevices();
		StringVector initializedDevices = GalroliaDeviceManagerV2.getBridge().getInitializedDevices();
		System.out.println(notLoadedDevices);
		System.out.println(initializedDevices);
		// Leaves in notLoadedDevices only the names absent from the initialized list.
		notLoadedDevices.removeAll(initializedDevices);

		if(Resources.getMicroscopeConfig().isEmulationAvailable() && !notLoadedDevices.isEmpty()) {
			VBox grid = new VBox();

			List<Pair<String, BooleanProperty>> devices = new ArrayList<>();

			for (String device : notLoadedDevices) {
				CheckBox cb = new CheckBox(device);
				cb.setSelected(true);
				devices.add(new Pair<>(device, cb.selectedProperty()));
				grid.getChildren().add(cb);
			}

			CheckBox selectAllCb = new InscCheckBox(I18N.createStringBinding(272));
			// Ticking "select all" disables the per-device checkboxes, and the confirm action
			// below then emulates every listed device whatever their state.
			grid.disableProperty().bind(selectAllCb.selectedProperty());

			ConfirmCancelBtnPane confirmPane = new ConfirmCancelBtnPane(I18N.createStringBinding(270), I18N.createStringBinding(108));

			Text title = new InscText(I18N.createStringBinding(798));
			title.getStyleClass().add("subtitle");
			VBox root = new VBox(title, selectAllCb, grid, confirmPane);
			root.getStyleClass().add("emulationWindowRoot");

			Stage stage2 = Utilities.createStage(root, false, true, false, null);
			confirmPane.setConfirmAction(e -> {
				for(Pair<String, BooleanProperty> pair : devices) {
					if(pair.getSecond().get() || selectAllCb.isSelected()) {
						try {
							AllDevices.getGalroliaDeviceManager().emulateDevice(pair.getFirst());
						} catch (Exception e1) {
							// A failure for one device is printed and the loop continues with the
							// remaining devices.
							e1.printStackTrace();
						}
					}
				}
				stage2.close();
			});
			confirmPane.setCancelAction(e -> {
				stage2.close();
			});
			stage2.show();
		}
	}

	/**
	 * Consumes the event so the window stays open by default. With unsaved project changes, the
	 * save dialog decides whether to quit; otherwise a yes/no/cancel prompt does. Quitting closes
	 * the main stage, disposes every AWT frame and calls Platform.exit, which leads to stop.
	 */
	public void onCloseRequest(InscStage inscStage, WindowEvent e) {
		e.consume();
		if(CurrentProject.isModified()){
			SaveProjectWindow saveProject = new SaveProjectWindow();
			SaveProjectWindowCtrl saveProjectCtrl = new SaveProjectWindowCtrl(saveProject);
			if(saveProjectCtrl.showAndWait()) {
				inscStage.close();
				for(java.awt.Frame frame : java.awt.Frame.getFrames()) {
					frame.dispose();
				}
				Platform.exit();
			}
		} else {
			YesNoCancelWindowCtrl.showAndWait(inscStage, I18N.get(246), ()-> {
				inscStage.close();
				for(java.awt.Frame frame : java.awt.Frame.getFrames()) {
					frame.dispose();
				}
				Platform.exit();
			}, null, null);
		}
	}

	@Override
	public void stop() throws Exception {
		super.stop();
		try {
			// One-element array so the lambda can read a flag that is changed later. It is cleared
			// right after the drivers close, so the 10-second limit covers only device shutdown.
			boolean[] killNeeded = {true};
			Thread thread = new Thread(()-> {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if(killNeeded[0]) {
					Logger.log(ELogLevel.LOG_INFO, "IIS took too long to close, kill");
					System.exit(0);
				}
			}, "IIS Killer");
			// Daemon thread, so the timer itself never keeps the JVM alive.
			thread.setDaemon(true);
			thread.start();

			CurrentProject.stopAutoSaver();

			Logger.log(ELogLevel.LOG_INFO, "Closing shutters");
			if(AllDevices.getDeviceImagingManager()!=null) {
				AllDevices.getDeviceImagingManager().setImaging(false);
			}
			if(AllDevices.getGalroliaDeviceManager()!=null) {
				AllDevices.getGalroliaDeviceManager().waitSendSetCmdEnded();
			}

			
			Logger.log(ELogLevel.LOG_INFO, "Stopping Live");
			SnapAndLiveCtrl.stopAllLives();
			Logger.log(ELogLevel.LOG_INFO, "Stopping autoUpdate thread");
			AllDevices.stopAutoUpdateThread();
			Logger.log(ELogLevel.LOG_INFO, "Stopping Device update manager");
			AllDevices.stopDeviceManager();
			Logger.log(ELogLevel.LOG_INFO, "Closing devices");
			AllDevices.closeAllDrivers();
			
			killNeeded[0] = false;

			if(javaFxWatchDog!=null) {
				Logger.log(ELogLevel.LOG_INFO, "Closing javafx watchdog");
				javaFxWatchDog.stopWatchDog();
			}

			Logger.log(ELogLevel.LOG_INFO, "Closing background excecutor");
			BackgroundExecutor.stop();

			if(FeaturesManager.get().isRimAvailable()) {
				RimeoDataProcessor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.log(ELogLevel.LOG_INFO, "IIS closed");
		System.exit(0);
	}

	private static void setAppli(Application newApp) {
		Appli.appli = newApp;
	}

	private static void setStage(Stage stage) {
		// The stage passed in is not stored; a new stage bound to the main screen becomes the
		// shared stage.
		Appli.inscStage = new InscStage(InscStage.ScreenId.MAIN_SCREEN);
	}

	private static void disableWindowsSleep() {
		// Sets the AC standby, hibernate, disk and monitor timeouts to 0 with powercfg; the
		// commands are chained with && so a failing step stops the later ones.
		CommandLine.executeCommandLine("powercfg /X -standby-timeout-ac 0 && powercfg /X -hibernate-timeout-ac 0 && powercfg /X -disk-timeout-ac 0 && powercfg /X -monitor-timeout-ac 0");

	}

	public static Application getAppli() {
		return Appli.appli;
	}

	public static Window getStage() {
		return Appli.inscStage;
	}

	/**
	 * Avoid to open twice IIS
	 */
	private static boolean lockInstance(String lockFile) {
		// The lock file path is relative to the working directory. tryLock returns null when
		// another process holds the lock, giving false; any exception also gives false. On success
		// the file stays open for the JVM's lifetime to keep the lock, and a shutdown hook
		// releases it, closes the file and deletes it.
		try {
			final File file = new File(lockFile);
			final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			final FileLock fileLock = randomAccessFile.getChannel().tryLock();
			if (fileLock != null) {
				Runtime.getRuntime().addShutdownHook(new Thread() {
					@Override
					public void run() {
						try {
							fileLock.release();
							randomAccessFile.close();
							file.delete();
						} catch (Exception e) {
							System.err.println("Unable to remove lock file: " + lockFile);
						}
					}
				});
				return true;
			}
		} catch (Exception e) {
			System.err.println("Unable to create and/or lock file: " + lockFile);
		}
		return false;
	}

}
