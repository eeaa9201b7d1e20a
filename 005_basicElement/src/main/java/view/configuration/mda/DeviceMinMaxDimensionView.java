/*
 * Edits the scan range of one device axis, either as a min/max pair or as a center and range,
 * together with a step and a number of values. The view only holds widgets: each field change and
 * each button press is passed to the controller given through setCtrl, and the controller reads
 * and writes the numbers back through the getters and setters here. Because every listener
 * dereferences ctrl, setCtrl must run before any field value changes or any button is pressed. One
 * unit property is shared by the five decimal fields and their labels, so setUnit converts the
 * displayed values and relabels them together. The two mode radio buttons decide which pair of
 * fields is enabled.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.fxElement.IntegerMinMaxField;
import basicElement.fxElement.NumberField;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.unit.CommonConverters;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.mda.AbstractDeviceMinMaxDimensionCtrl;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

/**
 * Classe d'affichage pour la dimension Z de la MDA
 */
public class DeviceMinMaxDimensionView extends MdaPane {

    /**
     * Style class names shared by the go-to buttons and by every field label, so the stylesheet
     * can size each group as one.
     */
    private static final String BUTTON_GOTO = "gotoBtn";
    private static final String BUTTON_SET = "setFieldBtn";
    private static final String FOCUS_LABEL_FIELD = "focusLabelField";

    /**
     * Shared by the five NumberFields and the unit-suffixed labels, so replacing the converter
     * changes all of them at once.
     */
    private ObjectProperty<UnitConverter> unit;

    private NumberField minField;
    private NumberField maxField;
    private NumberField averageField;
    private NumberField rangeField;
    private NumberField stepField;
    /**
     * Counts run from 0 to Integer.MAX_VALUE and start at 0; the controller fills in the real
     * count.
     */
    private IntegerMinMaxField nbValueField = new IntegerMinMaxField(0, Integer.MAX_VALUE, 0);

    /**
     * These buttons fill a field from the device's current position; the controller supplies the
     * value.
     */
    private InscButton affectMinValueBtn = new InscButton(I18N.createStringBinding(351));
    private InscButton affectMaxValueBtn = new InscButton(I18N.createStringBinding(351));
    private InscButton affectCenterValueBtn = new InscButton(I18N.createStringBinding(351));

    /**
     * These two radio buttons sit in one ToggleGroup, so exactly one input mode is active.
     */
    private InscRadioButton centerModeButton = new InscRadioButton("Center Plane");
    private InscRadioButton minMaxModeButton = new InscRadioButton("Min/Max Plane");

    private Button optimalStepBtn;

    private CheckBox centerFirstCb;

    private StackDirectionView directionView;

    /**
     * Holds the device widget that refreshJoystickPane rebuilds; it is added to the root before
     * the grid, so it comes first among the root's children.
     */
    protected final Group joystickRoot = new Group();

    private AbstractDeviceMinMaxDimensionCtrl<?> ctrl;

    /**
     * With the identity converter, values are shown without any unit conversion.
     */
    public DeviceMinMaxDimensionView() {
        this(CommonConverters.IDENTITY);
    }

