/*
 * Provides a JavaFX panel for defining a tiling of stage positions, called a mosaic, and for
 * refining it against a scanned overview image. The definition mode (edges, center or preview),
 * the radio buttons, the spinners and the point lists are read again by getRawTiling on every
 * change to build a fresh RectangleMosaicElem2. updateMosaicPreview then runs on a background
 * runner, recomputes a shared display transform (displayMinX/Y and ratioX/Y), and draws tile
 * outlines, focus-map colours and the current camera rectangle on canvases stacked in previewRoot.
 * Confirming in the editing layout with preview enabled starts scanMosaic, which acquires one
 * image per tile on its own thread and stitches them into an overview. It then switches to the
 * filtering layout, where previewRoot lies over the image and ROIs drawn on it restrict the
 * positions. setCtrl and setAxis supply the controller and axes that the builders, click handlers
 * and drawing read.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.FrapScannerDevice;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.focusMap.FocusMapInterpolator;
import basicElement.focusMap.InvDistInterpolator;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.SimpleMosaicProcessor;
import basicElement.mda.postAcquisition.imageData.FakeResolutionData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.xyDimension.FocusMap;
import basicElement.mda.summary.xyDimension.FocusMapGroup;
import basicElement.mda.summary.xyDimension.MosaicDefMode;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGenerator;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorControl;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorControlEdge;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorControlRectangle;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorControlRoi;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorFixedCircle;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorFixedRectangle;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem2;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.RoiData;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ConfirmCancelBtnPane;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.math.PointDouble;

import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.FocusMouseScroller;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.mda.MosaicDimensionCtrlI;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import org.json.JSONObject;

import com.galrolia.utils.math.MinMaxDouble;
import utils.RunThreadOneByOne;
import utils.Utilities;
import com.galrolia.utils.fx.UtilitiesFX;

import view.configuration.camera.IvMouseModeChooser;
import view.configuration.camera.RoiTypeChooser;

/**
 * Stacks the joystick pane, the editor row (parameters plus either the preview drawing or the
 * image view) and a footer holding the confirm/cancel buttons.
 */
public class MosaicElemEditViewV2 extends VBox implements MosaicElemEditView {
	
	/**
	 * Alpha used when filling tiles with their focus colour, so the tile outlines and the camera
	 * rectangle underneath stay visible.
	 */
	private static final double Z_LUT_OPACITY = 0.4;

	/**
	 * Mode selected when the previous mode is no longer offered, or when a loaded tiling has no
	 * generator type this view maps.
	 */
	private static final MosaicDefModeView MOSAIC_DEF_MODE_DEFAULT = MosaicDefModeView.CENTER;

	/**
	 * Stays false until the constructor has finished, so the many listeners that fire while
	 * widgets are built do not run updateMosaicPreview against half-built state.
	 */
	private boolean initialized = false;
	/**
	 * Supplies the axes and receives confirm/cancel; it is only read after setCtrl, so clicks or
	 * confirms before that call have no controller.
	 */
	private MosaicDimensionCtrlI ctrl;
	
	/**
	 * Camera-space coordinate shown at the left edge of previewRoot, written by
	 * updateMosaicPreview and read by getDisplayPoint and positionContainerClicked to convert in
	 * both directions.
	 */
	private double displayMinX;
	private double displayMinY;
	/**
	 * Display pixels per camera-space unit on each axis; drawing always uses the smaller of the
	 * two so tiles keep their aspect ratio.
	 */
	private double ratioX;
	private double ratioY;
	
	/**
	 * Outline of the camera field at the current stage position, moved by updateCameraPosition.
	 */
	private Rectangle cameraRectangle = new Rectangle();
	/**
	 * Canvas holding the tile outlines; it is cleared and redrawn on every preview update.
	 */
	private Canvas tilingPositionCanvas = new Canvas();
	/**
	 * Canvas holding the translucent focus-map fills; it is shown only in the editing layout.
	 */
	private Canvas focusMapCanvas = new Canvas();
	
	/**
	 * Control points used by the edge modes to bound the tiling.
	 */
	private MosaicControlPositionView controlPositionView;
	/**
	 * Points feeding the focus map that getRawTiling attaches as an inverse-distance interpolator.
	 */
	private MosaicControlPositionView focusMapPositionView;
	private CheckBox zUsedAsCenterCb = new InscCheckBox(I18N.createStringBinding(867));
	
	private XyzDimensionJoystickPane joystickPane;
	
	/**
	 * True while scanMosaic acquires; the bindings hide the camera rectangle, the tile canvas and
	 * the mouse tools, and show the progress pane.
	 */
	private BooleanProperty scanning = new SimpleBooleanProperty(false);
	/**
	 * Polled by the scan thread between images, so a cancel takes effect after the image being
	 * read at that moment.
	 */
	private boolean scanCancelRequested = false;
	private CircularProgressBarBkgd progressBar = new CircularProgressBarBkgd();
	
	private ZoomableImageView iv;
	private ZoomableImageViewCtrl ivCtrl;
	
	/**
	 * Editor row whose second child is swapped between previewRoot and tilingFilteringRoot by the
	 * two switch methods.
	 */
	private HBox tilingEditorRoot;
	/**
	 * Stack of the drawing layers; in the filtering layout it is reparented into the image view as
	 * an overlay.
	 */
	private Pane previewRoot;
	private Pane cameraRectangleContainer;
	/**
	 * When true and not editing, the definition modes EDGES and CENTER are not offered and the
	 * parameter pane is hidden.
	 */
	private BooleanProperty positionOnly = new SimpleBooleanProperty(false);
	/**
	 * Allows the scan/preview workflow; when true in the editing layout, confirm starts a scan
	 * instead of returning the tiling.
	 */
	private BooleanProperty previewMode = new SimpleBooleanProperty(false);
	/**
	 * True in the editing layout (parameters and drawing) and false in the filtering layout
	 * (scanned image); isEditionMode reports this flag.
	 */
	private BooleanProperty previewEditionMode = new SimpleBooleanProperty(false);
	
	private HBox tilingFilteringRoot;
	private MosaicPathModeComboxBoxView mosaicPathModeView = new MosaicPathModeComboxBoxView();
	
	private TilingOverlapView overlapView = new TilingOverlapView(this);
	private VBox tilingParameterPane;
	private Text descriptionRawText = new Text();
	
	/**
	 * Stage position the center generators build around; null until it is read from the devices or
	 * loaded from a tiling.
	 */
	private PositionObj centerPosition;
	
	private MosaicDefModeToggleButton defModeView;
	/**
	 * Tiling whose positions were scanned for the current overview image; getRawTiling copies it
	 * in PREVIEW mode, and switchToPreviewEdition drops it.
	 */
	private RectangleMosaicElem2 previewTiling;
	
	/**
	 * Identity of the element being edited, copied onto every tiling getRawTiling builds so the
	 * confirmed result keeps it.
	 */
	private String currentTag;
	private String currentGroupName;
	private String currentName;
	
	private RadioButton controlRectangleRb;
	private RadioButton controlEdgeRb;
	
	private RadioButton centerCircleRb;
	private RadioButton centerRectangleRb;
	
	private Text centerPositionTxt;
	
	private SpinnerInteger xTileNbField;
	private SpinnerInteger yTileNbField;
	private SpinnerInteger diameterTileNbField;
	
	/**
	 * ROIs put aside on leaving PREVIEW mode and restored on returning, so they do not act as
	 * filters in the other modes.
	 */
	private List<RoiCameraPosition> previewRoiBackup;
	/**
	 * Mouse mode in use before PREVIEW forced ROI mode, restored on leaving PREVIEW.
	 */
	private ImageViewMouseMode previewIvModeBackup;

	/**
	 * Runs preview recomputations one after another off the FX thread, so fast successive edits do
	 * not overlap.
	 */
	private final RunThreadOneByOne updater = new RunThreadOneByOne();
	/**
	 * Kept as a field so the same instance can be removed from the dispatcher in
	 * clearAxisListener.
	 */
	private Runnable stageMovedListener = () -> requestUpdateCameraPosition();

	private AxisEditorParams axis;
	/**
	 * Separate runner for the camera rectangle, so stage-move events do not wait behind full
	 * preview redraws.
	 */
	private RunThreadOneByOne cameraPositionUpdater = new RunThreadOneByOne();
	
