/*
 * Shows, for each camera, a table of calibration entries, where each row pairs a PresetChannel
 * with an editable item of type T that a subclass builds from a calibration of type U held by the
 * CalibrationManager. setCamera builds one table per camera and fills it from the manager's
 * calibrated channels, and getCalibrations flattens every row back into camera, preset and item
 * triples. A row's Edit button calls startEdition, which rebuilds a parameter grid in a separate
 * stage. Confirm then writes the name back into the item and each device field's value into the
 * preset. The editing fields are shared by all tables and reset by each startEdition, so a newer
 * edit replaces the one held before.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.CalibrationManager;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import utils.NameableParameter;
import com.galrolia.utils.lang.Triple;
import utils.Utilities;

/**
 * T is the named item shown and edited in each row, and U is the calibration type the manager
 * returns for a camera and channel.
 */
public abstract class CalibrationTableViewList<T extends NameableParameter, U> extends VBox {
    private PresetChannel editingPreset = null;
    private T editingCalibEditor = null;
    private Stage editStage;
    private TextField nameField;

    /**
     * Filled only by addParameter(Device) and read by confirmEdition, so only device rows are
     * written back to the preset.
     */
    private Map<SubDeviceId, DeviceField<?>> deviceFieldMap = new HashMap<>();
    /**
     * The next free grid row: both addParameter overloads put the label in column 0 and the field
     * in column 1, then advance it.
     */
    private int rowIdx;

    private GridPane paramGrid = new GridPane();

    /**
     * A HashMap, so getCalibrations visits cameras in hash order, not in the order the panes are
     * displayed.
     */
    private final Map<Camera, CalibrationTableView> calibPanePerCamera = new HashMap<>();

    protected final CalibrationManager<U> calibrationManager;

    public CalibrationTableViewList(CalibrationManager<U> calibrationManager) {
        this.calibrationManager = calibrationManager;
        getStyleClass().add("calibrationTableViewList");
    }

    /**
     * The grid, row counter and field map are reset first so fields from an earlier edit cannot
     * leak into this one. Rows are added in a fixed order: the name at row 0, then preset device
     * fields, then any subclass rows.
     */
    protected void startEdition(Camera camera, PresetChannel presetChannel, T t) {
        nameField = new TextField();

        paramGrid = new GridPane();
        paramGrid.getStyleClass().add("paramGrid");
        rowIdx = 0;
        deviceFieldMap.clear();

        addParameter("Name", nameField);

        addChannelPresetParameters(camera);
        addCalibrationParameters();

        Button confirmEditBtn = new Button("Confirm");
        // Reads editingPreset and editingCalibEditor when clicked, using the values
        // setEditingCalib stored for this edit.
        confirmEditBtn.setOnAction(event -> {
            confirmEdition(editingPreset, editingCalibEditor);
            editStage.close();
        });
        Button cancelEditBtn = new Button("Cancel");
        cancelEditBtn.setOnAction(event -> editStage.close());

        confirmEditBtn.getStyleClass().add("button-primary");
        cancelEditBtn.getStyleClass().add("button-secondary");

        HBox confirmCancelPane = new HBox(confirmEditBtn, cancelEditBtn);
        confirmCancelPane.getStyleClass().add("confirmCancelPane");

        Text title = new Text("Calibration Edition");
        title.getStyleClass().add("title");

        final VBox editCalibRoot = new VBox(title, paramGrid, Utilities.generateVSpacer(), confirmCancelPane);
        editCalibRoot.getStyleClass().add("constantCalibEditionRoot");
        editStage = Utilities.createStage(editCalibRoot, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);

        setEditingCalib(presetChannel, t);
        editStage.setWidth(500);
        editStage.setHeight(500);
        editStage.show();
    }

    /**
     * Needs a non-null item and preset, since it calls setName and put on them directly. Each
     * field's current channel element is put into the preset, and the map keys are not used.
     */
    protected void confirmEdition(PresetChannel editingPreset, T editingCalibEditor)  {
        editingCalibEditor.setName(nameField.getText());

        for(Map.Entry<SubDeviceId, DeviceField<?>> entry : deviceFieldMap.entrySet()) {
            editingPreset.put(entry.getValue().getChannelElement());
        }
    }

    /**
     * A discriminant device that is a camera other than the one being edited is skipped. For
     * example, while editing camera A, a device on camera B gets no row. Non-camera devices are
     * kept, as is every device when the camera is null, and only SetGetDevice instances get a
     * field.
     */
    protected void addChannelPresetParameters(Camera camera) {
        for (SubDeviceId id : calibrationManager.getCalibDiscriminantDevices()) {
            CameraDevice otherCamera = AllDevices.getCamera(id.getDeviceId());
            if(otherCamera!=null && camera!=null && !otherCamera.getCameraName().equals(camera.getCameraName())) {
                continue;
            }
            Device device = AllDevices.getDevice(id);
            if(device instanceof SetGetDevice) {
                addParameter(device);
            }
        }
    }

    /**
     * An empty hook; subclasses can add their own rows through addParameter, placed after the
     * preset rows.
     */
    protected void addCalibrationParameters()  {

    }

    /**
     * The field is synchronized with the device before display so it starts from the device's
     * current value, and it is explicitly enabled.
     */
    protected void addParameter(Device device) {
        DeviceField<?> field = device.createSimpleField();
        field.synchronizeWithDevice();
        field.setDisable(false);
        paramGrid.add(new Text(device.getName()), 0, rowIdx);
        paramGrid.add(field.getFieldNode(), 1, rowIdx);
        deviceFieldMap.put(device.getIdentifier(), field);
        rowIdx++;
    }

