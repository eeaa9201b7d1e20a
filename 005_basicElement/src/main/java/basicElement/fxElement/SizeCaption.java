/*
 * Draws a measurement bar on a pane: a line, three square drag handles, a label giving the bar's
 * length in a chosen unit, and a warning icon with a magnification tooltip. Endpoints are
 * fractions of the pane's width and height held in static properties, so all instances share one
 * bar position and style, and each property writes itself to user Preferences on change. Geometry
 * changes run update(), which moves the line and handles and then calls updateLabel() to reformat
 * and center the text. Callers supply the scale through setUnitsPerPixel, setPixelMultiplier and
 * setUnit, and should call clearListeners before discarding an instance.
 */
package basicElement.fxElement;

import basicElement.device.DeviceUtils;

import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;
import java.util.prefs.Preferences;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.Duration;

import main.application.ResourcesImagesIIS;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

public class SizeCaption extends Pane {
    /**
     * Side length in pixels of each square handle; positions subtract SIZE / 2 so that a handle is
     * centered on its point.
     */
    static final double SIZE = 8;

    private Line line = new Line();
    private Rectangle rectStart = new Rectangle(SIZE, SIZE, ResourcesImagesIIS.BLUE_GREEN);
    private Rectangle rectMid = new Rectangle(SIZE, SIZE, ResourcesImagesIIS.BLUE_GREEN);
    private Rectangle rectEnd = new Rectangle(SIZE, SIZE, ResourcesImagesIIS.BLUE_GREEN);
    private Text text = new Text();
    /**
     * Together with unitsPerPixel this scales the bar's pixel length into displayed units; their
     * product is the factor used by getDisplayedSize and divided out again by setSize.
     */
    private double pixelMultiplier = 1;
    private double unitsPerPixel = 1;
    private String unit = "pixels";

    private ContextMenu contextMenu;
    private final Tooltip magnificationTooltip = new Tooltip();
    private final FontIcon magnificationWarningIcon = new FontIcon(Ionicons.ION_ANDROID_WARNING);
    /**
     * Signature of the last detail passed to setMagnificationDetail; because it starts as null, a
     * first call with a null detail returns at once and changes nothing.
     */
    private String lastMagnificationSignature;
    /**
     * Tracks whether magnificationTooltip is installed on this pane and the icon, so install and
     * uninstall each run only once per change of state.
     */
    private boolean magnificationTooltipInstalled;

    /**
     * Two-way conversion used to store a typed value as a preferences string: doForward makes the
     * string and doBackward parses it back.
     */
    private interface Converter<T, U> {
        T doBackward(U value);

        U doForward(T value);
    }

    /**
     * Colors are stored as Color.toString output, a hex form that Color.web parses back, so a
     * saved color round-trips through the preferences.
     */
    private static final Converter<Color, String> COLOR_CONVERTER = new Converter<Color, String>() {
        @Override
        public Color doBackward(String value) {
            return Color.web(value);
        }

        @Override
        public String doForward(Color value) {
            return value.toString();
        }
    };