    public DeviceMinMaxDimensionView(UnitConverter unit) {
        this.directionView = new StackDirectionView();
        this.optimalStepBtn = new InscButton(I18N.createStringBinding(519));
        this.centerFirstCb = new InscCheckBox(I18N.createStringBinding(131));
        this.unit = new SimpleObjectProperty<>();
        this.unit.set(unit);
        // création des fields
        this.minField = new NumberField(0.0, this.unit);
        maxField = new NumberField(100.0, this.unit);
        averageField = new NumberField(50.0, this.unit);
        rangeField = new NumberField(50.0, this.unit);
        stepField = new NumberField(10.0, this.unit);

        getRoot().getStyleClass().add("minMaxDeviceDimension");

        minField.setName("focusZMin");
        maxField.setName("focusZMin");
        averageField.setName("focusZAverage");
        stepField.setName("focusStep");
        rangeField.setName("focusRange");
        nbValueField.setName("focusNbStep");

        affectMinValueBtn.setName("getFocusSetMin");
        affectMaxValueBtn.setName("getFocusSetMax");
        affectCenterValueBtn.setName("getFocusSetCenter");

        // liaison des paramètres de saisie
        maxField.disableProperty().bind(useMinMaxProperty().not());
        minField.disableProperty().bind(useMinMaxProperty().not());
        averageField.disableProperty().bind(useMinMaxProperty());
        rangeField.disableProperty().bind(useMinMaxProperty());

        // The button handlers and value listeners all delegate to ctrl, which must already be set.
        affectMinValueBtn.setOnAction(e -> ctrl.updateMinValue());
        affectMaxValueBtn.setOnAction(e -> ctrl.updateMaxValue());
        affectCenterValueBtn.setOnAction(e -> ctrl.updateCenterValue());
        // The listeners also fire when the controller calls a setter such as setMinValue with a
        // different value, so writing back derived values can call back into the controller.
        maxField.valueProperty().addListener((obs, ov, nv) -> ctrl.minMaxFieldsChanged());
        minField.valueProperty().addListener((obs, ov, nv) -> ctrl.minMaxFieldsChanged());
        nbValueField.valueProperty().addListener((obs, ov, nv) -> ctrl.nbValueChanged());
        stepField.valueProperty().addListener((obs, ov, nv) -> ctrl.stepChanged());
        averageField.valueProperty().addListener((obs, ov, nv) -> ctrl.averageChanged());
        rangeField.valueProperty().addListener((obs, ov, nv) -> ctrl.rangeChanged());

        affectMinValueBtn.getStyleClass().addAll("button-secondary", "setFieldBtn");
        affectMaxValueBtn.getStyleClass().addAll("button-secondary", "setFieldBtn");
        affectCenterValueBtn.getStyleClass().addAll("button-secondary", "setFieldBtn");

        optimalStepBtn.getStyleClass().add("button-secondary");
        // Opens the optimal-step dialog for the controller's device and writes the result into
        // stepField, which in turn triggers stepChanged.
        optimalStepBtn.setOnAction(e -> ZStackOptimalStepView.getOptimalStep(ctrl.getDeviceId(), stepField::setValue));

        // The button starts hidden and unmanaged, so it takes no grid space until
        // showOptimalStepBtn(true).
        optimalStepBtn.setVisible(false);
        optimalStepBtn.setManaged(false);

        GridPane grid = new GridPane();
        grid.getStyleClass().add("dimensionContent");
        int rowIndex = 0;
        int columnIndex = 0;

        // Min/max is selected first, so center and range start disabled through the bindings
        // above.
        ToggleGroup group = new ToggleGroup();
        minMaxModeButton.setToggleGroup(group);
        minMaxModeButton.setSelected(true);
        centerModeButton.setToggleGroup(group);

        Text centerLabel = new Text();
        // These labels follow the unit property, so their unit suffix updates whenever setUnit is
        // called.
        LengthUnitUtils.bindUnit(this.unit, I18N.createStringBinding(128), centerLabel.textProperty());

        Text rangeLabel = new Text();
        LengthUnitUtils.bindUnit(this.unit, I18N.createStringBinding(878), rangeLabel.textProperty());

        Text stepLabel = new Text();
        LengthUnitUtils.bindUnit(this.unit, I18N.createStringBinding(751), stepLabel.textProperty());

        Text nStepLabel = new InscText(I18N.createStringBinding(750));

        Text minLabel = new Text();
        LengthUnitUtils.bindUnit(this.unit, I18N.createStringBinding(459), minLabel.textProperty());

        Text maxLabel = new Text();
        LengthUnitUtils.bindUnit(this.unit, I18N.createStringBinding(440), maxLabel.textProperty());

        minLabel.getStyleClass().add(FOCUS_LABEL_FIELD);
        maxLabel.getStyleClass().add(FOCUS_LABEL_FIELD);
        centerLabel.getStyleClass().add(FOCUS_LABEL_FIELD);
        rangeLabel.getStyleClass().add(FOCUS_LABEL_FIELD);
        stepLabel.getStyleClass().add(FOCUS_LABEL_FIELD);
        nStepLabel.getStyleClass().add(FOCUS_LABEL_FIELD);

        Button gotoMinValueBtn = new InscButton(I18N.createStringBinding(355));
        Button gotoMaxValueBtn = new InscButton(I18N.createStringBinding(355));
        Button gotoCenterValueBtn = new InscButton(I18N.createStringBinding(355));

        gotoMinValueBtn.getStyleClass().addAll("button-secondary", BUTTON_GOTO);
        gotoMaxValueBtn.getStyleClass().addAll("button-secondary", BUTTON_GOTO);
        gotoCenterValueBtn.getStyleClass().addAll("button-secondary", BUTTON_GOTO);

        // Each go-to button reads its field at click time, so it moves to the value shown then,
        // not to the value at construction.
        gotoMinValueBtn.setOnAction(e -> ctrl.goToValue(minField.getValue()));
        gotoMaxValueBtn.setOnAction(e -> ctrl.goToValue(maxField.getValue()));
        gotoCenterValueBtn.setOnAction(e -> ctrl.goToValue(averageField.getValue()));

        // create min max panel

        grid.add(minMaxModeButton, columnIndex + 0, rowIndex, 3, 1);
        rowIndex++;
        grid.add(minLabel, columnIndex + 0, rowIndex);
        grid.add(minField, columnIndex + 1, rowIndex);
        grid.add(affectMinValueBtn, columnIndex + 2, rowIndex);
        grid.add(gotoMinValueBtn, columnIndex + 3, rowIndex);
        rowIndex++;
        grid.add(maxLabel, columnIndex + 0, rowIndex);
        grid.add(maxField, columnIndex + 1, rowIndex);
        grid.add(affectMaxValueBtn, columnIndex + 2, rowIndex);
        grid.add(gotoMaxValueBtn, columnIndex + 3, rowIndex);

        Pane minMaxCenterSpacer = new Pane();
        minMaxCenterSpacer.getStyleClass().add("minMaxDimColumnSpacer");
        // Resetting rowIndex makes the center group start on the same top row as the min/max
        // group.
        rowIndex = 0;
        grid.add(minMaxCenterSpacer, columnIndex + 4, rowIndex);
        columnIndex += 5;

        // create center panel

        grid.add(centerModeButton, columnIndex + 0, rowIndex, 3, 1);
        rowIndex++;
        grid.add(centerLabel, columnIndex + 0, rowIndex);
        grid.add(averageField, columnIndex + 1, rowIndex);
        grid.add(affectCenterValueBtn, columnIndex + 2, rowIndex);
        grid.add(gotoCenterValueBtn, columnIndex + 3, rowIndex);
        rowIndex++;
        grid.add(rangeLabel, columnIndex + 0, rowIndex);
        grid.add(rangeField, columnIndex + 1, rowIndex);
        rowIndex++;

        // The center-first checkbox sits on row 3, below range, and spans three columns.
        grid.add(centerFirstCb, columnIndex + 0, rowIndex, 3, 1);

        // rowIndex is incremented again before use, so the step rows start at row 1, level with
        // min and center, and row 0 of this group stays empty.
        rowIndex = 0;
        Pane centerStepSpacer = new Pane();
        centerStepSpacer.getStyleClass().add("minMaxDimColumnSpacer");
        grid.add(centerStepSpacer, columnIndex + 4, rowIndex);
        columnIndex += 5;

        // step

        rowIndex++;
        grid.add(stepLabel, columnIndex + 0, rowIndex);
        grid.add(stepField, columnIndex + 1, rowIndex);
        grid.add(optimalStepBtn,columnIndex+2,rowIndex);

        rowIndex++;
        grid.add(nStepLabel, columnIndex + 0, rowIndex);
        grid.add(nbValueField, columnIndex + 1, rowIndex);


        // The validate button comes from MdaPane and is wrapped here so it can be styled as its
        // own row.
        HBox dimensionValidationPane = new HBox(getValidateBtn());
        dimensionValidationPane.getStyleClass().add("dimensionValidationPane");
        //---------------
        // BUILD PANEL
        //---------------
        getRoot().getChildren().addAll(joystickRoot);
        getRoot().getChildren().addAll(grid, directionView, dimensionValidationPane);
    }

