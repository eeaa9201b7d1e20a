/*
 * Shows one row per device manager, with a sub-grid of its loaded devices below it, and lets the
 * user initialize, emulate or close each manager or device, or reload the configuration.
 * InitializableElemView holds the status icon and three buttons that both row kinds share. Its
 * subclasses supply the actions and the status checks, and each button runs its action in a
 * background task and then calls updateStatus. A single refreshListener, registered with the
 * device event dispatcher and with each manager, refreshes every manager view. updateGrid rebuilds
 * the whole list from AllDevices.getDeviceManagers().
 */
package view;

import basicElement.device.AllDevices;

import com.galrolia.api.GalroliaException;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.devicecontrol.control.manager.DeviceManagerBase;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.BackgroundTask;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Appli;
import main.application.Resources;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

public class DeviceManagerListView extends VBox {
	
	/**
	 * Common state for a manager row or a device row: the enclosing class places the icon and
	 * buttons into its grids, while subclasses define what the actions do and when each button is
	 * enabled.
	 */
	private abstract static class InitializableElemView  {
		FontIcon statusIcon = new FontIcon(Ionicons.ION_ANDROID_DONE);
		Button initBtn = new InscButton(I18N.createStringBinding(399));
		Button emulateBtn = new InscButton(I18N.createStringBinding(271));
		Button closeBtn = new InscButton(I18N.createStringBinding(159));
		public InitializableElemView() {
			statusIcon.getStyleClass().add("statusIcon");
			initBtn.getStyleClass().add("button-primary");
			emulateBtn.getStyleClass().add("button-secondary");
			closeBtn.getStyleClass().add("button-secondary");
			
			// add actions to buttons
			initBtn.setOnAction((e) -> {
				// An exception from the action is shown to the user instead of being thrown, so
				// updateStatus still runs and the buttons show whatever state the failed call
				// left.
				BackgroundTask.doInBackground(() -> {
					try {
						init();
					} catch (Exception e1) {
						DisplayError.display(Appli.getStage(), e1);
					}
					updateStatus();
				}, null, "Initializing " + getName());
			});
			
			emulateBtn.setOnAction((e) -> {
				BackgroundTask.doInBackground(() -> {
					try {
						emulate();
					} catch (Exception e1) {
						DisplayError.display(Appli.getStage(), e1);
					}
					updateStatus();
				}, null, "Emulate " + getName());
			});
			
			closeBtn.setOnAction((e) -> {
				BackgroundTask.doInBackground(() -> {
					try {
						close();
					} catch (Exception e1) {
						DisplayError.display(Appli.getStage(), e1);
					}
					updateStatus();
				}, null, "Closing " + getName());
			});
		}
		
		protected abstract boolean isEmulable();

		protected abstract void emulate() throws GalroliaDeviceException, GalroliaException;

		protected abstract void init() throws GalroliaDeviceException;
		
		protected abstract void close() throws GalroliaException, GalroliaDeviceException ;
		
		protected abstract String getName();
		
		/**
		 * Init is enabled only while not initialized and close only while initialized; the
		 * subclass decides emulate. The background tasks above call this, and the control changes
		 * are passed to Utilities.runSafe.
		 */
		public void updateStatus() {
			Utilities.runSafe(() -> {
				boolean initialized = isInitialized();
				initBtn.setDisable(initialized);
				emulateBtn.setDisable(!isEmulable());
				closeBtn.setDisable(!initialized);
				statusIcon.setVisible(initialized);
			});
		}

		protected abstract boolean isInitialized();
	}
	
	/**
	 * One device of a manager, addressed by name through the global Galrolia device manager.
	 * Emulation is offered only while the device is not initialized.
	 */
	private static class DeviceView extends InitializableElemView {
		private String deviceName;

		public DeviceView(String deviceName) {
			this.deviceName = deviceName;
			updateStatus();
		}

		protected void init() throws GalroliaDeviceException {
			AllDevices.getGalroliaDeviceManager().initDevice(deviceName);
		}


		@Override
		protected void emulate() throws GalroliaDeviceException, GalroliaException {
			AllDevices.getGalroliaDeviceManager().emulateDevice(deviceName);
		}