    // Settings shared by all instances and persisted in the user preferences
    private static final ObjectProperty<Color> lineColor = createObjectProperty(SizeCaption.class, "LineColor", COLOR_CONVERTER, ResourcesImagesIIS.DARK_PEACH);
    private static final IntegerProperty lineSize = createIntegerProperty(SizeCaption.class, "LineSize", 2);
    private static final ObjectProperty<Color> textColor1 = createObjectProperty(SizeCaption.class, "TextColor1", COLOR_CONVERTER, ResourcesImagesIIS.DARK_PEACH);
    private static final ObjectProperty<Color> textColor2 = createObjectProperty(SizeCaption.class, "TextColor2", COLOR_CONVERTER, ResourcesImagesIIS.DARK_PEACH);
    private static final IntegerProperty textSize = createIntegerProperty(SizeCaption.class, "TextSize", 16);
    private static final StringProperty fontFamily = createStringProperty(SizeCaption.class, "FontFamily", "Lato");
    /**
     * Rebuilds the Font whenever the family or the size changes; the constructor binds the label's
     * font to this binding.
     */
    private static ObjectBinding<Font> font = Bindings.createObjectBinding(() -> Font.font(fontFamily.get(), textSize.get()),
        fontFamily, textSize);
    private static final BooleanProperty resizeShown = createBooleanProperty(SizeCaption.class, "ResizeShown", true);
    private static final StringProperty textFormat = createStringProperty(SizeCaption.class, "TextFormat", "0.00");
    /**
     * A new DecimalFormat is built from the pattern on each textFormat change; an invalid pattern
     * makes the constructor throw, and updateLabel then leaves the previous label text in place.
     */
    private static final ObjectBinding<DecimalFormat> format = Bindings.createObjectBinding(() -> new DecimalFormat(textFormat.get()),
        textFormat);
    /**
     * Endpoints as fractions of the pane size, by default start (0.1, 0.1) and end (0.3, 0.1); on
     * a 1000×500 pane that is a horizontal bar from x 100 to x 300, 200 pixels long.
     */
    private static final DoubleProperty xStart = createDoubleProperty(SizeCaption.class, "XStart", 0.1, 0d, 1d);
    private static final DoubleProperty yStart = createDoubleProperty(SizeCaption.class, "YStart", 0.1, 0d, 1d);
    private static final DoubleProperty xEnd = createDoubleProperty(SizeCaption.class, "XEnd", 0.3, 0d, 1d);
    private static final DoubleProperty yEnd = createDoubleProperty(SizeCaption.class, "YEnd", 0.1, 0d, 1d);

    /**
     * Reads the string stored under key in the node for clazz's package, falling back to the
     * default's string form, and parses it; the returned property writes its value back on every
     * invalidation. Keys share that node with any other class of the same package.
     */
    public static final <T> ObjectProperty<T> createObjectProperty(Class<?> clazz, String key, Converter<T, String> converter, T defaultValue) {
        T initValue = converter.doBackward(Preferences.userNodeForPackage(clazz).get(key, converter.doForward(defaultValue)));
        return new SimpleObjectProperty<T>(initValue) {
            @Override
            protected void invalidated() {
                Preferences.userNodeForPackage(clazz).put(key, converter.doForward(get()));
            }
        };
    }

    /**
     * Same pattern as createObjectProperty for an int: the initial value comes from getInt with
     * the default, and every change is written back with putInt.
     */
    public static final IntegerProperty createIntegerProperty(Class<?> clazz, String key, int defaultValue) {
        int initValue = Preferences.userNodeForPackage(clazz).getInt(key, defaultValue);
        return new SimpleIntegerProperty(initValue) {
            @Override
            protected void invalidated() {
                Preferences.userNodeForPackage(clazz).putInt(key, get());
            }
        };
    }

    /**
     * Only the stored initial value goes through NumberClamp.clamp with min and max; values set
     * later are stored to the preferences as they are given.
     */
    public static final DoubleProperty createDoubleProperty(Class<?> clazz, String key, double defaultValue, double min,
        double max) {
        double initValue = Preferences.userNodeForPackage(clazz).getDouble(key, defaultValue);
        return new SimpleDoubleProperty(NumberClamp.clamp(initValue, min, max)) {
            @Override
            protected void invalidated() {
                Preferences.userNodeForPackage(clazz).putDouble(key, get());
            }
        };
    }

    /**
     * Boolean form of the same pattern; Preferences.getBoolean returns defaultValue when the key
     * is missing or its value is neither true nor false.
     */
    public static final BooleanProperty createBooleanProperty(Class<?> clazz, String key, boolean defaultValue) {
        boolean initValue = Preferences.userNodeForPackage(clazz).getBoolean(key, defaultValue);
        return new SimpleBooleanProperty(initValue) {
            protected void invalidated() {
                Preferences.userNodeForPackage(clazz).putBoolean(key, get());
            }
        };
    }

    /**
     * String form of the same pattern, used here for the font family and the number format
     * pattern.
     */
    public static final StringProperty createStringProperty(Class<?> clazz, String key, String defaultValue) {
        String initValue = Preferences.userNodeForPackage(clazz).get(key, defaultValue);
        return new SimpleStringProperty(initValue) {
            protected void invalidated() {
                Preferences.userNodeForPackage(clazz).put(key, get());
            }
        };
    }

