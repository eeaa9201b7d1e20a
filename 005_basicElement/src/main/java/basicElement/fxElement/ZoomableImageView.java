/*
 * Builds a JavaFX image viewer with two stacked parts: a contrast band (histogram over a
 * LUT-coloured range slider) on top, and below it a clipped pane whose grid holds the image group
 * (image plus ROI overlay) and two scroll bars. Overlays stack above the grid in priority order.
 * The view holds no image logic itself. Slider moves, spinner edits and popup buttons go to the
 * controller installed with setCtrl, and the controller pushes results back through
 * setContrastMinMax and updateLut. The slider works in normalized 0..1 units while the four
 * spinners show raw pixel values, converted with the image's allowed pixel range. A shared
 * mouse-mode property drives CSS pseudo-classes and the ROI pane, and it hides overlays in FRAP
 * mode.
 */
package basicElement.fxElement;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.RoiType;

import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscRadioMenuItem;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscTooltip;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.ImagePattern;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Stop;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.stage.Popup;

import main.application.ResourcesImagesIIS;

import org.controlsfx.control.RangeSlider;
import org.json.JSONException;
import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.Utilities;

import view.displaySettings.ImageViewDisplaySettings;
import view.postAcquisition.mosaic.ImageViewGroup;
import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;

/**
 * Nearly every size binding here follows the fit width and height of iv, exposed by
 * fitWidthProperty and fitHeightProperty, so overlays track the displayed image size rather than
 * this VBox's own size.
 */
@SuppressWarnings("restriction")
public class ZoomableImageView extends VBox {

	/**
	 * One style class shared by all manipulation buttons, so the stylesheet can style them
	 * together.
	 */
	private static final String MANIP_IMAGE_BTN = "manip-image-btn";
	private static final PseudoClass HORIZONTAL = PseudoClass.getPseudoClass("horizontal");
	private static final PseudoClass VERTICAL = PseudoClass.getPseudoClass("vertical");
	/**
	 * Set on the saturation bar only while its progress truncates to 1 (see the listener in the
	 * constructor).
	 */
	private static final PseudoClass SATURATED_IMAGE = PseudoClass.getPseudoClass("saturated");
	/**
	 * Public so other classes can use the same state; here it marks moveMode and cropMode
	 * according to the mouse mode.
	 */
	public static final PseudoClass ACTIVE = PseudoClass.getPseudoClass("active");
	public static final double HEIGHT_OFFSET = 100;

	// dans la gridPane elem de gauche à dorite & de haut en bas
	private GridPane grid = new GridPane();
	public ImageViewGroup iv = new ImageViewGroup();
	public ScrollBar horiScroll;
	public ScrollBar vertiScroll;
	public StackPane manipImage = new StackPane();
	public InscButton moveMode = new InscButton();
	public InscButton cropMode = new InscButton();
	public InscButton contrastMode = new InscButton();
	public InscButton autoContrast = new InscButton(I18N.createStringBinding(68));
	public InscButton manualContrast = new InscButton(I18N.createStringBinding(438));
	Pane chooseContrastMode;
	CustomCheckBox displayManipBtn;
	/**
	 * A one-row, 256-pixel strip. updateLut redraws it with the LUT resampled over the slider's
	 * visible range and paints it as the scale pane background.
	 */
	private WritableImage lutImage = new WritableImage(256, 1);
	public InscButton fullScreen = new InscButton();
	public InscButton lutBtn = new InscButton();
	public Label pixelValue = new Label();
	public StackPane imageGroup = new StackPane();
	public InscButton noLut = new InscButton(I18N.createStringBinding(501));
	public InscButton presetLutMenu = new InscButton(I18N.createStringBinding(589));
	public ContextMenu presetLutContextMenu = new ContextMenu();
	public CustomColorPicker monoColorLut = new CustomColorPicker(I18N.get(160));
	Pane chooseLut;
	private SizeCaption sizeCaption = new SizeCaption();

	/**
	 * All four values are normalized to 0..1. The slider's min and max act as the zoomed histogram
	 * window, while its low and high thumbs are the contrast bounds sent to the controller.
	 */
	private RangeSlider contrastSlider = new RangeSlider(0, 1, 0, 1);
	private Popup contrastPopup = new Popup();
	/**
	 * While selected, updateContrastPopupVisibility keeps the popup open even when nothing is
	 * hovered.
	 */
	private ToggleButton pinnedContrastPopupBtn = new ToggleButton(null, new FontIcon(Ionicons.ION_PIN));
	private Pane contrastHistoZoomPopupRoot = new VBox();
	/**
	 * These spinners show pixel values. Low and high mirror the slider thumbs, and min and max
	 * mirror the slider bounds. updateLut replaces their placeholder 0..1 range with the image's
	 * pixel range.
	 */
	private SpinnerDoubleConverter contrastLowValueField = new SpinnerDoubleConverter(0, 1, 0, 1);
	private SpinnerDoubleConverter contrastHighValueField = new SpinnerDoubleConverter(0, 1, 0, 1);
	private SpinnerDoubleConverter contrastMinValueField = new SpinnerDoubleConverter(0, 1, 0, 1);
	private SpinnerDoubleConverter contrastMaxValueField = new SpinnerDoubleConverter(0, 1, 0, 1);
	public ProgressBar saturationBar = new ProgressBar();
	public Text saturationText = new Text();
	StackPane saturationPane = new StackPane(saturationBar, saturationText);
	Pane pane = new Pane();
	Pane scalePane;
	AreaChart<Number, Number> histo;

	Text contrastAutoLabel;
	RoiPane roiPane;
	ContextMenu cropMenu = new ContextMenu();
	ToggleGroup toggleGroupCrop = new ToggleGroup();

	/**
	 * Bound to the visible and managed state of the button container in whichever layout was built
	 * last; changed through setManipImageVisible.
	 */
	private BooleanProperty manipImageVisible = new SimpleBooleanProperty(true);

	/**
	 * Graphics for the collapse handle: a bar with a triangle, one set of dimensions for the
	 * vertical layout and the transposed set for the horizontal one. The add*ManipImageBtn methods
	 * swap them into displayManipBtn.
	 */
	Group verticalExpandNode = new Group(new Rectangle(18, 78),
			new Polygon(0, 17, 13, 39, 0, 62));
	Group horizontalExpandNode = new Group(new Rectangle(78, 18),
			new Polygon(17, 0, 39, 13, 62, 0));
	private FrapPreview frapPreview;