    /**
     * The pane is cleared first, so an unknown device id leaves it empty. Otherwise a fresh device
     * field is synchronized with the device before it is shown.
     */
    public void refreshJoystickPane(SubDeviceId deviceId) {
        joystickRoot.getChildren().clear();
        Device device = AllDevices.getDevice(deviceId);
        if (device != null) {
            DeviceField<?> field = device.createDeviceField();
            field.synchronizeWithDevice();
            joystickRoot.getChildren().setAll(field.getLabelAndFieldNode());
        }
    }

    /**
     * Visibility and managed state change together, so a hidden button also gives up its layout
     * space.
     */
    public void showOptimalStepBtn(boolean show) {
        optimalStepBtn.setVisible(show);
        optimalStepBtn.setManaged(show);
    }

    public void setUnit(UnitConverter newUnit) {
        this.unit.set(newUnit);
    }

    public ObjectProperty<UnitConverter> unitProperty() {
        return unit;
    }

    public UnitConverter getUnit() {
        return unit.get();
    }

    /**
     * This is the selected state of the min/max radio button, which drives the four disable
     * bindings.
     */
    private BooleanProperty useMinMaxProperty() {
        return minMaxModeButton.selectedProperty();
    }

    public boolean useMinMax() {
        return minMaxModeButton.isSelected();
    }

