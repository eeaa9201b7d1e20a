/*
 * Builds a form for editing a well plate: a name, a preset picker, grid counts, gaps, a well shape
 * and that shape's size fields, plus a save button. Edits to the name, counts, gaps, shape or
 * sizes call the controller's no-argument fieldChanged once setCtrl has run. Picking a preset
 * calls the controller's fieldChanged with the chosen plate. getWellPlate turns the current values
 * into a new WellPlate, and setWellPlate fills every field from an existing one. The shape
 * selector swaps either the diameter row or the width and height rows into the grid. The save
 * button and the preset picker call the controller without a null check, so setCtrl must run
 * before either is used.
 */
package view.configuration.mda;

import basicElement.fxElement.NumberField;
import basicElement.mda.stagePoint.HcsFlim.CircularWellFactory;
import basicElement.mda.stagePoint.HcsFlim.PatternAreaType;
import basicElement.mda.stagePoint.HcsFlim.RectangleWellFactory;
import basicElement.mda.stagePoint.HcsFlim.WellFactory;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;

import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscComboBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

import view.displaySettings.OtherSettings;
import view.displaySettings.WellPlateEditorCtrl;

public class WellPlateEditorView extends VBox{

	private TextField plateNameField = new TextField();
	/**
	 * Offers the plates from WellPlate.getWellPlates().
	 */
	private ComboBox<WellPlate> platesField = new ComboBox<WellPlate>(WellPlate.getWellPlates());
	
	private SpinnerInteger xSizeField = new SpinnerInteger(0, Integer.MAX_VALUE, 12, 1);
	private SpinnerInteger ySizeField = new SpinnerInteger(0, Integer.MAX_VALUE, 8, 1);
	
	private NumberField xGapField = new NumberField(9000000, OtherSettings.distanceUnitProperty());
	private NumberField yGapField = new NumberField(9000000, OtherSettings.distanceUnitProperty());
	private InscComboBox<PatternAreaType> plateTypeField = new InscComboBox<PatternAreaType>();
	private NumberField diameterField = new NumberField(5000, OtherSettings.distanceUnitProperty());
	private NumberField widthField = new NumberField(5000, OtherSettings.distanceUnitProperty());
	private NumberField heightField = new NumberField(5000, OtherSettings.distanceUnitProperty());

	/**
	 * Stays null until setCtrl, so fieldChanged has to guard against it.
	 */
	private WellPlateEditorCtrl ctrl;
	private Button saveBtn;
	
