/*
 * Shows multi-device presets as an editable table: each row is a MultiDeviceTableElem, each column
 * a device, and a last column holds per-row remove buttons. setDevices rebuilds the columns and
 * empties the rows, addPreset appends rows, and getPresets reads the edited values back as
 * PresetChannel objects. Button actions and every change to the row list call the controller, so
 * setCtrl must run before rows are added or buttons are pressed.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.StateDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.fx.widgets.InscTableView;

import controller.configuration.mda.MultiDeviceTableDimensionCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;

import main.application.Resources;

import utils.Utilities;

public class MultiDeviceTableDimensionView extends MdaPane {

    /**
     * Set only by setCtrl; every button action except Remove all, and the row-list listener,
     * dereference it.
     */
    private MultiDeviceTableDimensionCtrl ctrl;

    private InscTableView<MultiDeviceTableElem> table = new InscTableView<>();
    /**
     * Built once in the constructor and appended again after each rebuild in setDevices, so it
     * always stays the last column.
     */
    private TableColumn<MultiDeviceTableElem, Button> removeCol;




    public MultiDeviceTableDimensionView() {
        
        Button addPresetBtn = new InscButton(I18N.createStringBinding(30));
        Button removeAllBtn = new InscButton(I18N.createStringBinding(628));
        Button importBtn = new InscButton(I18N.createStringBinding(387));
        Button exportBtn = new InscButton(I18N.createStringBinding(287));

        addPresetBtn.getStyleClass().add("button-secondary");
        removeAllBtn.getStyleClass().add("button-secondary");
        importBtn.getStyleClass().add("button-secondary");
        exportBtn.getStyleClass().add("button-secondary");

        addPresetBtn.setOnAction(e -> ctrl.addPreset());
        removeAllBtn.setOnAction(e -> clearTable());
        exportBtn.setOnAction(e -> {
            var chooser = new InscFileChooser();
            chooser.addExtensionFilter("JSON", "*.json");
            var file = chooser.showSaveDialog(getScene().getWindow());
            // A null file, as when no file is chosen, skips the controller call.
            if(file != null) {
                ctrl.exportSummary(file);
            }
        });
        importBtn.setOnAction(e -> {
            var chooser = new InscFileChooser();
            chooser.addExtensionFilter("JSON", "*.json");
            File file = chooser.showOpenDialog(getScene().getWindow());
            if(file != null) {
                ctrl.importSummary(file);
            }
        });

        var valiationPane = new HBox(getValidateBtn());

        valiationPane.getStyleClass().add("dimensionValidationPane");
        valiationPane.setAlignment(Pos.CENTER_RIGHT);
        getRoot().getStyleClass().add("multiDeviceTableDimension");

        var importExportBtnPane = new HBox(importBtn, exportBtn);
        importExportBtnPane.getStyleClass().add("importExportButtons");

        var addRemoveBtnPane = new HBox(
            addPresetBtn, 
            Utilities.generateHSpacer(), 
            removeAllBtn
        );
        addRemoveBtnPane.getStyleClass().add("addRemoveButtons");

        getRoot().getChildren().addAll(
            importExportBtnPane,
            addRemoveBtnPane,
            table,
            valiationPane
        );

        removeCol = new TableColumn<>(); 
        removeCol.getStyleClass().add("removeCol");
        // Each row supplies its own remove button as the cell value, so the cell shows that button
        // node.
        removeCol.setCellValueFactory(c -> new SimpleObjectProperty<Button>(c.getValue().getRemoveBtn()));
        removeCol.setSortable(false);

        table.setColumnResizePolicy(param -> true);


        // Fires on every add, remove or clear of rows, including Remove all and the per-row remove
        // buttons, so the controller gets the current row count, e.g. 0 after a clear.
        table.getItems().addListener( (ListChangeListener.Change<? extends MultiDeviceTableElem> c) -> {
            ctrl.updateImageNumber(c.getList().size());
        });
        
    }

    /**
     * Builds fresh presets from the rows' current field values in table order; an empty table
     * gives an empty list.
     */
    public List<PresetChannel> getPresets() {
        List<PresetChannel> presets = new ArrayList<>();
        for(var elem : table.getItems()) {
            presets.add(elem.getPreset());
        }

        return presets;
    }

    public void clearTable() {
        table.getItems().clear();
    }

    public void setDevices(List<SubDeviceId> deviceIds) {

        // Rows are cleared because they were built for the previous device set; this also reports
        // a count of 0 to the controller.
        table.getItems().clear();
        table.getColumns().clear();

        List<SubDeviceId> deviceIdsSorted = new ArrayList<>(deviceIds);
        // Without a microscope configuration every index is -1, and since List.sort is stable the
        // devices keep their input order.
        List<SubDeviceId> priorityList = Resources.getMicroscopeConfig() == null ? 
                Collections.emptyList() : 
                Resources.getMicroscopeConfig().getDeviceDisplayListOrder();

        // Unsigned comparison puts devices missing from the priority list (index -1) last
        deviceIdsSorted.sort((id1, id2) -> {
            int index1 = priorityList.indexOf(id1);
            int index2 = priorityList.indexOf(id2);
            // E.g. indexes 2 and -1: -1 read unsigned is 4294967295, so the listed device comes
            // first.
            return Integer.compareUnsigned(index1, index2);
        });

        for(var id : deviceIdsSorted) {
            var device = AllDevices.getDevice(id);
            // An id that AllDevices cannot resolve still gets a column, with an empty header and
            // number-column styling.
            String name = device == null ? "" : device.getName();
            var deviceCol = new TableColumn<MultiDeviceTableElem, Node>(name);

            if(device instanceof StateDevice) {
                deviceCol.getStyleClass().add("dataSelectCol");
                deviceCol.setPrefWidth(180.0D);
            } else {
                deviceCol.getStyleClass().add("dataNumberCol");
                deviceCol.setPrefWidth(160.0D);
            }

            deviceCol.setCellValueFactory(cellData -> {
                MultiDeviceTableElem elem = cellData.getValue();
                DeviceField<?> field = elem.getField(id);
                // Rows with no field for this device, or whose field has no node, show an empty
                // cell.
                if(field != null && field.getFieldNode() != null) {
                    return new SimpleObjectProperty<Node>(field.getFieldNode());
                } else {
                    return new SimpleObjectProperty<Node>();
                }
            });
            deviceCol.setSortable(false);
            table.getColumns().add(deviceCol);
        }
        table.getColumns().add(removeCol);
    }

    public void addPreset(PresetChannel preset) {
        // Passing the live item list lets the row remove itself when its remove button is pressed.
        table.getItems().add(new MultiDeviceTableElem(preset, table.getItems()));
    }

    public void setCtrl(MultiDeviceTableDimensionCtrl ctrl) {
        this.ctrl = ctrl;
    }

}