	/**
	 * Shared with RoiPane, which receives it in the constructor. Its value sets pseudo-classes,
	 * and the FRAP value hides the size caption and every overlay added through the public
	 * addElement.
	 */
	ObjectProperty<ImageViewMouseMode> mouseMode = new SimpleObjectProperty<>();
	ObjectProperty<Cursor> cursor = new SimpleObjectProperty<>();

	private StackPane histoAndSliders;

	private ZoomableImageViewCtrl ctrl;

	private AnchorPane pinConstrastPopupRoot;

	/**
	 * Combined with a positive fit size to decide whether the whole view is visible; set through
	 * setHasImage.
	 */
	private BooleanProperty hasImage = new SimpleBooleanProperty();

	/**
	 * Records, for each overlay, which bindings addElement installed, so removeElement undoes
	 * exactly those. Children with no entry sort as priority 0.
	 */
	private Map<Region, SubElementProp> subElemMap = new HashMap<>();

	/**
	 * Builds the whole node tree once, and the order matters. fullScreen receives a plain Tooltip
	 * before setFullScreen(false) binds its text. roiPane needs mouseMode. histoAndSliders must
	 * exist before getIvContainerHeight is bound near the end.
	 */
	public ZoomableImageView() {
		getStyleClass().add("zoomableImageView");
		VBox.setVgrow(pane, Priority.ALWAYS);
		minWidth(200);
		minHeight(200);

		presetLutContextMenu.getStyleClass().add("ivPresetLutMenuBar");
		presetLutMenu.getStyleClass().add("ivPresetLutMenu");
		InscRadioMenuItem rectangleCrop = new InscRadioMenuItem(I18N.createStringBinding(614));
		InscRadioMenuItem circleCrop = new InscRadioMenuItem(I18N.createStringBinding(154));
		InscRadioMenuItem lineCrop = new InscRadioMenuItem(I18N.createStringBinding(417));
		InscRadioMenuItem freeHandCrop = new InscRadioMenuItem(I18N.createStringBinding(344));

		//add combo box on cropMode
		freeHandCrop.setToggleGroup(toggleGroupCrop);
		lineCrop.setToggleGroup(toggleGroupCrop);
		circleCrop.setToggleGroup(toggleGroupCrop);
		rectangleCrop.setToggleGroup(toggleGroupCrop);
		// Rectangle is the default crop shape. Each item's user data carries its RoiType, so the
		// selected toggle's user data gives the shape.
		toggleGroupCrop.selectToggle(rectangleCrop);

		lineCrop.setUserData(RoiType.LINE);
		freeHandCrop.setUserData(RoiType.FREE_HAND_FULL);
		rectangleCrop.setUserData(RoiType.RECTANGLE_FULL);
		circleCrop.setUserData(RoiType.CIRCLE_FULL);

		cropMenu.getItems().add(rectangleCrop);
		cropMenu.getItems().add(lineCrop);
		cropMenu.getItems().add(circleCrop);
		cropMenu.getItems().add(freeHandCrop);
		cropMode.setContextMenu(cropMenu);

		moveMode.setTooltip(new InscTooltip(I18N.createStringBinding(250)));
		cropMode.setTooltip(new InscTooltip(I18N.createStringBinding(673)));
		contrastMode.setTooltip(new InscTooltip(I18N.createStringBinding(41)));
		// A plain Tooltip is created here so setFullScreen can bind its text later.
		fullScreen.setTooltip(new Tooltip());
		lutBtn.setTooltip(new InscTooltip(I18N.createStringBinding(61)));

		contrastSlider.setBlockIncrement(1);
		contrastSlider.setId("scaleslider");

		// Slider values are already normalized and go straight to the controller. setCtrl must
		// have been called before any slider or spinner changes, because these listeners use ctrl
		// without a null check.
		contrastSlider.lowValueProperty().addListener((obs, ov, nv) -> {
			ctrl.lowContrastChanged(nv.doubleValue());
		});
		contrastSlider.highValueProperty().addListener((obs, ov, nv) -> {
			ctrl.highContrastChanged(nv.doubleValue());
		});
		// Spinner values are in pixel units and are normalized against the controller's current
		// sub image. The change is dropped when there is no sub image.
		contrastLowValueField.valueProperty().addListener((obs, ov, nv) -> {
			MdaImage image = ctrl.getSubImage();
			if (image != null) {
				ctrl.lowContrastChanged(toNormalizedValue(image, nv.doubleValue()));
			}
		});
		contrastHighValueField.valueProperty().addListener((obs, ov, nv) -> {
			MdaImage image = ctrl.getSubImage();
			if (image != null) {
				ctrl.highContrastChanged(toNormalizedValue(image, nv.doubleValue()));
			}
		});
		contrastMinValueField.valueProperty().addListener((obs, ov, nv) -> {
			MdaImage image = ctrl.getSubImage();
			if (image != null) {
				ctrl.minContrastChanged(toNormalizedValue(image, nv.doubleValue()));
			}
		});
		contrastMaxValueField.valueProperty().addListener((obs, ov, nv) -> {
			MdaImage image = ctrl.getSubImage();
			if (image != null) {
				ctrl.maxContrastChanged(toNormalizedValue(image, nv.doubleValue()));
			}
		});

		Text contrastText = new InscText(I18N.createStringBinding(179));

		NumberAxis xAxis = new NumberAxis();
		NumberAxis yAxis = new NumberAxis();
		xAxis.setTickLabelsVisible(false);
		yAxis.setTickLabelsVisible(false);
		xAxis.setAutoRanging(false);
		// The x range is fixed at 0..255; the lower bound keeps NumberAxis's default of 0.
		xAxis.setUpperBound(255);
		xAxis.setVisible(false);
		xAxis.setManaged(false);
		yAxis.setVisible(false);
		yAxis.setManaged(false);

		// keep both axes hidden whenever something shows them again
		xAxis.visibleProperty().addListener((obs, ov, nv) -> {
			if (nv) {
				xAxis.setVisible(false);
			}
		});
		yAxis.visibleProperty().addListener((obs, ov, nv) -> {
			if (nv) {
				yAxis.setVisible(false);
			}
		});

		histo = new AreaChart<>(xAxis, yAxis);
		histo.setId("cameraConfigHistogram");
		histo.setMouseTransparent(true);
		contrastText.setMouseTransparent(true);

		scalePane = new StackPane(contrastSlider, contrastText);
		scalePane.maxWidthProperty().bind(fitWidthProperty());
		scalePane.prefWidthProperty().bind(fitWidthProperty());

		saturationBar.getStyleClass().add("saturationBar");

		VBox sliderPane = new VBox(scalePane, saturationPane);

		ReadOnlyDoubleProperty histoWidth = fitWidthProperty();
		// multiply(1) turns the property into a DoubleBinding so add can chain. The chart height
		// equals the slider band height plus the x-axis height, so its plot area overlays the
		// slider.
		DoubleBinding histoHeight = scalePane.heightProperty().multiply(1)
				.add(histo.getXAxis().heightProperty());
		histo.maxWidthProperty().bind(histoWidth);
		histo.prefWidthProperty().bind(histoWidth);
		histo.prefHeightProperty().bind(histoHeight);
		histo.minHeightProperty().bind(histoHeight);
		histo.maxHeightProperty().bind(histoHeight);
		// Shifts the chart left by the y-axis width so the plot's left edge lines up with the
		// slider's left edge.
		histo.translateXProperty().bind(histo.getYAxis().widthProperty().negate());
		histo.toFront();
		histo.setCreateSymbols(false);
		histo.setAnimated(false);
		histo.getStyleClass().add("imageViewHistoGram");

		// The StackPane paints the histogram over the slider pane. The histogram is
		// mouse-transparent, so drags still reach the slider underneath.
		histoAndSliders = new StackPane(sliderPane, histo);
		saturationBar.prefWidthProperty().bind(fitWidthProperty());
		saturationBar.maxWidthProperty().bind(fitWidthProperty());
		// intValue truncates, so a progress of 0.99 clears the state and 1.0 sets it.
		saturationBar.progressProperty().addListener((obs, ov, nv) -> {
			saturationBar.pseudoClassStateChanged(SATURATED_IMAGE, nv.intValue() == 1);
		});

		histoAndSliders.getStyleClass().add("histoAndSliders");

		contrastHistoZoomPopupRoot.getStyleClass().add("contrastHistoZoomPopupRoot");

		Button autoContrastPopupBtn = new InscButton(I18N.createStringBinding(68));
		Button manualContrastPopupBtn = new InscButton(I18N.createStringBinding(438));
		autoContrastPopupBtn.setOnAction(e -> {
			ctrl.doAutocontrast();
		});
		manualContrastPopupBtn.setOnAction(e -> {
			ctrl.doManualContrast();
		});
		autoContrastPopupBtn.getStyleClass().add("button-secondary");
		manualContrastPopupBtn.getStyleClass().add("button-secondary");

		HBox contrastHeader = new HBox(new InscText(I18N.createStringBinding(234)), autoContrastPopupBtn,
				manualContrastPopupBtn);
		contrastHeader.getStyleClass().add("paramHbox");

		GridPane contrastZoomParamGrid = new GridPane();
		contrastZoomParamGrid.getStyleClass().add("paramGrid");
		VBox contrastPopupRoot = new VBox(contrastHeader, contrastZoomParamGrid);
		contrastPopupRoot.getStyleClass().add("contrastPopupRoot");

		contrastLowValueField.setArrowVisibility(false);
		contrastHighValueField.setArrowVisibility(false);
		contrastMinValueField.setArrowVisibility(false);
		contrastMaxValueField.setArrowVisibility(false);

		// The row counter is shared by both parameter grids and is reset before the second grid is
		// filled.
		int index = 0;
		contrastZoomParamGrid.add(new InscText(I18N.createStringBinding(459)), 0, index);
		contrastZoomParamGrid.add(contrastLowValueField, 1, index);
		index++;
		contrastZoomParamGrid.add(new InscText(I18N.createStringBinding(440)), 0, index);
		contrastZoomParamGrid.add(contrastHighValueField, 1, index);

		contrastHistoZoomPopupRoot.getChildren().add(contrastPopupRoot);
		contrastHistoZoomPopupRoot.getChildren().add(new Separator(Orientation.HORIZONTAL));

		Button autoMinMaxContrastBtn = new InscButton(I18N.createStringBinding(68));
		Button resetMinMaxContrastBtn = new InscButton(I18N.createStringBinding(634));
		autoMinMaxContrastBtn.setOnAction(e -> {
			ctrl.autoMinMaxContrast();
		});
		resetMinMaxContrastBtn.setOnAction(e -> {
			ctrl.resetMinMaxContrast();
		});
		autoMinMaxContrastBtn.getStyleClass().add("button-secondary");
		resetMinMaxContrastBtn.getStyleClass().add("button-secondary");

		HBox histoZoomHeader = new HBox(new InscText(I18N.createStringBinding(364)), autoMinMaxContrastBtn,
				resetMinMaxContrastBtn);
		histoZoomHeader.getStyleClass().add("paramHbox");

		GridPane histoZoomParamGrid = new GridPane();
		histoZoomParamGrid.getStyleClass().add("paramGrid");
		VBox histoZoomPopupRoot = new VBox(histoZoomHeader, histoZoomParamGrid);
		histoZoomPopupRoot.getStyleClass().add("histoZoomPopupRoot");

		index = 0;
		histoZoomParamGrid.add(new InscText(I18N.createStringBinding(459)), 0, index);
		histoZoomParamGrid.add(contrastMinValueField, 1, index);
		index++;
		histoZoomParamGrid.add(new InscText(I18N.createStringBinding(440)), 0, index);
		histoZoomParamGrid.add(contrastMaxValueField, 1, index);

		contrastHistoZoomPopupRoot.getChildren().add(histoZoomPopupRoot);

		AnchorPane.setRightAnchor(pinnedContrastPopupBtn, 0D);
		AnchorPane.setTopAnchor(pinnedContrastPopupBtn, 0D);
		pinnedContrastPopupBtn.getStyleClass().add("pinBtn");
		pinConstrastPopupRoot = new AnchorPane(contrastHistoZoomPopupRoot, pinnedContrastPopupBtn);
		// The anchor root follows its content's size, so the pin button stays anchored at the
		// content's top-right corner.
		pinConstrastPopupRoot.prefWidthProperty().bind(contrastHistoZoomPopupRoot.widthProperty());
		pinConstrastPopupRoot.prefHeightProperty().bind(contrastHistoZoomPopupRoot.heightProperty());

		contrastPopup.getContent().addAll(pinConstrastPopupRoot);

		// One listener on three hover properties. Each change re-runs the visibility check, which
		// either hides the popup or repositions it.
		ChangeListener<? super Boolean> constrastVisibilityListener = (obs, ov, nv) -> {
			updateContrastPopupVisibility();
		};
		contrastHistoZoomPopupRoot.hoverProperty().addListener(constrastVisibilityListener);
		pinConstrastPopupRoot.hoverProperty().addListener(constrastVisibilityListener);
		histoAndSliders.hoverProperty().addListener(constrastVisibilityListener);
		widthProperty().addListener((obs, ov, nv) -> {
			updateContrastPopupVisibility();
		});
		// Only leaving the view triggers a check here. Entering shows nothing until
		// histoAndSliders is hovered, but the popup then stays open while the pointer is anywhere
		// over the view.
		hoverProperty().addListener((obs, ov, nv) -> {
			if (!nv) {
				updateContrastPopupVisibility();
			}
		});

		// With min and max both 0, neither bar has a range until other code sets its bounds.
		horiScroll = new ScrollBar();
		horiScroll.setMin(0);
		horiScroll.setMax(0);
		horiScroll.setValue(0);
		GridPane.setFillWidth(horiScroll, true);
		vertiScroll = new ScrollBar();
		vertiScroll.setMin(0);
		vertiScroll.setMax(0);
		vertiScroll.setValue(0);
		GridPane.setFillHeight(vertiScroll, true);
		vertiScroll.setOrientation(Orientation.VERTICAL);

		roiPane = new RoiPane(this, mouseMode);

		// Stack order puts the ROI overlay above the image.
		imageGroup.getChildren().setAll(iv, roiPane);
		imageGroup.getStyleClass().add("imageGroup");
		imageGroup.setAlignment(Pos.CENTER);

		// The inner size of imageGroup, minus its padding. For example, a width of 500 with 10 px
		// left and right padding gives 480. iv's min, pref and max are all bound to it, so it
		// takes exactly that size.
		DoubleBinding ivRootWidth = Bindings.createDoubleBinding(
				() -> imageGroup.getWidth() - imageGroup.getPadding().getLeft() - imageGroup.getPadding().getRight(),
				imageGroup.widthProperty(), imageGroup.paddingProperty());
		DoubleBinding ivRootHeight = Bindings.createDoubleBinding(
				() -> imageGroup.getHeight() - imageGroup.getPadding().getTop() - imageGroup.getPadding().getBottom(),
				imageGroup.heightProperty(), imageGroup.paddingProperty());
		iv.minWidthProperty().bind(ivRootWidth);
		iv.minHeightProperty().bind(ivRootHeight);
		iv.prefWidthProperty().bind(ivRootWidth);
		iv.prefHeightProperty().bind(ivRootHeight);
		iv.maxWidthProperty().bind(ivRootWidth);
		iv.maxHeightProperty().bind(ivRootHeight);

		// imageGroup fills the grid minus the thickness of the opposite scroll bar.
		imageGroup.minWidthProperty().bind(grid.widthProperty().subtract(vertiScroll.widthProperty()));
		imageGroup.minHeightProperty().bind(grid.heightProperty().subtract(horiScroll.heightProperty()));
		imageGroup.prefWidthProperty().bind(grid.widthProperty().subtract(vertiScroll.widthProperty()));
		imageGroup.prefHeightProperty().bind(grid.heightProperty().subtract(horiScroll.heightProperty()));
		imageGroup.maxWidthProperty().bind(grid.widthProperty().subtract(vertiScroll.widthProperty()));
		imageGroup.maxHeightProperty().bind(grid.heightProperty().subtract(horiScroll.heightProperty()));
		// The clip is rebuilt on every width, height or padding change. With a width of 500, a
		// height of 400 and 10 px padding on all sides, it becomes x=10, y=10, width 490, height
		// 390.
		imageGroup.widthProperty().addListener((obs, ov, nv) -> {
			Insets padding = imageGroup.getPadding();
			imageGroup.setClip(new Rectangle(padding.getLeft(), padding.getTop(),
					imageGroup.getWidth() - padding.getRight(), imageGroup.getHeight() - padding.getBottom()));
		});
		imageGroup.heightProperty().addListener((obs, ov, nv) -> {
			Insets padding = imageGroup.getPadding();
			imageGroup.setClip(new Rectangle(padding.getLeft(), padding.getTop(),
					imageGroup.getWidth() - padding.getRight(), imageGroup.getHeight() - padding.getBottom()));
		});
		imageGroup.paddingProperty().addListener((obs, ov, nv) -> {
			Insets padding = imageGroup.getPadding();
			imageGroup.setClip(new Rectangle(padding.getLeft(), padding.getTop(),
					imageGroup.getWidth() - padding.getRight(), imageGroup.getHeight() - padding.getBottom()));
		});
		// Overrides the CENTER alignment set above, so the image sits at the top-left of the
		// padded area.
		imageGroup.setAlignment(Pos.TOP_LEFT);

		// The ROI pane follows iv's bounds in its parent, so overlay coordinates match the
		// displayed image.
		iv.boundsInParentProperty().addListener((obs, ov, nv) -> {
			roiPane.setPrefWidth(nv.getWidth());
			roiPane.setPrefHeight(nv.getHeight());
			roiPane.setMaxWidth(nv.getWidth());
			roiPane.setMaxHeight(nv.getHeight());
		});

		saturationPane.maxWidthProperty().bind(fitWidthProperty());
		saturationPane.prefWidthProperty().bind(fitWidthProperty());

		GridPane.setHgrow(imageGroup, Priority.ALWAYS);
		StackPane imageRoot = new StackPane(imageGroup);
		imageRoot.getStyleClass().add("imageRoot");
		// Grid cells: the image at (0,0), the horizontal bar below it and the vertical bar to its
		// right.
		grid.add(imageRoot, 0, 0);
		grid.add(horiScroll, 0, 1);
		grid.add(vertiScroll, 1, 0);
		// The grid takes exactly the pane's size in every dimension.
		grid.minHeightProperty().bind(pane.heightProperty());
		grid.minWidthProperty().bind(pane.widthProperty());
		grid.prefHeightProperty().bind(pane.heightProperty());
		grid.prefWidthProperty().bind(pane.widthProperty());
		grid.maxHeightProperty().bind(pane.heightProperty());
		grid.maxWidthProperty().bind(pane.widthProperty());

		pane.getChildren().addAll(grid);

		moveMode.getStyleClass().add(MANIP_IMAGE_BTN);
		cropMode.getStyleClass().add(MANIP_IMAGE_BTN);
		manualContrast.getStyleClass().add(MANIP_IMAGE_BTN);
		fullScreen.getStyleClass().add(MANIP_IMAGE_BTN);
		lutBtn.getStyleClass().add(MANIP_IMAGE_BTN);
		noLut.getStyleClass().add(MANIP_IMAGE_BTN);
		monoColorLut.getStyleClass().add(MANIP_IMAGE_BTN);
		presetLutMenu.getStyleClass().add(MANIP_IMAGE_BTN);
		autoContrast.getStyleClass().add(MANIP_IMAGE_BTN);
		contrastMode.getStyleClass().add(MANIP_IMAGE_BTN);
		manipImage.getStyleClass().add("manip-image-container");
		manipImage.setPickOnBounds(true);
		// Starts selected, so the manipulation buttons start expanded.
		displayManipBtn = new CustomCheckBox(verticalExpandNode, true);
		displayManipBtn.getStyleClass().add("manipBtnDisplayer");

		generateIcon(moveMode, Material.ZOOM_IN);
		generateIcon(cropMode, Material.MODE_EDIT);
		FontIcon iconView = new FontIcon(Ionicons.ION_CONTRAST);
		iconView.getStyleClass().add("manip-image-icon");
		contrastAutoLabel = new InscText(I18N.createStringBinding(68));
		contrastAutoLabel.getStyleClass().add("contrastAutoLabel");
		contrastMode.setGraphic(new StackPane(iconView, contrastAutoLabel));
		// Sets the windowed-state icon and tooltip text; this relies on the Tooltip created
		// earlier.
		setFullScreen(false);
		ImageView imageView = new ImageView(ResourcesImagesIIS.AUTO_SCALE);
		imageView.setFitHeight(32);
		imageView.setFitWidth(32);
		lutBtn.setGraphic(imageView);

		// Priority Integer.MAX_VALUE puts these overlays above the priority-0 grid. Among equal
		// priorities, List.sort is stable, so insertion order is kept: manip buttons, then pixel
		// value, then size caption.
		addElement(manipImage, Integer.MAX_VALUE);
		pixelValue.setId("pixelValue");
		StackPane pixelValuePane = new StackPane(pixelValue);
		pixelValuePane.getStyleClass().add("pixelValuePane");
		pixelValuePane.setMouseTransparent(true);
		addElement(pixelValuePane, Integer.MAX_VALUE);
		addElement(sizeCaption, Integer.MAX_VALUE);
		// These bindings replace the visible and managed bindings that addElement just installed
		// on the caption, adding the scale-bar setting to the FRAP condition.
		ObservableValue<? extends Boolean> sizeCaptionVisibility = mouseMode.isNotEqualTo(ImageViewMouseMode.FRAP)
				.and(ImageViewDisplaySettings.scaleBarVisibleProperty());
		sizeCaption.managedProperty().bind(sizeCaptionVisibility);
		sizeCaption.visibleProperty().bind(sizeCaptionVisibility);
		// The VBox places the contrast band above the image pane.
		getChildren().addAll(histoAndSliders, pane);
		// Scale gradient
		LinearGradient lg = new LinearGradient(0.0, 0.0, 1.0, 0.0, true, CycleMethod.NO_CYCLE, new Stop(0, Color.BLACK),
				new Stop(1.0, Color.WHITE));
		scalePane.setBackground(new Background(new BackgroundFill(lg, null, null)));

		// The button toggles the preset menu, opening it at the button's bottom-right corner in
		// screen coordinates.
		presetLutMenu.setOnAction(e -> {
			if (presetLutContextMenu.isShowing()) {
				presetLutContextMenu.hide();
			} else {
				Point2D localToScene = presetLutMenu.localToScreen(presetLutMenu.getWidth(), presetLutMenu.getHeight());
				presetLutContextMenu.show(presetLutMenu, localToScene.getX(), localToScene.getY());
			}
		});

		// A null mode clears all three states, since it equals none of the compared values.
		mouseMode.addListener((obs, ov, nv) -> {
			pseudoClassStateChanged(PseudoClass.getPseudoClass("frapMode"), nv == ImageViewMouseMode.FRAP);
			moveMode.pseudoClassStateChanged(ACTIVE, nv == ImageViewMouseMode.SOFTWARE_MOVE);
			cropMode.pseudoClassStateChanged(ACTIVE, nv == ImageViewMouseMode.ROI);
		});

		// The pane gets the view's width minus the vertical scroll bar width and its height minus
		// the contrast band height.
		pane.prefWidthProperty().bind(getIvContainerWidth());
		pane.prefHeightProperty().bind(getIvContainerHeight());
		// The clip tracks the pane's size so overlays sized to the image cannot paint outside the
		// pane.
		Rectangle paneClip = new Rectangle();
		paneClip.widthProperty().bind(pane.widthProperty());
		paneClip.heightProperty().bind(pane.heightProperty());
		pane.setClip(paneClip);

		// The view shows only when an image is flagged and both fit dimensions are positive.
		// Because visibility is bound, it has to be driven through setHasImage; calling setVisible
		// on a bound property throws in JavaFX.
		visibleProperty().bind(hasImage.and(fitWidthProperty().greaterThan(0).and(fitHeightProperty().greaterThan(0))));
	}

