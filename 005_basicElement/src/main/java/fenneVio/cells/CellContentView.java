/*
 * Shows a cell's device fields in a flow pane, plus an Edit button that opens a separate
 * cell-edition window. setCell detaches this view from the previous cell, registers it with the
 * new one and rebuilds the field pane. Fields and their label nodes are cached per device id, so
 * returning to a device reuses the nodes already made. initDeviceFields can fill that cache for
 * every available device in advance. The Edit button shows only when a cell is set and edit mode
 * is on.
 */
package fenneVio.cells;

import basicElement.device.AllDevices;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.undecorator2.InscStage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import fenneVio.prototype.graph.ICell;

import utils.Utilities;

public class CellContentView extends VBox implements IMicroscopeCellView {

    private ICell cell;
    private Pane fieldPane = new FlowPane(Orientation.HORIZONTAL);
    private boolean editMode;

    /**
     * Caches keyed by device id; deviceFieldPaneMap may hold null for a device that produced no
     * field, which stops later lookups from trying again.
     */
    private Map<SubDeviceId, DeviceField<?>> deviceFieldMap = new HashMap<>();
    private Map<SubDeviceId, Node> deviceFieldPaneMap = new HashMap<>();

    private Button editCellParamBtn;

    /**
     * Created on the first Edit click and reused afterwards.
     */
    private Stage editCellParamStage;
    private CellEditionView editCellPane;

    public CellContentView() {
        this.getStyleClass().add("cellContentView");
        fieldPane.getStyleClass().add("deviceFieldPane");
        this.getChildren().add(fieldPane);

        //--- Button for editing the cell
        editCellParamBtn = new Button("Edit" );
        editCellParamBtn.getStyleClass().add("button-secondary");
        editCellParamBtn.setOnAction(event -> editCellParameters() );
        this.getChildren().add(editCellParamBtn);

        // Hides the button at the start, since no cell is set yet.
        this.updateVisibility();
    }

    private void editCellParameters() {
        // Build the window once; later clicks only point it at the current cell.
        if (editCellParamStage == null) {
            editCellPane = new CellEditionView();

            final Text title = new Text("Cell Edition" );
            title.getStyleClass().add("subtitle");

            Button confirmBtn = new Button("Confirm" );
            confirmBtn.setOnAction(event -> {
                // Confirm applies the edition pane's changes before closing; Cancel closes without
                // applying them.
                editCellPane.confirmChanges();
                editCellParamStage.close();
            } );

            Button cancelBtn = new Button("Cancel" );
            cancelBtn.setOnAction(event -> editCellParamStage.close() );

            confirmBtn.getStyleClass().add("button-primary");
            cancelBtn.getStyleClass().add("button-secondary");

            HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
            confirmCancelPane.getStyleClass().add("confirmCancelPane");

            VBox cellEditionRoot = new VBox(title, editCellPane, confirmCancelPane);
            cellEditionRoot.getStyleClass().add("cellEditionRoot");
            editCellParamStage = Utilities.createStage(cellEditionRoot, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);

            editCellParamStage.setWidth(1100);
            editCellParamStage.setHeight(800);
        }

        // Set the cell on every opening, since setCell may have changed it while the window was
        // closed.
        editCellPane.setCell(cell);
        editCellParamStage.show();
    }

    public void setCell(ICell cell) {
        // Unregister from the old cell so it stops notifying this view.
        if (this.cell != null) {
            this.cell.removeView(this);
        }

        this.cell = cell;
        updateView();

        // Keeps an edition window that already exists in step with the new cell.
        if (editCellPane != null) {
            editCellPane.setCell(cell);
        }
    }

    public ICell getCell() {
        return cell;
    }

    private void updateView() {
        // Cleared before re-adding so fields of the previous cell do not stay on screen; a null
        // cell leaves the pane empty.
        fieldPane.getChildren().clear();
        if (cell != null) {
            cell.addView(this);
            addDeviceFields();
        }

        updateVisibility();
    }

    private void addDeviceFields() {
        // Devices that AllDevices does not return as a SetGetDevice are skipped.
        for (SubDeviceId id : this.cell.getDevices()) {
            SetGetDevice device = AllDevices.getDevice(SetGetDevice.class, id);
            if (device != null) {
                Node devicePane;

                if (deviceFieldPaneMap.containsKey(device.getIdentifier() )) {
                    devicePane = deviceFieldPaneMap.get(device.getIdentifier() );
                }
                else {
                    DeviceField<?> field = device.createDeviceField();
                    devicePane = null;
                    if (field != null) {
                        // Synchronises the new field with its device before it is first shown.
                        field.synchronizeWithDevice();

                        deviceFieldMap.put(id, field);

                        devicePane = field.getLabelAndFieldNode();
                    }
                    deviceFieldPaneMap.put(id, devicePane);
                }

                if (devicePane != null) {
                    fieldPane.getChildren().add(devicePane);
                }
            }
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        updateVisibility();
    }

    private void updateVisibility() {
        // Setting managed to false also takes the button out of layout, so when hidden it uses no
        // space.
        editCellParamBtn.setManaged((cell != null) && editMode);
        editCellParamBtn.setVisible((cell != null) && editMode);
    }

    /**
     * Gets all the Device fields created by this view
     *
     * @return A non modifiable map with as keys the device IDs and as values the fields
     */
    public Map<SubDeviceId, DeviceField<?>> getDeviceFields() {
        return Collections.unmodifiableMap(deviceFieldMap);
    }

    public void initDeviceFields() {
        // Only the field map is cleared; cached pane entries, including null ones, stay and are
        // overwritten only for devices that produce a field.
        deviceFieldMap.clear();

        for (Device device : AllDevices.getAllAvailableDevices()) {
            DeviceField<?> field = null;
            try {
                field = device.createDeviceField();
            } catch (NullPointerException e) {
                // A number device without a display type has no field.
            }

            if (field != null) {
                field.synchronizeWithDevice();
                SubDeviceId id = device.getIdentifier();

                deviceFieldMap.put(id, field);
                deviceFieldPaneMap.put(id, field.getLabelAndFieldNode() );
            }
        }
    }
}
