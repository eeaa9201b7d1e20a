/*
 * Drives the advanced camera configuration window by building one property row per device and
 * deciding which rows it shows. Each device init or close rebuilds the rows, either from the
 * microscope layout or from the devices' display locations. The creatingPreset flag ties the rows
 * together: it disables rows left out of the preset and narrows the filter. Preset creation,
 * confirmed with a file, collects the included writable device values into a named preset,
 * registers it and saves it as JSON; deletion removes the files and deregisters the presets.
 */
package controller.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.display.DisplayLocationType;
import com.galrolia.config.iis.layout.GlobalLayoutData;
import com.galrolia.config.iis.layout.LayoutParameterData;
import com.galrolia.config.iis.layout.SubDeviceLayoutParameterData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.collection.WrappedIterable;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;
import com.galrolia.utils.fx.widgets.DisplayError;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.application.Appli;
import main.application.CssFiles;
import main.application.MainWindow;
import main.application.Resources;

import view.configuration.camera.AdvConfig;

public class AdvConfigCtrl {

	/**
	 * Rows keyed by sub-device id, so a device listed in several layout groups gets a single row.
	 */
	private Map<SubDeviceId, CameraPropertyViewTableElem> allFields = new HashMap<>();

	private AdvConfig advConfig;
	private Stage stage;

	/**
	 * True between startPresetCreation and confirm or cancel; read by the row disable bindings and
	 * by updateFilter.
	 */
	private BooleanProperty creatingPreset = new SimpleBooleanProperty();

	public AdvConfigCtrl(AdvConfig advConfig) {
		advConfig.setCtrl(this);
		this.advConfig = advConfig;
		// Any device init or close triggers a full rebuild, so the row set follows which devices
		// are currently available.
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener((Runnable) this::reloadConfig);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener((Runnable) this::reloadConfig);
		reloadConfig();

	}

	/**
	 * Rebuilds every row from scratch, then reapplies the filter so the view matches the new rows.
	 */
	private void reloadConfig() {

		// free resources
		for (CameraPropertyViewTableElem elem : allFields.values())
			elem.clear();
		// Old rows are released and dropped before rebuilding, so no row survives for a device
		// that has closed.
		allFields.clear();

		try {
			GlobalLayoutData layout = Resources.getMicroscopeConfig().getDeviceLayout();
			// A layout counts only if it has shortcut groups or advanced parameters; an empty one
			// falls back to selecting devices by location.
			boolean hasLayout = layout != null && (!layout.getCameraShortcutGroups().isEmpty() || !layout.getAdvancedParameters().isEmpty());
			if (hasLayout) {
				for (List<LayoutParameterData> group : layout.getCameraShortcutGroups().values()) {
					addLayoutDevices(group);
				}
				addLayoutDevices(layout.getAdvancedParameters());
			} else {
				for (Device device : AllDevices.getAllAvailableDevices())
					if (device.getLocation() == DisplayLocationType.CAMERA_PARAM || device.getLocation() == DisplayLocationType.SHORTCUT) {
						addField(device);
					}
			}

		} catch (Exception e) {
			// A failure is shown in a dialog, but updateFilter still runs, so any rows added
			// before the failure stay visible.
			DisplayError.display(Appli.getStage(), e);
		}

		updateFilter();
	}

	/**
	 * Only sub-device entries produce rows; other parameter kinds and ids with no available device
	 * are skipped.
	 */
	private void addLayoutDevices(List<LayoutParameterData> params) {
		for (LayoutParameterData param : params)
			if (param instanceof SubDeviceLayoutParameterData subDeviceParam ) {
				Device device = AllDevices.getDevice(subDeviceParam.getSubDeviceId());
				if (device != null) {
						addField(device);
				}
			}
	}

	private void addField(Device device) {
		CameraPropertyViewTableElem camPropView = new CameraPropertyViewTableElem(device);
		// A row is disabled only while a preset is being created and its include box is unchecked.
		camPropView.setDisableProperty(creatingPreset.and(camPropView.getIncludePresetCheckBox().selectedProperty().not()));
		allFields.put(device.getIdentifier(), camPropView);
	}

	/**
	 * Builds the stage once and reuses it; later calls only refocus it, so it is centered only on
	 * first opening.
	 */
	public void openInWindow() {
		boolean centerWindow = stage == null;
		if (stage == null) {
			stage = new Stage();
			stage.setTitle("Advenced configuration");
			stage.getIcons().add(ResourcesImages.LOGO);
			stage.initStyle(StageStyle.TRANSPARENT);
			UndecoratorRoot undecorator = new UndecoratorRoot(advConfig);
			undecorator.setReducible(false);
			Scene scene = new Scene(undecorator);
			scene.setFill(Color.TRANSPARENT);
			stage.setScene(scene);
			scene.getStylesheets().addAll(CssFiles.getThemeProperty().get(), CSSConstants.MAIN_CSS, CssFiles.INTERFACE);
			// Swaps the old theme stylesheet for the new one so the open window follows theme
			// changes.
			CssFiles.getThemeProperty().addListener((ChangeListener<String>) (obs, oldValue, newValue) -> {
				scene.getStylesheets().remove(oldValue);
				scene.getStylesheets().add(newValue);
			});
			stage.setScene(scene);

			stage.toFront();
			// Opens at the content's minimum size.
			stage.setWidth(undecorator.getMinWidth());
			stage.setHeight(undecorator.getMinHeight());
			stage.initOwner(MainWindow.getStage());

		}
		advConfig.switchToConfigurationPane();
		advConfig.focusFilter();
		if (stage.isShowing()) {
			stage.toFront();
		} else {
			stage.show();
			stage.toFront();
		}
		if (centerWindow)
			stage.centerOnScreen();
	}

