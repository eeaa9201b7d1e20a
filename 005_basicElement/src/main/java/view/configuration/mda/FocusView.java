/*
 * Builds the JavaFX form that configures a focus stack: reference mode and reference positions,
 * slice count, range, interval, stack direction and a center-first option, beside a device field
 * and a sliced cube preview. Every edit is forwarded to the FocusCtrl given by setCtrl, which must
 * be set before any value listener fires. Clicking or dragging the cube moves the focus device,
 * and updatePreviewCursor moves the cube cursor back from a device value. The updatingCube flag
 * keeps these two directions from feeding each other. The unit property, once bound by
 * setDeviceId, drives the number fields and the position labels.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.fxElement.NumberField;
import basicElement.mda.summary.FocusSummary;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.mda.FocusCtrl;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import view.displaySettings.OtherSettings;

public class FocusView extends MdaPane {
    private static final String Z_STACK_DIMENSION_PARAM = "zStack-dimension-param";
    private static final String BUTTON_SET_REF = "button-set-ref";

    /**
     * These pseudo-classes go both on cube slices and on the reference buttons, so one stylesheet
     * rule can mark a slice and its matching button alike.
     */
    private static final PseudoClass PSEUDO_CLASS_TOP = PseudoClass.getPseudoClass("top-slice");
    private static final PseudoClass PSEUDO_CLASS_CENTER = PseudoClass.getPseudoClass("center-slice");
    private static final PseudoClass PSEUDO_CLASS_BOTTOM = PseudoClass.getPseudoClass("bottom-slice");

    /**
     * Reference positions in device units; NaN shows the placeholder text built in configureRefTxt
     * instead of a number.
     */
    private DoubleProperty centerPosition;
    private DoubleProperty topPosition;
    private DoubleProperty bottomPosition;

    private CubeWithSlices cube;

    private NumberField rangeField;
    private NumberField intervalField;
    private ZStackReferenceModeView1 refOnePointModeField;
    private SpinnerInteger sliceNbField;

    private StackDirectionView directionView;
    private CheckBox centerFirstCb;

    protected final Group joystickRoot;

    private FocusCtrl ctrl;

    /**
     * True only while updatePreviewCursor moves the cube cursor, so the cursor listener does not
     * write that move back to the device.
     */
    private boolean updatingCube;

    /**
     * Shared by both number fields and the three position labels; starts as identity and is later
     * bound to the device unit, or set to null, in setDeviceId.
     */
    private ObjectProperty<UnitConverter> unit;

    public FocusView() {
        // The unit property is created first because the number fields built below take it in
        // their constructors.
        unit = new SimpleObjectProperty<>(UnitConverter.IDENTITY);
        centerPosition = new SimpleDoubleProperty(0);
        topPosition = new SimpleDoubleProperty(0);
        bottomPosition = new SimpleDoubleProperty(0);

        cube = new CubeWithSlices();

        refOnePointModeField = new ZStackReferenceModeView1();

        // The slice count is limited to 1..10000 and starts at 1.
        sliceNbField = new SpinnerInteger(1, 10000, 1);

        directionView = new StackDirectionView();
        centerFirstCb = new InscCheckBox(I18N.createStringBinding(132));

        joystickRoot = new Group();

        // The default interval is set before the listener further down is attached, so this does
        // not call the still-null controller.
        intervalField = new NumberField(unit);
        intervalField.setValue(1.0);
        rangeField = new NumberField(unit);

        VBox paramPane = new VBox();
        paramPane.getStyleClass().add("param-pane");

        // Binding the slice count makes the cube redraw its slices whenever the spinner changes.
        cube.sliceNbProperty().bind(sliceNbField.valueProperty());
        // A click and a cursor drag both end in cubePositionUpdated; the drag path is skipped
        // while updatingCube is set, because that change came from the device.
        cube.setOnClickedListeners(this::cubePositionUpdated);
        cube.cursorPositionRatioProperty().addListener((obs, ov, nv) -> {
            if(!this.updatingCube) {
                cubePositionUpdated(nv.doubleValue());
            }
        });

        Button centerPositionSetBtn = new InscButton(I18N.createStringBinding(696));
        Button topPositionSetBtn = new InscButton(I18N.createStringBinding(697));
        Button bottomPositionSetBtn = new InscButton(I18N.createStringBinding(695));
        Text centerPosTxt = new Text();
        Text topPosTxt = new Text();
        Text bottomPosTxt = new Text();

        configureRefTxt(centerPosTxt, centerPosition);
        configureRefTxt(topPosTxt, topPosition);
        configureRefTxt(bottomPosTxt, bottomPosition);

        // These listeners call the controller directly, so any position change before setCtrl is
        // called would fail.
        centerPosition.addListener((obs, ov, nv) -> ctrl.onCenterPositionChanged());
        topPosition.addListener((obs, ov, nv) -> ctrl.onTopPositionChanged());
        bottomPosition.addListener((obs, ov, nv) -> ctrl.onBottomPositionChanged());

        // The controller gets the matching setter as a callback and decides which value to store
        // in that reference.
        centerPositionSetBtn.setOnAction(e -> ctrl.updateReference(this::setCenterPosition));
        topPositionSetBtn.setOnAction(e -> ctrl.updateReference(this::setTopPosition));
        bottomPositionSetBtn.setOnAction(e -> ctrl.updateReference(this::setBottomPosition));

        // Each mode change installs a new post-processor that tags reference slices. Top is index
        // 0, bottom is sliceNb-1 and center is (sliceNb-1)/2 by integer division. With 5 slices
        // the center is index 2; with 4 slices it is index 1. The slice count is read when the
        // processor runs, not when it is installed.
        refOnePointModeField.valueProperty().addListener((obs, ov, nv) -> cube.setSlicePostProcessor((slide, idx) -> {
            if(idx == 0 && (nv == StackReferenceMode.TOP_ONLY || nv == StackReferenceMode.TOP_AND_BOTTOM)) {
                slide.pseudoClassStateChanged(PSEUDO_CLASS_TOP, true);
            }
            if(idx == (getSliceNb() -1) / 2 && nv == StackReferenceMode.CENTER_ONLY) {
                slide.pseudoClassStateChanged(PSEUDO_CLASS_CENTER, true);
            }
            if(idx == getSliceNb() - 1 && (nv == StackReferenceMode.BOTTOM_ONLY || nv == StackReferenceMode.TOP_AND_BOTTOM)) {
                slide.pseudoClassStateChanged(PSEUDO_CLASS_BOTTOM, true);
            }
        }));

        ObjectProperty<StackReferenceMode> modeProp = refOnePointModeField.valueProperty();

        // Set after the listener above is attached, so the starting mode also installs the slice
        // post-processor.
        refOnePointModeField.setValue(StackReferenceMode.CENTER_ONLY);
        // The single-reference button label follows the mode. For TOP_AND_BOTTOM or a null mode
        // the binding yields null.
        centerPositionSetBtn.textProperty().bind(Bindings.createStringBinding(() -> {
            StackReferenceMode mode = refOnePointModeField.getValue();
            if(mode != null) {
                switch (mode) {
                    case CENTER_ONLY:
                        return I18N.get(696);
                    case TOP_ONLY:
                        return I18N.get(697);
                    case BOTTOM_ONLY:
                        return I18N.get(695);
                }
            }
            return null;
        }, modeProp));
        // The same button changes pseudo-class with the mode, while the top and bottom buttons
        // keep fixed ones.
        modeProp.addListener((obs, ov, nv) -> updateOneRefBtnPseudoClass(centerPositionSetBtn));
        updateOneRefBtnPseudoClass(centerPositionSetBtn);
        topPositionSetBtn.pseudoClassStateChanged(PSEUDO_CLASS_TOP, true);
        bottomPositionSetBtn.pseudoClassStateChanged(PSEUDO_CLASS_BOTTOM, true);

        centerPositionSetBtn.getStyleClass().addAll("button-secondary", BUTTON_SET_REF);
        topPositionSetBtn.getStyleClass().addAll("button-secondary", BUTTON_SET_REF);
        bottomPositionSetBtn.getStyleClass().addAll("button-secondary", BUTTON_SET_REF);

        Pane centerPosPane = new HBox(centerPositionSetBtn, centerPosTxt);
        Pane topPosPane = new HBox(topPositionSetBtn, topPosTxt);
        Pane bottomPosPane = new HBox(bottomPositionSetBtn, bottomPosTxt);
        centerPosPane.getStyleClass().add("paramHbox");
        topPosPane.getStyleClass().add("paramHbox");
        bottomPosPane.getStyleClass().add("paramHbox");

        // Both visible and managed are bound, so hidden panes take no layout space. CENTER_ONLY
        // shows the center pane, TOP_ONLY and BOTTOM_ONLY show their own pane, and TOP_AND_BOTTOM
        // shows the top and bottom panes.
        BooleanBinding centerVisible = modeProp.isEqualTo(StackReferenceMode.CENTER_ONLY);
        centerPosPane.visibleProperty().bind(centerVisible);
        centerPosPane.managedProperty().bind(centerVisible);

        BooleanBinding topVisible = modeProp.isEqualTo(StackReferenceMode.TOP_AND_BOTTOM).or(modeProp.isEqualTo(StackReferenceMode.TOP_ONLY));
        topPosPane.visibleProperty().bind(topVisible);
        topPosPane.managedProperty().bind(topVisible);

        BooleanBinding bottomVisible = modeProp.isEqualTo(StackReferenceMode.TOP_AND_BOTTOM).or(modeProp.isEqualTo(StackReferenceMode.BOTTOM_ONLY));
        bottomPosPane.visibleProperty().bind(bottomVisible);
        bottomPosPane.managedProperty().bind(bottomVisible);


        VBox refButtonPane = new VBox();
        refButtonPane.getChildren().add(centerPosPane);
        refButtonPane.getChildren().add(topPosPane);
        refButtonPane.getChildren().add(bottomPosPane);
        refButtonPane.getStyleClass().addAll("reference-button-pane");
        HBox paramHeader = new HBox(refOnePointModeField, refButtonPane);
        paramHeader.getStyleClass().addAll("paramHbox", "zstack-param-header");
        paramPane.getChildren().add(paramHeader);

        GridPane stackParamGrid = new GridPane();
        stackParamGrid.getStyleClass().add("paramGrid");

        stackParamGrid.add(new InscText(I18N.createStringBinding(515)), 0, 0);
        stackParamGrid.add(sliceNbField, 1, 0);

        // Range cannot be edited in TOP_AND_BOTTOM mode.
        rangeField.disableProperty().bind(modeProp.isEqualTo(StackReferenceMode.TOP_AND_BOTTOM));
        rangeField.valueProperty().addListener((obs, ov, nv) -> ctrl.rangeChanged());

        Text rangeTxt = new Text();
        // The label joins a translated text with the distance unit from the display settings and
        // updates when that unit changes.
        LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(),
                I18N.createStringBinding(878), rangeTxt.textProperty());
        stackParamGrid.add(rangeTxt, 2, 0);
        stackParamGrid.add(rangeField, 3, 0);

        Text intervalUnit = new Text();
        intervalUnit.textProperty().bind(OtherSettings.distanceUnitProperty().asString());

        Text intervalTxt = new Text();
        LengthUnitUtils.bindUnit(OtherSettings.distanceUnitProperty(),
                I18N.createStringBinding(762), intervalTxt.textProperty());
        Button optimizeIntervalBtn = new InscButton(I18N.createStringBinding(68));
        optimizeIntervalBtn.getStyleClass().addAll("button-secondary", "optimize-interval-btn");

        // The controller computes the optimal interval; this button only triggers it.
        optimizeIntervalBtn.setOnAction(e -> {
            ctrl.computeOptimalInterval();
        });
        stackParamGrid.add(intervalTxt, 0, 1);
        stackParamGrid.add(new HBox(intervalField, optimizeIntervalBtn), 1, 1);

        paramPane.getChildren().add(stackParamGrid);

        intervalField.getStyleClass().addAll(Z_STACK_DIMENSION_PARAM, "intervalField");
        rangeField.getStyleClass().addAll(Z_STACK_DIMENSION_PARAM, "rangeField");
        sliceNbField.getStyleClass().addAll(Z_STACK_DIMENSION_PARAM, "slideNbField");

        // These listeners are attached after the initial field values are set, so building the
        // form does not reach the controller.
        intervalField.valueProperty().addListener((obs, ov, nv) -> ctrl.intervalChanged());
        rangeField.valueProperty().addListener((obs, ov, nv) -> ctrl.rangeChanged());
        sliceNbField.valueProperty().addListener((obs, ov, nv) -> ctrl.nbSliceChanged());

        paramPane.getChildren().add(directionView);

        paramPane.getChildren().add(centerFirstCb);

        // Parameters sit on the left; the device field group sits above the cube on the right. The
        // validate button comes from MdaPane.
        HBox root = new HBox(paramPane, new VBox(joystickRoot, cube));
        getRoot().getStyleClass().add("zStack-dimension");
        HBox dimensionValidationPane = new HBox(getValidateBtn());
        dimensionValidationPane.getStyleClass().add("dimensionValidationPane");
        getRoot().getChildren().addAll(root, dimensionValidationPane);
    }

    /**
     * The label is recomputed when the reference or the unit changes. NaN gives a translated
     * placeholder. A converter gives its display value plus the unit name, and a null unit gives
     * the raw double.
     */
    public void configureRefTxt(Text text, DoubleProperty ref) {
        text.textProperty().bind(Bindings.createStringBinding(() -> {
            UnitConverter unitConverter = unit.get();
            double refVal = ref.get();
            if (Double.isNaN(refVal)) {
                return I18N.get(511);
            }
            if (unitConverter != null) {
                return unitConverter.toDisplayValue(refVal) + " " + unitConverter.getName();
            } else {
                return Double.toString(refVal);
            }
        }, ref, this.unit));
    }

    /**
     * In a single-reference mode exactly one of the three pseudo-classes is on. In TOP_AND_BOTTOM
     * or a null mode all three are off.
     */
    public void updateOneRefBtnPseudoClass(Button oneRefPosSetBtn) {
        StackReferenceMode mode = refOnePointModeField.getValue();
        oneRefPosSetBtn.pseudoClassStateChanged(PSEUDO_CLASS_TOP, mode == StackReferenceMode.TOP_ONLY);
        oneRefPosSetBtn.pseudoClassStateChanged(PSEUDO_CLASS_CENTER, mode == StackReferenceMode.CENTER_ONLY);
        oneRefPosSetBtn.pseudoClassStateChanged(PSEUDO_CLASS_BOTTOM, mode == StackReferenceMode.BOTTOM_ONLY);
    }

    /**
     * Converts a cube ratio to a device position: ratio 0 (top) gives max and ratio 1 gives min.
     * With min 10, max 30 and ratio 0.25, (1-0.25)*20+10 = 25, which is sent to the controller's
     * device.
     */
    public void cubePositionUpdated(double ratio) {
        FocusSummary summary = ctrl.getSummary(true, false);
        double min = summary.getMin();
        double max = summary.getMax();
        AllDevices.getDevice(ctrl.getDeviceId()).setValue(Double.valueOf((1 - ratio) * (max - min) + min));
    }

    public void setDeviceId(SubDeviceId deviceId) {
        // The group is cleared first, so a missing device leaves no stale field behind.
        joystickRoot.getChildren().clear();
        Device device = AllDevices.getDevice(deviceId);
        if(device != null) {
            if(device.getUnitProperty() != null) {
                // A bound property cannot be set, so it is unbound before being cleared to null.
                // Labels then show raw values.
                this.unit.bind(device.getUnitProperty());
            }
            else {
                this.unit.unbind();
                this.unit.set(null);
            }
            DeviceField<?> field = device.createDeviceField();
            // The new field is synchronized with the device before it is shown, and setAll
            // replaces any earlier content.
            field.synchronizeWithDevice();
            joystickRoot.getChildren().setAll(field.getLabelAndFieldNode());
        }
    }

    public double getCenterPosition() {
        return centerPosition.get();
    }

    public void setCenterPosition(double centerPosition) {
        this.centerPosition.set(centerPosition);
    }

    public double getTopPosition() {
        return topPosition.get();
    }

    public void setTopPosition(double topPosition) {
        this.topPosition.set(topPosition);
    }

    public double getBottomPosition() {
        return bottomPosition.get();
    }

    public void setBottomPosition(double bottomPosition) {
        this.bottomPosition.set(bottomPosition);
    }

    public void setCtrl(FocusCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Inverse of cubePositionUpdated: value 25 with min 10 and max 30 gives 1-(15/20) = 0.25. The
     * flag is reset right after, so later user drags still reach the device.
     */
    public void updatePreviewCursor(double value) {
        FocusSummary summary = ctrl.getSummary(true, false);
        double min = summary.getMin();
        double max = summary.getMax();
        updatingCube = true; // we don't want to cause an infinite loop
        cube.setCursorPositionRatio(1 - (value - min) / (max - min));
        updatingCube = false;
    }

    // FORM VALUES

    public boolean isCenterFirst() {
        // These accessors let the controller read and restore the form state; setters fire the
        // same listeners as user edits.
        return centerFirstCb.isSelected();
    }

    public void setCenterFirst(boolean centerFirst) {
        centerFirstCb.setSelected(centerFirst);
    }

    public StackReferenceMode getReferenceMode() {
        // May be null if the mode field has no selection; callers get it as stored.
        return refOnePointModeField.getValue();
    }

    public void setReferenceMode(StackReferenceMode mode) {
        refOnePointModeField.setValue(mode);
    }

    public void setStackOrderMode(StackOrderMode mode) {
        // The stack order lives in the direction view; this only forwards to it.
        directionView.setStackOrderMode(mode);
    }

    public StackOrderMode getStackOrderMode() {
        return directionView.getStackOrderMode();
    }

    public double getSliceInterval() {
        return intervalField.getValue();
    }

    public void setSliceInterval(double interval) {
        intervalField.setValue(interval);
    }

    public double getZStackRange() {
        return rangeField.getValue();
    }

    public void setZStackRange(double zStackRange) {
        rangeField.setValue(zStackRange);
    }

    public int getSliceNb() {
        // The spinner keeps the value in 1..10000, so unboxing sees a value in that range.
        return sliceNbField.getValue();
    }

    public void setSliceNb(int sliceNb) {
        sliceNbField.setValue(sliceNb);
    }

    public ReadOnlyObjectProperty<Integer> sliceNbProperty() {
        // Read-only, so others can observe the slice count but must change it through setSliceNb.
        return sliceNbField.valueProperty();
    }
}
