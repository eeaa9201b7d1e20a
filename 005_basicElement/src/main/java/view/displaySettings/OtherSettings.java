/*
 * Builds a settings panel of miscellaneous preferences: units, acquisition start confirmation and
 * delay, CSV delimiter, warnings, default processors, TIFF compression, feature toggles and a
 * temporary data folder. Every widget is a static field, so the static getters and properties give
 * any caller the live values, and all instances share the same controls. saveCurrentParameters
 * copies the widget values into an OtherDisplayParams and passes it to the inherited save.
 * importValue does the reverse for a loaded object, and the importing flag keeps the confirmAcq
 * listener from saving a half-restored state.
 */
package view.displaySettings;

import basicElement.displaySettings.LengthUnit;
import basicElement.displaySettings.OtherDisplayParams;
import basicElement.fxElement.DurationField;
import basicElement.fxElement.DurationFieldMultipleField;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.io.codec.RawCodec;
import basicElement.io.codec.TiffCodec;
import basicElement.mda.summary.DataProcessorAndCharts;

import com.galrolia.devicecontrol.control.unit.TimeUnit;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.BorderedTitledPane;
import com.galrolia.utils.fx.pane.DirectoryChooserPane;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import main.application.Resources;

import utils.Utilities;

public class OtherSettings extends DisplaySettingsElem {

	/**
	 * Read from the JVM temp directory property and used only as the directory chooser's initial
	 * path.
	 */
	private static final String DEFAULT_TEMP_FOLDER = System.getProperty("java.io.tmpdir");
	/**
	 * Used when imported parameters carry no delimiter; the constructor also sets the same ";"
	 * text directly.
	 */
	private static final String DEFAULT_CSV_DELIMITER = ";";
	
	// Asks confirmation when the user starts an acquisition
	private static final InscCheckBox confirmAcq = new InscCheckBox(I18N.createStringBinding(171));
	/**
	 * The unit combo boxes take UnitConverter values, but the constructor fills them only with
	 * TimeUnit and LengthUnit constants, which the casts in saveCurrentParameters depend on.
	 */
	private static final ComboBox<UnitConverter> distanceUnitCb = new ComboBox<UnitConverter>();
	private static final ComboBox<UnitConverter> timeUnitCb= new ComboBox<UnitConverter>();
	private static final TextField csvDelimiterField = new TextField();
	private static final InscCheckBox timeIntervalWarningCb = new InscCheckBox(I18N.createStringBinding(238));
	private static final InscCheckBox defaultProcessCheckBox = new InscCheckBox(I18N.createStringBinding(213));
	/**
	 * Both process combo boxes take the manager's read-only element list as their items, so they
	 * offer the same processors.
	 */
	private static final ComboBox<DataProcessorAndCharts> defaultProcessComboBox = new ComboBox<DataProcessorAndCharts>(Resources.getDataProcAndChartsManager().getElemsReadOnly());
	private static final InscCheckBox defaultMosaicProcessCheckBox = new InscCheckBox(I18N.createStringBinding(214));
	private static final ComboBox<DataProcessorAndCharts> defaultMosaicProcessComboBox = new ComboBox<DataProcessorAndCharts>(Resources.getDataProcAndChartsManager().getElemsReadOnly());
	private static final ComboBox<Short> tiffCompressionComboBox = new ComboBox<Short>();
	private static final DurationField delayAcqField = new DurationFieldMultipleField();
	private static final InscCheckBox notEnoughDiskSpaceAsWarning = new InscCheckBox(I18N.createStringBinding(512));
	private static final InscCheckBox autoExposureVisibleCb = new InscCheckBox(I18N.createStringBinding(69));
	private static final InscCheckBox cameraIncludedInChannelsCb = new InscCheckBox(I18N.createStringBinding(336));
	private static final InscCheckBox customTilingStepCb = new InscCheckBox(I18N.createStringBinding(202));
	private static final InscCheckBox deviceUpdateDuringTriggeredLiveCb = new InscCheckBox("Keep device values updated during triggered live (may cause freezes)");
	private static final InscCheckBox snapSavedPopupHiddenCb = new InscCheckBox("Hide the notification when a snap is saved");
	private static final DirectoryChooserPane tempFolderField = new DirectoryChooserPane(DEFAULT_TEMP_FOLDER);