	/**
	 * The popup stays open if the view, the popup content, the contrast band or the pin root is
	 * hovered, or if the pin is selected; otherwise it hides.
	 */
	private void updateContrastPopupVisibility() {
		if (!isHover() && !contrastHistoZoomPopupRoot.isHover() && !histoAndSliders.isHover()
				&& !pinConstrastPopupRoot.isHover() && !pinnedContrastPopupBtn.isSelected()) {
			contrastPopup.hide();
		} else {
			// The popup anchors 5 px right of the scale pane's right edge, at its vertical middle.
			// For example, an edge at screen (800, 120) puts the popup at (805, 120).
			// localToScreen returns null when the pane is not in a window, and then nothing
			// happens.
			Point2D localToScreen = scalePane.localToScreen(scalePane.getWidth(), scalePane.getHeight() / 2);
			if (localToScreen != null) {
				if (!contrastPopup.isShowing()) {
					contrastPopup.show(histoAndSliders, localToScreen.getX() + 5, localToScreen.getY());
				} else {
					contrastPopup.setX(localToScreen.getX() + 5);
					contrastPopup.setY(localToScreen.getY());
				}
			}
		}
	}

	/**
	 * Each call returns a new binding: the view width minus the vertical scroll bar width. It is
	 * used for the pane's preferred width and for overlay clips.
	 */
	protected DoubleBinding getIvContainerWidth() {
		return widthProperty().subtract(vertiScroll.widthProperty());
	}

