/*
 * Builds the focus-map editing panel: a points table and buttons on one side, and on the other a
 * square stack of two canvases plus a layer of clickable circles showing the map image, the
 * support outline and the camera field. User actions go to a FocusMapCtrl set through setCtrl. The
 * controller pushes results back through refreshFocusMapCanvas, refreshWellCameraCanvas and the
 * auto-run callbacks. Positions on the canvases are exchanged as fractions of canvas size. The
 * panel swaps its children between the manual editor and an auto focus-map form built on first
 * use, moving the same canvas container between them.
 */
package basicElement.focusMap;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.RoiData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.mda.FocusMapCtrl;

import java.io.File;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import main.application.MainWindow;

import utils.RectangleDouble;
import utils.Utilities;

import view.configuration.mda.XyzDimensionJoystickPane;

public class FocusMapCreatorView extends VBox {
    
    /**
     * Toggled on a point's circle while its table row is hovered, so stylesheet rules for "hover"
     * highlight the matching point on the map.
     */
    private static final PseudoClass PSEUDO_CLASS_HOVER = PseudoClass.getPseudoClass("hover");
    
    private ComboBox<FocusMapInterpolator> interpolatorField = new ComboBox<>();
    private XyzDimensionJoystickPane joystickPane = new XyzDimensionJoystickPane();
    private Canvas focusMapCanvas = new Canvas();
    private Canvas wellCameraCanvas = new Canvas();
    private Pane pointsGroup;
    /**
     * Set through setCtrl after construction; buttons, listeners and cell handlers dereference it
     * when they fire, so it must be set before the panel is shown or resized.
     */
    private FocusMapCtrl ctrl;
    /**
     * Each row pairs a stage position with the circle drawn for it; rows are rebuilt together with
     * the circles in refreshFocusMapCanvas.
     */
    private InscTableView<Pair<PositionObj, Circle>> pointsTable;
    private CircularProgressBarBkgd progressBar;
    private Button stopAutoFocusMapBtn;
    private Button startAutoFocusMapBtn;
    private Button patternEditBtn;
    private VBox focusMapParametersPane;
    /**
     * Built on the first showAutoFocusMapParameter call; until then it is null, as are the start
     * and stop buttons, the progress bar and the parameter view.
     */
    private VBox autoFocusMapParamPane;
    /**
     * Holds, from bottom to top, the map canvas, the support/camera canvas and the points layer;
     * the same node is placed in whichever layout is currently shown.
     */
    private Pane canvasContainer;
    /**
     * Kept here because it is handed to AutofocusMapParameterView only when the auto form is first
     * built.
     */
    private EventHandler<ActionEvent> patternEditAction;
    private ComboBox<RoiData> backgroundAutoRoiCb = new ComboBox<>();
    private AutofocusMapParameterView autofocusMapParameterView;