    public SizeCaption() {
        // Zero show and hide delays with an indefinite duration make the magnification tooltip
        // appear at once on hover and stay until the pointer leaves.
        magnificationTooltip.setShowDelay(Duration.ZERO);
        magnificationTooltip.setHideDelay(Duration.ZERO);
        magnificationTooltip.setShowDuration(Duration.INDEFINITE);
        magnificationWarningIcon.getStyleClass().add("sizeCaptionWarningIcon");
        // The warning icon stays hidden until setMagnificationDetail receives a detail whose
        // hasIssue is set.
        magnificationWarningIcon.setVisible(false);
        // Picking on bounds lets the icon's whole box, not only its glyph shapes, trigger the
        // tooltip.
        magnificationWarningIcon.setPickOnBounds(true);

        // A primary-button double-click on any drawn part opens the dialog for typing an exact bar
        // length.
        setOnMouseClicked(e -> {
            if (e.getClickCount() == 2 && e.getButton() == MouseButton.PRIMARY)
                startSizeEdition();
        });
        getChildren().addAll(line, text, rectStart, rectMid, rectEnd, magnificationWarningIcon);
        // With bounds picking off, only the drawn line, text, handles and icon receive mouse
        // events; clicks on empty parts of the pane reach the nodes underneath.
        setPickOnBounds(false);
        text.fontProperty().bind(font);
        // Font and format changes only alter the text, so they call updateLabel; the geometry
        // listeners below call the full update. Nothing calls update here, so the first layout
        // happens when the width or height first changes.
        font.addListener(updaterListener1);
        format.addListener(updaterListener2);
        line.strokeProperty().bind(lineColor);
        line.strokeWidthProperty().bind(lineSize);
        // These listeners sit on static properties and capture this instance, so the shared
        // properties keep it reachable until clearListeners removes them.
        lineSize.addListener(updaterListener);
        xStart.addListener(updaterListener);
        xEnd.addListener(updaterListener);
        yStart.addListener(updaterListener);
        yEnd.addListener(updaterListener);
        widthProperty().addListener(updaterListener);
        heightProperty().addListener(updaterListener);
        // The stroke outlines the glyphs in textColor1 while the fill paints them in textColor2.
        text.strokeProperty().bind(textColor1);
        text.fillProperty().bind(textColor2);
        rectStart.setCursor(Cursor.HAND);
        rectMid.setCursor(Cursor.HAND);
        rectEnd.setCursor(Cursor.HAND);
        // Hiding the handles through the shared resizeShown flag also stops them from receiving
        // mouse input, since invisible nodes are not picked.
        rectStart.visibleProperty().bind(resizeShown);
        rectMid.visibleProperty().bind(resizeShown);
        rectEnd.visibleProperty().bind(resizeShown);
        // Consuming the press keeps it from bubbling to this pane and its ancestors, so grabbing a
        // handle does not trigger their own press handling.
        rectStart.setOnMousePressed(e -> e.consume());
        rectEnd.setOnMousePressed(e -> e.consume());
        rectMid.setOnMousePressed(e -> e.consume());

        // The context menu is built on the first request and reused afterwards; each click on Edit
        // opens a new settings window.
        setOnContextMenuRequested(ev -> {
            if (contextMenu == null) {
                MenuItem editItem = new MenuItem("Edit");

                editItem.setOnAction(e -> {
                    // Every control in the window is bidirectionally bound to a shared static
                    // property, so edits apply at once to all instances and are saved through the
                    // properties' invalidated overrides.
                    GridPane paramGrid = new GridPane();
                    paramGrid.getStyleClass().add("paramGrid");
                    MyColorPicker textColorPicker1 = new MyColorPicker();
                    textColorPicker1.valueProperty().bindBidirectional(textColor1);
                    MyColorPicker textColorPicker2 = new MyColorPicker();
                    textColorPicker2.valueProperty().bindBidirectional(textColor2);
                    SpinnerInteger textSizeField = new SpinnerInteger(1, 50, 16);
                    // IntegerProperty.integerProperty adapts the spinner's
                    // ObjectProperty<Integer>; binding it to textSize copies the current textSize
                    // into the spinner. Storing the adapter as the spinner's user data keeps a
                    // strong reference to it, since JavaFX bidirectional bindings refer to their
                    // properties weakly.
                    IntegerProperty textSizeProperty = IntegerProperty.integerProperty(textSizeField.getValueFactory().valueProperty());
                    textSizeProperty.bindBidirectional(textSize);
                    textSizeField.setUserData(textSizeProperty);
                    MyColorPicker lineColorPicker = new MyColorPicker();
                    lineColorPicker.valueProperty().bindBidirectional(lineColor);
                    // Same arguments and adapter idiom as the text size spinner; the binding
                    // replaces the spinner's initial value with the current lineSize.
                    SpinnerInteger lineSizeField = new SpinnerInteger(1, 50, 16);
                    IntegerProperty lineSizeProperty = IntegerProperty.integerProperty(lineSizeField.getValueFactory().valueProperty());
                    lineSizeProperty.bindBidirectional(lineSize);
                    lineSizeField.setUserData(lineSizeProperty);
                    TextField textFormatField = new TextField();
                    textFormatField.textProperty().bindBidirectional(textFormat);
                    // The tooltip shows a table of DecimalFormat patterns beside their output for
                    // the sample input 12.3456.
                    Tooltip tooltip = new Tooltip();
                    GridPane textFormatTooltipGrid = new GridPane();
                    textFormatTooltipGrid.getStyleClass().add("paramGrid");
                    tooltip.setGraphic(textFormatTooltipGrid);
                    textFormatField.setTooltip(tooltip);
                    int rowIndex = 0;
                    textFormatTooltipGrid.add(new Text("Input : 12.3456"), 0, rowIndex, 2, 1);
                    ComboBox<String> fontField = new ComboBox<>();
                    // Lists every font family known to the platform; choosing one updates
                    // fontFamily and so rebuilds the shared font binding.
                    fontField.getItems().addAll(Font.getFamilies());
                    fontField.valueProperty().bindBidirectional(fontFamily);
                    rowIndex++; textFormatTooltipGrid.add(new Text("Format"), 0, rowIndex);
                    textFormatTooltipGrid.add(new Text("Output"), 1, rowIndex);
                    rowIndex++; textFormatTooltipGrid.add(new Text("0.0000"), 0, rowIndex);
                    textFormatTooltipGrid.add(new Text("12.3456"), 1, rowIndex);
                    rowIndex++; textFormatTooltipGrid.add(new Text("0.00"), 0, rowIndex);
                    textFormatTooltipGrid.add(new Text("12.34"), 1, rowIndex);
                    rowIndex++; textFormatTooltipGrid.add(new Text("0"), 0, rowIndex);
                    textFormatTooltipGrid.add(new Text("12"), 1, rowIndex);
                    rowIndex++; textFormatTooltipGrid.add(new Text("0000"), 0, rowIndex);
                    textFormatTooltipGrid.add(new Text("0012"), 1, rowIndex);
                    rowIndex++; textFormatTooltipGrid.add(new Text("0000.0000"), 0, rowIndex);
                    textFormatTooltipGrid.add(new Text("0012.3456"), 1, rowIndex);
                    // The checkbox is tied to resizeShown, which drives the visibility of all
                    // three handles.
                    CheckBox hideResizeCb = new CheckBox("Show Resize");
                    hideResizeCb.selectedProperty().bindBidirectional(resizeShown);
                    rowIndex = 0;
                    paramGrid.add(new Text("Text Color1"), 0, rowIndex);
                    paramGrid.add(textColorPicker1, 1, rowIndex);
                    rowIndex++;
                    paramGrid.add(new Text("Text Color2"), 0, rowIndex);
                    paramGrid.add(textColorPicker2, 1, rowIndex);
                    rowIndex++;
                    paramGrid.add(new Text("Font"), 0, rowIndex);
                    paramGrid.add(fontField, 1, rowIndex);
                    rowIndex++;
                    paramGrid.add(new Text("Text Size"), 0, rowIndex);
                    paramGrid.add(textSizeField, 1, rowIndex);
                    rowIndex++;
                    paramGrid.add(new Text("Line Color"), 0, rowIndex);
                    paramGrid.add(lineColorPicker, 1, rowIndex);
                    rowIndex++;
                    paramGrid.add(new Text("Line Size"), 0, rowIndex);
                    paramGrid.add(lineSizeField, 1, rowIndex);
                    rowIndex++;
                    paramGrid.add(new Text("Format"), 0, rowIndex);
                    paramGrid.add(textFormatField, 1, rowIndex);
                    rowIndex++;
                    paramGrid.add(hideResizeCb, 0, rowIndex);
                    // The settings window is owned by this pane's window and opened at a fixed
                    // 480×470 size.
                    Stage stage = Utilities.createStage(paramGrid, false, false, true, InscStage.ScreenId.CONFIG_SCREEN);
                    stage.initOwner(getScene().getWindow());
                    stage.setWidth(480);
                    stage.setHeight(470);
                    stage.show();
                });
                contextMenu = new ContextMenu(editItem);
            }

            // Shows the menu at the pointer's screen position, anchored to this pane.
            contextMenu.show(this, ev.getScreenX(), ev.getScreenY());
        });

        // event.getX() and getY() are in the handle's local coordinates, which match the pane's
        // because handles are placed with setX and setY and carry no transform; dividing by the
        // pane size gives the new fraction.
        rectStart.setOnMouseDragged(event -> {
            double newX = event.getX() / getWidth();
            double newY = event.getY() / getHeight();
            // Shift snaps the bar horizontal or vertical relative to the fixed end: when the
            // pointer is nearer in x than in y, the start takes the end's x. Example: end (0.3,
            // 0.1) and pointer (0.28, 0.5) give 0.02 < 0.4, so the start becomes (0.3, 0.5), a
            // vertical bar.
            if (event.isShiftDown()) {
                if (Math.abs(newX - xEnd.get()) < Math.abs(newY - yEnd.get()))
                    newX = xEnd.get();
                else
                    newY = yEnd.get();
            }
            xStart.set(NumberClamp.clamp(newX, 0, 1));
            yStart.set(NumberClamp.clamp(newY, 0, 1));
            event.consume();
        });

        // Moves the whole bar by the offset between the pointer and the current midpoint, keeping
        // length and angle. Example: ends (0.1, 0.1) and (0.3, 0.1) have midpoint (0.2, 0.1); a
        // pointer at (0.5, 0.4) adds 0.3 to every coordinate, giving (0.4, 0.4) and (0.6, 0.4).
        rectMid.setOnMouseDragged(event -> {
            double xMidOld = (xStart.get() + xEnd.get()) / 2;
            double yMidOld = (yStart.get() + yEnd.get()) / 2;
            double xMidNew = event.getX() / getWidth();
            double yMidNew = event.getY() / getHeight();
            // Each set fires the update listener, so update runs four times per drag event and the
            // earlier runs see a partly moved bar.
            xStart.set(xStart.get() + xMidNew - xMidOld);
            yStart.set(yStart.get() + yMidNew - yMidOld);
            xEnd.set(xEnd.get() + xMidNew - xMidOld);
            yEnd.set(yEnd.get() + yMidNew - yMidOld);
            event.consume();
        });

        // Mirror of the start handle's drag: with Shift it copies the start's x or y, whichever is
        // nearer, before storing the fractions.
        rectEnd.setOnMouseDragged(event -> {
            double newX = event.getX() / getWidth();
            double newY = event.getY() / getHeight();
            if (event.isShiftDown()) {
                if (Math.abs(newX - xStart.get()) < Math.abs(newY - yStart.get()))
                    newX = xStart.get();
                else
                    newY = yStart.get();
            }
            xEnd.set(NumberClamp.clamp(newX, 0, 1));
            yEnd.set(NumberClamp.clamp(newY, 0, 1));
            event.consume();
        });
    }

