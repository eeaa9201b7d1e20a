/*
 * Builds the JavaFX controls for autofocus-map parameters: z step, stack size, well-plate pattern
 * and channel, plus an optional filter that rejects unsure focus positions by pixel statistics.
 * The constructor creates and wires the controls, and addParametersToGrid lays them out in two
 * columns, stack rows first and filter rows after them. The filter checkbox drives the disabled
 * state of every filter control through one shared binding. setCtrl must run before the Auto
 * button is used, because its handler calls the controller; setCtrl also fills the ROI choices.
 * getFilter turns the current filter settings into a predicate over autofocus results.
 */
package basicElement.focusMap;

import basicElement.imageTreatment.ImageStatistic;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.summary.AutofocusProcess;
import basicElement.mda.summary.PresetChannel;
import basicElement.roi.RoiData;

import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.mda.FocusMapCtrl;

import java.util.List;
import java.util.function.Predicate;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import main.application.Resources;

public class AutofocusMapParameterView {
	
	private SpinnerDouble backgroundField;
	private SpinnerDouble backgroundDeltaField;
	private Button patternEditBtn;
	private ComboBox<PresetChannel> channelField;
	private CheckBox filterUsedCb = new CheckBox("Filter unsure position");

	
	/**
	 * A single negated binding shared by all filter controls and their labels, so ticking or
	 * clearing the checkbox enables or disables them together.
	 */
	private BooleanBinding filterNotUsed = filterUsedCb.selectedProperty().not();
	
	private SpinnerInteger filterRadiusField;
	private ComboBox<RoiData> backgroundAutoRoiCb = new ComboBox<>();


	/**
	 * Shared with the step spinner and its label, so setUnit changes how both show the step
	 * length.
	 */
	private ObjectProperty<UnitConverter> unit = new SimpleObjectProperty<>();
	
	private FocusMapCtrl ctrl;
	private ComboBox<WellPlatePattern> patternCb;
	private SpinnerDoubleConverter stepField;
	private SpinnerInteger stackSizeField = new SpinnerInteger(1, Integer.MAX_VALUE, 5);
	private Button autoBackgroundBtn;
	private SpinnerInteger ratioPixelField;
	
	
	
	
	
	
	public AutofocusMapParameterView(EventHandler<ActionEvent> patternEditAction) {
		
		stepField = new SpinnerDoubleConverter(1, Double.MAX_VALUE, 1000, 100, null, unit);
		patternCb = new ComboBox<>(Resources.getWellPlatePatternManager().getElemsReadOnly());
		patternCb.getSelectionModel().selectFirst();
		
		patternEditBtn = new Button("Edit");
		patternEditBtn.setOnAction(patternEditAction);
		patternEditBtn.getStyleClass().add("button-secondary");
		// The Edit button is shown and takes layout space only when a non-null handler was passed
		// to the constructor.
		patternEditBtn.visibleProperty().bind(patternEditBtn.onActionProperty().isNotNull());
		patternEditBtn.managedProperty().bind(patternEditBtn.onActionProperty().isNotNull());

		channelField = new ComboBox<>(Resources.getChannelsManager().getElemsReadOnly());
		channelField.getSelectionModel().selectFirst();
		
		filterRadiusField = new SpinnerInteger(0, Integer.MAX_VALUE, 1);		
		filterRadiusField.disableProperty().bind(filterNotUsed);
		

		backgroundField = new SpinnerDouble(0.0, Integer.MAX_VALUE, 0.0, 1);
		backgroundField.disableProperty().bind(filterNotUsed);


		backgroundDeltaField = new SpinnerDouble(0.0, Integer.MAX_VALUE, 0.0, 1);
		backgroundDeltaField.disableProperty().bind(filterNotUsed);

		autoBackgroundBtn = new Button("Auto");
		
		backgroundAutoRoiCb.disableProperty().bind(filterNotUsed);
		
		// Displays ROIs one-based, so ROI number 0 shows as "ROI 1". Only the display direction is
		// implemented, and parsing text always yields null.
		backgroundAutoRoiCb.setConverter(new StringConverter<RoiData>() {
			@Override
			public String toString(RoiData object) {
				if(object == null)
					return "";
				return "ROI " + (object.getRoiNum() + 1);
			}
			
			@Override
			public RoiData fromString(String string) {
				return null;
			}
		});
		// Auto stays disabled until a background ROI is chosen and the filter is enabled.
		autoBackgroundBtn.disableProperty().bind(backgroundAutoRoiCb.valueProperty().isNull().or(filterNotUsed));
		// ctrl is read when the button is clicked, so it throws if setCtrl has not been called.
		autoBackgroundBtn.setOnAction(e->ctrl.computeBackground(this, backgroundAutoRoiCb.getValue()));
		autoBackgroundBtn.getStyleClass().add("button-secondary");
		
		ratioPixelField = new SpinnerInteger(0, Integer.MAX_VALUE, 5);
		ratioPixelField.disableProperty().bind(filterNotUsed);
	}
	
	/**
	 * The filter rows start at the row after the stack rows. For example, starting at row 0, the
	 * stack rows use rows 0 to 3 and the filter rows use rows 4 to 9.
	 */
	public void addParametersToGrid(GridPane paramGrid,int rowIndex, int columnIndex) {
		rowIndex = addStackParametersToGrid(paramGrid, rowIndex, columnIndex);
		addFilterParametersToGrid(paramGrid, rowIndex, columnIndex);
	}