		@Override
		protected void close() throws GalroliaException{
			AllDevices.getGalroliaDeviceManager().closeDevice(deviceName);
		}

		@Override
		protected String getName() {
			return deviceName;
		}

		@Override
		protected boolean isInitialized() {
			// Status is an exact-name lookup in the bridge's set of initialized devices.
			return GalroliaDeviceManagerV2.getBridge().getInitializedDevices().contains(deviceName);
		}

		@Override
		protected boolean isEmulable() {
			return !isInitialized();
		}
	}
	
	/**
	 * Row for one device manager plus a grid of its loaded devices; updateStatus fills that grid
	 * and updateGrid places it on the row below the manager.
	 */
	private static class DeviceManagerView extends InitializableElemView {
		private DeviceManagerBase manager;
		private GridPane deviceGrid = new GridPane();

		public DeviceManagerView(DeviceManagerBase manager) {
			this.manager = manager; 
			deviceGrid.getStyleClass().add("driverStatusGrid");
			// The field initializer has already created deviceGrid at this point, so the
			// overridden updateStatus can fill it during construction.
			updateStatus();
		}

		protected void init() throws GalroliaDeviceException {
			manager.init();
		}
		
		protected void emulate() throws GalroliaDeviceException {
			manager.emulateNotInitializedDevices();
		}
		
		protected void close() throws GalroliaDeviceException, GalroliaException {
			SnapAndLiveCtrl.stopAllLives(); // stop all lives before closing
			// Runs after live captures are stopped, so the manager is closed only once both the
			// lives and any pending set commands have ended.
			AllDevices.waitSendSetCmdEnded();
			manager.close();
		}

		@Override
		protected String getName() {
			return "Galrolia API";
		}
		
		@Override
		protected boolean isInitialized() {
			return manager.isInitialized();
		}

		@Override
		protected boolean isEmulable() {
			// Unlike a device, the manager offers emulation only while it is initialized; emulate
			// then calls emulateNotInitializedDevices on it.
			return manager.isInitialized();
		}
		
		@Override
		public void updateStatus() {
			super.updateStatus();
			// Device rows are rebuilt on each refresh: a new DeviceView is made for each currently
			// loaded device, and its own constructor sets its button states. Device rows start at
			// row 1.
			Utilities.runSafe(() -> {
				deviceGrid.getChildren().clear();
				int gridIndex = 1;
				for(String deviceName : manager.getLoadedDevices()) {
					DeviceView deviceView = new DeviceView(deviceName);
					int gridColumn = 0;
					deviceGrid.add(new Text(deviceView.getName()), gridColumn++, gridIndex);
					deviceGrid.add(deviceView.statusIcon, gridColumn++, gridIndex);
					deviceGrid.add(deviceView.initBtn, gridColumn++, gridIndex);
					if(Resources.getMicroscopeConfig() != null && Resources.getMicroscopeConfig().isEmulationAvailable()) {
						deviceGrid.add(deviceView.emulateBtn, gridColumn, gridIndex);
					}
					// The emulate column is counted whether or not its button was added, so close
					// always sits in column 4: name 0, icon 1, init 2, emulate 3, close 4.
					gridColumn = gridColumn + 1;
					deviceGrid.add(deviceView.closeBtn, gridColumn++, gridIndex);
					gridIndex++;
				}
			});
		}
	}
	
	/**
	 * Views currently shown. updateGrid uses the list to detach refreshListener from their
	 * managers, and refreshListener uses it to refresh them.
	 */
	private List<DeviceManagerView> deviceManagerViewList = new ArrayList<>();
	
	private GridPane driverStatusGrid = new GridPane();
	/**
	 * One shared instance, so updateGrid can remove the same object it added to each manager.
	 */
	private Runnable refreshListener;