	public void refreshAllValues() {
		// Passes each row's device to one combined local value update.
		DeviceManager.combinedUpdateLocalValue(new WrappedIterable<>(allFields.values(), e -> e.getProperty()), null);
	}

	public void updateFilter() {
		List<CameraPropertyViewTableElem> visibleFields = new ArrayList<>();
		for (CameraPropertyViewTableElem field : allFields.values()) {
			// Parsed as (not creating and read-only shown) or writable, so during preset creation
			// read-only rows are hidden whatever the toggle says.
			boolean readOnlyCondition = !creatingPreset.get() && advConfig.isReadOnlyShown() || !field.isReadOnly();
			// Case-insensitive substring match, so the filter "exp" keeps a row named "Exposure".
			if (readOnlyCondition && field.getName().getText().toUpperCase().contains(advConfig.getFilter().toUpperCase()))
				visibleFields.add(field);
		}
		visibleFields.sort((o1, o2) -> String.CASE_INSENSITIVE_ORDER.compare(o1.getName().getText(), o2.getName().getText()));
		advConfig.setVisibleProperties(visibleFields);
	}

	public void startPresetCreation() {
		presetCreation(true);
	}

	public void confirmPresetCreation(File file) {
		presetCreation(false);
		addCurrentPreset(file);
	}

	public void cancelPresetCreation() {
		presetCreation(false);
	}

	private void presetCreation(boolean creating) {
		creatingPreset.set(creating);
		advConfig.setPresetCreationVisible(creating);
		updateFilter();
	}

	/**
	 * A null preset leaves every include flag as it was.
	 */
	public void updateInclude(PresetChannel preset) {
		//remove all boolean
		if (preset != null) {
			Collection<ChannelElement> channelElements = preset.getAllElements().values();

			for (CameraPropertyViewTableElem field : allFields.values()) {
				// Clears every flag first so rows absent from the preset end up unchecked.
				field.setIncludePreset(false);
			}

			for (ChannelElement chanElem : channelElements) {

				CameraPropertyViewTableElem field = allFields.get(chanElem.getId());
				// Only elements marked used and matching an existing row are ticked.
				if (field != null && chanElem.isUsed())
					field.setIncludePreset(true);
			}
		}
	}

	private void addCurrentPreset(File file) {
		if (file != null) {
			try {
				// The preset takes the file name without its extension as its name.
				PresetChannel channel = new PresetChannel(FileUtils.getFilePrefix(file.getName()));
				for (CameraPropertyViewTableElem propertyView : allFields.values()) {
					Device device = propertyView.getProperty();
					// Skips read-only devices and rows whose include box is unchecked.
					if (device.isWritable() && propertyView.isPresetIncluded()) {
						ChannelElement elem = new ChannelElement(device.getIdentifier(), device.getValue(), true);
						channel.put(elem);
					}
				}
				Resources.getCameraPresetsManager().add(channel);
				advConfig.refreshPreset(channel);
				// Written as JSON indented by four spaces.
				FileUtils.saveFile(file, channel.toJson().toString(4));
				MainWindow.displayPopUp(I18N.get(103));
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
			}
		}
	}

	public void deletePreset(Iterable<PresetChannel> presetsToDelete) {
		List<String> deleteSuccess = new ArrayList<>(), deleteFail = new ArrayList<>();
		for (PresetChannel preset : presetsToDelete) {
			// Each preset's file is expected at the preset directory as name plus ".json".
			File file = new File(Resources.CAMERA_PRESET_DIRECTORY, preset.getName() + ".json");
			try {
				Files.delete(file.toPath());
				deleteSuccess.add(preset.getName());
				// The preset is deregistered only after its file is deleted, so a failed deletion
				// keeps it listed.
				Resources.getCameraPresetsManager().remove(preset);
			} catch (Exception e) {
				deleteFail.add(preset.getName() + " : " + e.getMessage());
			}
		}
		// Results are reported at the end: one pop-up listing the deleted names and one error
		// listing each failure with its message.
		if (!deleteSuccess.isEmpty())
			MainWindow.displayPopUp(I18N.get(104, deleteSuccess));
		if (!deleteFail.isEmpty()) {
			StringBuilder errorMessage = new StringBuilder("Camera presets deletion failed :");
			for (String fail : deleteFail) {
				errorMessage.append("\n");
				errorMessage.append(fail);
			}
			DisplayError.display(Appli.getStage(), errorMessage.toString());
		}
	}

}
