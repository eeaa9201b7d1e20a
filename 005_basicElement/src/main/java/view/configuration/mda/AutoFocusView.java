/*
 * Builds the autofocus settings pane from several blocks: a grid for step count, step size,
 * channel, camera, exposure and process type; an optional grid for source and destination devices
 * that appears only while its check box is ticked; an occurrence pane that is hidden when veltaLio
 * is true; and an autofocus button with a progress indicator. Getters and setters turn the widgets
 * into model values and back. Changes to the advanced check box or to the source device call the
 * controller, so setCtrl has to be called before those widgets change.
 */
package view.configuration.mda;

import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.ComboBoxSubDeviceId;
import basicElement.fxElement.IntegerMinMaxField;
import basicElement.fxElement.NumberField;
import basicElement.mda.summary.AutofocusProcessType;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.mda.AutoFocusCtrl;

import java.util.Collection;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

public class AutoFocusView extends AcquisitionModifierView {

	/**
	 * Shared by the step field and the step label, so a single setUnit call updates both the value
	 * field and its unit text.
	 */
	private ObjectProperty<UnitConverter> unit = new SimpleObjectProperty<>();

	static final String AUTOFOCUS_PARAM_LABEL = "autofocusParamLabel";

	ToggleGroup group = new ToggleGroup();
	IntegerMinMaxField stepNumber = new IntegerMinMaxField();
	NumberField step = new NumberField(unit);
	public AutofocusChannel channel = new AutofocusChannel();
	
	public InscButton doAutoFocus = new InscButton(I18N.createStringBinding(793));
	public CircularProgressBar progressBar = new CircularProgressBarBkgd(50, 40);
	private ComboBox<AutofocusProcessType> autofocusProcessTypeField = new ComboBox<>();
	
    private CheckBox advancedSrcDestUsedCb = new InscCheckBox(I18N.createStringBinding(45));
    private ComboBoxSubDeviceId advancedSrcCb = new ComboBoxSubDeviceId();
    private ComboBoxSubDeviceId advancedDestCb = new ComboBoxSubDeviceId();
    
    private AutoFocusCtrl ctrl;
    private DimensionOccurenceTimePosition occurencePane;
    
    /**
     * The switch expression must cover every enum constant, so adding an AutofocusProcessType
     * without a case here fails to compile.
     */
    private static int getAfTypeI18nKey(AutofocusProcessType type) {
    	return switch (type) {
    		case Sharpness -> 700;
    		case Maximum -> 442;
    		case MerfishFocusLock -> 450;
    	};
    }