	public WellPlateEditorView() {
        GridPane gridPane = new GridPane();
		
		// The plate name must not contain characters that are invalid in a path
		plateNameField.addEventFilter(KeyEvent.KEY_TYPED, e -> {
			// A KEY_TYPED filter runs before the field handles the key, so consuming the event
			// stops the character from being inserted.
			if(Utilities.INVALID_PATH_CHARACTERS.contains(e.getCharacter())) {
				e.consume();
			}
		});

		Text xSizeText = createFieldName(I18N.createStringBinding(911));
		Text ySizeText = createFieldName(I18N.createStringBinding(928));
		Text xGapText = createFieldName();
		// The label text comes from bindUnit, which pairs the localized caption with the distance
		// unit property, so the label can follow unit changes.
		LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(), I18N.createStringBinding(912), xGapText.textProperty());
		Text yGapText = createFieldName();
		LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(), I18N.createStringBinding(929), yGapText.textProperty());
		Text plateTypeText = createFieldName(I18N.createStringBinding(892));
		Text diameterText = createFieldName();
		LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(), I18N.createStringBinding(225), diameterText.textProperty());
		Text widthText = createFieldName() ;
		LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(), I18N.createStringBinding(893), widthText.textProperty());
		Text heightText = createFieldName();
		LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(), I18N.createStringBinding(888), heightText.textProperty());
				
		// Two listeners are needed because the spinners hold Integer values while the number
		// fields hold Number values; both just forward to fieldChanged.
		ChangeListener<? super Number> listener = (obs, ov, nv) -> fieldChanged();
		ChangeListener<? super Integer> intValueListener = (obs, ov, nv) -> fieldChanged();
		xSizeField.valueProperty().addListener(intValueListener);
		ySizeField.valueProperty().addListener(intValueListener);
		xGapField.valueProperty().addListener(listener);
		yGapField.valueProperty().addListener(listener);
		plateTypeField.valueProperty().addListener((obs, ov, nv) -> fieldChanged());
		diameterField.valueProperty().addListener(listener);
		widthField.valueProperty().addListener(listener);
		heightField.valueProperty().addListener(listener);
		
		// Grouping the shape-specific nodes lets the type listener add or remove each set as a
		// block.
		Node[] rectangleChildren = new Node[] {widthText, widthField, heightText, heightField};
		Node[] circleChildren = new Node[] {diameterText, diameterField};
				
		Text nameField = new InscText(I18N.createStringBinding(479));
		plateNameField.textProperty().addListener((obs, ov, nv) -> fieldChanged());

		GridPane.setConstraints(xSizeText, 0, 0);
		GridPane.setConstraints(xSizeField, 1, 0);
		GridPane.setConstraints(ySizeText, 0, 1);
		GridPane.setConstraints(ySizeField, 1, 1);
		GridPane.setConstraints(xGapText, 2, 0);
		GridPane.setConstraints(xGapField, 3, 0);
		GridPane.setConstraints(yGapText, 2, 1);
		GridPane.setConstraints(yGapField, 3, 1);
		GridPane.setConstraints(plateTypeText, 0, 2);
		GridPane.setConstraints(plateTypeField, 1, 2);	
		// Diameter and width share row 3; the type listener keeps only one of the two groups in
		// the grid, so the cells never overlap.
		GridPane.setConstraints(diameterText, 0, 3);
		GridPane.setConstraints(diameterField, 1, 3);
		GridPane.setConstraints(widthText, 0, 3);
		GridPane.setConstraints(widthField, 1, 3);
		GridPane.setConstraints(heightText, 0, 4);
		GridPane.setConstraints(heightField, 1, 4);
		// This listener is registered before the items are added and selectFirst runs, so the
		// first selection of RECTANGLE already puts the width and height rows into the grid. Any
		// value other than CIRCLE, including null, shows the rectangle rows.
		plateTypeField.valueProperty().addListener((obs, ov, nv) -> {
			if(PatternAreaType.CIRCLE == nv) {
				// Removing the other group first keeps only one shape's rows in the grid.
				gridPane.getChildren().removeAll(rectangleChildren);
				gridPane.getChildren().addAll(circleChildren);
			} else {
				gridPane.getChildren().removeAll(circleChildren);
				gridPane.getChildren().addAll(rectangleChildren);
			}
		});
		plateTypeField.getItems().addAll(PatternAreaType.RECTANGLE, PatternAreaType.CIRCLE);
		plateTypeField.getSelectionModel().selectFirst();
		
		gridPane.getStyleClass().add("gridPane");
		// The shape rows are not listed here because the type listener already added them when
		// selectFirst ran.
		gridPane.getChildren().addAll(xSizeText, xSizeField, ySizeText, ySizeField,
				xGapText, xGapField, yGapText, yGapField, plateTypeText, plateTypeField);
				
		saveBtn = new Button();
		saveBtn.getStyleClass().add("button-secondary");
		saveBtn.setOnAction(e -> ctrl.saveCurrentPlate());
		
		// This must come after saveBtn is created, because setOverwrite dereferences it.
		setOverwrite(false);

		platesField.valueProperty().addListener((obs, ov, nv) -> ctrl.fieldChanged(nv));
		
		HBox headerBox = new HBox(nameField, plateNameField, platesField, saveBtn);
		headerBox.getStyleClass().add("header");
		
		VBox root = new VBox(headerBox, gridPane);
		root.getStyleClass().add("wellPlateEditor");
		getChildren().add(root);
	}
	
	/**
	 * The guard covers listener calls made before setCtrl, such as the initial shape selection in
	 * the constructor.
	 */
	private void fieldChanged() {
		if(ctrl != null) {
			ctrl.fieldChanged();
		}
	}
	
	private static InscText createFieldName(ObservableValue<String> text){
		InscText res = new InscText(text);
		res.getStyleClass().add("fieldName");
		return res;
	}
	
	private static InscText createFieldName() {
		InscText res = new InscText("");
		res.getStyleClass().add("fieldName");
		return res;
	}
	
	/**
	 * A switch on an enum throws NullPointerException for a null value, so a shape must be
	 * selected; the constructor selects the first one. For CIRCLE with a diameter of 5000, the
	 * result uses new CircularWellFactory(5000). Any other PatternAreaType constant leaves
	 * wellFactory null, and the method then returns null.
	 */
	public WellPlate getWellPlate() {
		WellFactory wellFactory = null;
		switch(plateTypeField.getValue()) {
		case CIRCLE:
			wellFactory = new CircularWellFactory(diameterField.getValue());
			break;
		case RECTANGLE:
			wellFactory = new RectangleWellFactory(widthField.getValue(), heightField.getValue());
			break;
		}
		if(wellFactory != null) {
			return new WellPlate(plateNameField.getText(), xSizeField.getValue(), ySizeField.getValue(), xGapField.getValue(), yGapField.getValue(), wellFactory);
		} else {
			return null;
		}
	}
	
	/**
	 * The plate must be non-null, since getName is called on it. Each setter fires its listener,
	 * so the controller can receive several change calls while the fields are filled. The shape is
	 * set before its sizes so that the matching rows are shown. A factory of any other type leaves
	 * the shape and size fields as they were.
	 */
	public void setWellPlate(WellPlate plate) {
		platesField.setValue(plate);
		plateNameField.setText(plate.getName());
		// Spinner values are set through the value factory.
		xSizeField.getValueFactory().setValue(plate.getXSize());
		ySizeField.getValueFactory().setValue(plate.getYSize());
		xGapField.setValue(plate.getxGap());
		yGapField.setValue(plate.getyGap());
		WellFactory factory = plate.getWellFactory();
		if(factory instanceof CircularWellFactory) {
			plateTypeField.setValue(PatternAreaType.CIRCLE);
			diameterField.setValue(((CircularWellFactory) factory).getDiameter());
		} else if(factory instanceof RectangleWellFactory) {
			plateTypeField.setValue(PatternAreaType.RECTANGLE);
			widthField.setValue(((RectangleWellFactory) factory).getWellWidth());
			heightField.setValue(((RectangleWellFactory) factory).getWellHeight());
		}
	}
	
	public void setCtrl(WellPlateEditorCtrl ctrl) {
		this.ctrl = ctrl;
	}	
	
	/**
	 * true and false bind the button text to two different localized strings, and the old binding
	 * is released first.
	 */
	public void setOverwrite(boolean boolValue) {		
		saveBtn.textProperty().unbind();
		if (boolValue) {
			saveBtn.textProperty().bind(I18N.createStringBinding(544));  
		} else {
			saveBtn.textProperty().bind(I18N.createStringBinding(651)); 
		}
	}
	
	public void setDisableSave(boolean boolValue) {
		saveBtn.setDisable(boolValue);
	}
	
}