	/**
	 * The view height minus the contrast band height.
	 */
	protected DoubleBinding getIvContainerHeight() {
		return heightProperty().subtract(histoAndSliders.heightProperty());
	}

	/**
	 * Builds the horizontal layout: a row of buttons, LUT and contrast choices stacked above their
	 * buttons and hidden at first, and the handle below. Each call creates new choice boxes and
	 * replaces manipImage's children, so chooseLut and chooseContrastMode refer to the boxes of
	 * the last layout built.
	 */
	public void addHorizontalManipImageBtn() {
		// Drops any height binding left by a vertical layout; it is bound again to the fit height
		// at the end.
		manipImage.prefHeightProperty().unbind();
		HBox.setHgrow(pixelValue, Priority.ALWAYS);
		chooseLut = new VBox(noLut, monoColorLut, presetLutMenu);
		chooseLut.setVisible(false);
		chooseLut.setPickOnBounds(false);
		VBox boxLut = new VBox(chooseLut, lutBtn);
		boxLut.getStyleClass().add("ivManipBtnGroup");
		boxLut.setPickOnBounds(false);
		chooseContrastMode = new VBox(manualContrast, autoContrast);
		chooseContrastMode.setVisible(false);
		chooseContrastMode.setPickOnBounds(false);
		VBox boxContrast = new VBox(chooseContrastMode, contrastMode);
		boxContrast.getStyleClass().add("ivManipBtnGroup");
		boxContrast.setPickOnBounds(false);

		displayManipBtn.setNode(horizontalExpandNode);
		HBox btnBox = new HBox(moveMode, cropMode, boxContrast, fullScreen, boxLut);
		btnBox.setPickOnBounds(false);
		btnBox.getStyleClass().add("manip-image-btn-container");
		// Buttons are shown and take layout space only while the handle is checked.
		btnBox.visibleProperty().bind(displayManipBtn.selectedProperty());
		btnBox.managedProperty().bind(btnBox.visibleProperty());
		VBox container = new VBox(btnBox, displayManipBtn);
		container.setPickOnBounds(false);
		container.getStyleClass().add("horizontalManipBtn");
		// Hides the whole container, handle included, when setManipImageVisible(false) is called.
		container.visibleProperty().bind(manipImageVisible);
		container.managedProperty().bind(manipImageVisible);

		btnBox.prefHeightProperty().bind(fitWidthProperty());
		btnBox.prefWidthProperty().bind(fitWidthProperty());
		Utilities.runSafe(() -> manipImage.getChildren().setAll(container));
		manipImage.prefHeightProperty().bind(fitHeightProperty());
		manipImage.pseudoClassStateChanged(HORIZONTAL, true);
		manipImage.pseudoClassStateChanged(VERTICAL, false);
	}

