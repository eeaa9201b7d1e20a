/*
 * Builds a JavaFX editor for one mosaic area: a rectangle given by two opposite corners or by a
 * center plus width and height, or a circle given by a center and a diameter. setAxis creates one
 * device field per axis in three rows (first corner, second corner, center), and updateMosaicType
 * decides which rows and labels are in the grid. Value listeners keep the corner rows and the
 * center row in step, with the diagCenterUpdateDisabled flag stopping them from feeding back into
 * each other. getMosaicElem turns the fields and the stored name, tag and group into a MosaicElem,
 * and setMosaicElem loads one back. setCtrl must come before any size or axis edit, because
 * getAxis reads the axes from the controller; setPosition only fills fields that setAxis has
 * already created.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.focusMap.FocusMapInterpolator;
import basicElement.focusMap.InvDistInterpolator;
import basicElement.focusMap.NearestNeighborInterpolator;
import basicElement.focusMap.PolynomialInterpolator;
import basicElement.focusMap.TriangulationInterpolator;
import basicElement.fxElement.NumberField;
import basicElement.mda.stagePoint.HcsFlim.PatternAreaType;
import basicElement.mda.summary.xyDimension.CircleMosaicElem;
import basicElement.mda.summary.xyDimension.FocusMapGroup;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.mda.MosaicDimensionCtrlI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;

import utils.Utilities;

import view.displaySettings.OtherSettings;

public class MosaicElemEditViewV1 extends VBox implements MosaicElemEditView {

	
	/**
	 * Grid row indices. The corner rows and the center/diameter rows share indices 2 and 3, which
	 * works because updateMosaicType keeps only one of these layouts in the grid at a time.
	 */
	private static final int MOSAIC_TYPE_LINE = 0;
	private static final int DEVICE_NAME_LINE = 1;
	private static final int RECT_DIAG_POINT1_LINE = 2;
	private static final int RECT_DIAG_POINT2_LINE = 3;
	
	/**
	 * Center and diameter reuse rows 2 and 3 of the corner layout.
	 */
	private static final int CENTER_LINE = 2;
	private static final int CIRCLE_DIAMETER_LINE = 3;
	
	
	/**
	 * The two ways of entering a rectangle: two opposite corners, or a center with width and
	 * height. Both stay filled, because the listeners recompute one from the other.
	 */
	private static enum MosaicRectangleParamType {
		Diagonale, Center
	}

	/**
	 * Width shares row 3 with the second corner and the diameter. Only one of them is shown for a
	 * given layout.
	 */
	private static final int WIDTH_LINE = 3;
	private static final int HEIGHT_LINE = 4;
	private static final int OVERLAP_LINE = 5;
	private static final int CUSTOM_STEP_LINE = 6;
	private static final int MOSAIC_MODE_LINE = 7;
	private static final int CONTINUOUS_ACQ_MODE_LINE = 8;

	private XyzDimensionJoystickPane joystickPane;
	private ComboBox<PatternAreaType> mosaicTypeCb = new ComboBox<>();
	private ComboBox<MosaicRectangleParamType> rectangleParamTypeCb = new ComboBox<>();
	private Button getRectPoint1Btn = new InscButton(I18N.createStringBinding(351));
	private Button gotoRectPoint1Btn = new InscButton(I18N.createStringBinding(355));
	private Button getRectPoint2Btn = new InscButton(I18N.createStringBinding(351));
	private Button gotoRectPoint2Btn = new InscButton(I18N.createStringBinding(355));
	/**
	 * Per-axis editors for each row, keyed by axis id. A LinkedHashMap keeps the order in which
	 * setAxis adds them (primary axes first), and getPosition and setPosition iterate in that
	 * order.
	 */
	private Map<SubDeviceId,  DeviceField<?>> rectPoint1Fields = new LinkedHashMap<>();
	private Map<SubDeviceId,  DeviceField<?>> rectPoint2Fields = new LinkedHashMap<>();
	private Map<SubDeviceId,  DeviceField<?>> circleCenterFields = new LinkedHashMap<>();
	/**
	 * deviceNameMap holds the name labels of primary axes. usedBoxMap holds the checkboxes of
	 * secondary axes, whose state marks the axis as used in every row.
	 */
	private Map<SubDeviceId, Text> deviceNameMap = new HashMap<>();
	private Map<SubDeviceId, CheckBox> usedBoxMap = new HashMap<>();
	/**
	 * Field nodes of each row, kept apart so that updateMosaicType and setAxis can add or remove a
	 * whole row at once.
	 */
	private List<Node> rectPoint1Nodes = new ArrayList<>();
	private List<Node> rectPoint2Nodes = new ArrayList<>();
	private List<Node> centerNodes = new ArrayList<>();
	private Button getCircleCenterBtn = new InscButton(I18N.createStringBinding(351));
	private Button gotoCircleCenterBtn = new InscButton(I18N.createStringBinding(355));
	private NumberField diameter = new NumberField(OtherSettings.distanceUnitProperty());
	private NumberField rectangleWidthField = new NumberField(OtherSettings.distanceUnitProperty());
	private NumberField rectangleHeightField = new NumberField(OtherSettings.distanceUnitProperty());
	private TilingOverlapView overlapView;
	private MosaicPreview mosaicPreview = new MosaicPreview(200, 200);
	private FocusMapCreatorView focusMapCreator;
	private CheckBox continuousAcqCb =  new InscCheckBox(I18N.createStringBinding(178));

	/**
	 * Focus map group of the element being edited, set in setMosaicElem. getMosaicElem attaches it
	 * to the result after setting the chosen interpolator on its focus map.
	 */
	FocusMapGroup localFocusMapGroup = null;

	MosaicDimensionCtrlI ctrl;
	/**
	 * While true, mosaicPreview is not redrawn, so writing several axis fields in a row does not
	 * redraw it for each intermediate value. The overlap view is still updated.
	 */
	private boolean previewUpdateDisabled = false;
	/**
	 * Reentrancy guard: each sync method writes fields whose listeners call the other sync method,
	 * and this flag turns those nested calls into no-ops.
	 */
	private boolean diagCenterUpdateDisabled = false;
	
	private GridPane grid;
	private MosaicModeView mosaicModeView;
	/**
	 * Name, group and tag come from the loaded element and are passed back unchanged by
	 * getMosaicElem.
	 */
	private String currentTag;
	private String currentGroupName;
	private String currentName;
	/**
	 * Corner edits recompute the center and size, and center edits recompute the corners. They are
	 * held in fields so that setAxis can remove exactly these instances from the old fields.
	 */
	private final Runnable diagonaleListener = () -> updateCenterFields();
	private final Runnable centerListener = () -> updateDiagonaleFields();
	/**
	 * Node groups for each layout. centerText and the center buttons belong to both the
	 * rectangle-center group and the circle group.
	 */
	private Node[] rectangleDiagChildren;
	private Node[] rectangleCenterChildren;
	private Node[] circleChildren;
	private ComboBox<FocusMapInterpolator> interpolatorField;

	public MosaicElemEditViewV1() {

		getStyleClass().add("mosaicElemEdit");
		grid = new GridPane();
		mosaicModeView = new MosaicModeView();

		mosaicTypeCb.getItems().setAll(PatternAreaType.RECTANGLE, PatternAreaType.CIRCLE);
		rectangleParamTypeCb.getItems().setAll(MosaicRectangleParamType.values());

		// Editing width, height or diameter moves the corners around the current center.
		rectangleWidthField.valueProperty().addListener((obs, ov, nv) -> updateDiagonaleFields());
		rectangleHeightField.valueProperty().addListener((obs, ov, nv) -> updateDiagonaleFields());
		diameter.valueProperty().addListener((obs, ov, nv) -> updateDiagonaleFields());
		overlapView = new TilingOverlapView(this);

		Text rectPoint1Text = new InscText(I18N.createStringBinding(567));
		Text rectPoint2Text = new InscText(I18N.createStringBinding(568));
		Text widthText = new InscText(I18N.createStringBinding(899));
		Text heightText = new InscText(I18N.createStringBinding(362));
		Text centerText = new InscText(I18N.createStringBinding(129));
		Text diameterText = new InscText(I18N.createStringBinding(225));
		Text mosaicTypeText = new InscText(I18N.createStringBinding(849));

		rectPoint1Text.setStroke(MosaicPreview.POINT1_COLOR);
		rectPoint2Text.setStroke(MosaicPreview.POINT2_COLOR);
		rectPoint1Text.getStyleClass().add("fieldName");
		rectPoint2Text.getStyleClass().add("fieldName");
		widthText.getStyleClass().add("fieldName");
		heightText.getStyleClass().add("fieldName");
		centerText.getStyleClass().add("fieldName");
		diameterText.getStyleClass().add("fieldName");
		mosaicTypeText.getStyleClass().add("fieldName");
		rectangleDiagChildren = new Node[] { rectPoint1Text, rectPoint2Text, getRectPoint1Btn,
				gotoRectPoint1Btn, getRectPoint2Btn, gotoRectPoint2Btn };
		rectangleCenterChildren = new Node[] { centerText, getCircleCenterBtn,
				gotoCircleCenterBtn, widthText, rectangleWidthField, heightText,
				rectangleHeightField };
		circleChildren = new Node[] { centerText, getCircleCenterBtn, gotoCircleCenterBtn,
				diameterText, diameter };

		getRectPoint1Btn.getStyleClass().add("button-secondary");
		getRectPoint2Btn.getStyleClass().add("button-secondary");

		gotoRectPoint1Btn.getStyleClass().add("button-secondary");
		gotoRectPoint2Btn.getStyleClass().add("button-secondary");

		getCircleCenterBtn.getStyleClass().add("button-secondary");
		gotoCircleCenterBtn.getStyleClass().add("button-secondary");

		// Reads the current stage position for the configured axes into the first-corner row. The
		// preview is suppressed during the write, so each axis field change does not redraw it,
		// and it is then redrawn once.
		getRectPoint1Btn.setOnAction(event -> {
			previewUpdateDisabled = true;
			setPosition(rectPoint1Fields, DeviceUtils.updateAndCreatePositionObj(getAxis()));
			previewUpdateDisabled = false;
			updateMosaicPreview();
		});
		getRectPoint2Btn.setOnAction(event -> {
			previewUpdateDisabled = true;
			setPosition(rectPoint2Fields, DeviceUtils.updateAndCreatePositionObj(getAxis()));
			previewUpdateDisabled = false;
			updateMosaicPreview();
		});
		// Moves the devices to the positions stored in the row. Failures are only printed to the
		// console.
		gotoRectPoint2Btn.setOnAction(event -> {
			try {
				DeviceUtils.setPresetDevice(getPosition(rectPoint2Fields));
			} catch (Exception e) {
					e.printStackTrace();
			}
		});
		gotoRectPoint1Btn.setOnAction(event -> {
			try {
				DeviceUtils.setPresetDevice(getPosition(rectPoint1Fields));
			} catch (Exception e) {
					e.printStackTrace();
			}
		});
		gotoCircleCenterBtn.setOnAction(event -> {
			try {
				DeviceUtils.setPresetDevice(getPosition(circleCenterFields));
			} catch (Exception e) {
					e.printStackTrace();
			}

		});
		getCircleCenterBtn.setOnAction(event -> {
			previewUpdateDisabled = true;
			setPosition(circleCenterFields, DeviceUtils.updateAndCreatePositionObj(getAxis()));
			previewUpdateDisabled = false;
			updateMosaicPreview();
		});

		mosaicModeView.snakeModeProperty().addListener((obs, ov, nv) -> updateMosaicPreview());

		// Only the first row, the mosaic type line, gets a fixed 60-pixel height.
		grid.getRowConstraints().add(new RowConstraints(60));
		GridPane.setConstraints(mosaicTypeText, 0, MOSAIC_TYPE_LINE);
		GridPane.setConstraints(mosaicTypeCb, 1, MOSAIC_TYPE_LINE);
		GridPane.setConstraints(rectangleParamTypeCb, 2, MOSAIC_TYPE_LINE);
		GridPane.setConstraints(mosaicModeView, 0, MOSAIC_MODE_LINE, 2, 1);

		GridPane.setConstraints(continuousAcqCb, 0, CONTINUOUS_ACQ_MODE_LINE, 2, 1);

		GridPane.setConstraints(rectPoint1Text, 0, RECT_DIAG_POINT1_LINE);
		GridPane.setConstraints(rectPoint2Text, 0, RECT_DIAG_POINT2_LINE);

		GridPane.setConstraints(widthText, 0, WIDTH_LINE);
		GridPane.setConstraints(heightText, 0, HEIGHT_LINE);
		GridPane.setConstraints(rectangleWidthField, 1, WIDTH_LINE);
		GridPane.setConstraints(rectangleHeightField, 1, HEIGHT_LINE);

		GridPane.setConstraints(centerText, 0, CENTER_LINE);
		GridPane.setConstraints(diameterText, 0, CIRCLE_DIAMETER_LINE);
		GridPane.setConstraints(diameter, 1, CIRCLE_DIAMETER_LINE);

		// The overlap view places its own controls on rows 5 and 6.
		overlapView.addToGridpane(grid, OVERLAP_LINE, CUSTOM_STEP_LINE);

		grid.getChildren().addAll(mosaicTypeText, mosaicModeView, mosaicTypeCb, rectangleParamTypeCb);

		// The continuous acquisition checkbox is only shown when the microscope config offers it.
		// getMosaicElem reads its state in every case.
		if (Resources.getMicroscopeConfig().isContinuousAcquisitionAvailable()) {
			grid.getChildren().add(continuousAcqCb);
		}

		// The listeners are registered before the initial setValue calls, so those calls already
		// run updateMosaicType and build the first layout.
		mosaicTypeCb.valueProperty().addListener((obs, ov, nv) -> updateMosaicType());
		rectangleParamTypeCb.valueProperty().addListener((obs, ov, nv) -> updateMosaicType());
		mosaicTypeCb.setValue(PatternAreaType.RECTANGLE);
		rectangleParamTypeCb.setValue(MosaicRectangleParamType.Diagonale);
		// The rectangle parameter choice is shown, and takes layout space, only while the type is
		// RECTANGLE.
		rectangleParamTypeCb.visibleProperty()
				.bind(mosaicTypeCb.valueProperty().isEqualTo(PatternAreaType.RECTANGLE));
		rectangleParamTypeCb.managedProperty().bind(rectangleParamTypeCb.visibleProperty());
		Button cancelBtn = new InscButton(I18N.createStringBinding(108));
		Button confirmBtn = new InscButton(I18N.createStringBinding(170));

		cancelBtn.getStyleClass().add("button-secondary");
		confirmBtn.getStyleClass().add("button-primary");

		// Confirm hands the element built from the current fields to the controller, with false as
		// its second argument.
		confirmBtn.setOnAction(event -> ctrl.confirmMosaicElemEdition(getMosaicElem(), false));
		cancelBtn.setOnAction(event -> ctrl.cancelMosaicElemEdition());
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");

		Button editFocusMap = new InscButton(I18N.createStringBinding(264));
		editFocusMap.getStyleClass().add("button-secondary");
		// Focus map editing starts from the element as currently entered.
		editFocusMap.setOnAction(event -> ctrl.startFocusMapEdition(getMosaicElem()));

		HBox focusMapManager = new HBox(new InscText(I18N.createStringBinding(324)),
				editFocusMap);
		focusMapManager.setId("focusMapManager");
		// Interpolator choices; the first one (inverse distance with 0.5) is the default. A change
		// redraws the preview, because getMosaicElem stamps a clone of the selection onto the
		// focus map.
		interpolatorField = new ComboBox<>();
		interpolatorField.getItems().add(new InvDistInterpolator(0.5));
		interpolatorField.getItems().add(new InvDistInterpolator(1));
		interpolatorField.getItems().add(new InvDistInterpolator(2));
		interpolatorField.getItems().add(new InvDistInterpolator(4));
		interpolatorField.getItems().add(new NearestNeighborInterpolator());
		interpolatorField.getItems().add(new PolynomialInterpolator(1));
		interpolatorField.getItems().add(new PolynomialInterpolator(2));
		interpolatorField.getItems().add(new PolynomialInterpolator(3));
		interpolatorField.getItems().add(new TriangulationInterpolator());
		interpolatorField.getSelectionModel().selectFirst();
		interpolatorField.valueProperty()
				.addListener((obs, ov, nv) -> MosaicElemEditViewV1.this.updateMosaicPreview());

		VBox previewBox = new VBox(focusMapManager, mosaicPreview);
		previewBox.setId("mosaicPreview");

		// The joystick pane sits above the row that holds the grid and the preview.
		joystickPane = new XyzDimensionJoystickPane();
		getChildren().add(joystickPane);
		getChildren().addAll(new HBox(grid, Utilities.generateHSpacer(), previewBox),
				confirmCancelPane);
	}

	/**
	 * Derives both corners from the center and the size. For example, center x = 100 and width 40
	 * give corner 1 at x = 80 and corner 2 at x = 120. Axes other than x and y get an offset of 0,
	 * so both corners equal the center there.
	 */
	private void updateDiagonaleFields() {
		if (!diagCenterUpdateDisabled) {
			diagCenterUpdateDisabled = true;
			Map<SubDeviceId, Double> offsetMap = new HashMap<>();
			// In rectangle mode the diameter follows the larger side. For example,
			// width 40 and height 30 give a diameter of 40. In circle mode both sides become
			// the diameter.
			if (mosaicTypeCb.getValue() == PatternAreaType.RECTANGLE) {
				diameter.setValue(
						Math.max(rectangleWidthField.getValue(), rectangleHeightField.getValue()));
			} else {
				rectangleWidthField.setValue(diameter.getValue());
				rectangleHeightField.setValue(diameter.getValue());
			}
			// Only the x and y axes have an extent; getOrDefault below gives every other axis 0.
			offsetMap.put(getAxis().getxAxis(), rectangleWidthField.getValue());
			offsetMap.put(getAxis().getyAxis(), rectangleHeightField.getValue());

			for (SubDeviceId axis : getAxis().getAllAxis()) {
				DeviceField<?> centerField = circleCenterFields.get(axis);
				DeviceField<?> point1Field = rectPoint1Fields.get(axis);
				DeviceField<?> point2Field = rectPoint2Fields.get(axis);
				// Axes that lack a field in any of the three rows are skipped.
				if (centerField != null && point1Field != null && point2Field != null) {
					Object value = centerField.getValue();
					if (value instanceof Number) {
						double center = ((Number) value).doubleValue();
						Double offset = offsetMap.getOrDefault(axis, 0.0);
						point1Field.setValue(center - offset / 2);
						point2Field.setValue(center + offset / 2);
					} else {
						@SuppressWarnings("unchecked")
						DeviceField<?> f = (DeviceField<?>) point1Field;
						f.setValue(centerField.getValue());
					}
				}

			}
			// The guard is released before the redraw so that later edits sync again.
			diagCenterUpdateDisabled = false;
			updateMosaicPreview();
		}
	}
	
	/**
	 * Requires setCtrl first; every sync and layout method reaches the axes through here.
	 */
	private AxisEditorParams getAxis() {
		return ctrl.getAxis();
	}

	/**
	 * Derives the center, width and height from the two corners. For example, corners at x = 80
	 * and x = 120 give center 100 and width 40. The absolute value makes the corner order
	 * irrelevant. Other axes only get a center, and axes with a non-numeric corner are left
	 * untouched.
	 */
	private void updateCenterFields() {
		if (!diagCenterUpdateDisabled) {
			diagCenterUpdateDisabled = true;

			for (SubDeviceId axis : getAxis().getAllAxis()) {
				DeviceField<?> centerField = circleCenterFields.get(axis);
				DeviceField<?> point1Field = rectPoint1Fields.get(axis);
				DeviceField<?> point2Field = rectPoint2Fields.get(axis);
				if (centerField != null && point1Field != null && point2Field != null) {
					Object value1 = point1Field.getValue();
					Object value2 = point2Field.getValue();
					if(value1 instanceof Number && value2 instanceof Number) {
						double point1 = ((Number) value1).doubleValue();
						double point2 = ((Number) value2).doubleValue();
						centerField.setValue((point1 + point2) / 2d);
						if(axis.equals(getAxis().getxAxis())) {
							rectangleWidthField.setValue(Math.abs(point1 - point2));
						} else if(axis.equals(getAxis().getyAxis())) {
							rectangleHeightField.setValue(Math.abs(point1 - point2));
						}
					}
				}
			}
			// This uses the same "larger side" rule as updateDiagonaleFields, so switching to
			// circle mode keeps a consistent value.
			diameter.setValue(
					Math.max(rectangleWidthField.getValue(), rectangleHeightField.getValue()));
			diagCenterUpdateDisabled = false;
			updateMosaicPreview();
		}
	}

	/**
	 * Removes every layout group, then adds back the groups for the current type. Circle shows the
	 * center row and diameter; rectangle in Center mode shows the center row with width and
	 * height; otherwise the two corner rows are shown.
	 */
	private void updateMosaicType() {

		PatternAreaType type = mosaicTypeCb.getValue();

		grid.getChildren().removeAll(rectangleDiagChildren);
		grid.getChildren().removeAll(rectangleCenterChildren);
		grid.getChildren().removeAll(rectPoint1Nodes);
		grid.getChildren().removeAll(rectPoint2Nodes);
		grid.getChildren().removeAll(circleChildren);
		grid.getChildren().removeAll(centerNodes);
		// A RECTANGLE type with no parameter choice yet falls into the corner layout.
		switch (type) {
		case CIRCLE:
			grid.getChildren().addAll(circleChildren);
			grid.getChildren().addAll(centerNodes);
			break;
		case RECTANGLE:
			if (rectangleParamTypeCb.getValue() == MosaicRectangleParamType.Center) {
				grid.getChildren().addAll(rectangleCenterChildren);
				grid.getChildren().addAll(centerNodes);
			} else {
				grid.getChildren().addAll(rectangleDiagChildren);
				grid.getChildren().addAll(rectPoint1Nodes);
				grid.getChildren().addAll(rectPoint2Nodes);
			}
		}
		updateMosaicPreview();
	}

	/**
	 * The element is built even while the preview is suppressed, so the overlap view is refreshed
	 * in every case.
	 */
	@Override
	public void updateMosaicPreview() {
		MosaicElem mosaicElem = getMosaicElem();
		if (!previewUpdateDisabled) {
			mosaicPreview.setMosaic(mosaicElem);
		}
		if (overlapView != null) {
			overlapView.set(mosaicElem);
		}

	}

	/**
	 * Returns null when no type is selected. For a rectangle, corner 1 becomes top-left and corner
	 * 2 bottom-right exactly as entered, with no reordering. Calibrations and axes are only set
	 * once a controller exists. overlapView.get then writes its overlap settings into the result.
	 */
	@Override
	public MosaicElem getMosaicElem() {
		MosaicElem res = null;
		PatternAreaType type = mosaicTypeCb.getValue();
		if (type != null) {
			switch (type) {
			case CIRCLE:
				CircleMosaicElem mosaicCircle = new CircleMosaicElem();
				mosaicCircle.setDiameter(diameter.getValue());
				mosaicCircle.setCenter(getPosition(circleCenterFields));
				res = mosaicCircle;
				break;
			case RECTANGLE:
				RectangleMosaicElem mosaicRect = new RectangleMosaicElem();

				mosaicRect.setPointTopLeft(getPosition(rectPoint1Fields));
				mosaicRect.setPointBottomRight(getPosition(rectPoint2Fields));
				res = mosaicRect;
				break;
			}
			if (res != null) {
				if (localFocusMapGroup != null) {
					// A clone of the selected interpolator is used, so the combo box item itself
					// is not handed to the focus map.
					localFocusMapGroup.getFocusMap()
							.setInterpolator(interpolatorField.getValue().clone());
				}
				res.setFocusMapGroup(localFocusMapGroup);
				res.setSnakeMode(mosaicModeView.isSnakeMode());
				res.setGroupName(currentGroupName);
				res.setTag(currentTag);
				res.setName(currentName);
				res.setContinuousAcquisition(continuousAcqCb.isSelected());

				if (ctrl != null) {
					res.setCalibrations(DeviceUtils.getMosaicCalibration(getAxis()),
							DeviceUtils.getContinuousAcqCalibration());
					res.setAxis(getAxis());
				}

				overlapView.get(res);
			}

		}

		
		return res;
	}

	@Override
	public void setCtrl(MosaicDimensionCtrlI ctrl) {
		this.ctrl = ctrl;
		mosaicPreview.setCtrl(ctrl);

	}

	@Override
	public void setMosaicElem(MosaicElem elem) {
		currentTag = elem.getTag();
		currentGroupName = elem.getGroupName();
		currentName = elem.getName();

		previewUpdateDisabled = true;
		try {
			mosaicModeView.setSnakeMode(elem.isSnakeMode());
			mosaicTypeCb.setValue(elem.getPatternType());
			switch (elem.getPatternType()) {
			case CIRCLE:
				if (elem instanceof CircleMosaicElem) {
					CircleMosaicElem circleElem = (CircleMosaicElem) elem;
					PositionObj center = circleElem.getCenter();
					diameter.setValue(circleElem.getDiameter());
					setPosition(circleCenterFields, center);
				}
				break;
			case RECTANGLE:
				if (elem instanceof RectangleMosaicElem) {
					RectangleMosaicElem rectangleElem = (RectangleMosaicElem) elem;
					PositionObj topLeft = rectangleElem.getPointTopLeft();
					PositionObj bottomRight = rectangleElem.getPointBottomRight();
					setPosition(rectPoint2Fields, bottomRight);
					setPosition(rectPoint1Fields, topLeft);
				}
				break;
			}

			continuousAcqCb.setSelected(elem.isContinuousAcquisition());

			// A new FocusMapGroup instance is built from the element's group, and its interpolator
			// becomes the combo box selection.
			localFocusMapGroup = new FocusMapGroup(elem.getFocusMapGroup());
			interpolatorField.setValue(localFocusMapGroup.getFocusMap().getInterpolator());
			overlapView.set(elem);
		} catch (Exception e) {
			e.printStackTrace();
		}
		previewUpdateDisabled = false;
		updateMosaicPreview();
	}

	/**
	 * Builds one ChannelElement per field in the row. An axis counts as used when it has no
	 * checkbox, as with primary axes; otherwise the checkbox state decides.
	 */
	private PositionObj getPosition(Map<SubDeviceId, DeviceField<?>> fieldMap) {
		PositionObj position = new PositionObj();
		for (DeviceField<?> field : fieldMap.values()) {
			SubDeviceId id = field.getDevice().getIdentifier();
			Object value = field.getValue();
			boolean used = usedBoxMap.get(id) == null || usedBoxMap.get(id).isSelected();
			position.put(new ChannelElement(id, value, used));
		}
		return position;
	}

	/**
	 * Writes only axes that have a field and an entry in the position; fields of other axes keep
	 * their values. The used checkbox follows the stored flag.
	 */
	private void setPosition(Map<SubDeviceId, DeviceField<?>> fieldMap, PositionObj position) {
		for (DeviceField<?> field : fieldMap.values()) {
			SubDeviceId id = field.getDevice().getIdentifier();
			ChannelElement channelElement = position.get(id);
			if (channelElement != null) {
				@SuppressWarnings("unchecked")
				DeviceField<?> f = (DeviceField<?>) field;
				f.setValue(channelElement.getValue());
				CheckBox usedCb = usedBoxMap.get(id);
				if (usedCb != null) {
					usedCb.setSelected(channelElement.isUsed());
				}
			}
		}
	}

	@Override
	public void setAxis(AxisEditorParams axis) {
		if (joystickPane != null) {
			joystickPane.updateAxis(axis);
		}

		grid.getChildren().removeAll(centerNodes);
		grid.getChildren().removeAll(rectPoint1Nodes);
		grid.getChildren().removeAll(rectPoint2Nodes);
		grid.getChildren().removeAll(deviceNameMap.values());
		grid.getChildren().removeAll(usedBoxMap.values());

		for (DeviceField<?> field : rectPoint1Fields.values()) {
			field.removeValueListener(diagonaleListener);
		}
		for (DeviceField<?> field : rectPoint2Fields.values()) {
			field.removeValueListener(diagonaleListener);
		}
		for (DeviceField<?> field : circleCenterFields.values()) {
			field.removeValueListener(centerListener);
		}

		rectPoint1Fields.clear();
		rectPoint1Nodes.clear();
		rectPoint2Fields.clear();
		rectPoint2Nodes.clear();
		circleCenterFields.clear();
		centerNodes.clear();
		deviceNameMap.clear();
		usedBoxMap.clear();
		// For example, primary X and Y plus secondary Z fill columns 1 to 3, so the get buttons go
		// to column 4 and the goto buttons to column 5.
		int columnIndex = 1;
		for (SubDeviceId id : axis.getPrimaryAxis()) {
			Device device = AllDevices.getDevice(id);

			if (device instanceof SetGetDevice) {
				addFields(columnIndex, id, device, true);
				columnIndex++;
			}
		}

		for (SubDeviceId id : axis.getSecondaryAxis()) {
			Device device = AllDevices.getDevice(id);
			if (device instanceof SetGetDevice) {
				addFields(columnIndex, id, device, false);
				columnIndex++;
			}
		}
		GridPane.setConstraints(getRectPoint1Btn, columnIndex, RECT_DIAG_POINT1_LINE);
		GridPane.setConstraints(gotoRectPoint1Btn, columnIndex + 1, RECT_DIAG_POINT1_LINE);
		GridPane.setConstraints(getRectPoint2Btn, columnIndex, RECT_DIAG_POINT2_LINE);
		GridPane.setConstraints(gotoRectPoint2Btn, columnIndex + 1, RECT_DIAG_POINT2_LINE);
		GridPane.setConstraints(getCircleCenterBtn, columnIndex, CENTER_LINE);
		GridPane.setConstraints(gotoCircleCenterBtn, columnIndex + 1, CENTER_LINE);
		// The field nodes are not added to the grid here; updateMosaicType adds the ones for the
		// current layout.
		updateMosaicType();

		// The focus map creator is only updated if getFocusMapCreator has already created it.
		if (focusMapCreator != null) {
			focusMapCreator.updateAxis(axis);
		}
		

	}

	/**
	 * Primary axes get a name label. Secondary axes get a checkbox whose selection is bound to the
	 * used state of that axis's field in all three rows. Name labels and checkboxes go straight
	 * into the grid, unlike the field nodes.
	 */
	private void addFields(int columnIndex, SubDeviceId id, Device device,
			boolean primaryAxis) {

		BooleanProperty selectedProperty;
		if(primaryAxis) {
			if (!deviceNameMap.containsKey(id)) {
				Text text = new Text(AllDevices.getDevice(id).getName());
				text.getStyleClass().add("fieldName");
				GridPane.setConstraints(text, columnIndex, DEVICE_NAME_LINE);
				deviceNameMap.put(id, text);
				grid.add(text, columnIndex, DEVICE_NAME_LINE);
			}
			selectedProperty = null;
		} else {
			CheckBox cb;
			if(!usedBoxMap.containsKey(id)) {
				cb = new CheckBox(AllDevices.getDevice(id).getName());
				GridPane.setConstraints(cb, columnIndex, DEVICE_NAME_LINE);
				usedBoxMap.put(id, cb);
				grid.add(cb, columnIndex, DEVICE_NAME_LINE);
			} else {
				cb = usedBoxMap.get(id);
			}
			
			selectedProperty = cb.selectedProperty();
			
			
			
		}
		
		createField(device, columnIndex, RECT_DIAG_POINT1_LINE, rectPoint1Fields, rectPoint1Nodes,selectedProperty, diagonaleListener);
		createField(device, columnIndex, RECT_DIAG_POINT2_LINE, rectPoint2Fields, rectPoint2Nodes,selectedProperty, diagonaleListener);
		createField(device, columnIndex, CENTER_LINE, circleCenterFields, centerNodes,selectedProperty, centerListener);

	}

	/**
	 * A device that returns no simple field gets no entry, so that axis is missing from the row.
	 * The bidirectional binding ties each row's used state to the shared checkbox.
	 */
	private static void createField(Device device, int columnIndex, int lineIndex,
			Map<SubDeviceId, DeviceField<?>> mapField, List<Node> nodeList, BooleanProperty selectedProperty, Runnable listener) {
		SubDeviceId id = device.getIdentifier();

		DeviceField<?> deviceField = device.createSimpleField();
		if (deviceField != null) {
			mapField.put(id, deviceField);
			deviceField.addValueListener(listener);
			Node field = deviceField.getFieldNode();
			nodeList.add(field);
			GridPane.setConstraints(field, columnIndex, lineIndex);
			if(selectedProperty != null) {
				deviceField.usedProperty().bindBidirectional(selectedProperty);
			}
		}
	}

	@Override
	public void clear() {
		if(joystickPane != null) {
			joystickPane.clear();
		}
	}

	@Override
	public FocusMapCreatorView getFocusMapCreator() {
		if (focusMapCreator == null) {
			focusMapCreator = new FocusMapCreatorView();
			focusMapCreator.updateAxis(getAxis());
			focusMapCreator.setPatternEditAction(event -> ctrl.startPatternEdition(getMosaicElem()));

		}
		return focusMapCreator;
	}

	@Override
	public Node getNode() {
		return this;
	}

}
