/*
 * Provides a modal form for editing one ConfigPathFile: a name, an interface JSON file, and three
 * optional paths, each enabled by a checkbox. edit loads the config into the fields, shows the
 * stage and blocks until it closes. It writes the fields back to the config only when OK passed
 * validation; Cancel or closing the window leaves the config unchanged. Validation checks only the
 * name, against the other configurations through getNameError, and the error label clears whenever
 * the name or interface path changes.
 */
package view.displaySettings;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.DirectoryChooserPane;
import com.galrolia.utils.fx.pane.FileChooserPane;
import com.galrolia.utils.fx.pane.PathChooserPane;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscTextField;
import com.galrolia.utils.fx.widgets.InscTooltip;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import main.application.ConfigPathFile;

import utils.Utilities;

public class ConfigurationEditDialog extends VBox {
	/**
	 * This width is passed to the modal stage and differs from the pane's own preferred width set
	 * in the constructor.
	 */
	private static final int DIALOG_WIDTH = 820;

	private final InscTextField nameField = new InscTextField();
	private final FileChooserPane interfaceFileField = new FileChooserPane();
	private final DirectoryChooserPane channelsDirField = new DirectoryChooserPane();
	private final DirectoryChooserPane veltaLioDirField = new DirectoryChooserPane();
	private final FileChooserPane tirfFileField = new FileChooserPane();
	private final Label errorLabel = new Label();
	/**
	 * Maps each optional path field to its checkbox, so displayOptionalPath and readOptionalPath
	 * can find the box from the field alone.
	 */
	private final Map<PathChooserPane, InscCheckBox> setPathBoxes = new HashMap<>();

	/**
	 * On each edit this is passed into Utilities.getOrCreateModal and replaced by its result.
	 */
	private InscStage stage;
	/**
	 * Reset to false before each showing and set to true only by OK after validation succeeds;
	 * edit returns it.
	 */
	private boolean confirmed;
	private ConfigPathFile edited;
	private List<ConfigPathFile> others = List.of();

	public ConfigurationEditDialog() {
		getStyleClass().add("configurationEditDialog");
		setPrefWidth(800);

		interfaceFileField.addExtensionFilter("JSON", "*.json");
		tirfFileField.addExtensionFilter("JSON", "*.json");

		InscText title = new InscText(I18N.createStringBinding(1689));
		title.getStyleClass().add("title");

		GridPane grid = new GridPane();
		grid.getStyleClass().add("paramGrid");
		ColumnConstraints labelColumn = new ColumnConstraints();
		labelColumn.setMinWidth(Region.USE_PREF_SIZE);
		ColumnConstraints fieldColumn = new ColumnConstraints();
		fieldColumn.setHgrow(Priority.ALWAYS);
		fieldColumn.setFillWidth(true);
		grid.getColumnConstraints().addAll(labelColumn, fieldColumn);

		int rowIndex = 0;
		addRow(grid, rowIndex++, 479, nameField);
		addRow(grid, rowIndex++, 1678, interfaceFileField);
		addOptionalRow(grid, rowIndex++, 1679, channelsDirField);
		addOptionalRow(grid, rowIndex++, 1680, veltaLioDirField);
		addOptionalRow(grid, rowIndex++, 1681, tirfFileField);

		errorLabel.getStyleClass().add("configurationPathError");
		Button okBtn = new InscButton(I18N.createStringBinding(170));
		okBtn.getStyleClass().add("button-primary");
		// OK closes the stage only when validate passes; otherwise the dialog stays open with the
		// error shown.
		okBtn.setOnAction(event -> {
			if (validate()) {
				confirmed = true;
				stage.close();
			}
		});
		Button cancelBtn = new InscButton(I18N.createStringBinding(108));
		cancelBtn.getStyleClass().add("button-secondary");
		cancelBtn.setOnAction(event -> stage.close());
		HBox buttonPane = new HBox(cancelBtn, okBtn);
		buttonPane.getStyleClass().add("confirmCancelPane");

		nameField.textProperty().addListener((obs, ov, nv) -> clearError());
		interfaceFileField.pathProperty().addListener((obs, ov, nv) -> clearError());

		getChildren().addAll(title, grid, errorLabel, buttonPane);
	}