	/**
	 * Builds the vertical layout: a column of buttons, choices to the right of their buttons, and
	 * the handle on the left.
	 */
	public void addVerticalManipImageBtn() {
		manipImage.prefHeightProperty().bind(pane.heightProperty());
		chooseLut = new HBox(noLut, monoColorLut, presetLutMenu);
		chooseLut.setVisible(false);
		chooseLut.setPickOnBounds(false);
		HBox boxLut = new HBox(lutBtn, chooseLut);
		boxLut.setPickOnBounds(false);
		chooseContrastMode = new HBox(manualContrast, autoContrast);
		chooseContrastMode.setVisible(false);
		chooseContrastMode.setPickOnBounds(false);
		HBox boxContrast = new HBox(contrastMode, chooseContrastMode);
		boxContrast.setPickOnBounds(false);
		// When collapsed, the group shifts 10 px to the right; when expanded, it sits at 0.
		manipImage.translateXProperty()
				.bind(new When(displayManipBtn.selectedProperty()).then(0).otherwise(10));

		displayManipBtn.setNode(verticalExpandNode);
		VBox btnBox = new VBox(moveMode, cropMode, boxContrast, fullScreen, boxLut);
		btnBox.getStyleClass().add("manip-image-btn-container");
		btnBox.setPickOnBounds(false);
		btnBox.visibleProperty().bind(displayManipBtn.selectedProperty());
		btnBox.managedProperty().bind(btnBox.visibleProperty());
		HBox container = new HBox(displayManipBtn, btnBox);
		container.setPickOnBounds(false);
		container.getStyleClass().add("verticalManipBtn");
		container.managedProperty().bind(manipImageVisible);
		container.visibleProperty().bind(manipImageVisible);

		Utilities.runSafe(() -> manipImage.getChildren().setAll(container));
		container.prefHeightProperty().bind(fitWidthProperty());
		container.prefWidthProperty().bind(fitWidthProperty());
		boxLut.prefWidthProperty().bind(fitWidthProperty());
		boxContrast.prefWidthProperty().bind(fitWidthProperty());
		manipImage.prefHeightProperty().bind(fitWidthProperty());
		manipImage.pseudoClassStateChanged(HORIZONTAL, false);
		manipImage.pseudoClassStateChanged(VERTICAL, true);
	}

