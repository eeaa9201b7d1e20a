/*
 * Builds the JavaFX panel for editing acquisition channels: a table whose rows can be reordered by
 * dragging, with add, clear and stop-live buttons above it and a validate button below. Each
 * ChannelObjView row supplies its own controls, and the table columns only display them. The
 * buttons forward user actions to MultiChannelsCtrl. The items listener also calls that
 * controller, so setCtrl has to be called before the channel list first changes. Each time the
 * list changes, the view rebuilds the live buttons in the header, attaches or detaches expand
 * listeners, and works out again whether rows can be dragged. The complexAcquisitionVersion flag
 * leaves out the Z, camera, exposure and time-filter columns.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.TableViewDragRows;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscCheckComboBox;
import com.galrolia.utils.fx.widgets.InscComboBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscTextField;

import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.mda.MdaDimensionConfigurationCtrl;
import controller.configuration.mda.MultiChannelsCtrl;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Separator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.ResourcesImagesIIS;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import view.displaySettings.OtherSettings;

public class MultiChannelsView extends MdaPane{

    /**
     * Holds the channel rows, and its items list is the one getChannelsObj returns. Adding,
     * removing or reordering items runs the listener set up in the constructor.
     */
    private final TableViewDragRows<ChannelObjView> table;
    private InscButton stopLive = new InscButton(I18N.createStringBinding(766));
    private InscButton addChannelBtn = new InscButton(I18N.createStringBinding(32));
    private InscButton clearChannels = new InscButton(I18N.createStringBinding(628));
    private VBox list;
    /**
     * Its cells always hold an empty value and the column starts hidden, so only its visible flag
     * carries information.
     */
    private TableColumn<ChannelObjView, InscTextField> stepCol; // Only used to know if the optimal step is used
    private MultiChannelsCtrl ctrl;
    /**
     * Keeps the camera-preset flag that isCameraPresetUsed and setCameraPresetUsed read and write.
     */
    private CheckBox cameraPresetCb = new InscCheckBox(I18N.createStringBinding(101));
    private TableColumn<ChannelObjView, String> draggableCol;
    /**
     * Every cell in the drag column binds its cursor to this one property, so a single set in
     * updateDraggableStatus changes the cursor on all rows together.
     */
    private ObjectProperty<Cursor> draggableCursor = new SimpleObjectProperty<>(Cursor.DEFAULT);

    /**
     * These columns stay null when bindTable skips them for the complex version, which is why
     * setParameterVisibility checks each one for null.
     */
    private TableColumn<ChannelObjView, InscCheckBox> zSeriesCol;
    private TableColumn<ChannelObjView, SpinnerDoubleConverter> zOffsetCol;
    private TableColumn<ChannelObjView, InscCheckBox> shutterActiveCol;
    private TableColumn<ChannelObjView, Pane> timeDimensionFilterCol;
    private TableColumn<ChannelObjView, HBox> exposureCol;

    /**
     * Builds the full column set, the same as passing false.
     */
    public MultiChannelsView() {
        this(false);
    }

    public MultiChannelsView(boolean complexAcquisitionVersion) {
        clearChannels.setName("removeAllChannels");
        this.getRoot().getStyleClass().add("channels");
        addChannelBtn.getStyleClass().add("button-secondary");
        clearChannels.getStyleClass().add("button-secondary");
        table = new TableViewDragRows<>();
        // Passes each new row to the table's addRowEvents so that every row created takes part in
        // drag reordering.
        table.setRowFactory(tableView -> {
            MyTableRow<ChannelObjView> row = new MyTableRow<>();
            table.addRowEvents(tableView, row);
            return row;
        });
        table.setPlaceholder(new Text(""));
        table.setColumnResizePolicy(resizeFeatures -> false);
        // This call replaces the policy set on the line above, so columns resize without
        // constraint.
        table.setColumnResizePolicy(TableView.UNCONSTRAINED_RESIZE_POLICY);

        // Consumes presses and drags on the header nodes that the lookup finds when the view is
        // built, which keeps the mouse from acting on those headers.
        for (Node node : table.lookupAll(".column-header")) {
            node.addEventFilter(MouseEvent.MOUSE_PRESSED, event -> event.consume());
            node.addEventFilter(MouseEvent.MOUSE_DRAGGED, event -> event.consume());
        }
        HBox liveBtnPane = new HBox();

        stopLive.getStyleClass().add("button-secondary");
        // Stop-live can only be clicked while the static live-running property is true.
        stopLive.disableProperty().bind(SnapAndLiveCtrl.runningLiveProperty().not());
        addChannelBtn.setOnAction(event -> ctrl.addChannel());
        clearChannels.setOnAction(value -> ctrl.clearChannels());
        stopLive.setOnAction(e -> ctrl.stopLive());

        Text text = new InscText(I18N.createStringBinding(419));
        text.getStyleClass().add("text");

        HBox livePane = new HBox(text, liveBtnPane, new Separator(Orientation.VERTICAL), stopLive);
        livePane.getStyleClass().add("livePaneChannel");
        liveBtnPane.getStyleClass().add("liveBtnPaneChannel");
        // Binding managed to visible means the hidden pane takes up no layout space in the header.
        livePane.managedProperty().bind(livePane.visibleProperty());

        // The live pane shows only when at least one channel exists and the header's activate
        // control is on.
        livePane.visibleProperty().bind(Bindings.isNotEmpty(table.getItems()).and(getHeader().activate.activatedProperty()));
        getHeader().addAdditionalElement(livePane);

        // One shared instance, so the same listener that was added to a channel can later be
        // removed from it.
        InvalidationListener expandListener = obs -> updateDraggableStatus();

        // On every change, including drag reorders, the whole list is read to rebuild the live
        // buttons, so they follow the current row order before the change is looked at in detail.
        table.getItems().addListener((ListChangeListener<ChannelObjView>) change -> {
            liveBtnPane.getChildren().clear();
            for (ChannelObjView chan : change.getList()) {
                liveBtnPane.getChildren().add(chan.headerLive);
            }
            ctrl.channelsTableUpdated();
            // Removed channels lose the expand listener and added ones gain it. A replacement
            // reports both, so a channel that is put back is never listened to twice.
            while (change.next()) {
                if (change.wasRemoved()) {
                    for (ChannelObjView chan : change.getRemoved())
                        chan.expandedProperty().removeListener(expandListener);
                }
                if (change.wasAdded()) {
                    for (ChannelObjView chan : change.getAddedSubList())
                        chan.expandedProperty().addListener(expandListener);
                }
            }
            // Runs after the listeners are updated so that the newly added rows count in the
            // check.
            updateDraggableStatus();
        });

        bindTable(complexAcquisitionVersion);

        HBox spacerBtn = new HBox();
        HBox.setHgrow(spacerBtn, Priority.ALWAYS);
        HBox spacerValidate = new HBox();
        HBox.setHgrow(spacerValidate, Priority.ALWAYS);
        HBox buttons = new HBox(addChannelBtn, spacerBtn, clearChannels);
        buttons.getStyleClass().add("addRemove");


        // The validate button comes from MdaPane.
        HBox dimensionValidationPane = new HBox(getValidateBtn());
        dimensionValidationPane.getStyleClass().add("dimensionValidationPane");

        list = new VBox(buttons, table, dimensionValidationPane);
        this.getRoot().getChildren().addAll(list);
    }

    /**
     * ANDs the inverse of every row's expanded flag. With three rows and the second expanded,
     * draggable becomes false, the cursor goes back to DEFAULT and the move icon is removed. An
     * empty table stays draggable.
     */
    private void updateDraggableStatus() {
        boolean draggable = true;
        for (ChannelObjView item : table.getItems()) {
            draggable &= !item.expandedProperty().get(); // Draggable only if no item is expanded
        }

        table.setDraggable(draggable);

        if (draggable) {
            draggableCursor.set(Cursor.MOVE);
            draggableCol.setGraphic(new FontIcon(Ionicons.ION_ARROW_MOVE));
        } else {
            draggableCol.setGraphic(null);
            draggableCursor.set(Cursor.DEFAULT);
        }
    }

    /**
     * Clears the columns and then adds them in display order, so calling it again does not leave
     * duplicate columns.
     */
    @SuppressWarnings("unchecked")
    private void bindTable(boolean complexAcquisitionVersion) {
        table.getColumns().clear();

        draggableCol = new TableColumn<>("");
        // The value is an empty property whose content is null, so updateItem always takes the
        // else branch. Every cell in this column, empty or not, therefore binds its cursor to
        // draggableCursor.
        draggableCol.setCellValueFactory(cellData -> new SimpleStringProperty());
        draggableCol.setCellFactory(c -> new TableCell<>() {
            @Override
            protected void updateItem(String item, boolean empty) {
                if (!empty && item != null) {
                    setGraphic(null);
                } else {
                    textProperty().unbind();
                    setText(null);
                    setGraphic(null);
                    cursorProperty().bind(draggableCursor);
                }
            }
        });
        draggableCol.setPrefWidth(50);
        table.getColumns().add(draggableCol);

        TableColumn<ChannelObjView, Button> expander = new TableColumn<>();
        // The cell value is the row's own button. With no custom cell factory, a TableCell shows a
        // Node item as its graphic, so the control appears in the cell directly.
        expander.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getExpandBtn()));
        expander.setSortable(false);
        table.getColumns().add(expander);

        TableColumn<ChannelObjView, Text> numCol = new TableColumn<>();
        numCol.textProperty().bind(I18N.createStringBinding(478));
        numCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getChanNum()));
        numCol.getStyleClass().add("numCol");
        numCol.setSortable(false);
        table.getColumns().add(numCol);

        TableColumn<ChannelObjView, InscComboBox<PresetChannel>> nameCol = new TableColumn<>();
        nameCol.textProperty().bind(I18N.createStringBinding(479));
        nameCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getPresetChannelCb()));
        nameCol.getStyleClass().add("cameraCol");
        nameCol.setPrefWidth(150);
        nameCol.setSortable(false);
        table.getColumns().add(nameCol);

        // Only the standard version gets the Z-stack and Z-offset columns.
        if(!complexAcquisitionVersion) {
            zSeriesCol = new TableColumn<>();
            zSeriesCol.textProperty().bind(I18N.createStringBinding(938));
            zSeriesCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getZSeries()));
            zSeriesCol.getStyleClass().addAll("cbCol", "applyFocus");
            zSeriesCol.setSortable(false);
            table.getColumns().add(zSeriesCol);

            zOffsetCol = new TableColumn<>();
            zOffsetCol.textProperty().bind(I18N.createStringBinding(937));
            zOffsetCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getZOffset()));
            zOffsetCol.getStyleClass().add("zOffsetCol");
            zOffsetCol.setPrefWidth(120);
            zOffsetCol.setSortable(false);
            table.getColumns().add(zOffsetCol);
        }

        shutterActiveCol = new TableColumn<>();
        FontIcon helpIcon = new FontIcon(Ionicons.ION_IOS_INFORMATION_OUTLINE);
        helpIcon.setCursor(ResourcesImagesIIS.HELP_CURSOR);

        // The help checkboxes are fixed examples inside the tooltip: one checked and one
        // unchecked, both mouse-transparent so they cannot be toggled.
        CheckBox helpActive = new InscCheckBox(I18N.createStringBinding(533));
        helpActive.setSelected(true);
        CheckBox helpOpen = new InscCheckBox(I18N.createStringBinding(537));
        helpOpen.setMouseTransparent(true);
        helpActive.setMouseTransparent(true);
        ImageView imageViewActive = new ImageView(ResourcesImagesIIS.SHUTTER_ACTIVE_HELP);
        imageViewActive.setPreserveRatio(true);
        ImageView imageViewOpen = new ImageView(ResourcesImagesIIS.SHUTTER_OPEN_HELP);
        imageViewOpen.setPreserveRatio(true);

        VBox shutterActiveHelpRoot = new VBox(new VBox(helpActive, imageViewActive), new VBox(helpOpen, imageViewOpen));
        shutterActiveHelpRoot.setId("shutterActiveHelpRoot");

        Tooltip t = new Tooltip();
        t.setGraphic(shutterActiveHelpRoot);
        Tooltip.install(helpIcon, t);

        // Because preserveRatio is set, a fit height of 200 scales each image's width in
        // proportion.
        imageViewOpen.setFitHeight(200);
        imageViewActive.setFitHeight(200);

        VBox vBox  = new VBox(new InscText(I18N.createStringBinding(709)), new InscText(I18N.createStringBinding(84)));
        vBox.setAlignment(Pos.CENTER);
        // The header graphic holds two stacked text lines next to the help icon, and the tooltip
        // is attached to that icon.
        shutterActiveCol.setGraphic(new HBox(vBox, helpIcon));

        shutterActiveCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getShutterActive()));
        shutterActiveCol.getStyleClass().addAll("cbCol", "shutterActive");
        shutterActiveCol.setPrefWidth(85);
        shutterActiveCol.setSortable(false);
        table.getColumns().add(shutterActiveCol);

        // Camera, exposure and time-filter columns exist only in the standard version.
        if(!complexAcquisitionVersion) {

            TableColumn<ChannelObjView, InscCheckComboBox<Camera>> cameraCol = new TableColumn<>();
            cameraCol.textProperty().bind(I18N.createStringBinding(98));
            cameraCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getCameras()));
            cameraCol.setPrefWidth(150);
            cameraCol.setSortable(false);
            table.getColumns().add(cameraCol);

            exposureCol = new TableColumn<>();
            // The header text comes from string 292 and follows the time-unit setting in
            // OtherSettings, so it changes when the unit changes.
            LengthUnitUtils.bindUnit(OtherSettings.timeUnitProperty(), I18N.createStringBinding(292), exposureCol.textProperty());
            exposureCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getExposureField()));
            exposureCol.getStyleClass().add("exposureCol");
            exposureCol.setPrefWidth(150);
            exposureCol.setSortable(false);
            table.getColumns().add(exposureCol);

            timeDimensionFilterCol = new TableColumn<>();
            timeDimensionFilterCol.textProperty().bind(I18N.createStringBinding(822));
            timeDimensionFilterCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getTimeDimensionFilterPane()));
            timeDimensionFilterCol.getStyleClass().add("timeDimensionFilterCol");
            timeDimensionFilterCol.setSortable(false);
            timeDimensionFilterCol.setPrefWidth(225);
            table.getColumns().add(timeDimensionFilterCol);
        }

        // Its cells hold empty properties and it starts hidden. Only its visibility is read,
        // through optimalStepUsed.
        stepCol = new TableColumn<>();
        stepCol.textProperty().bind(I18N.createStringBinding(331));
        stepCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>());
        stepCol.setSortable(false);
        stepCol.setVisible(false);
        table.getColumns().add(stepCol);

        // The remove column shows each row's own remove button, so removing a row is left to that
        // button.
        TableColumn<ChannelObjView, InscButton> removeCol = new TableColumn<>("");
        removeCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getRemove()));
        removeCol.setSortable(false);
        removeCol.getStyleClass().add("removeCol");
        table.getColumns().add(removeCol);
    }

    /**
     * Returns the step column's visible flag, which bindTable sets to false.
     */
    public boolean optimalStepUsed() {
        return stepCol.isVisible();
    }

    public void setCtrl(MultiChannelsCtrl ctrl){
        this.ctrl = ctrl;
    }

    public ObservableList<ChannelObjView> getChannelsObj(){
        return table.getItems();
    }

    /**
     * Unbinds stopLive from the static live-running property so that property no longer refers to
     * this button, then removes all columns.
     */
    @Override
    public void clear() {
        stopLive.disableProperty().unbind();
        table.getColumns().clear();
    }

    public boolean isCameraPresetUsed() {
        return cameraPresetCb.isSelected();
    }

    public void setCameraPresetUsed(boolean used) {
        cameraPresetCb.setSelected(used);
    }

    /**
     * Shows or hides each optional column according to the visibility settings. A column that was
     * never created, because of the complex version, is skipped.
     */
    public void setParameterVisibility(MdaDimensionConfigurationCtrl.ChannelParameterVisibility chanParamVisibility) {
        if(shutterActiveCol != null)
            shutterActiveCol.setVisible(chanParamVisibility.isShutterBlinkVisible());
        if(zSeriesCol != null)
            zSeriesCol.setVisible(chanParamVisibility.isZStackVisible());
        if(zOffsetCol != null)
            zOffsetCol.setVisible(chanParamVisibility.isZOffsetVisible());
        if(timeDimensionFilterCol != null)
            timeDimensionFilterCol.setVisible(chanParamVisibility.isTimeFilterVisible());
        if(exposureCol != null)
            exposureCol.setVisible(chanParamVisibility.isExposureVisible());

    }
}