	public AutoFocusView(boolean veltaLio) {
		getRoot().setId("autofocus");
		
		HBox dimensionValidationPane = new HBox(getValidateBtn());
		dimensionValidationPane.getStyleClass().add("dimensionValidationPane");
		
		// Only Sharpness and Maximum are offered here, even though the label mapping also covers
		// MerfishFocusLock.
		autofocusProcessTypeField.getItems().addAll(AutofocusProcessType.Sharpness, AutofocusProcessType.Maximum);
    	I18N.bind(
    			autofocusProcessTypeField, 
    			AutoFocusView::getAfTypeI18nKey
    	);
		// Makes Sharpness the starting value, so getAutofocusProcessType returns a non-null type
		// until a caller sets one.
		autofocusProcessTypeField.getSelectionModel().selectFirst();
		
		// The row index moves the grid down one line per group, and the column indices place label
		// and field pairs side by side.
		int row = 0;
		GridPane paramsGrid = new GridPane();
		//Line stepNumber & step
		paramsGrid.add(new InscText(I18N.createStringBinding(329)), 0, row);
		paramsGrid.add(stepNumber, 1, row);
		Text stepLabel = new Text();
		// The label text is rebuilt whenever the unit property changes, so it always names the
		// unit used by the step field.
		LengthUnitUtils.bindUnit(unit, I18N.createStringBinding(762), stepLabel.textProperty());
		paramsGrid.add(stepLabel, 2, row);
		paramsGrid.add(step, 3, row);
		row++;
		// camera and autofocus channel selection
		paramsGrid.add(new InscText(I18N.createStringBinding(137)), 0, row);
		paramsGrid.add(channel.getPresetChannelCb(), 1, row);
		paramsGrid.add(new InscText(I18N.createStringBinding(98)), 2, row);
		paramsGrid.add(channel.getAutofocusCamera(), 3, row);
		paramsGrid.add(new InscText(I18N.createStringBinding(292)), 4, row);
		paramsGrid.add(channel.getExposureField(), 5, row);
		row++;
		// autofocus method
		paramsGrid.add(new InscText(I18N.createStringBinding(72)), 0, row);
		paramsGrid.add(autofocusProcessTypeField, 1, row);

		stepNumber.setName("autofocusStepNumber");
		step.setName("autofocusStep");

		paramsGrid.getStyleClass().add("autofocusParamsContainer"); 

		// Starts hidden, and setProgress only changes the value, so whoever uses the public field
		// must make it visible.
		this.progressBar.setVisible(false);

		doAutoFocus.getStyleClass().add("button-secondary");


		GridPane advanceParamGrid = new GridPane();
		advanceParamGrid.getStyleClass().add("paramGrid");
		// Binding both managed and visible to the check box removes the grid from the layout while
		// it is unticked, so it takes up no space.
		advanceParamGrid.managedProperty().bind(advancedSrcDestUsedCb.selectedProperty());
		advanceParamGrid.visibleProperty().bind(advancedSrcDestUsedCb.selectedProperty());
		// The row counter is reused and starts again at zero for the second grid.
		row = 0;
		advanceParamGrid.add(new InscText(I18N.createStringBinding(242)), 0, row);
		advanceParamGrid.add(advancedSrcCb, 1, row);
		// Only the check box and the source combo notify the controller; changing the destination
		// calls nothing.
		advancedSrcDestUsedCb.selectedProperty().addListener((obs, ov, nv) -> ctrl.axisUpdated());
		advancedSrcCb.valueProperty().addListener((obs, ov, nv) -> ctrl.axisUpdated());
		row++;
		advanceParamGrid.add(new InscText(I18N.createStringBinding(62)), 0, row);
		advanceParamGrid.add(advancedDestCb, 1, row);
		HBox advanceParamPane = new HBox(advancedSrcDestUsedCb, advanceParamGrid);
		advanceParamPane.getStyleClass().add("paramHbox");
		
		occurencePane = new DimensionOccurenceTimePosition(I18N.createStringBinding(241));
		// Hidden and unmanaged when veltaLio is true, but getDimensionOccurenceView still returns
		// it, so predicates are still stored in it.
		occurencePane.setVisible(!veltaLio);
		occurencePane.setManaged(!veltaLio);
		

		getRoot().getChildren().addAll(
				paramsGrid,
				channel.getExtraParamNode(), 
				occurencePane,
				advanceParamPane,
				new HBox(doAutoFocus, progressBar), 
				dimensionValidationPane
		);
	}

	public void reset() {
	}

	public void setUnit(UnitConverter unit) {
		this.unit.set(unit);
	}

	public ObjectProperty<UnitConverter> unitProperty() {
		return this.unit;
	}

	public UnitConverter getUnit() {
		return unit.get();
	}

	public double getStep() {
		return step.getValue();
	}
	public void setStep(double newStep) {
		 step.setValue(newStep);
	}
	

	public int getNumberOfStep() {
		return stepNumber.getValue();
	}
	public void setNumberOfStep(int newNbStep) {
		stepNumber.setValue(newNbStep);
	}

	public void setProgress(double progress) {
		progressBar.setProgress(progress);
	}
	
	public void setAutofocusProcessType(AutofocusProcessType type) {
		autofocusProcessTypeField.setValue(type);
	}
	public AutofocusProcessType getAutofocusProcessType() {
		return autofocusProcessTypeField.getValue();
	}
	/**
	 * Setting the check box and the source can each fire a listener, so one call may reach
	 * ctrl.axisUpdated up to twice.
	 */
	public void setAdvanceSrcDestIds(boolean advancedSrcDestUsed, SubDeviceId advancedSrcId, SubDeviceId advancedDestId) {
		advancedSrcDestUsedCb.setSelected(advancedSrcDestUsed);
		advancedSrcCb.setValue(advancedSrcId);
		advancedDestCb.setValue(advancedDestId);
	}
	
	public boolean isAdvanceSrcDestUsed() {
		return advancedSrcDestUsedCb.isSelected();
	}
	public SubDeviceId getAdvanceSrcId() {
		return advancedSrcCb.getValue();
	}
	public SubDeviceId getAdvanceDestId() {
		return advancedDestCb.getValue();
	}

	/**
	 * setAll replaces the whole item list, and both combos receive the same ids.
	 */
	public void setDeviceList(Collection<SubDeviceId> allAvailableSubDeviceIds) {
		advancedSrcCb.getItems().setAll(allAvailableSubDeviceIds);
		advancedDestCb.getItems().setAll(allAvailableSubDeviceIds);
	}

	/**
	 * The constructor's listeners call this controller.
	 */
	public void setCtrl(AutoFocusCtrl autoFocusCtrl) {
		this.ctrl = autoFocusCtrl;
	}

	@Override
	protected DimensionOccurenceView getDimensionOccurenceView() {
		return this.occurencePane;
	}

}