	/**
	 * Replaces the button's graphic with an icon that carries the shared icon style class.
	 */
	private static void generateIcon(Button btn, Ikon icon) {
		FontIcon iconView = new FontIcon(icon);
		iconView.getStyleClass().add("manip-image-icon");
		btn.setGraphic(iconView);
	}

	/**
	 * The default overlay: sized to the displayed image, not clipped, and hidden in FRAP mode.
	 */
	public void addElement(Region elem, int priority) {
		this.addElement(elem, true, false, priority);
	}

	/**
	 * This variant records nothing in subElemMap, binds nothing and does not re-sort, so the node
	 * sorts as priority 0 at the next public addElement call.
	 */
	private void addElement(Node elem) {
		this.pane.getChildren().add(elem);
		elem.setPickOnBounds(false);
	}

	/**
	 * Only detaches the node; it undoes no bindings.
	 */
	public void removeElement(Node elem) {
		this.pane.getChildren().remove(elem);
	}

	/**
	 * Adds an overlay at the pane origin. Sizes and visibility are bound only where the caller has
	 * not already bound them, and each binding made is recorded. The clip, when requested, follows
	 * the image container size. Finally every child is re-sorted by priority.
	 */
	public void addElement(Region elem, boolean bind, boolean clip, int priority) {
		this.pane.getChildren().add(elem);
		elem.setLayoutX(0);
		elem.setLayoutY(0);
		elem.setPickOnBounds(false);
		SubElementProp subElem = new SubElementProp();
		subElem.priority = priority;
		subElemMap.put(elem, subElem);
		// Checking only the pref width property decides the whole set: if the caller already bound
		// it, min and max are left alone as well.
		if (!elem.prefWidthProperty().isBound() && bind) {
			subElem.widthBinded = true;
			elem.prefWidthProperty().bind(this.fitWidthProperty());
			elem.minWidthProperty().bind(this.fitWidthProperty());
			elem.maxWidthProperty().bind(this.fitWidthProperty());
		}
		if (!elem.prefHeightProperty().isBound() && bind) {
			subElem.heightBinded = true;
			elem.prefHeightProperty().bind(this.fitHeightProperty());
			elem.minHeightProperty().bind(this.fitHeightProperty());
			elem.maxHeightProperty().bind(this.fitHeightProperty());
		}
		// Hides the overlay and removes it from layout in FRAP mode, unless the caller already
		// controls these properties.
		if (!elem.managedProperty().isBound()) {
			subElem.managedBinded = true;
			elem.managedProperty().bind(mouseMode.isNotEqualTo(ImageViewMouseMode.FRAP));
		}
		if (!elem.visibleProperty().isBound()) {
			subElem.visibleBinded = true;
			elem.visibleProperty().bind(mouseMode.isNotEqualTo(ImageViewMouseMode.FRAP));
		}
		if (clip) {
			subElem.clipped = true;
			Rectangle clipRect = new Rectangle();
			clipRect.widthProperty().bind(getIvContainerWidth());
			clipRect.heightProperty().bind(getIvContainerHeight());
			elem.setClip(clipRect);
		}
		// reorder the pane children by ascending priority
		List<Node> childrenTmp = new ArrayList<>(pane.getChildren());
		pane.getChildren().clear();
		// Later children paint on top. A missing map entry counts as 0, and ties keep their order
		// because the sort is stable. For example, with grid (0), manip (MAX) and a FRAP preview
		// appended afterwards (0), the next sort gives grid, preview, manip.
		childrenTmp.sort((n1, n2) -> {
			SubElementProp subElem1 = subElemMap.get(n1);
			SubElementProp subElem2 = subElemMap.get(n2);
			return Integer.compare((subElem1 == null) ? 0 : subElem1.priority, (subElem2 == null) ? 0 : subElem2.priority);
		});
		pane.getChildren().setAll(childrenTmp);
	}