	/**
	 * Set to true only while importValue runs, so widget changes made during an import do not
	 * trigger a save.
	 */
	private boolean importing = false;

	public OtherSettings() {
		timeUnitCb.getItems().setAll(TimeUnit.values());
		timeUnitCb.setValue(TimeUnit.MS);
		distanceUnitCb.getItems().setAll(LengthUnit.values());
		distanceUnitCb.setValue(LengthUnit.um);
		tiffCompressionComboBox.getItems().addAll(TiffCodec.getAvailableCompressionIds());
		// Selects the first available compression id; if none are available, the value stays null
		// and getCompression falls back to a RawCodec.
		tiffCompressionComboBox.getSelectionModel().selectFirst();

		// Shows a codec's name for each id, and a fixed localized text for null or an id that
		// TiffCodec.getCodec does not resolve.
		tiffCompressionComboBox.setConverter(new StringConverter<Short>() {
			@Override
			public String toString(Short object) {
				if (object != null) {
					TiffCodec codec = TiffCodec.getCodec(object);
					if (codec != null)
						return codec.getName();
				}
				return I18N.get(9);
			}

			@Override
			public Short fromString(String string) {
				// Text is never parsed back, because the combo box is not made editable.
				return null;
			}

		});

		// Saves straight away only when the checkbox is outside a showing window, for example when
		// it is toggled through confirmAcqProperty while the settings window is hidden. While the
		// window is visible, the user must press the save button.
		confirmAcq.selectedProperty().addListener((obs, ov, nv) -> {
			if (!importing) {
				if (confirmAcq.getScene() == null || confirmAcq.getScene().getWindow() == null ||
					!confirmAcq.getScene().getWindow().isShowing())
					saveCurrentParameters();
			}
		});

		Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		saveBtn.setOnAction(event -> saveCurrentParameters());
		HBox saveBtnBox = new HBox(saveBtn);
		saveBtnBox.setAlignment(Pos.CENTER_RIGHT);

		// Create a grid for unit combo boxes
		GridPane unitGrid = new GridPane();

		unitGrid.add(new InscText(I18N.createStringBinding(835)), 0, 0);
		unitGrid.add(timeUnitCb, 1, 0);
		unitGrid.add(new InscText(I18N.createStringBinding(240)), 0, 1);
		unitGrid.add(distanceUnitCb, 1, 1);

		HBox delayAcqBox = new HBox(new InscText(I18N.createStringBinding(215)), delayAcqField.getNode());
		delayAcqBox.getStyleClass().add("paramHbox");
		csvDelimiterField.setText(";");
		HBox csvDelimiterBox = new HBox(new InscText(I18N.createStringBinding(193)), csvDelimiterField);
		csvDelimiterBox.getStyleClass().add("paramHbox");
		// Each process combo box is disabled while its checkbox is cleared; the getters then
		// return null whatever the combo box still holds.
		defaultMosaicProcessComboBox.disableProperty().bind(defaultMosaicProcessCheckBox.selectedProperty().not());
		defaultProcessComboBox.disableProperty().bind(defaultProcessCheckBox.selectedProperty().not());
		HBox defaultProcessPane = new HBox(defaultProcessCheckBox, defaultProcessComboBox);
		defaultProcessPane.getStyleClass().add("paramHbox");
		HBox defaultMosaicProcessPane = new HBox(defaultMosaicProcessCheckBox, defaultMosaicProcessComboBox);
		defaultMosaicProcessPane.getStyleClass().add("paramHbox");
		HBox compressionPane = new HBox(new InscText(I18N.createStringBinding(809)), tiffCompressionComboBox);
		compressionPane.getStyleClass().add("paramHbox");

		VBox featurePane = new VBox();
		featurePane.getChildren().add(autoExposureVisibleCb);
		featurePane.getChildren().add(cameraIncludedInChannelsCb);
		featurePane.getChildren().add(customTilingStepCb);
		featurePane.getChildren().add(deviceUpdateDuringTriggeredLiveCb);
		featurePane.getChildren().add(snapSavedPopupHiddenCb);

		HBox tempDatasPane = new HBox(new InscText(I18N.createStringBinding(791)), tempFolderField);
		tempDatasPane.getStyleClass().add("paramHbox");

		BorderedTitledPane unitTitledPane = new BorderedTitledPane("", unitGrid);
		unitTitledPane.getTitleStringProperty().bind(I18N.createStringBinding(853));
		BorderedTitledPane startAcqTitledPane = new BorderedTitledPane("", createTitledPaneContent(confirmAcq, delayAcqBox));
		startAcqTitledPane.getTitleStringProperty().bind(I18N.createStringBinding(29));
		BorderedTitledPane metadataTitledPane = new BorderedTitledPane("", csvDelimiterBox);
		metadataTitledPane.getTitleStringProperty().bind(I18N.createStringBinding(453));
		BorderedTitledPane warningTitledPane = new BorderedTitledPane("", createTitledPaneContent(timeIntervalWarningCb, notEnoughDiskSpaceAsWarning));
		warningTitledPane.getTitleStringProperty().bind(I18N.createStringBinding(882));
		BorderedTitledPane defaultDataProcessorTitledPane = new BorderedTitledPane("", createTitledPaneContent(defaultProcessPane, defaultMosaicProcessPane));
		defaultDataProcessorTitledPane.getTitleStringProperty().bind(I18N.createStringBinding(212));
		BorderedTitledPane compressionTitlePane = new BorderedTitledPane("", compressionPane);
		compressionTitlePane.getTitleStringProperty().bind(I18N.createStringBinding(810));
		BorderedTitledPane featureTitlePane = new BorderedTitledPane("", featurePane);
		featureTitlePane.getTitleStringProperty().bind(I18N.createStringBinding(310));
		BorderedTitledPane tempFolderTitlePane = new BorderedTitledPane("", tempDatasPane);
		tempFolderTitlePane.getTitleStringProperty().bind(I18N.createStringBinding(790));

		// The vertical spacer pushes the save button row to the bottom of the panel.
		VBox node = new VBox(unitTitledPane, startAcqTitledPane, metadataTitledPane,
			warningTitledPane, defaultDataProcessorTitledPane, compressionTitlePane,
			featureTitlePane, tempFolderTitlePane, Utilities.generateVSpacer(), saveBtnBox);
		node.getStyleClass().add("otherSettings");
		setNode(node);
	}