    public FocusMapCreatorView(){
        getStyleClass().add("focusMapCreator");
        
        pointsTable = new InscTableView<>();
        pointsTable.getStyleClass().addAll("noheader", "focusmapPointTable");
        TableColumn<Pair<PositionObj, Circle>, Text> numCol = new TableColumn<>("");
        numCol.getStyleClass().add("dataCol");
        numCol.setCellValueFactory(cellData -> {
            // The row number is the item's 1-based position found with indexOf, so the first pair
            // shows "1".
            Text text = new Text(String.valueOf(cellData.getTableView().getItems().indexOf(cellData.getValue())+1));
            return new SimpleObjectProperty<>(text);
        });
        pointsTable.getColumns().add(numCol);
        
        TableColumn<Pair<PositionObj, Circle>, Button> gotoCol = new TableColumn<>("");
        gotoCol.getStyleClass().add("dataCol");
        gotoCol.setCellValueFactory(cellData -> {
            Button gotoBtn = new Button("Goto");
            gotoBtn.getStyleClass().add("button-secondary");
            // Moves the stage to the position stored in this row, the first element of the pair.
            gotoBtn.setOnAction(event -> ctrl.gotoPosition(cellData.getValue().getFirst()));
            return new SimpleObjectProperty<>(gotoBtn);
        });
        pointsTable.setRowFactory(tableView -> {
            final TableRow<Pair<PositionObj, Circle>> res = new TableRow<>();
            res.hoverProperty().addListener((obs, ov, nv) -> {
                // When the pointer enters a row (old value false), that row's selection is
                // cleared; on every change the row's circle gets the hover pseudo-class matching
                // the row's hover state.
                if(ov == false) tableView.getSelectionModel().clearSelection(res.getIndex());
                
                Pair<PositionObj, Circle> item = res.getItem();
                // Empty rows have no item, so there is no circle to update.
                if(item != null){
                    item.getSecond().pseudoClassStateChanged(PSEUDO_CLASS_HOVER, nv);
                }
            });
            return res;
        });
        pointsTable.getColumns().add(gotoCol);
        // Forwards the row's position to the controller; the table itself is refilled by the next
        // refreshFocusMapCanvas.
        pointsTable.getColumns().add(new TableColumnRemoveItem<>(item -> ctrl.removePoint(item.getFirst())));
        
        // Offers four inverse-distance interpolators with arguments 0.5, 1, 2 and 4, nearest
        // neighbour, three polynomial ones with arguments 1 to 3, and triangulation.
        interpolatorField.getItems().add(new InvDistInterpolator(0.5));
        interpolatorField.getItems().add(new InvDistInterpolator(1));
        interpolatorField.getItems().add(new InvDistInterpolator(2));
        interpolatorField.getItems().add(new InvDistInterpolator(4));
        interpolatorField.getItems().add(new NearestNeighborInterpolator());
        interpolatorField.getItems().add(new PolynomialInterpolator(1));
        interpolatorField.getItems().add(new PolynomialInterpolator(2));
        interpolatorField.getItems().add(new PolynomialInterpolator(3));
        interpolatorField.getItems().add(new TriangulationInterpolator());
        // Selecting before the listener below is attached keeps construction, when ctrl is still
        // null, from calling the controller.
        interpolatorField.getSelectionModel().selectFirst();
        // Any change of interpolator makes the controller recompute the map.
        interpolatorField.valueProperty().addListener((InvalidationListener) obs -> ctrl.refreshFocusMap());

        backgroundAutoRoiCb.setConverter(new StringConverter<RoiData>() {
            @Override
            public String toString(RoiData object) {
                // Shows the ROI number 1-based: roiNum 0 becomes "Roi 1".
                return "Roi "+(object.getRoiNum()+1);
            }

            @Override
            public RoiData fromString(String string) {
                return null; //Should not happen
            }
        });

        Button addBtn = new Button("Add");
        addBtn.getStyleClass().add("button-secondary");
        addBtn.setOnAction(event -> ctrl.addPoint());
        Button removeAllBtn = new Button("RemoveAll");
        removeAllBtn.getStyleClass().add("button-secondary");
        // Asks for confirmation with message 629, passing removeAllPoints as the first callback
        // and null for the other two.
        removeAllBtn.setOnAction(event -> YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), 
            I18N.get(629), () -> ctrl.removeAllPoints(), null, null));
        Button importBtn = new Button("Import");
        importBtn.getStyleClass().add("button-secondary");
        importBtn.setOnAction(event -> {
            InscFileChooser chooser = new InscFileChooser();
            chooser.addExtensionFilter("JSON", "*.json");
            File file = chooser.showOpenDialog(getScene().getWindow());
            // A cancelled dialog yields null, and then nothing is imported.
            if(file != null) ctrl.importPositions(file);
        });
        Button exportBtn = new Button("Export");
        exportBtn.getStyleClass().add("button-secondary");
        exportBtn.setOnAction(event -> {
            InscFileChooser chooser = new InscFileChooser();
            chooser.addExtensionFilter("JSON", "*.json");
            File file = chooser.showSaveDialog(getScene().getWindow());
            // As for import, a cancelled dialog exports nothing.
            if(file != null) ctrl.exportPositions(file);
        });
        
        pointsGroup = new Pane();
        canvasContainer = new Pane(focusMapCanvas, wellCameraCanvas, pointsGroup);
        // Side of the square drawing area is the smaller of the container's width and height, so a
        // 600x400 container gives 400x400 canvases.
        DoubleBinding canvasDimension = Bindings.createDoubleBinding(
            () -> Math.min(canvasContainer.getLayoutBounds().getWidth(), canvasContainer.getLayoutBounds().getHeight()), 
            canvasContainer.layoutBoundsProperty());
        focusMapCanvas.widthProperty().bind(canvasDimension);
        wellCameraCanvas.widthProperty().bind(canvasDimension);
        focusMapCanvas.heightProperty().bind(canvasDimension);
        wellCameraCanvas.heightProperty().bind(canvasDimension);
        // Resizing changes the pixel scale of every fractional position, so the map is redrawn; a
        // change that alters both width and height triggers two refreshes.
        focusMapCanvas.widthProperty().addListener((InvalidationListener) obs -> ctrl.refreshFocusMap());
        focusMapCanvas.heightProperty().addListener((InvalidationListener) obs -> ctrl.refreshFocusMap());
        // The clip follows the canvas size, so circles near the border are cut at the square's
        // edge.
        Rectangle clip = new Rectangle();
        clip.widthProperty().bind(wellCameraCanvas.widthProperty());
        clip.heightProperty().bind(wellCameraCanvas.heightProperty());
        canvasContainer.setClip(clip);
        HBox.setHgrow(canvasContainer, Priority.ALWAYS);
        
        // Converts the click to fractions of the canvas: a click at (150, 75) on a 300-pixel
        // canvas asks the controller for position (0.5, 0.25). Clicks on point circles are
        // consumed before reaching here.
        canvasContainer.setOnMouseClicked(event -> ctrl.gotoPosition(event.getX()/wellCameraCanvas.getWidth(), event.getY()/wellCameraCanvas.getHeight()));
        canvasContainer.getStyleClass().add("focusMap");
        
        Button adjustOffsetBtn = new Button("Adjust Offset");
        adjustOffsetBtn.getStyleClass().add("button-secondary");
        // Confirmation message 797; its first callback starts the controller's offset adjustment.
        adjustOffsetBtn.setOnAction(event -> YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), 
            I18N.get(797), () -> ctrl.startFocusMapAdjustement(), null, null));
        Button autoFocusMapBtn = new Button("Auto");
        autoFocusMapBtn.getStyleClass().add("button-secondary");
        // Replaces the whole panel with the auto form, so the Confirm and Cancel row is not shown
        // there.
        autoFocusMapBtn.setOnAction(event -> showAutoFocusMapParameter());
        
        HBox addRemovePositionPane = new HBox(addBtn, autoFocusMapBtn, Utilities.generateHSpacer(), removeAllBtn);
        addRemovePositionPane.getStyleClass().add("addRemovePositionPane");
        HBox importExportPositionPane = new HBox(adjustOffsetBtn, Utilities.generateHSpacer(), importBtn, exportBtn);
        focusMapParametersPane = new VBox(
            joystickPane, 
            new VBox(addRemovePositionPane, pointsTable, importExportPositionPane));
        focusMapParametersPane.getStyleClass().add("focusMapParametersPane");

        // The panel starts in manual editing mode.
        showFocusMapParameter();
    }

    /**
     * Creates new Confirm and Cancel buttons on each call; adding canvasContainer and
     * focusMapParametersPane to the new HBox detaches them from any earlier layout, since a JavaFX
     * node has one parent.
     */
    public void showFocusMapParameter(){
        Button confirmBtn = new Button("Confirm");
        Button cancelBtn = new Button("Cancel");
        confirmBtn.getStyleClass().add("button-primary");
        cancelBtn.getStyleClass().add("button-secondary");
        confirmBtn.setOnAction(event -> ctrl.confirmFocusMap());
        cancelBtn.setOnAction(event -> ctrl.cancelFocusMap());
        HBox confirmCancelBtn = new HBox(confirmBtn, cancelBtn);
        confirmCancelBtn.getStyleClass().add("confirmCancelPane");
        HBox paramAndPreviewPane = new HBox(focusMapParametersPane, canvasContainer);    
        paramAndPreviewPane.getStyleClass().add("paramAndPreview");
        VBox.setVgrow(paramAndPreviewPane, Priority.ALWAYS);
        getChildren().setAll(paramAndPreviewPane, confirmCancelBtn);
    }

    /**
     * Shows the auto form beside the same canvas container, taking the container out of the manual
     * layout.
     */
    public void showAutoFocusMapParameter(){
        HBox hBox = new HBox(getAutoFocusMapParameter(), canvasContainer);
        hBox.getStyleClass().add("paramAndPreview");
        VBox.setVgrow(hBox, Priority.ALWAYS);
        getChildren().setAll(hBox);
    }

    /**
     * Creates the form on the first call and returns the same pane afterwards, so values entered
     * earlier are kept between switches.
     */
    private VBox getAutoFocusMapParameter(){
        if(autoFocusMapParamPane == null){
            GridPane paramGrid = new GridPane();
            paramGrid.getStyleClass().add("paramGrid");

            // Receives patternEditAction as it is at this moment; later changes to the field do
            // not reach this view.
            autofocusMapParameterView = new AutofocusMapParameterView(patternEditAction);
            autofocusMapParameterView.setCtrl(ctrl);
            autofocusMapParameterView.addParametersToGrid(paramGrid, 0, 0);

            Text title = new Text("Auto FocusMap");
            title.getStyleClass().add("subtitle");
    
            startAutoFocusMapBtn = new Button("Start");
            startAutoFocusMapBtn.getStyleClass().add("button-primary");
            stopAutoFocusMapBtn = new Button("Cancel");
            stopAutoFocusMapBtn.getStyleClass().add("button-secondary");
            // Reads pattern, step, stack size, channel and filter from the form at the moment
            // Start is pressed.
            startAutoFocusMapBtn.setOnAction(event -> ctrl.startAutoFocusMap(
                autofocusMapParameterView.getPattern(), 
                autofocusMapParameterView.getStep(), 
                autofocusMapParameterView.getStackSize(), 
                autofocusMapParameterView.getChannel(),
                autofocusMapParameterView.getFilter()
            ));
            stopAutoFocusMapBtn.setOnAction(event -> ctrl.stopAutoFocusMap());
            progressBar = new CircularProgressBarBkgd(50, 40);
            // Called only after the buttons and progress bar exist, putting them in the idle
            // state: Start enabled and progress hidden.
            autoFocusMapStopped();
    
            HBox confirmCancelPane = new HBox(progressBar, startAutoFocusMapBtn, stopAutoFocusMapBtn);
            confirmCancelPane.getStyleClass().add("confirmCancelPane");

            autoFocusMapParamPane = new VBox(title, paramGrid, confirmCancelPane);
            autoFocusMapParamPane.getStyleClass().add("autofocusMapParametersPane");
        }
        return autoFocusMapParamPane; 
    }

    /**
     * This and the next two methods need the auto form to have been built, or the buttons and
     * progress bar are null. While running, Start is disabled and the second button reads "Stop".
     */
    public void autoFocusMapStarted(){
        startAutoFocusMapBtn.setDisable(true);
        stopAutoFocusMapBtn.setDisable(false);
        stopAutoFocusMapBtn.setText("Stop");
        progressBar.setVisible(true);
    }

    public void setProgress(double progress){
        progressBar.setProgress(progress);
    }

    /**
     * Re-enables Start and relabels the second button "Cancel"; its disabled state is left as it
     * was.
     */
    public void autoFocusMapStopped(){
        startAutoFocusMapBtn.setDisable(false);
        stopAutoFocusMapBtn.setText("Cancel");
        progressBar.setVisible(false);
    }

    /**
     * Draws the map image stretched over the whole canvas with the "physics" preset lookup table,
     * then discards every circle and table row and creates one of each per point. Each pair gives
     * the display position as canvas fractions, then the stage position.
     */
    public void refreshFocusMapCanvas(Iterable<Pair<PointDouble, PositionObj>> points, ImageData focusMapImg){
        int[] lut = ScaleAndLut.presetLuts.get("physics");
        focusMapCanvas.getGraphicsContext2D().drawImage(
            focusMapImg.getFXImage(new ScaleAndLut(lut)), 
            0, 0, focusMapCanvas.getWidth(), focusMapCanvas.getHeight());
        pointsGroup.getChildren().clear();
        pointsTable.getItems().clear();
        for(Pair<PointDouble, PositionObj> p : points){
            final PointDouble displayPos = p.getFirst();
            final PositionObj focusMapPos = p.getSecond();
            Circle pointView = new Circle(7, Color.WHITE);
            pointView.getStyleClass().add("focusMapPoint");
            // A left click moves to the point; the event is consumed for every button so the
            // container below does not also treat it as a fractional goto.
            pointView.setOnMouseClicked(clickEvent -> {
                if(clickEvent.getButton() == MouseButton.PRIMARY) {
                    Logger.log(ELogLevel.LOG_INFO, "GO TO : " + focusMapPos.getPointXY(ctrl.getAxis()) + " " + focusMapPos.getNumberValue(ctrl.getAxis().getFocusAxis()));
                    ctrl.gotoPosition(focusMapPos);
                }
                clickEvent.consume();
            });
            // Each circle keeps its own menu, created on the first request and reused; hiding
            // before showing moves an open menu to the new pointer location.
            pointView.setOnContextMenuRequested(new EventHandler<ContextMenuEvent>() {
                private ContextMenu contextMenu;

                @Override
                public void handle(ContextMenuEvent event){
                    if(contextMenu == null){
                        contextMenu = new ContextMenu();
                        MenuItem deleteItem = new MenuItem("Delete");
                        deleteItem.setOnAction(action -> ctrl.removePoint(focusMapPos));
                        contextMenu.getItems().add(deleteItem);
                    }
                    if(contextMenu.isShowing()) contextMenu.hide();
                    contextMenu.show(pointView, event.getScreenX(), event.getScreenY());
                    event.consume();
                }
            });
            
            // The circle's centre defaults to its origin, so translating by fraction times canvas
            // size centres it on the point: 0.25 on a 400-pixel canvas gives 100.
            pointView.setTranslateX(displayPos.getX() * focusMapCanvas.getWidth());
            pointView.setTranslateY(displayPos.getY() * focusMapCanvas.getHeight());
            pointsGroup.getChildren().add(pointView);
            
            Pair<PositionObj, Circle> item = new Pair<>(focusMapPos, pointView);
            // Hovering a circle selects its row; leaving clears the whole table selection.
            pointView.hoverProperty().addListener((obs, ov, nv) -> {
                if(nv) pointsTable.getSelectionModel().select(item);
                else pointsTable.getSelectionModel().clearSelection();
            });

            pointsTable.getItems().add(item);
        }
    }

    /**
     * Clears the overlay and redraws it from controller values given as canvas fractions; the
     * support box is placed by its top-left corner and drawn as an oval when the support is
     * circular, otherwise as a rectangle.
     */
    public void refreshWellCameraCanvas(){
        GraphicsContext gc = wellCameraCanvas.getGraphicsContext2D();
        gc.clearRect(0, 0, wellCameraCanvas.getWidth(), wellCameraCanvas.getHeight());
        gc.setStroke(Color.WHITE);
        RectangleDouble support = ctrl.getSupportDimension();
        final double supportX = support.getX() * wellCameraCanvas.getWidth();
        final double supportY = support.getY() * wellCameraCanvas.getHeight();
        final double supportWidth = support.getWidth() * wellCameraCanvas.getWidth();
        final double supportHeight = support.getHeight() * wellCameraCanvas.getHeight();
        if(ctrl.isSupportCircular())
            gc.strokeOval(supportX, supportY, supportWidth, supportHeight);
        else 
            gc.strokeRect(supportX, supportY, supportWidth, supportHeight);
        
        gc.setStroke(Color.GREEN);
        // The camera box's x and y are its centre: with x 0.5, width 0.1 and a 400-pixel canvas,
        // the green rectangle starts at (0.5 - 0.05) * 400 = 180 and is 40 wide.
        RectangleDouble cameraDimension = ctrl.getCameraDimension();
        gc.strokeRect(
            (cameraDimension.getX()-cameraDimension.getWidth()/2) * wellCameraCanvas.getWidth(),
            (cameraDimension.getY()-cameraDimension.getHeight()/2) * wellCameraCanvas.getHeight(),
            cameraDimension.getWidth() * wellCameraCanvas.getWidth(),
            cameraDimension.getHeight() * wellCameraCanvas.getHeight());
    }

    public void setCtrl(FocusMapCtrl ctrl){
        this.ctrl = ctrl;
    }

    public void updateAxis(AxisEditorParams axis){
        joystickPane.updateAxis(axis);
    }

    /**
     * Returns a copy so callers can change it without altering the item held in the combo box.
     */
    public FocusMapInterpolator getInterpolator(){
        return interpolatorField.getValue().clone();
    }

    public void setInterpolator(FocusMapInterpolator interpolator){
        // A change of value triggers a map refresh through the listener set in the constructor.
        interpolatorField.setValue(interpolator);
    }

    public void setPatternEditAction(EventHandler<ActionEvent> action){
        // The stored action reaches the auto form only if set before the form is first built.
        if(patternEditBtn != null) patternEditBtn.setOnAction(action);
        else this.patternEditAction = action;
    }

    public void setRois(List<RoiData> roisData){
        // Ignored until the auto form exists.
        if(autofocusMapParameterView != null) autofocusMapParameterView.setRois(roisData);
    }
}