	/**
	 * Null is ignored. An element with a record has only its recorded bindings and clip undone. An
	 * element without a record has all of them unbound and its clip cleared.
	 */
	public void removeElement(Region elem) {
		if (elem != null) {
			SubElementProp sub = subElemMap.remove(elem);
			pane.getChildren().remove(elem);

			if (sub == null || sub.widthBinded) {
				elem.minWidthProperty().unbind();
				elem.prefWidthProperty().unbind();
				elem.maxWidthProperty().unbind();
			}

			if (sub == null || sub.heightBinded) {
				elem.minHeightProperty().unbind();
				elem.prefHeightProperty().unbind();
				elem.maxHeightProperty().unbind();
			}
			if (sub == null || sub.managedBinded) {
				elem.managedProperty().unbind();
			}
			if (sub == null || sub.visibleBinded) {
				elem.visibleProperty().unbind();
			}
			if (sub == null || sub.clipped) {
				elem.setClip(null);
			}
		}
	}

	public double getFitWidth() {
		return fitWidthProperty().get();
	}

	public double getFitHeight() {
		return fitHeightProperty().get();
	}

	/**
	 * Read-only here, since iv owns it; every overlay size binding in this class follows it.
	 */
	public ReadOnlyDoubleProperty fitWidthProperty() {
		return iv.fitWidthProperty();
	}

	public ReadOnlyDoubleProperty fitHeightProperty() {
		return iv.fitHeightProperty();
	}

	public SizeCaption getSizeCaption() {
		return sizeCaption;
	}

	public RoiPane getRoiPane() {
		return roiPane;
	}

	public void setManipImageVisible(boolean visible) {
		manipImageVisible.set(visible);
	}

	public void setRoiDisable(boolean disable) {
		roiPane.setDisable(disable);
	}

	/**
	 * Hidden buttons also leave layout, so the rest of the row or column closes the gap.
	 */
	public void showFullScreenBtn(boolean b) {
		fullScreen.setVisible(b);
		fullScreen.setManaged(b);
	}

	/**
	 * Each call swaps the icon and rebinds the tooltip text, and the new binding replaces the
	 * previous one.
	 */
	public void setFullScreen(boolean b) {
		if (b) {
			generateIcon(fullScreen, Material.FULLSCREEN_EXIT);
			fullScreen.getTooltip().textProperty().bind(I18N.createStringBinding(284));
		} else {
			generateIcon(fullScreen, Material.FULLSCREEN);
			fullScreen.getTooltip().textProperty().bind(I18N.createStringBinding(346));
		}
	}

	/**
	 * Returns false when no preview was ever created; otherwise it detaches the preview from the
	 * pane and returns true.
	 */
	public boolean removeFrapPreview() {
		if (frapPreview != null) {
			removeElement(frapPreview);
			return true;
		}
		return false;
	}

	/**
	 * Creates the preview only once per view; later calls return null. The preview's translation
	 * follows imageGroup's padding so its origin matches the inner corner of the image area, and
	 * its size follows the fit dimensions.
	 */
	FrapPreview addFrapPreview(String camera) {
		if (frapPreview == null) {
			frapPreview = new FrapPreview(camera);
			imageGroup.paddingProperty().addListener((obs, ov, nv) -> {
				frapPreview.setTranslateX(nv.getLeft());
				frapPreview.setTranslateY(nv.getTop());
			});
			frapPreview.setTranslateX(imageGroup.getPadding().getLeft());
			frapPreview.setTranslateY(imageGroup.getPadding().getTop());
			addElement(frapPreview);
			frapPreview.widthProperty().bind(fitWidthProperty());
			frapPreview.heightProperty().bind(fitHeightProperty());
			return frapPreview;
		}
		return null;
	}

	/**
	 * Returns null until addFrapPreview has created the preview.
	 */
	BooleanProperty frapPreviewVisibleProperty() {
		return (frapPreview != null) ? frapPreview.visibleProperty() : null;
	}

	public void switchToRoiMode() {
		mouseMode.set(ImageViewMouseMode.ROI);
	}

	public void switchToMoveMode() {
		mouseMode.set(ImageViewMouseMode.SOFTWARE_MOVE);
	}

	public void setMouseMode(ImageViewMouseMode mode) {
		mouseMode.set(mode);
	}

	public ImageViewMouseMode getMouseMode() {
		return mouseMode.get();
	}

	public ObjectProperty<ImageViewMouseMode> mouseModeProperty() {
		return mouseMode;
	}