	/**
	 * Takes a full snapshot of every persisted widget, so a save always writes all fields together
	 * and never a partial update.
	 */
	private void saveCurrentParameters() {
		OtherDisplayParams obj = new OtherDisplayParams();
		obj.setConfirmAcq(confirmAcq.isSelected());
		obj.setTimeUnit((TimeUnit) timeUnitCb.getValue());
		obj.setDistanceUnit((LengthUnit) distanceUnitCb.getValue());
		obj.setDelayBeforeAcq(delayAcqField.getTotalDuration());
		obj.setCsvDelimiter(csvDelimiterField.getText());
		obj.setTimeIntervalWarningDisplayed(timeIntervalWarningCb.isSelected());
		// Stores processor names rather than objects; importValue resolves them again by name.
		obj.setDefaultProcessName(getDefaultProcessName());
		obj.setDefaultMosaicProcessName(getDefaultMosaicProcessName());
		obj.setNotEnoughDiskSpaceAsWarning(isNotEnoughDiskSpaceAsWarning());
		obj.setTiffCompression(tiffCompressionComboBox.getValue());
		obj.setAutoExposureVisible(autoExposureVisibleCb.isSelected());
		obj.setCameraIncludedInChannels(cameraIncludedInChannelsCb.isSelected());
		obj.setDeviceUpdateDuringTriggeredLive(deviceUpdateDuringTriggeredLiveCb.isSelected());
		obj.setSnapSavedPopupHidden(snapSavedPopupHiddenCb.isSelected());
		// An empty chooser is stored as a null folder. The saver's default directory is changed
		// only when a folder is actually chosen, so clearing the field keeps the previous
		// directory in effect.
		File tempFolderFile = tempFolderField.getFile();
		if (tempFolderFile != null)
			obj.setTempFolder(tempFolderFile.getAbsolutePath());
		else
			obj.setTempFolder(null);

		if (tempFolderFile != null)
			TmpDataOnlySaverLoader.setDefaultDir(tempFolderFile.toPath());
		save(obj);
	}