	public DeviceManagerListView() {
		getStyleClass().add("deviceManagerStatusList");
		Button reloadConfigBtn = new InscButton(I18N.createStringBinding(622));
		reloadConfigBtn.getStyleClass().add("button-secondary");
		// Resources are reset and re-read in the click handler. Drivers are then closed, given the
		// new configuration and reopened in a background task, and the follow-up rebuilds the
		// grid. If Resources.initialize throws, no background task starts and only the error is
		// shown.
		reloadConfigBtn.setOnAction(e -> {
			// Listener counts before and after the reload go to standard output; their difference
			// shows how many dispatcher listeners the reload added or removed.
			int nbLstnB = AllDevices.getEventDeviceDispatcher().getCount();
			System.out.println("LISTENER COUNT BEFORE " + nbLstnB);
			Resources.uninit(); 
			try {
				Resources.initialize();
				BackgroundTask.doInBackground(() -> {
					try {
						SnapAndLiveCtrl.stopAllLives(); // Stop any running capture
						AllDevices.closeAllDrivers();
						MicroscopeConfigData config = Resources.getMicroscopeConfig();
						AllDevices.updateConfig(config, Resources.getConfigPathFile().getInterfaceFile().getParent());
						AllDevices.initAllDrivers();
					} catch (Exception ex) {
						DisplayError.display(Appli.getStage(), ex);
					}
					int nbLstnA = AllDevices.getEventDeviceDispatcher().getCount();					
					System.out.println("LISTENER COUNT AFTER " + nbLstnA);
					System.out.println("LISTENER COUNT DIFF  " + (nbLstnA - nbLstnB));
				}, () -> {				
					// Update list once the drivers are reloaded
					Resources.reloadResourceFiles();
					TabSelecterCtrl.getCameraPaneCtrl().addCalibrationManagers();
					updateGrid();
				}, I18N.get(429));
			} catch (Exception e1) {
				DisplayError.display(Appli.getStage(), e1);
			}
		});
		
		refreshListener = () -> {
			for(DeviceManagerView view : deviceManagerViewList) {
				view.updateStatus();
			}
		};
		
		// Registered once per view instance, so an init or close of any device refreshes all
		// manager rows.
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(refreshListener);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(refreshListener);

		Text title = new InscText(I18N.createStringBinding(253));
		title.getStyleClass().add("subtitle");
		getChildren().add(title);
		
		driverStatusGrid.getStyleClass().add("driverStatusGrid");
		ScrollPane scrollpane = new ScrollPane(driverStatusGrid);
		scrollpane.setFitToWidth(true);
		getChildren().add(scrollpane);
		updateGrid();
	}
	
	protected void updateGrid() {
		// Detaches refreshListener from the old managers before their views are dropped, so
		// managers from a previous configuration no longer refresh this view.
		for(DeviceManagerView deviceManagerView : deviceManagerViewList) {
			deviceManagerView.manager.removeStatusListener(refreshListener);
		}
		deviceManagerViewList.clear(); 
		driverStatusGrid.getChildren().clear();
		
		// Each manager takes two rows: with two managers, the first uses rows 0 and 1 and the
		// second rows 2 and 3.
		int gridIndex = 0;
		for(DeviceManagerBase manager : AllDevices.getDeviceManagers()) {
			DeviceManagerView deviceManagerView = new DeviceManagerView(manager);
			
			int gridColumn = 0;
			driverStatusGrid.add(new Text(manager.getName()), gridColumn++, gridIndex);
			driverStatusGrid.add(deviceManagerView.statusIcon, gridColumn++, gridIndex);
			driverStatusGrid.add(deviceManagerView.initBtn, gridColumn++, gridIndex);
			if(Resources.getMicroscopeConfig() != null && Resources.getMicroscopeConfig().isEmulationAvailable()) {
				driverStatusGrid.add(deviceManagerView.emulateBtn, gridColumn, gridIndex);
			}
			// Same column rule as the device rows: close stays in column 4 even when emulation is
			// unavailable.
			gridColumn = gridColumn + 1;
			driverStatusGrid.add(deviceManagerView.closeBtn, gridColumn++, gridIndex);
			gridIndex++;
			
			// The device sub-grid occupies the row after its manager and spans all columns.
			// gridIndex is advanced afterwards, so the next manager row is placed on the following
			// row index.
			driverStatusGrid.add(deviceManagerView.deviceGrid, 0, gridIndex, Integer.MAX_VALUE, 1);
			gridIndex++;

			deviceManagerViewList.add(deviceManagerView);
			// Added after the view is in the list, so a status event from this manager also
			// refreshes this view.
			manager.addStatusListener(refreshListener);
		}
	}

}