    /**
     * Opens a dialog prefilled with the current displayed length. Pressing Enter in the number
     * field and clicking Confirm share one action, which calls setSize with the chosen orientation
     * and closes the dialog; Cancel only closes it.
     */
    private void startSizeEdition() {
        NumberField sizeField = new NumberField(getDisplayedSize());
        RadioButton sameOrientationRb = new RadioButton("Keep same orientation");
        RadioButton horizontalRb = new RadioButton("Horizontal");
        RadioButton verticalRb = new RadioButton("Vertical");
        ToggleGroup group = new ToggleGroup();
        sameOrientationRb.setToggleGroup(group);
        horizontalRb.setToggleGroup(group);
        verticalRb.setToggleGroup(group);
        sameOrientationRb.setSelected(true);
        // Only these two buttons carry an Orientation; the "Keep same orientation" button has no
        // user data, so selecting it passes null to setSize.
        horizontalRb.setUserData(Orientation.HORIZONTAL);
        verticalRb.setUserData(Orientation.VERTICAL);
        Button confirmBtn = new Button("Confirm");
        Button cancelBtn = new Button("Cancel");
        confirmBtn.getStyleClass().add("button-primary");
        cancelBtn.getStyleClass().add("button-secondary");
        // The unit is captured as plain text here, so a later setUnit call does not change an open
        // dialog.
        HBox sizePane = new HBox(new Text("Scale bar size"), sizeField, new Text(unit));
        sizePane.getStyleClass().add("sizePane");
        VBox orientationPane = new VBox(sameOrientationRb, horizontalRb, verticalRb);
        HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
        VBox root = new VBox(sizePane, orientationPane, confirmCancelPane);
        root.getStyleClass().add("scaleBarSizeEditRoot");
        confirmCancelPane.getStyleClass().add("confirmCancelPane");
        orientationPane.getStyleClass().add("orientationPane");
        Stage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
        stage.setWidth(540);
        stage.setHeight(280);
        EventHandler<ActionEvent> onAction = ev -> {
            setSize(sizeField.getValue(), (Orientation)group.getSelectedToggle().getUserData());
            stage.close();
        };
        sizeField.setOnAction(onAction);
        confirmBtn.setOnAction(onAction);
        cancelBtn.setOnAction(e -> stage.close());
        stage.show();
        sizeField.requestFocus();
    }