	/**
	 * Returns null either when the checkbox is cleared or when no processor is selected.
	 */
	public static DataProcessorAndCharts getDefaultProcess() {
		return defaultProcessCheckBox.isSelected() ? defaultProcessComboBox.getValue() : null;
	}

	public static DataProcessorAndCharts getDefaultMosaicProcess() {
		return defaultMosaicProcessCheckBox.isSelected() ? defaultMosaicProcessComboBox.getValue() : null;
	}

	public static String getDefaultProcessName() {
		DataProcessorAndCharts defaultProcess = getDefaultProcess();
		return defaultProcess == null ? null : defaultProcess.getName();
	}

	public static String getDefaultMosaicProcessName() {
		DataProcessorAndCharts defaultMosaicProcess = getDefaultMosaicProcess();
		return defaultMosaicProcess == null ? null : defaultMosaicProcess.getName();
	}

	@Override
	void importValue(Object readObject) {
		// Any other object is ignored, and the widgets keep their current values.
		if (readObject instanceof OtherDisplayParams params) {
			importing = true;
			confirmAcq.setSelected(params.isConfirmAcq());
			timeUnitCb.setValue(params.getTimeUnit());
			distanceUnitCb.setValue(params.getDistanceUnit());
			delayAcqField.setTotalDuration(params.getDelayBeforeAcq());
			// A null delimiter becomes ";".
			csvDelimiterField.setText(params.getCsvDelimiter() == null ? DEFAULT_CSV_DELIMITER : params.getCsvDelimiter());
			// The warning checkbox is selected only when the stored delimiter is non-null. For
			// example, a delimiter of null with a warning flag of true gives an unchecked box.
			timeIntervalWarningCb.setSelected(params.getCsvDelimiter() != null && params.isTimeIntervalWarningDisplayed());
			String defaultProcessName = params.getDefaultProcessName(), defaultMosaicProcessName = params.getDefaultMosaicProcessName();
			DataProcessorAndCharts defaultProcess = null, defaultMosaicProcess = null;
			// Linear scan by name. If two processors share a name, the last one wins. A null or
			// unknown name matches nothing, so the checkbox is cleared and the combo box value
			// becomes null.
			for (DataProcessorAndCharts dataProcess : Resources.getDataProcAndChartsManager().getElemsReadOnly()) {
				if (dataProcess.getName().equals(defaultProcessName))
					defaultProcess = dataProcess;
				if (dataProcess.getName().equals(defaultMosaicProcessName))
					defaultMosaicProcess = dataProcess;
			}
			defaultProcessCheckBox.setSelected(defaultProcess != null);
			defaultProcessComboBox.setValue(defaultProcess);
			defaultMosaicProcessCheckBox.setSelected(defaultMosaicProcess != null);
			defaultMosaicProcessComboBox.setValue(defaultMosaicProcess);
			notEnoughDiskSpaceAsWarning.setSelected(params.isNotEnoughDiskSpaceAsWarning());
			// The stored id is set as it is, even if it is not among the items; the converter then
			// shows the fallback text.
			tiffCompressionComboBox.setValue(params.getTiffCompression());
			autoExposureVisibleCb.setSelected(params.isAutoExposureVisible());
			cameraIncludedInChannelsCb.setSelected(params.isCameraIncludedInChannels());
			deviceUpdateDuringTriggeredLiveCb.setSelected(params.isDeviceUpdateDuringTriggeredLive());
			snapSavedPopupHiddenCb.setSelected(params.isSnapSavedPopupHidden());
			String tempFolder = params.getTempFolder();
			// The path is passed on even when null or blank, but the saver's default directory is
			// updated only for a non-blank path.
			tempFolderField.setPath(tempFolder);
			if (tempFolder != null && !tempFolder.isBlank())
				TmpDataOnlySaverLoader.setDefaultDir(new File(tempFolder).toPath());
			importing = false;
		}
	}