	public void setIvCursor(Cursor cursor) {
		this.cursor.set(cursor);
	}

	/**
	 * Has to be called before the user touches the contrast controls, because their listeners call
	 * the controller directly.
	 */
	protected void setCtrl(ZoomableImageViewCtrl ctrl) {
		this.ctrl = ctrl;
	}

	public ZoomableImageViewCtrl getCtrl() {
		return ctrl;
	}

	public void setImage(ImageData image) {
		ctrl.setImage(image);
	}

	public void setContextMenuFactory(Function<ZoomableImageView, RoiContextMenu> factory) {
		roiPane.setContextMenuFactory(factory);
	}

	/**
	 * Hovering counts as changing, which matches updateLut leaving the thumbs alone while the
	 * pointer is over the slider.
	 */
	public boolean isScaleChanging() {
		return contrastSlider.isHover() || contrastSlider.isLowValueChanging() || contrastSlider.isHighValueChanging();
	}

	/**
	 * These are the slider bounds, meaning the normalized zoom window, not the low and high
	 * contrast thumbs.
	 */
	public double getContrastMin() {
		return contrastSlider.getMin();
	}

	public double getContrastMax() {
		return contrastSlider.getMax();
	}

	/**
	 * A non-finite bound resets the window to the full 0..1 range. The min and max spinners
	 * receive the pixel equivalents: for an image range of 0..4095, a min of 0.25 shows 1023.75.
	 */
	public void setContrastMinMax(MdaImage image, double min, double max) {
		if (!Double.isFinite(min) || !Double.isFinite(max)) {
			min = 0;
			max = 1;
		}
		contrastSlider.setMin(min);
		contrastSlider.setMax(max);
		contrastMinValueField.setValue(toPixelValue(image, min));
		contrastMaxValueField.setValue(toPixelValue(image, max));
	}

	/**
	 * Maps a pixel value into the image's allowed range. For example, 1024 in 0..4095 gives about
	 * 0.25006.
	 */
	private static final double toNormalizedValue(MdaImage image, double pixelValue) {
		double pixelMin = image.getMinAllowedPixelValue();
		double pixelMax = image.getMaxAllowedPixelValue();
		return (pixelValue - pixelMin) / (pixelMax - pixelMin);
	}

	/**
	 * The inverse of toNormalizedValue: 0.5 in 0..4095 gives 2047.5.
	 */
	private static final double toPixelValue(MdaImage image, double normalizedValue) {
		double pixelMin = image.getMinAllowedPixelValue();
		double pixelMax = image.getMaxAllowedPixelValue();
		return (normalizedValue * (pixelMax - pixelMin)) + pixelMin;
	}

	/**
	 * Ignored when lut is null. Otherwise it moves the thumbs, redraws the LUT strip over the
	 * current zoom window and resyncs the four spinners in pixel units.
	 */
	public void updateLut(MdaImage image, ScaleAndLut lut) {
		if (lut != null) {
			// Leaves the thumbs alone while the pointer is on the slider, so a user's drag is not
			// overwritten.
			if (!contrastSlider.isHover()) {
				contrastSlider.setLowValue(lut.getConstrastMin());
				contrastSlider.setHighValue(lut.getConstrastMax());
			}
			// The LUT table has to hold at least 256 entries, since the loop below reads indices
			// 0..255.
			final int[] fullLut;
			if (lut.getFullLut() == null) {
				fullLut = ScaleAndLut.defaultLUT;
			} else {
				fullLut = lut.getLut();
			}

			PixelWriter pixelWriter = lutImage.getPixelWriter();
			double min = getContrastMin();
			double max = getContrastMax();
			// Each strip column is resampled into the zoom window. With min 0, max 0.5 and x =
			// 128: 128/256 × 0.5 = 0.25, × 256 = 64, so the column shows table entry 64. Results
			// outside 0..255 are clamped.
			for (int x = 0; x < 256; x++) {
				int realX = NumberClamp.clamp((int) (((x / 256D * (max - min)) + min) * 256.0), 0, 255);
				pixelWriter.setArgb(x, 0, fullLut[realX]);
			}
			scalePane.setBackground(new Background(new BackgroundFill(new ImagePattern(lutImage), null, null)));

			double pixelMin = image.getMinAllowedPixelValue();
			double pixelMax = image.getMaxAllowedPixelValue();
			// Spinner bounds and values update only for a valid range; otherwise the spinners keep
			// their previous state.
			if (pixelMin < pixelMax) {
				contrastLowValueField.setMin(pixelMin);
				contrastHighValueField.setMin(pixelMin);
				contrastMinValueField.setMin(pixelMin);
				contrastMaxValueField.setMin(pixelMin);
				contrastLowValueField.setMax(pixelMax);
				contrastHighValueField.setMax(pixelMax);
				contrastMinValueField.setMax(pixelMax);
				contrastMaxValueField.setMax(pixelMax);
				// Integer images step by 1. Float images step by 10^(floor(log10(range)) − 3),
				// capped at 0.01: a range of 1000 gives min(1, 0.01) = 0.01, and a range of 0.5
				// gives 10^(−1−3) = 0.0001. If reading the tags fails, the trace is printed and
				// the step stays 1.
				double step = 1.D;
				try {
					if (MMTags.isGRAYFloat(image.getTags())) {
						step = Math.min(Math.pow(10, Math.floor(Math.log10(image.getMax() - image.getMin())) - 3), 0.01);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				contrastLowValueField.setStep(step);
				contrastHighValueField.setStep(step);
				contrastMinValueField.setStep(step);
				contrastMaxValueField.setStep(step);
				// Values are written after the bounds and steps, so they land within the new
				// range.
				contrastLowValueField.setValue(toPixelValue(image, lut.getConstrastMin()));
				contrastHighValueField.setValue(toPixelValue(image, lut.getConstrastMax()));
				contrastMinValueField.setValue(toPixelValue(image, contrastSlider.getMin()));
				contrastMaxValueField.setValue(toPixelValue(image, contrastSlider.getMax()));
			}
		}
	}

	public ImageViewGroup getIv() {
		return iv;
	}

	/**
	 * Only releases the size caption's listeners.
	 */
	public void clear() {
		sizeCaption.clearListeners();
	}

	public void setHasImage(boolean b) {
		hasImage.set(b);
	}

	/**
	 * A per-overlay record of what addElement bound or clipped, plus its sort priority.
	 */
	private static final class SubElementProp {
		boolean widthBinded;
		boolean heightBinded;
		boolean visibleBinded;
		boolean managedBinded;
		boolean clipped;
		int priority;
	}

}