    /**
     * Converts the typed length back to pixels by dividing by unitsPerPixel × pixelMultiplier,
     * then places the ends newSize / 2 on either side of the current center along the angle.
     * Example: on a 1000×500 pane with ends (0.1, 0.1) and (0.3, 0.1), unitsPerPixel 0.5 and
     * multiplier 1, typing 50 gives newSize 100, angle 0 and center (200, 50), so xStart becomes
     * 0.25 and xEnd 0.15 while both y stay 0.1.
     */
    private void setSize(double displayedSize, Orientation orientation) {
        double newSize = displayedSize / (unitsPerPixel * pixelMultiplier);
        double x1 = xStart.get() * getWidth();
        double y1 = yStart.get() * getHeight();
        double x2 = xEnd.get() * getWidth();
        double y2 = yEnd.get() * getHeight();
        double angle;
        // No orientation given: keep the current angle of the bar
        if (orientation == Orientation.HORIZONTAL) {
            angle = 0;
        }
        else if (orientation == Orientation.VERTICAL) {
            angle = Math.PI / 2;
        }
        else {
            angle = Math.atan2(y2 - y1, x2 - x1) ;
        }
        double xCenter = (x1 + x2) / 2;
        double yCenter = (y1 + y2) / 2;
        // Each coordinate is clamped on its own, so a bar that would reach past the pane is cut at
        // the edge and can end up shorter or at another angle than requested.
        xStart.set(NumberClamp.clamp((xCenter + newSize / 2.0 * Math.cos(angle)) / getWidth(), 0, 1));
        yStart.set(NumberClamp.clamp((yCenter + newSize / 2.0 * Math.sin(angle)) / getHeight(), 0, 1));
        xEnd.set(NumberClamp.clamp((xCenter - newSize / 2.0 * Math.cos(angle)) / getWidth(), 0, 1));
        yEnd.set(NumberClamp.clamp((yCenter - newSize / 2.0 * Math.sin(angle)) / getHeight(), 0, 1));
    }

