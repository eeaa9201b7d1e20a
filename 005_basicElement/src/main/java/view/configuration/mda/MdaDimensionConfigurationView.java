/*
 * Form in which a controller edits acquisition dimension settings. It holds a checkbox and name
 * field per dimension, a checklist of channel parameters to show, an axis editor and an
 * extra-dimension editor. The controller pushes values in through the setters and reads them back
 * through the getters, which build new objects from the current widget state. Confirm and cancel
 * forward to the controller, which setCtrl must supply first. Tiling, photomanipulation and script
 * rows appear only when available, but their fields always exist, so their setters and getters
 * still work.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.ExtraDimensionSettings;

import com.galrolia.utils.fx.converter.EnumStringConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.mda.MdaDimensionConfigurationCtrl;
import controller.configuration.mda.MdaDimensionConfigurationCtrl.ChannelParameterVisibility;
import controller.configuration.mda.MdaDimensionConfigurationCtrl.DimensionConfig;

import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.FeaturesManager;

import org.controlsfx.control.CheckComboBox;

public class MdaDimensionConfigurationView extends VBox {

	/**
	 * Axis and extra-dimension state live in these sub-editors; this view only forwards to them.
	 */
	private MdaExtraDimensionEditor extraDimensionEditor = new MdaExtraDimensionEditor();
	private AxisEditor axisEditor = new AxisEditor();
	/**
	 * Stays null until setCtrl is called, and the button handlers do nothing until then.
	 */
	private MdaDimensionConfigurationCtrl ctrl;
	
	private final DimensionName timeFields = new DimensionName(I18N.createStringBinding(828));
	private final DimensionName focusFields = new DimensionName(I18N.createStringBinding(940));
	private final DimensionName positionsFields = new DimensionName(I18N.createStringBinding(477));
	private final DimensionName tilingFields = new DimensionName(I18N.createStringBinding(820));
	private final DimensionName channelFields = new DimensionName(I18N.createStringBinding(149));
	/**
	 * Checklist on the channel row that chooses which per-channel parameters are shown; its items
	 * are the ChannelParamType constants.
	 */
	private final CheckComboBox<ChannelParamType> channelParamVisibleCb = new CheckComboBox<>();
	private final DimensionName photomanipulationFields = new DimensionName(I18N.createStringBinding(563));
	private final DimensionName autofocusFields = new DimensionName(I18N.createStringBinding(73));
	private final DimensionName stabilizationFields = new DimensionName(I18N.createStringBinding(745));
	private final DimensionName pythonFields = new DimensionName(I18N.createStringBinding(604));
	
	
	public MdaDimensionConfigurationView() {
		this.getStyleClass().add("mdaDimensionConfig");
		
		VBox classicDimensionName = new VBox();
		Text dimensionNameTitle = new InscText(I18N.createStringBinding(230));
		dimensionNameTitle.getStyleClass().add("title");
		classicDimensionName.getChildren().add(dimensionNameTitle);
		
		GridPane dimensionNameGrid = new GridPane();
		classicDimensionName.getStyleClass().add("dimensionNameContainer");
		dimensionNameGrid.getStyleClass().add("dimensionNameGrid");
		
		this.channelParamVisibleCb.getItems().addAll(ChannelParamType.values());
		this.channelParamVisibleCb.setConverter(new EnumStringConverter<ChannelParamType>());
		
		// Optional rows increment rowIndex only when they are shown, so no empty rows appear. With
		// every feature present the rows run time 0, focus 1, positions 2, tiling 3, channel 4,
		// photomanipulation 5, autofocus 6, stabilization 7 and scripts 8. Without tiling and
		// photomanipulation, channel lands on 3 and autofocus on 4.
		int rowIndex = 0;
		dimensionNameGrid.add(timeFields.usedField, 0, rowIndex);
		dimensionNameGrid.add(timeFields.nameField, 1, rowIndex);
		rowIndex++;
		
		dimensionNameGrid.add(focusFields.usedField, 0, rowIndex);
		dimensionNameGrid.add(focusFields.nameField, 1, rowIndex);
		rowIndex++;
		
		dimensionNameGrid.add(positionsFields.usedField, 0, rowIndex);
		dimensionNameGrid.add(positionsFields.nameField, 1, rowIndex);
		
		if (FeaturesManager.get().isTilingAvailable()) {
			rowIndex++;
			dimensionNameGrid.add(tilingFields.usedField, 0, rowIndex);
			dimensionNameGrid.add(tilingFields.nameField, 1, rowIndex);
		}
		
		rowIndex++;
		dimensionNameGrid.add(channelFields.usedField, 0, rowIndex);
		dimensionNameGrid.add(channelFields.nameField, 1, rowIndex);
	
		// Sits in a third column of the channel row, whichever row number that turns out to be.
		dimensionNameGrid.add(channelParamVisibleCb, 2, rowIndex);
		// The photomanipulation row needs both the frap holder and the device it returns to be
		// non-null.
		if (AllDevices.getFrap() != null && AllDevices.getFrap().getFrap() != null) {
			rowIndex++;
			dimensionNameGrid.add(photomanipulationFields.usedField, 0, rowIndex);
			dimensionNameGrid.add(photomanipulationFields.nameField, 1, rowIndex);
		}
		
		rowIndex++;
		dimensionNameGrid.add(autofocusFields.usedField, 0, rowIndex);
		dimensionNameGrid.add(autofocusFields.nameField, 1, rowIndex);
	
		rowIndex++;
		dimensionNameGrid.add(stabilizationFields.usedField, 0, rowIndex);
		dimensionNameGrid.add(stabilizationFields.nameField, 1, rowIndex);
		
		if (FeaturesManager.get().isCustomScriptsAvailable()) {
			rowIndex++;
			dimensionNameGrid.add(pythonFields.usedField, 0, rowIndex);
			dimensionNameGrid.add(pythonFields.nameField, 1, rowIndex);
		}
		
		classicDimensionName.getChildren().add(dimensionNameGrid);
		
		this.getChildren().add(classicDimensionName);
		this.getChildren().add(this.axisEditor);
		this.getChildren().add(this.extraDimensionEditor);
		
		Button confirmBtn = new InscButton(I18N.createStringBinding(170));
		confirmBtn.getStyleClass().add("button-primary");
		
		// The null check covers presses that happen before setCtrl.
		confirmBtn.setOnAction((ActionEvent e) -> {
			if (this.ctrl != null) {
				this.ctrl.confirm();
			}
		});
		
		Button cancelBtn = new InscButton(I18N.createStringBinding(108));
		cancelBtn.getStyleClass().add("button-secondary");
		cancelBtn.setOnAction((ActionEvent e) -> {
			if (this.ctrl != null) {
				this.ctrl.cancel();
			}
		});
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		this.getChildren().add(confirmCancelPane);
	}
	
	public void setExtraDimensions(List<ExtraDimensionSettings> extraDimensions) {
		this.extraDimensionEditor.setExtraDimensions(extraDimensions);
	}
	
	public void setAxis(AxisEditorParams axis) {
		this.axisEditor.setAxis(axis);
	}
	
	public List<ExtraDimensionSettings> getExtraDimensions(){
		return this.extraDimensionEditor.getExtraDimensions();
	}
	
	public AxisEditorParams getAxis() {
		return this.axisEditor.getAxis();
	}
	
	public void setCtrl(MdaDimensionConfigurationCtrl ctrl) {
		this.ctrl = ctrl;
	}

	/**
	 * Each setter needs a non-null config, because DimensionName.setConfig dereferences it.
	 */
	public void setTimeConfig(DimensionConfig config) {
		this.timeFields.setConfig(config);
	}
	
	public void setFocusConfig(DimensionConfig config) {
		this.focusFields.setConfig(config);
	}
	
	public void setPositionsConfig(DimensionConfig config) {
		this.positionsFields.setConfig(config);
	}
	
	public void setTilingConfig(DimensionConfig config) {
		this.tilingFields.setConfig(config);
	}
	
	public void setChannelConfig(DimensionConfig config) {
		this.channelFields.setConfig(config);
	}
	
	public void setPhotomanipulationConfig(DimensionConfig config) {
		this.photomanipulationFields.setConfig(config);
	}
	
	public void setStabilizationConfig(DimensionConfig config) {
		this.stabilizationFields.setConfig(config);
	}
	
	public void setAutofocusConfig(DimensionConfig config) {
		this.autofocusFields.setConfig(config);
	}
	
	public void setPythonScritpConfig(DimensionConfig config) {
		this.pythonFields.setConfig(config);
	}
	
	
	/**
	 * Each getter returns a new DimensionConfig built from the widgets, so later edits do not
	 * change an object already returned.
	 */
	public DimensionConfig getTimeConfig() {
		return this.timeFields.getConfig();
	}
	
	public DimensionConfig getFocusConfig() {
		return this.focusFields.getConfig();
	}
	
	public DimensionConfig getPositionsConfig() {
		return this.positionsFields.getConfig();
	}
	
	public DimensionConfig getTilingConfig() {
		return this.tilingFields.getConfig();
	}
	
	public DimensionConfig getChannelConfig() {
		return this.channelFields.getConfig();
	}
	
	public DimensionConfig getPhotomanipulationConfig() {
		return this.photomanipulationFields.getConfig();
	}
	
	public DimensionConfig getStabilizationConfig() {
		return this.stabilizationFields.getConfig();
	}
	
	public DimensionConfig getAutofocusConfig() {
		return this.autofocusFields.getConfig();
	}
	
	public DimensionConfig getPythonScriptConfig() {
		return this.pythonFields.getConfig();
	}
	
	/**
	 * Clears every check first, so a false flag unchecks an item that an earlier call checked;
	 * then checks one item per true flag. The argument must not be null.
	 */
	public void setChannelParamVisibility(ChannelParameterVisibility chanParamVisibility){		
		this.channelParamVisibleCb.getCheckModel().clearChecks();
		
		if(chanParamVisibility.isExposureVisible()) {
			this.channelParamVisibleCb.getCheckModel().check(ChannelParamType.EXPOSURE);
		}
		if(chanParamVisibility.isZStackVisible()) {
			this.channelParamVisibleCb.getCheckModel().check(ChannelParamType.Z_STACK);
		}
		if(chanParamVisibility.isZOffsetVisible()) {
			this.channelParamVisibleCb.getCheckModel().check(ChannelParamType.Z_OFFSET);
		}
		if(chanParamVisibility.isShutterBlinkVisible()) {
			this.channelParamVisibleCb.getCheckModel().check(ChannelParamType.SHUTTER_BLINK);
		}
		if(chanParamVisibility.isTimeFilterVisible()) {
			this.channelParamVisibleCb.getCheckModel().check(ChannelParamType.TIME_FILTER);
		}
	}
	
	/**
	 * Passes the five checklist states in the order exposure, Z stack, Z offset, shutter blink and
	 * time filter.
	 */
	public ChannelParameterVisibility getChannelParamVisibility(){
		return new ChannelParameterVisibility(
				this.channelParamVisibleCb.getCheckModel().isChecked(ChannelParamType.EXPOSURE),
				this.channelParamVisibleCb.getCheckModel().isChecked(ChannelParamType.Z_STACK),
				this.channelParamVisibleCb.getCheckModel().isChecked(ChannelParamType.Z_OFFSET),
				this.channelParamVisibleCb.getCheckModel().isChecked(ChannelParamType.SHUTTER_BLINK),
				this.channelParamVisibleCb.getCheckModel().isChecked(ChannelParamType.TIME_FILTER));
	}
	
	/**
	 * Items of the channel-parameter checklist; each is tied to one visibility flag in the setter
	 * and the getter above.
	 */
	private enum ChannelParamType{
		EXPOSURE,
		Z_STACK,
		Z_OFFSET,
		SHUTTER_BLINK,
		TIME_FILTER
	}
	
	
	/**
	 * Pairs an enable checkbox with a name field for one dimension and converts both to and from
	 * DimensionConfig.
	 */
	private static final class DimensionName {
		final CheckBox usedField;
		final TextField nameField;
		
		public DimensionName(ObservableValue<String> label) {
			this.usedField = new InscCheckBox(label);
			
			this.nameField = new TextField();
			// The name field is disabled whenever the box is unchecked, but its text is kept and
			// getConfig still returns it.
			this.nameField.disableProperty().bind(this.usedField.selectedProperty().not());
		}
		
		/**
		 * The text is set whether or not the dimension is used, so a disabled field can still hold
		 * a name.
		 */
		public void setConfig(DimensionConfig config) {
			this.usedField.setSelected(config.isUsed());
			this.nameField.setText(config.getName());
		}
		
		public DimensionConfig getConfig() {
			// Passes the name first and the used flag second.
			return new DimensionConfig(this.nameField.getText(), this.usedField.isSelected());
		}
	}
}
