/*
 * Builds a grid of three combo boxes for picking log levels. The first two are read from and
 * written to the bridge returned by the device manager's getBridge, and the third to the Logger
 * display level. Admin mode decides which levels are offered, and the list is rebuilt whenever
 * that mode changes. Current levels are loaded before the change listeners are attached, so
 * loading them does not write them back.
 */
package view.displaySettings;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.logger.Logger;

import java.util.List;
import java.util.function.Function;

import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;

import model.AdminModeModel;

public class LogLevelSettings extends DisplaySettingsElem {
	
	public LogLevelSettings() {
		GridPane grid = new GridPane();
		grid.getStyleClass().add("paramGrid");
		
		// Maps every ELogLevel constant to a text key; this exhaustive switch must be extended
		// whenever a level is added.
		Function<ELogLevel, Integer> logLevelKeyMapper = v -> switch (v) {
		case LOG_ALL -> 48;
		case LOG_TRACE -> 846;
		case LOG_DEBUG -> 209;
		case LOG_INFO -> 397;
		case LOG_WARN -> 881;
		case LOG_ERROR -> 276;
		case LOG_FATAL -> 309;
		case LOG_OFF -> 522;
		};
		
		final ComboBox<ELogLevel> firmwareLogField = new ComboBox<>();
		final ComboBox<ELogLevel> apiLogField = new ComboBox<>();
		final ComboBox<ELogLevel> iisLogField = new ComboBox<>();
		
		I18N.bind(firmwareLogField, logLevelKeyMapper);
		I18N.bind(apiLogField, logLevelKeyMapper);
		I18N.bind(iisLogField, logLevelKeyMapper);

		// Non-admin users only get the reduced list of levels
		List<ELogLevel> userLevels = List.of(ELogLevel.LOG_INFO, ELogLevel.LOG_WARN, ELogLevel.LOG_ERROR, ELogLevel.LOG_FATAL, ELogLevel.LOG_OFF);
		// Keeps each box's value if it is still offered, otherwise resets it to LOG_INFO. For
		// example, leaving admin mode while a box shows LOG_DEBUG switches it to LOG_INFO, and
		// once the listeners below exist, that reset is forwarded to the bridge or Logger.
		Runnable updateLogLevels = () -> {
			List<ELogLevel> levels = AdminModeModel.isAdminMode() ? List.of(ELogLevel.values()) : userLevels;
			for (ComboBox<ELogLevel> cb : List.of(firmwareLogField, apiLogField, iisLogField)) {
				ELogLevel current = cb.getValue();
				cb.getItems().setAll(levels);
				if (current != null && levels.contains(current)) {
					cb.setValue(current);
				} else {
					cb.setValue(ELogLevel.LOG_INFO);
				}
			}
		};
		// On this first run the boxes are still empty, so all three start at LOG_INFO until the
		// real levels are loaded below.
		updateLogLevels.run();
		AdminModeModel.adminModeProperty().addListener((obs, ov, nv) -> updateLogLevels.run());

		// A loaded level outside the offered list is still shown, since a ComboBox value need not
		// be one of its items.
		firmwareLogField.setValue(GalroliaDeviceManagerV2.getBridge().getGalroliaBoxLogLevel());
		apiLogField.setValue(GalroliaDeviceManagerV2.getBridge().getLogLevel());
		iisLogField.setValue(Logger.getDisplayLevel());

		// Null values are skipped rather than forwarded.
		firmwareLogField.valueProperty().addListener((obs, ov, nv) -> {
			ELogLevel newLevel = nv;
			if (newLevel != null)
				GalroliaDeviceManagerV2.getBridge().setGalroliaBoxLogLevel(newLevel);
		});
		apiLogField.valueProperty().addListener((obs, ov, nv) -> {
			ELogLevel newLevel = nv;
			if (newLevel != null)
				GalroliaDeviceManagerV2.getBridge().setLogLevel(newLevel);
		});
		iisLogField.valueProperty().addListener((obs, ov, nv) -> {
			ELogLevel newLevel = nv;
			if (newLevel != null)
				Logger.setDisplayLevel(newLevel);
		});

		// Each label goes in column 0 with its box in column 1; the post-increment moves to the
		// next row after each pair.
		int rowIndex = 0;
				
		grid.add(new InscText(I18N.createStringBinding(318)), 0, rowIndex);
		grid.add(firmwareLogField, 1, rowIndex++);
		grid.add(new InscText(I18N.createStringBinding(58)), 0, rowIndex);
		grid.add(apiLogField, 1, rowIndex++);
		grid.add(new InscText(I18N.createStringBinding(369)), 0, rowIndex);
		grid.add(iisLogField, 1, rowIndex++);
		
		setNode(grid);
	}

	@Override
	public String toString() {
		return I18N.get(434);
	}

}