    /**
     * Kept as fields so that clearListeners can remove the same listener instances that the
     * constructor added.
     */
    private ChangeListener<? super Number> updaterListener = (obs, ov, nv) -> update();
    private ChangeListener<? super Font> updaterListener1 = (obs, ov, nv) -> updateLabel();
    private ChangeListener<? super DecimalFormat> updaterListener2 = (obs, ov, nv) -> updateLabel();

    /**
     * Recomputes pixel positions from the shared fractions and the current pane size. The drawn
     * line is pulled in at each end by half the stroke width along the bar's direction, while the
     * handles stay centered on the exact endpoints.
     */
    private void update() {
        double xStartVal = xStart.get();
        double xEndVal = xEnd.get();
        double yStartVal = yStart.get();
        double yEndVal = yEnd.get();
        double dist = Math.sqrt((xEndVal - xStartVal) * (xEndVal - xStartVal) + (yEndVal - yStartVal) * (yEndVal - yStartVal));
        double xRatio = (xEndVal - xStartVal) / dist;
        double yRatio = (yEndVal - yStartVal) / dist;
        line.setStartX(xStartVal * getWidth() + xRatio * lineSize.get() / 2);
        line.setStartY(yStartVal * getHeight() + yRatio * lineSize.get() / 2);
        line.setEndX(xEndVal * getWidth() - xRatio * lineSize.get() / 2);
        line.setEndY(yEndVal * getHeight() - yRatio * lineSize.get() / 2);
        // The middle handle sits at the average of the two endpoints.
        rectMid.setX((xStartVal + xEndVal) / 2 * getWidth() - SIZE / 2);
        rectMid.setY((yStartVal + yEndVal) / 2 * getHeight() - SIZE / 2);
        rectStart.setX(xStartVal * getWidth() - SIZE / 2);
        rectStart.setY(yStartVal * getHeight() - SIZE / 2);
        rectEnd.setX(xEndVal * getWidth() - SIZE / 2);
        rectEnd.setY(yEndVal * getHeight() - SIZE / 2);
        updateLabel();
    }