	/**
	 * Reads the same combo box as getDistanceZunit, so the two always agree.
	 */
	public static UnitConverter getDistanceUnit() {
		return distanceUnitCb.getValue();
	}

	public static long getDelayBeforeAcq() {
		return delayAcqField.getTotalDuration();
	}

	/**
	 * Exposed so that callers can bind to the unit or listen for changes to it.
	 */
	public static ObjectProperty<UnitConverter> distanceUnitProperty() {
		return distanceUnitCb.valueProperty();
	}

	public static ObjectProperty<UnitConverter> timeUnitProperty() {
		return timeUnitCb.valueProperty();
	}

	public static UnitConverter getDistanceZunit() {
		return distanceUnitCb.getValue();
	}

	public static UnitConverter getTimeUnit() {
		return timeUnitCb.getValue();
	}

	/**
	 * Returns the raw field text without trimming, so it may be empty.
	 */
	public static String getCsvDelimiter() {
		return csvDelimiterField.getText();
	}

	public static boolean isTimeIntervalWarningDisplayed() {
		return timeIntervalWarningCb.isSelected();
	}

	public static boolean isNotEnoughDiskSpaceAsWarning() {
		return notEnoughDiskSpaceAsWarning.isSelected();
	}

	@Override
	public String toString() {
		// Returns a localized label as the element's display text.
		return I18N.get(586);
	}

	/**
	 * A null id gives a RawCodec. Otherwise the result is whatever TiffCodec.getCodec returns,
	 * which the converter above treats as possibly null.
	 */
	public static TiffCodec getCompression() {
		Short id = tiffCompressionComboBox.getValue();
		if (id == null)
			return new RawCodec();
		else
			return TiffCodec.getCodec(id);
	}

	/**
	 * Setting this property from elsewhere fires the auto-save listener registered in the
	 * constructor.
	 */
	public final static BooleanProperty confirmAcqProperty() {
		return confirmAcq.selectedProperty();
	}

	public final static boolean isConfirmAcq() {
		return confirmAcq.isSelected();
	}

	public static boolean isAutoExposureVisible() {
		return autoExposureVisibleCb.isSelected();
	}

	/**
	 * Only changes the checkbox; the value is persisted at the next save.
	 */
	public static void setAutoExposureVisible(boolean visible) {
		autoExposureVisibleCb.setSelected(visible);
	}

	public static BooleanProperty autoExposureVisibleProperty() {
		return autoExposureVisibleCb.selectedProperty();
	}

	public static boolean isCameraIncludedInChannels() {
		return cameraIncludedInChannelsCb.isSelected();
	}

	public static boolean isDeviceUpdateDuringTriggeredLive() {
		return deviceUpdateDuringTriggeredLiveCb.isSelected();
	}

	public static boolean isSnapSavedPopupHidden() {
		return snapSavedPopupHiddenCb.isSelected();
	}

	/**
	 * Exposed only as a property; saveCurrentParameters and importValue do not read or write this
	 * checkbox.
	 */
	public static BooleanProperty customTilingStepProperty() {
		return customTilingStepCb.selectedProperty();
	}
}