	/**
	 * Builds every widget, binds visibility to the mode properties, wires each parameter change to
	 * updateMosaicPreview, and finishes in the editing layout.
	 */
	public MosaicElemEditViewV2() {
		controlPositionView = new MosaicControlPositionView(I18N.createStringBinding(263));
		focusMapPositionView = new MosaicControlPositionView(I18N.createStringBinding(324));
		
		// Adding, moving or removing a control or focus point redraws the tiling.
		controlPositionView.addControlPositionChanged(this::updateMosaicPreview);
		focusMapPositionView.addControlPositionChanged(this::updateMosaicPreview);
		
		cameraRectangleContainer = new Pane();
		// Mouse-transparent so clicks reach previewRoot's handler, which moves the stage.
		cameraRectangleContainer.setMouseTransparent(true);
		cameraRectangleContainer.getChildren().add(cameraRectangle);
		cameraRectangleContainer.visibleProperty().bind(scanning.not());
		cameraRectangle.getStyleClass().add("currentPosition");
		
		Button previewEditionBtn = new InscButton(I18N.createStringBinding(483));
		previewEditionBtn.getStyleClass().add("button-secondary");
		previewEditionBtn.setOnAction(e -> switchToPreviewEdition());
		// Offered only in the filtering layout with preview allowed, to return to parameter
		// editing.
		UtilitiesFX.bindVisible(previewEditionBtn, previewEditionMode.not().and(previewMode));
		
		descriptionRawText.getStyleClass().add("tilingDescription");
		
		controlEdgeRb = new InscRadioButton(I18N.createStringBinding(262));
		controlRectangleRb = new InscRadioButton(I18N.createStringBinding(614));
		ToggleGroup controlModeGroup = new ToggleGroup();
		controlEdgeRb.setToggleGroup(controlModeGroup);
		controlRectangleRb.setToggleGroup(controlModeGroup);
		// Rectangle is the initial edge-control shape; getRawTiling sets no generator if neither
		// radio is selected.
		controlRectangleRb.setSelected(true);
		HBox controlModePane = new HBox(controlRectangleRb, controlEdgeRb);
		controlModePane.getStyleClass().add("paramHbox");
		
		GridPane overlapParamGrid = new GridPane();
		overlapParamGrid.getStyleClass().add("paramGrid");
		overlapView.addToGridpane(overlapParamGrid, 0, 1);
		// Hidden only when editing with preview allowed: that confirm starts a scan, which forces
		// zero overlap, and getRawTiling skips the overlap settings in that state.
		UtilitiesFX.bindVisible(overlapParamGrid, previewMode.not().or(previewEditionMode.not()));
		
		mosaicPathModeView.mosaicModeProperty().addListener((obs, ov, nv) -> updateMosaicPreview());
		
		defModeView = new MosaicDefModeToggleButton();
		// Gets both old and new values so onDefModeChanged can back up and restore the PREVIEW
		// ROIs.
		defModeView.valueProperty().addListener((obs, ov, nv) -> {
			onDefModeChanged(ov, nv);
		});
		centerCircleRb = new InscRadioButton(I18N.createStringBinding(154));
		centerRectangleRb = new InscRadioButton(I18N.createStringBinding(614));
		
		ToggleGroup centerModeGroup = new ToggleGroup();
		centerCircleRb.setToggleGroup(centerModeGroup);
		centerRectangleRb.setToggleGroup(centerModeGroup);
		centerRectangleRb.setSelected(true);
		HBox centerModePane = new HBox(centerRectangleRb, centerCircleRb);
		centerModePane.getStyleClass().add("paramHbox");
		
		// Tile counts are at least 1; the text after the two spinners shows their product, e.g. 3
		// by 4 gives ": 12".
		xTileNbField = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
		yTileNbField = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
		Text tileTotalNb = new Text();
		tileTotalNb.textProperty().bind(Bindings.concat(": ",
				IntegerExpression.integerExpression(xTileNbField.valueProperty()).multiply(
				IntegerExpression.integerExpression(yTileNbField.valueProperty()))));
		
		HBox rectangleTileNumberPane = new HBox(new InscText(I18N.createStringBinding(814)), xTileNbField, 
				new InscText(I18N.createStringBinding(901)), yTileNbField, tileTotalNb);
		rectangleTileNumberPane.getStyleClass().addAll("tileNumberPane", "paramHbox");
		
		diameterTileNbField = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
		HBox circleTileNumberPane = new HBox(new InscText(I18N.createStringBinding(226)), diameterTileNbField);
		circleTileNumberPane.getStyleClass().addAll("tileNumberPane", "paramHbox");
		
		xTileNbField.valueProperty().addListener((obs, ov, nv) -> this.updateMosaicPreview());
		xTileNbField.valueProperty().addListener((obs, ov, nv) -> this.updateMosaicPreview());
		yTileNbField.valueProperty().addListener((obs, ov, nv) -> this.updateMosaicPreview());
		diameterTileNbField.valueProperty().addListener((obs, ov, nv) -> this.updateMosaicPreview());
		
		// Changing the center shape or the edge-control shape rebuilds the generator and redraws.
		centerModeGroup.selectedToggleProperty().addListener((ChangeListener<Toggle>) (obs, ov, nv) -> this.updateMosaicPreview());
		controlModeGroup.selectedToggleProperty().addListener((ChangeListener<Toggle>) (obs, ov, nv) -> this.updateMosaicPreview());
		
		centerPositionTxt = new Text();
		Button centerPositionSetterBtn = new InscButton(I18N.createStringBinding(694));
		Button centerPositionGotoBtn = new InscButton(I18N.createStringBinding(355));
		centerPositionSetterBtn.setOnAction(e -> getAndUpdateCenterPosition());
		centerPositionGotoBtn.setOnAction(e -> gotoCenterPosition());
		centerPositionSetterBtn.getStyleClass().add("button-secondary");
		centerPositionGotoBtn.getStyleClass().add("button-secondary");
		HBox centerPositionHeader = new HBox(new InscText(I18N.createStringBinding(133)), centerPositionSetterBtn, centerPositionGotoBtn);
		Pane centerPositionPane = new VBox(centerPositionHeader, centerPositionTxt);
		centerPositionHeader.getStyleClass().add("paramHbox");
		centerPositionPane.getStyleClass().add("paramHbox");
		
		// Each parameter group is visible only in the mode that uses it: center widgets for
		// CENTER, control widgets and the description for EDGES.
		UtilitiesFX.bindVisible(centerModePane, defModeView.valueProperty().isEqualTo(MosaicDefModeView.CENTER));
		UtilitiesFX.bindVisible(controlModePane, defModeView.valueProperty().isEqualTo(MosaicDefModeView.EDGES));
		UtilitiesFX.bindVisible(centerPositionPane, defModeView.valueProperty().isEqualTo(MosaicDefModeView.CENTER));
		// Rectangle counts need CENTER mode and the rectangle radio; the diameter spinner needs
		// CENTER mode and the circle radio.
		UtilitiesFX.bindVisible(rectangleTileNumberPane, defModeView.valueProperty().isEqualTo(MosaicDefModeView.CENTER).and(centerRectangleRb.selectedProperty()));
		UtilitiesFX.bindVisible(circleTileNumberPane, defModeView.valueProperty().isEqualTo(MosaicDefModeView.CENTER).and(centerCircleRb.selectedProperty()));
		
		UtilitiesFX.bindVisible(descriptionRawText, defModeView.valueProperty().isEqualTo(MosaicDefModeView.EDGES));
		// The optimized-overlap option is not offered for center-built tilings.
		overlapView.optimizedVisibleProperty().bind(defModeView.valueProperty().isNotEqualTo(MosaicDefModeView.CENTER));

		// Toggling Z as center changes both the center text (Z is appended) and the tiling, so
		// both are refreshed.
		zUsedAsCenterCb.selectedProperty().addListener((obs, ov, nv) -> {
			updateCenterPositionText();
			updateMosaicPreview();
		});
		UtilitiesFX.bindVisible(zUsedAsCenterCb, previewMode.not().or(previewEditionMode.not()));
		// Focus points can only be edited while Z is used as center.
		focusMapPositionView.getHeader().disableProperty().bind(zUsedAsCenterCb.selectedProperty().not());
		
		tilingParameterPane = new VBox();
		tilingParameterPane.getStyleClass().add("tilingParameterPane");
		tilingParameterPane.getChildren().add(defModeView);
		tilingParameterPane.getChildren().add(descriptionRawText);
		tilingParameterPane.getChildren().add(controlModePane);
		tilingParameterPane.getChildren().add(centerModePane);
		tilingParameterPane.getChildren().add(rectangleTileNumberPane);
		tilingParameterPane.getChildren().add(circleTileNumberPane);
		tilingParameterPane.getChildren().add(centerPositionPane);
		tilingParameterPane.getChildren().add(controlPositionView.getHeader());
		tilingParameterPane.getChildren().add(overlapParamGrid);
		tilingParameterPane.getChildren().add(mosaicPathModeView);
		tilingParameterPane.getChildren().add(focusMapPositionView.getHeader());
		tilingParameterPane.getChildren().add(zUsedAsCenterCb);
		
		// The parameter pane shows while editing, and also while filtering unless the view is
		// limited to positions.
		UtilitiesFX.bindVisible(tilingParameterPane, previewEditionMode.or(positionOnly.not()));
		
		// Children are drawn in order: camera rectangle at the bottom, then focus fills, tile
		// outlines, and the two point containers on top so they receive mouse input.
		previewRoot = new Pane(
				cameraRectangleContainer, 
				focusMapCanvas, 
				tilingPositionCanvas, 
				controlPositionView.getPositionContainer(),
				focusMapPositionView.getPositionContainer());
		
		UtilitiesFX.bindVisible(controlPositionView.getHeader(), 
				defModeView.valueProperty().isEqualTo(MosaicDefModeView.EDGES));
		UtilitiesFX.bindVisible(focusMapPositionView.getHeader(), previewMode.not());
		
		focusMapCanvas.setMouseTransparent(true);
		
		tilingPositionCanvas.setMouseTransparent(true);
		// Canvases and containers track previewRoot's size; sizeListener then redraws because the
		// transform depends on that size.
		tilingPositionCanvas.widthProperty().bind(previewRoot.widthProperty());
		tilingPositionCanvas.heightProperty().bind(previewRoot.heightProperty());
		
		focusMapCanvas.widthProperty().bind(previewRoot.widthProperty());
		focusMapCanvas.heightProperty().bind(previewRoot.heightProperty());

		controlPositionView.getPositionContainer().prefWidthProperty().bind(previewRoot.widthProperty());
		controlPositionView.getPositionContainer().prefHeightProperty().bind(previewRoot.heightProperty());
		focusMapPositionView.getPositionContainer().prefWidthProperty().bind(previewRoot.widthProperty());
		focusMapPositionView.getPositionContainer().prefHeightProperty().bind(previewRoot.heightProperty());
		cameraRectangleContainer.prefWidthProperty().bind(previewRoot.widthProperty());
		cameraRectangleContainer.prefHeightProperty().bind(previewRoot.heightProperty());
		
		ChangeListener<? super Number> sizeListener = (obs, ov, nv) -> {
			updateMosaicPreview();
		};
		previewRoot.widthProperty().addListener(sizeListener);
		previewRoot.heightProperty().addListener(sizeListener);
		
		
		previewRoot.getStyleClass().add("tilingPreviewRoot");
		
		// A click anywhere on the drawing moves the stage so the camera field is centered there.
		previewRoot.setOnMouseClicked(e -> {
			positionContainerClicked(e);
		});
		
		tilingEditorRoot = new HBox();
		tilingEditorRoot.getStyleClass().add("tilingParameterEditorRoot");
		tilingEditorRoot.getChildren().add(tilingParameterPane);
		
		HBox.setHgrow(previewRoot, Priority.ALWAYS);
		
		iv = new ZoomableImageView();
		// ROI styling is left to this view rather than the ROI pane.
		iv.getRoiPane().setAutoStyle(false);
		ivCtrl = new ZoomableImageViewCtrl(iv);
		
		// In the filtering layout the overlay follows the image's fitted size, so size changes
		// redraw too.
		iv.fitWidthProperty().addListener(sizeListener);
		iv.fitHeightProperty().addListener(sizeListener);
		ivCtrl.setImageDisplayer(new ImageDisplayerBaseCtrl() {
			
			// Mouse scrolling on the image changes focus, but only in hardware-move mode; every
			// scroll is reported as handled.
			private FocusMouseScroller focusScroller = new FocusMouseScroller();
			@Override
			protected boolean onMouseScrolledOnImage(double x, double y, double delta) {
				if(MosaicElemEditViewV2.this.iv.getMouseMode() == ImageViewMouseMode.HARDWARE_MOVE) {
					focusScroller.updateFocus(delta);
				}
				return true;
			}
			
			@Override
			protected boolean onMouseClickedOnImage(double x, double y, int clickCount) {
				// A single click in hardware-move mode drives the first stage to the position
				// recorded in the image metadata under the clicked pixel, with Z taken from the
				// focus map when a focus axis exists.
				Collection<Stage> stages = AllDevices.getStages();
				if(!stages.isEmpty() && MosaicElemEditViewV2.this.iv.getMouseMode() == ImageViewMouseMode.HARDWARE_MOVE && clickCount == 1) {
					Stage stage = stages.iterator().next();
					MdaImage image = getImage();
					NumberDevice xAxis = stage.getXAxis();
					NumberDevice yAxis = stage.getYAxis();
					PositionObj xyPosition = MMTags.getXyPosition(image, new PointDouble(x, y));
					// No move if the pixel has no position in the metadata.
					if(xyPosition != null) {
						PointDouble xyPoint = xyPosition.getPointXY(MosaicElemEditViewV2.this.axis);
						Object xValue = xyPosition.getValue(xAxis.getIdentifier());
						Object yValue = xyPosition.getValue(yAxis.getIdentifier());
						xAxis.setValue(xValue, false);
						yAxis.setValue(yValue, false);
						List<Device> devices = new ArrayList<>();
						devices.add(xAxis);
						devices.add(yAxis);
						
						SubDeviceId focusAxis = MosaicElemEditViewV2.this.ctrl.getAxis().getFocusAxis();
						Device focusAxisDevice = AllDevices.getDevice(focusAxis);
						if(focusAxis != null && focusAxisDevice != null) {
							FocusMapInterpolator focusMapInterpolator = getRawTiling().getFocusMapInterpolator();
							double newValue = focusMapInterpolator.interpolate(xyPoint.getX(), xyPoint.getY(), xAxis.getIdentifier(), yAxis.getIdentifier(), focusAxis);
							// Only a finite interpolated focus value is sent; otherwise X and Y
							// move alone.
							if(Double.isFinite(newValue)) {
								focusAxisDevice.setValue(newValue, false);
								devices.add(focusAxisDevice);
							}
						}
						
						// All axis values are committed together, so X, Y and Z move as one
						// command.
						DeviceManager.combinedCommitLocalValue(devices);
					}
				}
				return true;
			};
			
			@Override
			protected void onViewportChanged(String camera, Viewport rect) {
				// The transform uses the image viewport, so panning or zooming the image redraws
				// the overlay.
				super.onViewportChanged(camera, rect);
				updateMosaicPreview();
			}

			/** When an RoI is created outside preview mode, keep only the last one. */
			@Override
			protected void roiChanged(
					Collection<RoiCameraPosition> added,
					Collection<RoiCameraPosition> changed,
					Collection<RoiCameraPosition> removed,
					Collection<RoiCameraPosition> all) {
				super.roiChanged(added, changed, removed, all);
				
				// Outside preview mode at most one ROI is kept: if three exist and one was just
				// added, the other two are removed; with nothing added, only a redraw happens.
				if(!previewMode.get() && all.size() > 1) {
					// Keep only the last one added.
					Iterator<RoiCameraPosition> addedIte = added.iterator();
					RoiCameraPosition lastRoi = null;
					while(addedIte.hasNext()) {
						lastRoi = addedIte.next();
					}
					if(lastRoi != null) {
						RoiCameraPosition lastRoiConst = lastRoi;
						List<RoiCameraPosition> newRemoved = new ArrayList<>(all);
						// Compared by identity, so an equal but distinct ROI is still removed.
						newRemoved.removeIf(roi -> roi == lastRoiConst);
						updateRoi(null, null, newRemoved);

					} else {
						updateMosaicPreview();
					}
				} else {
					updateMosaicPreview(); // This one already calls "requestUpdateCameraPosition"
				}
			}
		});
		
		VBox progressPane = new VBox();
		progressPane.getStyleClass().add("progressPane");
		
		progressBar = new CircularProgressBarBkgd();
		progressPane.getChildren().add(progressBar);
		Button cancelProcressBtn = new InscButton(I18N.createStringBinding(108));
		cancelProcressBtn.setOnAction(e -> cancelScan());
		cancelProcressBtn.getStyleClass().add("button-secondary");
		progressPane.getChildren().add(cancelProcressBtn);
		UtilitiesFX.bindVisible(progressPane, scanning);
		
		RoiTypeChooser roiTypeChooser = new RoiTypeChooser(Orientation.VERTICAL);
		// ROI shapes are offered only in PREVIEW mode and not during a scan, since ROIs there
		// filter the scanned tiling.
		UtilitiesFX.bindVisible(roiTypeChooser, scanning.not().and(defModeView.valueProperty().isEqualTo(MosaicDefModeView.PREVIEW)));
		roiTypeChooser.addIv(iv);
		
		IvMouseModeChooser ivMouseModeChooser = new IvMouseModeChooser();
		ivMouseModeChooser.setOrientation(Orientation.VERTICAL);
		ivMouseModeChooser.setVisible(ImageViewMouseMode.FRAP, false);
		ivMouseModeChooser.setVisible(ImageViewMouseMode.ROI, false); // Controlled by ROITypeChooser
		// The view and the chooser share one mouse mode, so setting iv's mode (as onDefModeChanged
		// does) updates the chooser too.
		iv.mouseModeProperty().bindBidirectional(ivMouseModeChooser.mouseModeProperty());
		VBox mouseModePane = new VBox(ivMouseModeChooser, roiTypeChooser);
		UtilitiesFX.bindVisible(mouseModePane, scanning.not());
		mouseModePane.getStyleClass().add("mouseModePane");
		
		tilingFilteringRoot = new HBox(iv, mouseModePane, progressPane);
		tilingFilteringRoot.getStyleClass().add("tilingFilteringRoot");
		HBox.setHgrow(iv, Priority.ALWAYS);
		HBox.setHgrow(tilingFilteringRoot, Priority.ALWAYS);
		VBox.setVgrow(tilingEditorRoot, Priority.ALWAYS);
		
		CheckBox showTilingCb = new InscCheckBox(I18N.createStringBinding(821));
		UtilitiesFX.bindVisible(controlPositionView.getPositionContainer(), defModeView.valueProperty().isEqualTo(MosaicDefModeView.EDGES));
		UtilitiesFX.bindVisible(focusMapPositionView.getPositionContainer(), previewMode.not());
		// Tile outlines follow the checkbox but are hidden during a scan; focus fills show only
		// while editing.
		tilingPositionCanvas.visibleProperty().bind(showTilingCb.selectedProperty().and(scanning.not()));
		focusMapCanvas.visibleProperty().bind(previewEditionMode);
		showTilingCb.getStyleClass().add("tilingVisibleCb");
		showTilingCb.setSelected(true);
		
		CheckBox clearCurrentXyElemCb = new InscCheckBox(I18N.createStringBinding(156));
		UtilitiesFX.bindVisible(clearCurrentXyElemCb, previewEditionMode.not().and(previewMode));
			
		ConfirmCancelBtnPane confirmCancelBtnPane = new ConfirmCancelBtnPane();
		// The checkbox value is passed to the controller as the overwrite flag when confirming.
		confirmCancelBtnPane.setConfirmAction(e -> confirmTilingEdition(clearCurrentXyElemCb.isSelected()));
		confirmCancelBtnPane.setCancelAction(e -> cancelTilingEdition());

		HBox displayElemPane = new HBox(new InscText(I18N.createStringBinding(234)), showTilingCb);
		displayElemPane.getStyleClass().add("paramHbox");

		HBox footer = new HBox();
		footer.getChildren().addAll(previewEditionBtn, com.galrolia.utils.fx.UtilitiesFX.generateHSpacer(), 
				clearCurrentXyElemCb,
				confirmCancelBtnPane);
		footer.getStyleClass().add("paramHbox");
		
		joystickPane = new XyzDimensionJoystickPane();
		
		this.getChildren().add(joystickPane);
		this.getChildren().add(tilingEditorRoot);
		this.getChildren().add(footer);
		
		// Any image-scaler sub-device event triggers a redraw, since tile sizes on screen come
		// from the camera's unit per pixel.
		for(SubDeviceId id : AllDevices.getImageScalersInvIds()) {
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, this::updateMosaicPreview);
		}
		for(SubDeviceId id : AllDevices.getImageScalersMultIds()) {
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, this::updateMosaicPreview);
		}
		
		// Sets up the editing layout and mode list; initialized becomes true only afterwards, so
		// redraws requested here are ignored.
		switchToPreviewEdition();
		this.getStyleClass().add("tilingEditorV2");
		initialized = true;
	}

	/**
	 * Leaving PREVIEW moves its ROIs into the backup and restores the earlier mouse mode; entering
	 * PREVIEW restores the backup only into an empty ROI set, then records the current mouse mode
	 * and forces ROI drawing.
	 */
	private void onDefModeChanged(MosaicDefModeView ov, MosaicDefModeView nv) {
		if(ov == MosaicDefModeView.PREVIEW) { // Backup ROI / mouseMode
			previewRoiBackup = new ArrayList<>(ivCtrl.getRoisCamera());
			ivCtrl.removeAllRois();
			if(previewIvModeBackup != null) {
				iv.setMouseMode(previewIvModeBackup);
			}
		}
		if(nv == MosaicDefModeView.PREVIEW) {
			// The backup is consumed once; later entries with ROIs already present keep those
			// ROIs.
			if(previewRoiBackup != null && ivCtrl.getRoisCamera().isEmpty()) {
				for(RoiCameraPosition roi : previewRoiBackup) {
					ivCtrl.addRoi(roi);
				}
				previewRoiBackup = null;
			}
			previewIvModeBackup = iv.getMouseMode();
			iv.setMouseMode(ImageViewMouseMode.ROI);
		}
		updateMosaicPreview();
	}
	
	/**
	 * Drives the devices back to the stored center; nothing happens before a center exists.
	 */
	private void gotoCenterPosition() {
		if(centerPosition != null) {
			DeviceUtils.setPresetDevice(centerPosition);
		}
	}
	
	/**
	 * Reads the current device values on the configured axes as the new center, then refreshes its
	 * text and the tiling.
	 */
	private void getAndUpdateCenterPosition() {
		centerPosition = DeviceUtils.updateAndCreatePositionObj(axis);
		updateCenterPositionText();
		updateMosaicPreview();
	}
	
	/**
	 * Builds text such as "X: <value><unit> Y: <value><unit>", with Z appended when Z is used as
	 * center; a null center leaves the previous text.
	 */
	private void updateCenterPositionText() {
		if(centerPosition != null) {
			StringBuilder builder = new StringBuilder();
			convertToDisplay(centerPosition, axis.getxAxis(), builder, "X");
			convertToDisplay(centerPosition, axis.getyAxis(), builder, "Y");
			if(zUsedAsCenterCb.isSelected()){
				convertToDisplay(centerPosition, axis.getFocusAxis(), builder, "Z");
			}
			centerPositionTxt.setText(builder.toString());
		}
	}
	
	/**
	 * Appends "prefix: value" for one axis, preceded by a space unless first; an unknown device or
	 * an unconvertible value adds nothing, and numbers use the device unit when one exists.
	 */
	private static void convertToDisplay(PositionObj pos, SubDeviceId id, StringBuilder builder, String prefix) {
		Device device = AllDevices.getDevice(id);
		if(device != null) {
			Object valueConverted = device.convertValue(pos.getValue(id));
			if(valueConverted != null) {
				String str;
				if(valueConverted instanceof Number val && device.getUnit() != null) {
					str = device.getUnit().toDisplayValue(val.doubleValue()) + device.getUnit().getName();
				} else {
					str = valueConverted.toString();
				}
				if(!builder.isEmpty()) {
					builder.append(" ");
				}
				builder.append(prefix);
				builder.append(": ");
				builder.append(str);
			}
		}
	}

	/**
	 * Any running scan is asked to stop first; editing with preview allowed starts a new scan,
	 * otherwise the controller gets the tiling with a low-resolution preview image attached.
	 */
	protected void confirmTilingEdition(boolean overwrite) {
		cancelScan();
		if(previewEditionMode.get() && previewMode.get()) {
			scanMosaic(); 
		}else {
			ctrl.confirmMosaicElemEdition(getMosaicElem(PreviewType.LOW_RESOLUTION), overwrite);
		}
	}

	/**
	 * Stops a running scan before handing control back to the controller.
	 */
	protected void cancelTilingEdition() {
		cancelScan();
		ctrl.cancelMosaicElemEdition();
	}
	
	/**
	 * Only raises the flag; the scan thread checks it before each image and then ends its recipe
	 * as aborted.
	 */
	protected void cancelScan() {
		scanCancelRequested = true;
	}
	
	/**
	 * Takes previewRoot out of the image overlay, resets its size constraints to computed values
	 * so the editor row lays it out again, clips drawing to its bounds, and shows it beside the
	 * parameters.
	 */
	public void switchToPreviewEdition() {
		previewEditionMode.set(true);
		iv.removeElement(previewRoot);
		previewRoot.setPickOnBounds(true);
		previewRoot.setVisible(true);
		previewRoot.setManaged(true);
		
		previewRoot.setMinWidth(Region.USE_COMPUTED_SIZE);
		previewRoot.setMinHeight(Region.USE_COMPUTED_SIZE);
		previewRoot.setPrefWidth(Region.USE_COMPUTED_SIZE);
		previewRoot.setPrefHeight(Region.USE_COMPUTED_SIZE);
		previewRoot.setMaxWidth(Region.USE_COMPUTED_SIZE);
		previewRoot.setMaxHeight(Region.USE_COMPUTED_SIZE);
		joystickPane.setVisible(true);
		joystickPane.setManaged(true);
		if(!tilingEditorRoot.getChildren().contains(previewRoot)) {
			tilingEditorRoot.getChildren().add(previewRoot);
		}
		
		if(previewRoot.getClip() == null) {
			Rectangle clip = new Rectangle();
			clip.widthProperty().bind(previewRoot.widthProperty());
			clip.heightProperty().bind(previewRoot.heightProperty());
			previewRoot.setClip(clip);
		}
		
		// The filtering row and previewRoot never show together; the image view leaves the layout.
		tilingEditorRoot.getChildren().remove(tilingFilteringRoot);
		if(!tilingEditorRoot.getChildren().contains(previewRoot)) {
			tilingEditorRoot.getChildren().add(previewRoot);
		}
		// Removes PREVIEW from the offered modes, so the selection falls back to the previous or
		// the default mode.
		setPreviewModeEnable(false);
		
		// The scanned tiling's generator type chooses the mode; previewTiling is then cleared, so
		// getRawTiling builds from the widgets again.
		if(previewTiling != null) {
			updateTilingMode(previewTiling);
		}
		previewTiling = null;
	}
	
	/**
	 * Shows the image view and lays previewRoot over it; pickOnBounds false lets clicks on empty
	 * overlay areas reach the image.
	 */
	public void switchToTilingFiltering() {
		previewEditionMode.set(false);
		joystickPane.setVisible(true);
		joystickPane.setManaged(true);
		previewRoot.setPickOnBounds(false);
		
		tilingEditorRoot.getChildren().remove(previewRoot);

		// The overlay is added only when the filtering row was absent, so repeated calls do not
		// add it twice.
		if(!tilingEditorRoot.getChildren().contains(tilingFilteringRoot)) {
			tilingEditorRoot.getChildren().add(tilingFilteringRoot);
			iv.addElement(previewRoot, true, true, 1);
		}
	}
	
	/**
	 * Switches to the filtering layout and starts a thread that acquires one image per tile and
	 * stitches them into an overview in iv; on the FX thread it then enables and selects PREVIEW,
	 * which triggers onDefModeChanged.
	 */
	private void scanMosaic() {		
		switchToTilingFiltering();
		ivCtrl.removeAllRois();
		scanCancelRequested = false;
		setScanningStatus(true);
		setProgress(0);
		new Thread( () -> {
			// Live views are stopped, pending device commands are waited on and device polling is
			// paused for the scan; polling resumes in the outer finally.
			SnapAndLiveCtrl.stopAllLives();
			AllDevices.waitSendSetCmdEnded();
			AllDevices.pauseAutoUpdateThread();
			
			try {
				RectangleMosaicElem2 mosaicElem = getRawTiling();
				// Zero, non-optimized overlap makes tiles abut, so the stitched image covers each
				// position exactly once; this tiling becomes previewTiling.
				mosaicElem.setOverlapBase(0.);
				mosaicElem.setOverlapOptimized(false);
				previewTiling = mosaicElem;
				
				// A summary holding only this mosaic is what the stitching processor and the
				// metadata writer read.
				MdaSummary summary = new MdaSummary(true);
				MosaicSummary mosaicSummary = summary.getMosaic();
				mosaicSummary.setUsed(true);
				mosaicSummary.addMosaic(mosaicElem);
				summary.refreshSortedList();

				SimpleMosaicProcessor simpleMosaicProcessor = new SimpleMosaicProcessor();
				MdaImage mosaicImage = null;

				Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0);
				
				PresetChannel currentChannel = TabSelecterCtrl.getCurrentChannel();
				
				Status cameraStatus = ReceipeUtils.getCameraStatus(camera);
				CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);
				
				Collection<PositionObj> positions = mosaicElem.getPositionList();
				
				List<SimpleImageParameters> imageParamList = new ArrayList<>();

				int positionIdx = 0;
				// Each position gets a SEQUENCE parameter indexed by its order, with a status
				// merging the camera state, the current channel and the stage position.
				for(PositionObj pos : positions) {
					ImageIndex index = new ImageIndex();
					index.set(IndexType.position, positionIdx);
					Status status = new Status();
					status.setStatus(cameraStatus);
					status.setStatus(currentChannel.generateStatus());
					status.setStatus(pos.generateStatus());
					SimpleImageParameters imageParameters = new SimpleImageParameters(ImageType.SEQUENCE, index, 0, status);
					imageParameters.addTag(acqMode.toString());
					imageParameters.setCamera(camera.getCameraName(), camera.getExposure());
					imageParamList.add(imageParameters);
					positionIdx++;
				}
				
				FrapScannerDevice frap = AllDevices.getFrap();
				if(frap != null) {
					// Entries produced by the scanner device are placed before the camera images.
					List<SimpleImageParameters> ildaStatusList = frap.completeAndGenerateStatus(imageParamList, () -> false);
					imageParamList.addAll(0, ildaStatusList);
				}
				// The first and last entries are tagged to mark the sequence bounds for the
				// recipe.
				if(!imageParamList.isEmpty()) {
					imageParamList.get(0).addTag("imageFirst");
					imageParamList.get(0).addTag("SequenceStart");
					imageParamList.get(imageParamList.size() - 1).addTag("imageLast");
					imageParamList.get(imageParamList.size() - 1).addTag("SequenceEnd");
				}
				
				// The camera is started before the recipe so images from the recipe can be read.
				ReceipeUtils.startCamera(camera, acqMode, AcquisitionMode.ACQUISITIION);
				ReceipeUtils.doReceipe("Acquisition", imageParamList, false, null);
				
				boolean sequenceCompleted = false;
				try {
					TmpDataOnlySaverLoader imageLoaderSaver = new TmpDataOnlySaverLoader();
					
					int imgIdx = 0;
					int imageTotal = imageParamList.size();
					Iterator<SimpleImageParameters> imgIterator = imageParamList.iterator();
					// One camera image is read per SEQUENCE entry in list order; other entries
					// produce no image and are skipped.
					while(imgIterator.hasNext() && !scanCancelRequested) {
						SimpleImageParameters imageParam = imgIterator.next();
						if(imageParam.getImageType() == ImageType.SEQUENCE) {
							
							TaggedImage taggedImage = camera.popNextTaggedImageBlocking(0);
							// Every flipper of the camera is applied in turn before stitching.
							for(ImageFlipper flipper : camera.getImageFlippers()) {
								taggedImage = flipper.apply(taggedImage);
							}
							
							MdaImageImpl image = new MdaImageImpl(taggedImage);
							image.setIndex(imageParam.getIndex());
							
							MMTags.populateMetadata(summary, image.getImageIndex(), image.getTags());
							MMTags.setDeviceValue(image.getTags(), imageParam.getStatus());
							
							// The first image creates the mosaic canvas, which is also attached to
							// previewTiling; later images are drawn into it.
							if(mosaicImage == null) {
								mosaicImage = simpleMosaicProcessor.createImage(summary, image, null, null, true);
								previewTiling.setPreviewImage(mosaicImage);
							}
							simpleMosaicProcessor.processImage(summary, image, null, Collections.singletonList(mosaicImage), true, Runnable::run, null);
							
							image.setImageLoaderSaver(imageLoaderSaver);
							image.save();
							
							imgIdx++;
							MdaImage mosaicImageLoc = mosaicImage;
							final int imgIdxLoc = imgIdx;
							// Progress counts processed images, e.g. with 4 positions and no
							// scanner entries it rises by 0.25 per image.
							Utilities.runSafe( () -> {
								ivCtrl.setImage(mosaicImageLoc);
								setProgress((double) imgIdxLoc / imageTotal);
							});
						}
					}
					// Counts as completed only when the loop ran out of entries without a cancel
					// request.
					sequenceCompleted = !scanCancelRequested;
				} finally {
					// The recipe is always ended (as aborted unless completed) and the camera
					// always stopped, even when reading fails.
					ReceipeUtils.endAsyncReceipe("Acquisition", !sequenceCompleted);
					ReceipeUtils.stopAcquisition(camera);
				}
				
				if(sequenceCompleted) {
					// The stage returns to the tiling center only after a full scan.
					mosaicElem.moveStageToCenter();
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the thread ends marked as interrupted.
				Thread.currentThread().interrupt();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				AllDevices.resumeAutoUpdateThread();
			}
			Utilities.runSafe( () -> {
				setScanningStatus(false);
				setPreviewModeEnable(true);
				defModeView.setValue(MosaicDefModeView.PREVIEW);
			});
		}).start();
	}
	
	/**
	 * EDGES and CENTER are offered unless the view is position-only and filtering; PREVIEW only
	 * when enabled. The previous choice is kept if still offered, otherwise the default if
	 * offered.
	 */
	private void setPreviewModeEnable(boolean enabled) {
		MosaicDefModeView previousMode = defModeView.getValue();
		List<MosaicDefModeView> items = new ArrayList<>();
		if(!positionOnly.get() || previewEditionMode.get()) {
			items.add(MosaicDefModeView.EDGES);
			items.add(MosaicDefModeView.CENTER);
		}
		if(enabled) {
			items.add(MosaicDefModeView.PREVIEW);
		}
		defModeView.getItems().setAll(items);
		
		if(defModeView.getItems().contains(previousMode)) {
			defModeView.setValue(previousMode);
		} else if(defModeView.getItems().contains(MOSAIC_DEF_MODE_DEFAULT)) {
			defModeView.setValue(MOSAIC_DEF_MODE_DEFAULT);
		}
	}

	private void setProgress(double progress) {
		progressBar.setProgress(progress);
	}
	
	private void setScanningStatus(boolean scanning) {
		this.scanning.set(scanning);
	}

	/**
	 * Inverts getDisplayPoint: the click becomes the camera-space point whose camera field is
	 * centered there, e.g. displayMinX 0, ratio 0.5, click at 100 px and width 80 give 0 + 200 -
	 * 40 = 160, then the calibration converts it to stage coordinates.
	 */
	private void positionContainerClicked(MouseEvent e) {
		double mouseX = e.getX();
		double mouseY = e.getY();

		Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0);
		MosaicCalibration mosaicCalibration = DeviceUtils.getMosaicCalibration();
		// Scaled by 1000 as in updateMosaicPreview, so both use the same units.
		double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, mosaicCalibration) * 1000;
		double cameraWidth = camera.getImageWidth() * unitPerPixel;
		double cameraHeight = camera.getImageHeight() * unitPerPixel;
		double x = displayMinX + mouseX / Math.min(ratioX, ratioY) - cameraWidth / 2;
		double y = displayMinY + mouseY / Math.min(ratioX, ratioY) - cameraHeight / 2;
		PointDouble stagePoint = mosaicCalibration.convert(x, y);
		// Coordinates are not finite before the first layout, when a zero width makes the ratio 0
		// and the division by it infinite; such clicks are ignored.
		if(!Double.isFinite(x) || !Double.isFinite(y)) {
			return;
		}
		try {
			List<Device> devices = new ArrayList<>();
			SubDeviceId xAxis = ctrl.getAxis().getxAxis();
			SubDeviceId yAxis = ctrl.getAxis().getyAxis();
			Device xAxisDevice = AllDevices.getDevice(xAxis);
			Device yAxisDevice = AllDevices.getDevice(yAxis);
			xAxisDevice.setValue(stagePoint.getX(), false);
			yAxisDevice.setValue(stagePoint.getY(), false);
			devices.add(xAxisDevice);
			devices.add(yAxisDevice);
			
			SubDeviceId focusAxis = ctrl.getAxis().getFocusAxis();
			Device focusAxisDevice = AllDevices.getDevice(focusAxis);
			if(focusAxis != null && focusAxisDevice != null) {
				FocusMapInterpolator focusMapInterpolator = getRawTiling().getFocusMapInterpolator();
				double newValue = focusMapInterpolator.interpolate(stagePoint.getX(), stagePoint.getY(), xAxis, yAxis, focusAxis);
				if(Double.isFinite(newValue)) {
					focusAxisDevice.setValue(newValue, false);
					devices.add(focusAxisDevice);
				}
			}
			
			DeviceManager.combinedCommitLocalValue(devices);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Resets overlap display on the caller's thread, then queues the recomputation on the updater;
	 * nothing happens before construction ends, without a camera, or while scanning.
	 */
	@Override
	public void updateMosaicPreview() {
		if(!initialized) {
			return;
		}
		overlapView.update();
		updater.add(() -> {
			if(!CameraConfigurationCtrl.getCurrentCamera().isEmpty() && !scanning.get()) {
				MosaicCalibration calib = DeviceUtils.getMosaicCalibration();

				Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0);
				double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib) * 1000;
				// Camera footprint in camera-space units is pixel count times unit per pixel, e.g.
				// 2048 px at 0.5 gives 1024.
				double cameraWidth = camera.getImageWidth() * unitPerPixel;
				double cameraHeight = camera.getImageHeight() * unitPerPixel;
				double cameraWidth2;
				double cameraHeight2;
				// In the filtering layout with an image, tile footprints come from the image tags
				// (tile pixel size times pixel size), which may differ from the live camera.
				if(previewEditionMode.get() || ivCtrl.getImage() == null) {
					cameraWidth2 = cameraWidth;
					cameraHeight2 = cameraHeight;
				} else {
					MdaImage image = ivCtrl.getImage();
					double unitPerPixel2 = MMTags.getPixelSizeUm(image.getTags()) * 1000;
					cameraWidth2 = image.getTags().getDouble("tileWidth") * unitPerPixel2;
					cameraHeight2 = image.getTags().getDouble("tileHeight") * unitPerPixel2;
				}
				
				MinMaxDouble minMaxX = new MinMaxDouble();
				MinMaxDouble minMaxY = new MinMaxDouble();
				MinMaxDouble minMaxZ = new MinMaxDouble();
				
				RectangleMosaicElem2 rawTiling = getRawTiling();
				
				updateTilingDescription(descriptionRawText, rawTiling);
				
				// Bounds cover every tile corner: control points and generated positions while
				// editing, the scanned positions while filtering.
				if(isEditionMode()) {
					completeXYMinMax(rawTiling.getControlPoints(), calib, minMaxX, minMaxY, cameraWidth2, cameraHeight2);
					completeXYMinMax(rawTiling.getPositionList(), calib, minMaxX, minMaxY, cameraWidth, cameraHeight);
				} else if(previewTiling != null) {
					completeXYMinMax(previewTiling.getPositionList(), calib, minMaxX, minMaxY, cameraWidth2, cameraHeight2);
				}

				double padding;
				// While editing, 5 percent of the range is added on each side, e.g. X from 0 to
				// 1000 becomes -50 to 1050.
				if(isEditionMode()) {
					padding = 0.05;
				} else {
					padding = 0.0;
				}
				displayMinX = minMaxX.getMin() - minMaxX.getAmplitude() * padding;
				displayMinY = minMaxY.getMin() - minMaxY.getAmplitude() * padding;
				double displayMaxX = minMaxX.getMax() + minMaxX.getAmplitude() * padding;
				double displayMaxY = minMaxY.getMax() + minMaxY.getAmplitude() * padding;
				
				// While filtering, the displayed part of the image sets the scale; editing always
				// shows the full range.
				Viewport imgViewport = null;
				if(!isEditionMode()) {
					imgViewport = ivCtrl.getViewport();
				}
				if(imgViewport == null) {
					imgViewport = new Viewport(0.0, 0.0, 1.0, 1.0);
				}

				// The viewport is a fraction of the full range, e.g. 550 px over a range of 1100
				// with viewport width 0.5 gives 1 px per unit.
				ratioX = previewRoot.getWidth() / (displayMaxX - displayMinX) / imgViewport.getWidth();
				ratioY = previewRoot.getHeight() / (displayMaxY - displayMinY) / imgViewport.getHeight();
				
				// Moves the origin to the viewport's left or top edge, a fraction of the full
				// range.
				displayMinX += (displayMaxX - displayMinX) * imgViewport.getX();
				displayMinY += (displayMaxY - displayMinY) * imgViewport.getY();
				
				double width = cameraWidth * Math.min(ratioX, ratioY);
				double height = cameraHeight * Math.min(ratioX, ratioY);
				double previewWidth = cameraWidth2 * Math.min(ratioX, ratioY);
				double previewHeight = cameraHeight2 * Math.min(ratioX, ratioY);
								
				// Falls back to a generated red LUT when the named preset is missing.
				int[] lut = ScaleAndLut.presetLuts.get("physics");
				if(lut == null) {
					lut = ScaleAndLut.generateLut(Color.RED);
				}
				
				requestUpdateCameraPosition();
				
				// The Z range over all generated positions scales the focus colours; positions
				// without a focus value are left out.
				if(axis.getFocusAxis() != null) {
					for(PositionObj pos : rawTiling.getPositionList()) {
						Number zNumber = pos.getNumberValue(axis.getFocusAxis());
						if(zNumber != null) {
							double z = zNumber.doubleValue();
							minMaxZ.addValue(z);
						}
					}
				}
				
				// Point containers are repositioned with the new transform; UI calls are wrapped
				// in Utilities.runSafe because this code runs on the updater's thread.
				Utilities.runSafe( () -> {
					focusMapPositionView.updateView(width, height, pos -> getDisplayPoint(pos.getPointXY(axis), calib, width, height, previewWidth, previewHeight));
					controlPositionView.updateView(width, height, pos -> getDisplayPoint(pos.getPointXY(axis), calib, width, height, previewWidth, previewHeight));
				});
				
				GraphicsContext gcPosition = tilingPositionCanvas.getGraphicsContext2D();
				GraphicsContext gcFocusMap = focusMapCanvas.getGraphicsContext2D();
				Utilities.runSafe( () -> {
					gcPosition.clearRect(0, 0, tilingPositionCanvas.getWidth(), tilingPositionCanvas.getHeight());
					gcFocusMap.clearRect(0, 0, focusMapCanvas.getWidth(), focusMapCanvas.getHeight());
				});
				
				// Editing draws the raw tiling with thin outlines and the focus fills; filtering
				// draws each per-ROI sub-tiling with thicker outlines.
				if(previewEditionMode.get()) {
					// Edges and Center rectangle
					displayPositionRectangle( 
							rawTiling, gcPosition, width, height, previewWidth, previewHeight, Color.LIME, 1);
					displayFocusMap(calib, minMaxZ, width, height, previewWidth, previewHeight, lut, gcFocusMap);
				}				
				if(!previewEditionMode.get()) {
					List<RectangleMosaicElem2> tilings = getMosaicElem(PreviewType.FULL_RESOLUTION).splitPerRoi();
					for(RectangleMosaicElem2 tiling : tilings) {
						displayPositionRectangle( 
								tiling, gcPosition, width, height, previewWidth, previewHeight, Color.LIME, 2);
					}
				}
			}
		});
	}

	/**
	 * Maps each position's Z linearly onto the LUT, e.g. 256 entries and Z from 10 to 20 give a
	 * factor of 25.5, so Z 14 uses entry 102 and Z 20 entry 255; with a zero range every value
	 * maps to entry 0, as NaN casts to int 0.
	 */
	protected void displayFocusMap(MosaicCalibration calib, MinMaxDouble minMaxZ, double width, double height,
			double previewWidth, double previewHeight, int[] lut, GraphicsContext gc) {
		double zFactorLut = (lut.length - 1) / minMaxZ.getAmplitude();
		for(PositionObj pos : getRawTiling().getPositionList()) {
			PointDouble displayPoint = getDisplayPoint(pos.getPointXY(axis), calib, width, height, previewWidth, previewHeight);
			if(axis.getFocusAxis() != null) {
				Number numberValue = pos.getNumberValue(axis.getFocusAxis());
				if(numberValue != null) {
					double z = numberValue.doubleValue();
					int argb = lut[(int) ((z - minMaxZ.getMin()) * zFactorLut)];
					int red = Utilities.getRed(argb);
					int green = Utilities.getGreen(argb);
					int blue = Utilities.getBlue(argb);
					Utilities.runSafe( () -> {
						gc.setFill(Color.rgb(red, green, blue, Z_LUT_OPACITY));
						gc.fillRect(displayPoint.getX(), displayPoint.getY(), width, height);
					});
				}
			}
		}
	}

	/**
	 * Converts each stage position back to camera space and adds both its corner and its far
	 * corner, so the bounds include the whole tile.
	 */
	private void completeXYMinMax(Collection<PositionObj> positionList, MosaicCalibration calib, MinMaxDouble minMaxX, MinMaxDouble minMaxY, double cameraWidth, double cameraHeight) {
		for(PositionObj pos : positionList) {
			PointDouble camPoint = calib.convertInv(pos.getPointXY(axis));
			minMaxX.addValue(camPoint.x);
			minMaxX.addValue(camPoint.x + cameraWidth);
			minMaxY.addValue(camPoint.y);
			minMaxY.addValue(camPoint.y + cameraHeight);
		}
	}

	/**
	 * Draws one outline per position at the tile's display corner; lists of more than 10000
	 * positions are not drawn at all.
	 */
	private void displayPositionRectangle(MosaicElem tiling, GraphicsContext gc, double width, double height, double previewWidth, double previewHeight, Paint color, int lineWidth) {
		Collection<PositionObj> positionList = tiling.getPositionList();
		if(positionList.size() > 10000) {
			return;
		}
		for(PositionObj pos : positionList) {
			PointDouble pointXY = pos.getPointXY(axis);
			PointDouble displayPoint = getDisplayPoint(pointXY, tiling.getMosaicCalib(), width, height, previewWidth, previewHeight);
			Utilities.runSafe( () -> {
				gc.setLineWidth(lineWidth);
				gc.setStroke(color);
				gc.strokeRect(displayPoint.getX(), displayPoint.getY(), width, height);
			});
		}
	}
	
	/**
	 * The text is set through Utilities.runSafe, since callers include the updater thread.
	 */
	protected void updateTilingDescription(Text descriptionText, MosaicElem mosaicLoc) {
		Utilities.runSafe( () -> {
			descriptionText.setText(getTilingDescription(mosaicLoc));
		});
	}

	protected String getTilingDescription(MosaicElem mosaicLoc) {
		return I18N.get(818, mosaicLoc.getXTileNb(), mosaicLoc.getYTileNb(), mosaicLoc.getPositionNb());
	}

	/**
	 * Returns the tiling without attaching any preview image.
	 */
	@Override
	public MosaicElem getMosaicElem() {
		return getMosaicElem(PreviewType.NO_PREVIEW);
	}
	
	/**
	 * Editing returns the raw tiling; filtering returns the ROI-filtered tiling, with the overview
	 * image and scanned tiling attached unless NO_PREVIEW or no image is loaded.
	 */
	public RectangleMosaicElem2 getMosaicElem(PreviewType previewType) {
		if(isEditionMode()) {
			return getRawTiling();
		} else {
			RectangleMosaicElem2 filteredTiling = getFilteredTiling();
			MdaImage previewImageFullRes = ivCtrl.getImage();
			if(previewType != PreviewType.NO_PREVIEW && previewImageFullRes != null && !previewEditionMode.get()) {
				MdaImage previewImage;
				if(previewType == PreviewType.LOW_RESOLUTION) {
					int widthFullRes = previewImageFullRes.getWidth();
					int heightFullRes = previewImageFullRes.getHeight();
					
					// The shorter side becomes 1024 and the other keeps the aspect ratio, e.g.
					// 4000x3000 gives 1365x1024 after integer division.
					int dim = 1024;
					int widthPreview;
					int heightPreview;
					if(widthFullRes < heightFullRes) {
						widthPreview = dim;
						heightPreview = dim * heightFullRes / widthFullRes;
					} else {
						widthPreview = dim * widthFullRes / heightFullRes;
						heightPreview = dim;
					}
					
					ImageData dataMini = previewImageFullRes.getData().createMini(widthPreview, heightPreview);
					
					// The downscaled data is wrapped so the image still reports the
					// full-resolution size, keeping the tile geometry from the tags valid.
					previewImage = new MdaImageImpl(new FakeResolutionData(previewImageFullRes.getWidth(), previewImageFullRes.getHeight(), dataMini));
					previewImage.setTags(previewImageFullRes.getTags());
					previewImage.setLut(previewImageFullRes.getLut());
				} else {
					previewImage = previewImageFullRes;
				}
				
				filteredTiling.setPreviewImage(previewImage);
				filteredTiling.setPreviewTiling(previewTiling);
			}
			return filteredTiling;
		}
	}

	/**
	 * In PREVIEW mode while filtering, the generator is replaced by one that keeps positions
	 * inside the ROIs, built from clones rather than the view's live ROI objects.
	 */
	protected RectangleMosaicElem2 getFilteredTiling() { 
		RectangleMosaicElem2 mosaicLoc = getRawTiling();
		if(!isEditionMode()) { // ROI filtering if Preview selected
			if(defModeView.getValue() == MosaicDefModeView.PREVIEW) {
				List<RoiData> roiPixelFilters = new ArrayList<>();
				for(RoiData roi : ivCtrl.getRois()) {
					RoiData roiCopy = roi.clone();
					roiPixelFilters.add(roiCopy);
				}
				mosaicLoc.setPositionGenerator(new MosaicElemPositionGeneratorControlRoi(roiPixelFilters));
			}
		}
		return mosaicLoc;
	}
	
	/**
	 * Builds a new tiling from the widgets on every call: a copy of previewTiling in PREVIEW mode,
	 * otherwise a generator chosen by mode and radio button, with axes from the controller or the
	 * default axes when none is set.
	 */
	protected RectangleMosaicElem2 getRawTiling() {
		RectangleMosaicElem2 mosaicLoc;
		if(defModeView.getValue() == MosaicDefModeView.PREVIEW && previewTiling != null) {
			mosaicLoc = new RectangleMosaicElem2(previewTiling);
		} else {
			mosaicLoc = new RectangleMosaicElem2();
			if(defModeView.getValue() == MosaicDefModeView.CENTER) {
				if(centerRectangleRb.isSelected()) {
					mosaicLoc.setPositionGenerator(new MosaicElemPositionGeneratorFixedRectangle(
							centerPosition, xTileNbField.getValue(), yTileNbField.getValue()));
				} else if(centerCircleRb.isSelected()){
					mosaicLoc.setPositionGenerator(new MosaicElemPositionGeneratorFixedCircle(
							centerPosition, diameterTileNbField.getValue()));
				}
			} else if(defModeView.getValue() == MosaicDefModeView.EDGES) {
				if(controlRectangleRb.isSelected()) {
					mosaicLoc.setPositionGenerator(new MosaicElemPositionGeneratorControlRectangle(
							controlPositionView.getPositions()));
				} else if(controlEdgeRb.isSelected()){
					mosaicLoc.setPositionGenerator(new MosaicElemPositionGeneratorControlEdge(
							controlPositionView.getPositions()));
				}
			}
			if(ctrl != null) {
				mosaicLoc.setAxis(ctrl.getAxis());
			} else {
				mosaicLoc.setAxis(DeviceUtils.getDefaultAxis());
			}
			mosaicLoc.setCalibrations(DeviceUtils.getMosaicCalibration(), null);
			mosaicLoc.setMosaicMode(mosaicPathModeView.getMosaicMode());
		}
		// Path mode and Z-as-center are applied in both branches, so a copied scanned tiling
		// follows the current widgets.
		mosaicLoc.setMosaicMode(mosaicPathModeView.getMosaicMode());
		mosaicLoc.setZUsedAsCenter(zUsedAsCenterCb.isSelected());
		// Overlap and the focus map are attached unless position-only, or editing with preview
		// allowed, where the next step is a scan with zero overlap.
		if(!positionOnly.get() && (previewEditionMode.get() && previewMode.get()) == false) {
			overlapView.get(mosaicLoc);
			FocusMapGroup focusMapGroup = new FocusMapGroup();
			FocusMap focusMap = new FocusMap(new InvDistInterpolator(0.5), focusMapPositionView.getPositions());
			focusMapGroup.setFocusMap(focusMap);
			mosaicLoc.setFocusMapGroup(focusMapGroup);
		}
		
		mosaicLoc.setGroupName(currentGroupName);
		mosaicLoc.setTag(currentTag);
		mosaicLoc.setName(currentName);
		return mosaicLoc;
	}
	
	/**
	 * Converts a stage point to previewRoot pixels and shifts it by half the size difference, so a
	 * camera-sized rectangle is centered on a smaller preview tile, e.g. width 100 against 80
	 * shifts by -10.
	 */
	private PointDouble getDisplayPoint(PointDouble point, MosaicCalibration calib, double cameraWidth, double cameraHeight, double cameraWidthPreview, double cameraHeightPreview) {
		PointDouble camPoint = calib.convertInv(point.getX(), point.getY());
		return new PointDouble((camPoint.x - displayMinX) * Math.min(ratioX, ratioY) - (cameraWidth - cameraWidthPreview) / 2, 
				(camPoint.y - displayMinY) * Math.min(ratioX, ratioY) - (cameraHeight - cameraHeightPreview) / 2);
	}
	
	

	@Override
	public Node getNode() {
		return this;
	}

	/**
	 * Listeners for the previous axis are removed first, so repeated calls leave one listener per
	 * axis; X or Y stage events then move the camera rectangle. The axis passed in is
	 * dereferenced, so it must not be null.
	 */
	@Override
	public void setAxis(AxisEditorParams axis) {
		clearAxisListener();
		this.axis = axis;
		if(joystickPane != null) {
			joystickPane.updateAxis(axis);
		}
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(this.axis.getxAxis(), stageMovedListener);
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(this.axis.getyAxis(), stageMovedListener);
	}
	
	private void requestUpdateCameraPosition() {
		cameraPositionUpdater.add(this::updateCameraPosition);
	}

	/**
	 * Reads the current device position and draws a camera-sized rectangle there, centered against
	 * the preview tile size from the image tags while filtering when those tags exist; it blocks
	 * its runner until the FX update ends.
	 */
	private void updateCameraPosition() {
		PositionObj pos = DeviceUtils.createPositionObj(axis);
		MosaicCalibration calib = DeviceUtils.getMosaicCalibration(axis);
		if(!CameraConfigurationCtrl.getCurrentCamera().isEmpty()) {
		Camera camera = CameraConfigurationCtrl.getCurrentCamera().get(0);
			double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib) * 1000;	
			double cameraWidth = camera.getImageWidth() * unitPerPixel;
			double cameraHeight = camera.getImageHeight() * unitPerPixel;
			double cameraWidthPreview = cameraWidth;
			double cameraHeightPreview = cameraHeight;
			MdaImage image = ivCtrl.getImage();
			if(image != null && !isEditionMode()) {
				JSONObject tags = image.getTags();
				double pixelSize = MMTags.getPixelSizeUm(tags) * 1000;
				if(tags.has("tileWidth")) {
					cameraWidthPreview = tags.optDouble("tileWidth") * pixelSize;
				}
				if(tags.has("tileHeight")) {
					cameraHeightPreview = tags.optDouble("tileHeight") * pixelSize;
				}
			}
			double ratio = Math.min(ratioX, ratioY);
			PointDouble displayPoint = getDisplayPoint(pos.getPointXY(axis), calib, cameraWidth * ratio, cameraHeight * ratio, cameraWidthPreview * ratio, cameraHeightPreview * ratio);
			double width = cameraWidth * ratio;
			double height = cameraHeight * ratio;
			Utilities.runSafeAndWaitEnd( () -> {
				cameraRectangle.setX(displayPoint.getX());
				cameraRectangle.setY(displayPoint.getY());
				cameraRectangle.setWidth(width);
				cameraRectangle.setHeight(height);
				cameraRectangle.setMouseTransparent(true);
				cameraRectangle.toFront();
			});
		}
		
	}

	/**
	 * No separate focus-map creator; focus points are edited through focusMapPositionView.
	 */
	@Override
	public FocusMapCreatorView getFocusMapCreator() {
		return null;
	}
	
	@Override
	public void setCtrl(MosaicDimensionCtrlI ctrl) {
		this.ctrl = ctrl;
		controlPositionView.setAxisProvider(ctrl);
		focusMapPositionView.setAxisProvider(ctrl);
	}

	/**
	 * Loads an element for editing: identity, focus points and generator settings go into the
	 * widgets, ROIs and image are reset, and the layout is chosen by whether a preview image
	 * exists.
	 */
	@Override
	public void setMosaicElem(MosaicElem mosaicElem) {
		currentTag = mosaicElem.getTag();
		currentGroupName = mosaicElem.getGroupName();
		currentName = mosaicElem.getName();
		
		controlPositionView.clearControlPosition();
		focusMapPositionView.clearControlPosition();
		boolean previewPresent = false;
		
		ivCtrl.removeAllRois();
		ivCtrl.noImage();
		if(mosaicElem.getFocusMapGroup() != null && mosaicElem.getFocusMapGroup().getFocusMap() != null) {
			for(PositionObj p : mosaicElem.getFocusMapGroup().getFocusMap().getPositions()) {
				focusMapPositionView.addControlPosition(p);				
			}
		}
		
		if(mosaicElem instanceof RectangleMosaicElem2 mosaicRect) {
			RectangleMosaicElem2 preview = mosaicRect;
			// Follows the chain of scanned tilings to the innermost one, e.g. A to B to C uses C
			// as previewTiling.
			while(preview.getPreviewTiling() != null) {
				preview = preview.getPreviewTiling();
			}
			
			MdaImage previewImage = mosaicRect.getPreviewImage();
			if(previewImage != null) {
				previewTiling = preview;
				previewPresent = true;
				ivCtrl.setImage(previewImage);
				
			}
			// The mode is set before the generator fields, so the matching widgets are already
			// visible when their values arrive.
			updateTilingMode(mosaicRect);
			
			MosaicElemPositionGenerator positionGenerator = mosaicRect.getPositionGenerator();
			centerPosition = null;
			if(positionGenerator instanceof MosaicElemPositionGeneratorFixedRectangle geneFixed) {
				centerRectangleRb.setSelected(true);
				xTileNbField.setValue(geneFixed.getXTileNb());
				yTileNbField.setValue(geneFixed.getYTileNb());
				centerPosition = geneFixed.getCenterPoint();
			} else if(positionGenerator instanceof MosaicElemPositionGeneratorFixedCircle geneFixed) {
				diameterTileNbField.setValue(geneFixed.getDiameterTileNb());
				centerCircleRb.setSelected(true);
				centerPosition = geneFixed.getCenterPoint();
			} else if(positionGenerator instanceof MosaicElemPositionGeneratorControl controlCamera) {
				for(PositionObj p : controlCamera.getControlPoints()) {
					controlPositionView.addControlPosition(p);
				}
				if(controlCamera.getType() == MosaicDefMode.CONTROL_EDGES) {
					controlEdgeRb.setSelected(true);
				} else {
					controlRectangleRb.setSelected(true);
				}
				if(positionGenerator instanceof MosaicElemPositionGeneratorControlRoi controlRoi)  {
					for(RoiData roi : controlRoi.getRoiPixelFilters()) {
						ivCtrl.addRoi(new RoiCameraPosition(null, roi.clone(), null));
					}
				}
			}
			zUsedAsCenterCb.setSelected(mosaicRect.isZUsedAsCenter());
		} else {
			defModeView.setValue(MOSAIC_DEF_MODE_DEFAULT);
		}
		
		// Without a stored center, the current stage position becomes the center.
		if(centerPosition == null) {
			getAndUpdateCenterPosition();
		} else {
			updateCenterPositionText();
		}
		
		overlapView.set(mosaicElem);
		
		mosaicPathModeView.setMosaicMode(mosaicElem.getMosaicMode());
		
		// PREVIEW is offered only when the element carried a preview image, and that case opens
		// the filtering layout.
		setPreviewModeEnable(previewPresent);
		
		if(previewPresent) {
			switchToTilingFiltering();
		} else {
			switchToPreviewEdition();
		}
	}

	/**
	 * Maps the generator type to a definition mode: both center shapes to CENTER, both control
	 * shapes to EDGES, PREVIEW to PREVIEW, and a missing or other type to the default.
	 */
	private void updateTilingMode(RectangleMosaicElem2 mosaicRect) {
		MosaicDefModeView mode;
		if(mosaicRect.getPositionGenerator() == null || mosaicRect.getPositionGenerator().getType() == null) {
			mode = MOSAIC_DEF_MODE_DEFAULT;
		} else {
			switch(mosaicRect.getPositionGenerator().getType()) {
			case CENTER_CIRCLE:
			case CENTER_RECTANGLE:
				mode = MosaicDefModeView.CENTER;
				break;
			case CONTROL_EDGES:
			case CONTROL_RECTANGLE:
				mode = MosaicDefModeView.EDGES;
				break;
			case PREVIEW:
				mode = MosaicDefModeView.PREVIEW;
				break;
			default:
				mode = MOSAIC_DEF_MODE_DEFAULT;
				break;
			}
		}
		defModeView.setValue(mode);
	}
	
	/**
	 * Releases the joystick pane and the stage listeners added by setAxis.
	 */
	@Override
	public void clear() {
		if(joystickPane != null) {
			joystickPane.clear();
		}
		clearAxisListener();
	}
	
	protected void clearAxisListener() {
		if(axis != null) {
			AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(axis.getxAxis(), stageMovedListener);
			AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(axis.getyAxis(), stageMovedListener);
		}
	}

	public boolean isEditionMode() {
		return previewEditionMode.get();
	}
	
	public void setEditionMode(boolean editionMode) {
		this.previewEditionMode.set(editionMode);
	}
	
	public BooleanProperty editionModeProperty() {
		return previewEditionMode;
	}
	
	public void setPreviewMode(boolean previewMode) {
		this.previewMode.set(previewMode);
	}
	
	public void setPositionOnly(boolean positionOnly) {
		this.positionOnly.set(positionOnly);
	}
	
	/**
	 * NO_PREVIEW attaches no image, LOW_RESOLUTION attaches a copy downscaled to 1024 on its
	 * shorter side, FULL_RESOLUTION attaches the displayed image itself.
	 */
	private enum PreviewType {
		NO_PREVIEW,
		LOW_RESOLUTION,
		FULL_RESOLUTION,
	}
}