	/**
	 * Adds four label/control rows (step, stack size, pattern with Edit button, channel) and
	 * returns the first row after them, which is rowIndex + 4.
	 */
	public int addStackParametersToGrid(GridPane paramGrid,int rowIndex, int columnIndex) {
		Text stepText = new Text();
		LengthUnitUtils.bindUnit(unit, I18N.createStringBinding(762), stepText.textProperty());
		
		paramGrid.add(stepText, columnIndex + 0, rowIndex);
		paramGrid.add(stepField, columnIndex + 1, rowIndex);
		rowIndex++;
		paramGrid.add(new Text("Stack Size"), columnIndex + 0, rowIndex);
		paramGrid.add(stackSizeField, columnIndex + 1, rowIndex);
		
		rowIndex++;
		paramGrid.add(new Text("Pattern"), columnIndex + 0, rowIndex);
		paramGrid.add(new HBox(patternCb, patternEditBtn), columnIndex + 1, rowIndex);
		rowIndex++;
		paramGrid.add(new Text("Channel"), columnIndex + 0, rowIndex);
		paramGrid.add(channelField, columnIndex + 1, rowIndex);
		return rowIndex + 1;
	}
	
	/**
	 * The checkbox spans both columns. Six rows are used in all, and the method returns rowIndex +
	 * 6.
	 */
	public int addFilterParametersToGrid(GridPane paramGrid,int rowIndex, int columnIndex) {
		paramGrid.add(filterUsedCb, columnIndex + 0, rowIndex, 2, 1);
		rowIndex++;
		Text filterRadiusText = new Text("Filter radius");
		filterRadiusText.disableProperty().bind(filterNotUsed);
		paramGrid.add(filterRadiusText, columnIndex + 0, rowIndex);
		paramGrid.add(filterRadiusField, columnIndex + 1, rowIndex);
		
		rowIndex++;
		Text backgroundRoiText = new Text("BackgroundRoi");
		backgroundRoiText.disableProperty().bind(filterNotUsed);
		paramGrid.add(backgroundRoiText, columnIndex + 0, rowIndex);
		paramGrid.add(new HBox(backgroundAutoRoiCb, autoBackgroundBtn), columnIndex + 1, rowIndex);
		
		rowIndex++;
		Text backgroundText = new Text("Background");
		backgroundText.disableProperty().bind(filterNotUsed);
		paramGrid.add(backgroundText, columnIndex + 0, rowIndex);
		paramGrid.add(backgroundField, columnIndex + 1, rowIndex);
		
		rowIndex++;
		Text backgroundDeltaText = new Text("Background Delta");
		backgroundDeltaText.disableProperty().bind(filterNotUsed);
		paramGrid.add(backgroundDeltaText, columnIndex + 0, rowIndex);
		paramGrid.add(backgroundDeltaField, columnIndex + 1, rowIndex);
		rowIndex++;
		Text ratioPixelText = new Text("Valid pixels (%)");
		ratioPixelText.disableProperty().bind(filterNotUsed);
		paramGrid.add(ratioPixelText, columnIndex + 0, rowIndex);
		paramGrid.add(ratioPixelField, columnIndex + 1, rowIndex);
		
		return rowIndex+1;
	}
	
	/**
	 * Returns null when the filter checkbox is unticked, so callers must treat null as "no
	 * filtering". The spinner values are read each time the predicate runs, not when getFilter is
	 * called.
	 */
	public Predicate<AutofocusProcess> getFilter(){
		if(filterUsedCb.isSelected()) {
			return process->{
				double zStackValidPixelRatio = ImageStatistic.getZStackValidPixelRatio(process.getBestImage(), filterRadiusField.getValue(), backgroundField.getValue(), backgroundDeltaField.getValue());
				
				// Valid pixels are entered as a percent, so a value of 5 keeps a process only if
				// its valid ratio is strictly above 0.05.
				return zStackValidPixelRatio > ratioPixelField.getValue() / 100.0;
			};
		}
		return null;
	}
	
	
	public void setCtrl(FocusMapCtrl ctrl) {
		this.ctrl = ctrl;
		// Loads the controller's ROI list right away, so the background ROI combo box is filled
		// once a controller is attached.
		setRois(ctrl.getRoisData());
	}
	
	public WellPlatePattern getPattern() {
		return patternCb.getValue();
	}
	
	public double getStep() {
		return stepField.getValue();
	}
	
	public int getStackSize() {
		return stackSizeField.getValue();
	}
	
	public PresetChannel getChannel() {
		return channelField.getValue();
	}
	
	public void setBackgroundParameter(double background, double backgroundDelta) {
		backgroundField.setValue(background);
		backgroundDeltaField.setValue(backgroundDelta);
	}
	
	/**
	 * Keeps the previous ROI selection only if it is still in the new list; otherwise the
	 * selection is left empty.
	 */
	public void setRois(List<RoiData> roisData) {
		RoiData curRoi = backgroundAutoRoiCb.getValue();
		backgroundAutoRoiCb.getItems().setAll(roisData);
		backgroundAutoRoiCb.setValue(null);
		if(roisData.contains(curRoi))
			backgroundAutoRoiCb.setValue(curRoi);
	}
	
	public Property<UnitConverter> unitProperty(){
		return unit;
	}
	public void setUnit(UnitConverter unit) {
		this.unit.set(unit);
	}
	
	
}