    /**
     * Formats the displayed length with the shared DecimalFormat followed by the unit, centers the
     * text's layout box on the bar's midpoint, and puts the warning icon 4 pixels to the right of
     * the text. Example: ends (100, 50) and (300, 50) with a label 60 wide and 20 high give text x
     * (400 − 60) / 2 = 170 and y (100 − 20) / 2 = 40.
     */
    private void updateLabel() {
        double x1 = xStart.get() * getWidth(), y1 = yStart.get() * getHeight(), x2 = xEnd.get() * getWidth(), y2 = yEnd.get() * getHeight();
        double sizeValue = getDisplayedSize();
        try {
            text.setText(format.get().format(sizeValue) + " " + unit);
            text.setX((x1 + x2 - text.getLayoutBounds().getWidth()) / 2);
            text.setY((y1 + y2 - text.getLayoutBounds().getHeight()) / 2);
            magnificationWarningIcon.setLayoutX(text.getX() + text.getLayoutBounds().getWidth() + 4);
            magnificationWarningIcon.setLayoutY(text.getY() - 2);
        } catch (Exception e) {
            //Invalid format
        }
    }

    /**
     * Pixel length of the bar multiplied by unitsPerPixel × pixelMultiplier. Example: ends 200
     * pixels apart with unitsPerPixel 0.5 and multiplier 2 give 200 units; a pane of zero size
     * gives 0.
     */
    private double getDisplayedSize() {
        double x1 = xStart.get() * getWidth(), y1 = yStart.get() * getHeight(), x2 = xEnd.get() * getWidth(), y2 = yEnd.get() * getHeight();
        return (unitsPerPixel * pixelMultiplier) * Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * The equality check skips relabeling when the value is unchanged; a change only reformats the
     * text, because the bar's pixel geometry does not depend on the scale.
     */
    public void setPixelMultiplier(double d) {
        if (pixelMultiplier != d) {
            pixelMultiplier = d;
            updateLabel();
        }
    }

    public void setUnitsPerPixel(double d) {
        if (unitsPerPixel != d) {
            unitsPerPixel = d;
            updateLabel();
        }
    }

    /**
     * Unlike the numeric setters, this relabels on every call, even when the unit is unchanged.
     */
    public void setUnit(String unit) {
        this.unit = unit;
        updateLabel();
    }

    /**
     * Acts only when the detail's signature differs from the last one, so repeated calls with an
     * equivalent detail do nothing. A null detail hides the icon and removes the tooltip; a
     * non-null one rebuilds the tooltip graphic and installs the tooltip on both the pane and the
     * icon the first time.
     */
    public void setMagnificationDetail(DeviceUtils.MagnificationDetail detail) {
        String signature = detail == null ? null : detail.getSignature();
        if (Objects.equals(signature, lastMagnificationSignature)) {
            return;
        }
        lastMagnificationSignature = signature;
        magnificationWarningIcon.setVisible(detail != null && detail.hasIssue);
        if (detail == null) {
            if (magnificationTooltipInstalled) {
                Tooltip.uninstall(this, magnificationTooltip);
                Tooltip.uninstall(magnificationWarningIcon, magnificationTooltip);
                magnificationTooltipInstalled = false;
            }
            return;
        }
        magnificationTooltip.setGraphic(buildMagnificationGraphic(detail));
        if (magnificationTooltipInstalled) {
            return;
        }
        Tooltip.install(this, magnificationTooltip);
        Tooltip.install(magnificationWarningIcon, magnificationTooltip);
        magnificationTooltipInstalled = true;
    }

    /**
     * Lays out a bold title above one row of the form "A × B / C × D = result", where the terms
     * come from the detail and the denominator part appears only when it has terms; the result is
     * highlighted when the detail has an issue.
     */
    private VBox buildMagnificationGraphic(DeviceUtils.MagnificationDetail detail) {
        Text title = new Text("Magnification");
        title.setStyle("-fx-font-weight: bold;");

        HBox equation = new HBox(4d);
        appendMagnificationTerms(equation, detail.numeratorTerms, "\u00d7");
        if (!detail.denominatorTerms.isEmpty()) {
            equation.getChildren().add(new Text("/"));
            appendMagnificationTerms(equation, detail.denominatorTerms, "\u00d7");
        }
        equation.getChildren().add(new Text("="));
        equation.getChildren().add(magnificationText(detail.resultText, detail.hasIssue));

        return new VBox(2d, title, equation);
    }

    /**
     * Adds each term as its label and value text, with the separator only between neighbours, so a
     * single term gets no separator and an empty list adds nothing; terms flagged zero are
     * highlighted.
     */
    private void appendMagnificationTerms(HBox box, List<DeviceUtils.MagnificationDetail.Term> terms, String separator) {
        for (int i = 0; i < terms.size(); i++) {
            if (i > 0) {
                box.getChildren().add(new Text(separator));
            }
            DeviceUtils.MagnificationDetail.Term term = terms.get(i);
            box.getChildren().add(magnificationText(term.label + " " + term.valueText, term.zero));
        }
    }

    /**
     * Highlighted texts get the DARK_PEACH fill; the others keep the default Text fill.
     */
    private Text magnificationText(String s, boolean red) {
        Text t = new Text(s);
        if (red) {
            t.setFill(ResourcesImagesIIS.DARK_PEACH);
        }
        return t;
    }

    /**
     * Detaches this instance's listeners from the shared static properties and from its own size;
     * without this call the static properties keep the caption reachable and keep updating it. The
     * stroke, fill and visibility bindings made in the constructor are left in place.
     */
    public void clearListeners() {
        lineSize.removeListener(updaterListener);
        xStart.removeListener(updaterListener);
        xEnd.removeListener(updaterListener);
        yStart.removeListener(updaterListener);
        yEnd.removeListener(updaterListener);
        widthProperty().removeListener(updaterListener);
        heightProperty().removeListener(updaterListener);
        font.removeListener(updaterListener1);
        format.removeListener(updaterListener2);
        text.fontProperty().unbind();
    }
}