    /**
     * Both radio buttons are set explicitly, so that false also selects center mode and does not
     * just leave neither selected.
     */
    public void setUseMinMax(boolean useMinMax) {
        minMaxModeButton.setSelected(useMinMax);
        centerModeButton.setSelected(!useMinMax);
    }

    public IntegerProperty nbValueProperty() {
        return nbValueField.valueProperty();
    }

    public int getNbValue() {
        return nbValueField.getValue();
    }

    public double getStep() {
        return stepField.getValue();
    }

    public double getMinValue() {
        return minField.getValue();
    }

    public double getMaxValue() {
        return maxField.getValue();
    }

    public void setNbValue(int nbVal) {
        nbValueField.setValue(nbVal);
    }

    public void setStep(double step) {
        stepField.setValue(step);
    }

    public void setMinValue(double min) {
        minField.setValue(min);
    }

    public void setMaxValue(double max) {
        maxField.setValue(max);
    }

    public double getAverageValue() {
        return averageField.getValue();
    }

    public void setAverage(double averageVal) {
        averageField.setValue(averageVal);
    }

    public void setRange(double range) {
        rangeField.setValue(range);
    }

    public double getRange() {
        return rangeField.getValue();
    }

    /**
     * The controller must be set before user interaction, because every handler built in the
     * constructor calls it.
     */
    public void setCtrl(AbstractDeviceMinMaxDimensionCtrl<?> ctrl) {
        this.ctrl = ctrl;
    }

    public boolean isCenterFirst() {
        return centerFirstCb.isSelected();
    }

    public void setCenterFirst(boolean centerFirst) {
        centerFirstCb.setSelected(centerFirst);
    }

    /**
     * The stack order is stored only in the direction view; this view passes the calls through.
     */
    public void setStackOrderMode(StackOrderMode mode) {
        this.directionView.setStackOrderMode(mode);
    }

    public StackOrderMode getStackOrderMode() {
        return this.directionView.getStackOrderMode();
    }

}