	private static void addRow(GridPane grid, int rowIndex, int labelKey, Region field) {
		grid.add(new InscText(I18N.createStringBinding(labelKey)), 0, rowIndex);
		grid.add(field, 1, rowIndex);
	}

	private void addOptionalRow(GridPane grid, int rowIndex, int labelKey, PathChooserPane field) {
		InscCheckBox setPathBox = new InscCheckBox(I18N.createStringBinding(labelKey));
		Tooltip.install(setPathBox, new InscTooltip(I18N.get(1694)));
		setPathBoxes.put(field, setPathBox);

		// The field is disabled while its box is unchecked, and unchecking also blanks the path,
		// so checking the box again starts from an empty path.
		field.disableProperty().bind(setPathBox.selectedProperty().not());
		setPathBox.selectedProperty().addListener((obs, ov, nv) -> {
			if (Boolean.FALSE.equals(nv)) {
				field.setPath("");
			}
		});
		grid.add(setPathBox, 0, rowIndex);
		grid.add(field, 1, rowIndex);
	}

	public boolean edit(ConfigPathFile config, List<ConfigPathFile> others) {
		this.edited = config;
		this.others = List.copyOf(others);
		nameField.setText(config.getName() == null ? "" : config.getName());
		interfaceFileField.setPath(config.getInterfaceFile() == null ? "" : config.getInterfaceFile().getPath());
		displayOptionalPath(channelsDirField, config.getChannelsDirectoryOrNull());
		displayOptionalPath(veltaLioDirField, config.getComplexAcquisitionDirectoryOrNull());
		displayOptionalPath(tirfFileField, config.getTirfCalibrationFile() == null ? null : config.getTirfCalibrationFile().getPath());
		clearError();

		// Reset before showing so that a confirmation from an earlier edit cannot carry over into
		// this one.
		confirmed = false;
		stage = Utilities.getOrCreateModal(stage, this, DIALOG_WIDTH, InscStage.ScreenId.CONFIG_SCREEN);
		// showAndWait blocks until the stage closes through OK, Cancel or the window itself.
		stage.showAndWait();

		if (confirmed) {
			// The name is trimmed only when saved, while validate checks the untrimmed text.
			config.setName(nameField.getText().trim());
			config.setInterfaceFile(ConfigPathFile.toFile(interfaceFileField.getPath()));
			config.setChannelsDirectory(readOptionalPath(channelsDirField));
			config.setComplexAcquisitionDirectory(readOptionalPath(veltaLioDirField));
			// The calibration path is turned into a File through ConfigPathFile.toFile, while the
			// two directories are stored as strings.
			config.setTirfCalibrationFile(ConfigPathFile.toFile(readOptionalPath(tirfFileField)));
		}
		return confirmed;
	}

	private void displayOptionalPath(PathChooserPane field, String path) {
		boolean pathSet = path != null && !path.isBlank();
		// The box is selected first so the field is enabled while its path is set, and so a false
		// pathSet always causes a true-to-false change that fires the clearing listener. For
		// example, a path of "  " is blank, so pathSet is false; setPath("  ") runs, then
		// deselecting blanks the field to "".
		setPathBoxes.get(field).setSelected(true);
		field.setPath(nullToBlank(path));
		setPathBoxes.get(field).setSelected(pathSet);
	}

	private String readOptionalPath(PathChooserPane field) {
		// An unchecked box gives null; a checked one passes the text through
		// ConfigPathFile.blankToNull.
		return setPathBoxes.get(field).isSelected() ? ConfigPathFile.blankToNull(field.getPath()) : null;
	}

	private boolean validate() {
		// A null result from getNameError means the name is accepted; any other value is shown as
		// the error text.
		String error = edited.getNameError(nameField.getText(), others);
		if (error != null) {
			errorLabel.setText(error);
			errorLabel.setVisible(true);
			// Managed is toggled together with visible, so the hidden label takes no space in the
			// dialog's layout.
			errorLabel.setManaged(true);
			return false;
		}
		clearError();
		return true;
	}

	private void clearError() {
		errorLabel.setText("");
		errorLabel.setVisible(false);
		errorLabel.setManaged(false);
	}

	private static String nullToBlank(String value) {
		return value == null ? "" : value;
	}
}