    /**
     * The node is not recorded in deviceFieldMap, so confirmEdition never reads it; the caller
     * must read it back itself.
     */
    protected void addParameter(String label, Node field) {
        paramGrid.add(new Text(label), 0, rowIdx);
        paramGrid.add(field, 1, rowIdx);
        rowIdx++;
    }

    /**
     * The calibration is null for rows created by the Add button.
     */
    protected abstract T createNewItem(PresetChannel presetChannel, U calibration);

    /**
     * A null item clears the name field. The preset and item are stored for confirmEdition after
     * the preset is passed to DeviceUtils.setPresetDevice.
     */
    private void setEditingCalib(PresetChannel presetEdit, T calibEditor)  {
        if(calibEditor!=null) {
            nameField.setText(calibEditor.getName());
        } else {
            nameField.setText(null);
        }
        DeviceUtils.setPresetDevice(presetEdit);
        this.editingPreset = presetEdit;
        this.editingCalibEditor = calibEditor;
    }

    /**
     * Replaces every pane, so rows added or edited in the old tables are discarded, and each new
     * pane reloads from the manager.
     */
    public void setCamera(Iterable<Camera> cameras) {
        calibPanePerCamera.clear();
        getChildren().clear();
        for(final Camera camera : cameras) {
            CalibrationTableView cameraCalibPane = new CalibrationTableView(camera);
            calibPanePerCamera.put(camera, cameraCalibPane);
            getChildren().add(cameraCalibPane);
        }
    }

    /**
     * Returns the current rows of every pane, one triple per row.
     */
    public List<Triple<Camera, PresetChannel, T>> getCalibrations() {
        List<Triple<Camera, PresetChannel, T>> calibs = new ArrayList<>();
        for(Map.Entry<Camera, CalibrationTableView> entry : calibPanePerCamera.entrySet()) {
            Camera camera = entry.getKey();
            CalibrationTableView table = entry.getValue();
            for(Pair<PresetChannel, T> item : table.getItems()) {
                calibs.add(new Triple<>(camera, item.getFirst(), item.getSecond()));
            }
        }
        return calibs;
    }

    /**
     * One camera's table, with a header holding the camera name and an Add button.
     */
    private class CalibrationTableView extends VBox {
        private InscTableView<Pair<PresetChannel, T>> tableView = new InscTableView<>();

        private CalibrationTableView(Camera camera) {
            this.getStyleClass().add("cameraCalibElem");

            Button addBtn = new Button("Add");
            addBtn.getStyleClass().add("button-primary");
            addBtn.setOnAction(event -> {
                // A new row gets an empty-named preset and an item built with no calibration.
                final PresetChannel presetChannel = new PresetChannel("");
                tableView.getItems().add(new Pair<>(new PresetChannel(""), createNewItem(presetChannel, null)));
            });

            HBox cameraLabelContainer = new HBox(new Text(camera == null ? "" : camera.getCameraName()), addBtn);
            cameraLabelContainer.getStyleClass().add("cameraLabelContainer");

            getChildren().add(cameraLabelContainer);

            getChildren().add(tableView);
            tableView.getStyleClass().add("noheader");

            final TableColumn<Pair<PresetChannel, T>, Text> nameCol = new TableColumn<>();

            // Binding to nameProperty makes a rename confirmed in the editor show in the table
            // without a refresh; the text wraps at the column width.
            nameCol.setCellValueFactory(e -> {
                Text text = new Text();
                Pair<PresetChannel,T> value = e.getValue();
                text.textProperty().bind(value.getSecond().nameProperty());
                text.wrappingWidthProperty().bind(e.getTableColumn().widthProperty());
                return new SimpleObjectProperty<Text>(text);
            });
            nameCol.getStyleClass().add("textCol");
            tableView.getColumns().add(nameCol);
            // Keeps the name column at 70% of the table width each time the table is resized.
            tableView.widthProperty().addListener((observable, oldValue, newValue) -> nameCol.setPrefWidth(newValue.doubleValue()*0.7));

            TableColumn<Pair<PresetChannel, T>, Button> editCol = new TableColumn<>();
            editCol.setCellValueFactory(e -> {
                Button editBtn = new Button("Edit");
                editBtn.getStyleClass().add("button-secondary");
                editBtn.setOnAction(event -> startEdition(camera, e.getValue().getFirst(), e.getValue().getSecond()));
                return new SimpleObjectProperty<>(editBtn);
            });
            tableView.getColumns().add(editCol);

            tableView.getColumns().add(new TableColumnRemoveItem());

            // With a null camera, every calibrated channel is loaded; otherwise only channels
            // whose camera name matches. If building a row throws, the stack trace is printed and
            // that channel gets no row.
            final Set<CalibrationManager.CameraAndChannel> calibratedChannels = calibrationManager.getCalibratedChannels();
			for (final CalibrationManager.CameraAndChannel camChan : calibratedChannels) {
				if (camera == null || camera.getCameraName().equals(camChan.getCamera())) {
					final U calibration = calibrationManager.getCalibration(camera, camChan.getStatus());
					try {
						PresetChannel channel = new PresetChannel(camChan.getStatus());
						T calibContainer = createNewItem(channel, calibration);
						tableView.getItems().add(new Pair<>(channel, calibContainer));
					} catch (final Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

        /**
         * The table's live item list, so getCalibrations sees the current rows.
         */
        public List<Pair<PresetChannel, T>> getItems() {
            return tableView.getItems();
        }

    }
}
