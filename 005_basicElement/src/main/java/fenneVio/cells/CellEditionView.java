/*
 * Builds an editing panel for one graph cell: its name and name display mode, its primary and
 * secondary devices, the colours of its new lights, a default behaviour and per-preset behaviours.
 * setCell registers the panel with the cell and fills the controls from it through updateView.
 * Edits stay in the controls until confirmChanges writes them back onto the cell and then refills
 * the controls from it. Rows in the light and behaviour tables are small holder objects, and each
 * owns a remove button that deletes the row from the table's item list. Each behaviour row pairs a
 * PresetView, which turns device fields into a PresetChannel, with a CellBehaviourView, which
 * edits emission edges and an icon.
 */
package fenneVio.cells;

import basicElement.device.AllDevices;
import basicElement.fxElement.MyColorPicker;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import fenneVio.prototype.graph.ICell;
import fenneVio.prototype.graph.IEdge;
import fenneVio.prototype.graph.Light;

import org.controlsfx.control.CheckComboBox;
import org.controlsfx.control.CheckModel;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * <p>This class display a view of a cell. One does cannot delete cells from this
 * view.</p>
 *
 */
public class CellEditionView extends VBox implements IMicroscopeCellView {

    /**
     * Cell being edited, or null before setCell. updateView does nothing while it is null, and
     * confirmChanges dereferences it, so it must be set before confirming. The inner behaviour and
     * edge views read this field when they run, not when they were built.
     */
    private ICell cell;
    private VBox cellParameterPane = new VBox();
    private TextField nameField = new TextField();
    private ComboBox<NameDisplayType> displayNameField = new ComboBox();
    /**
     * The table's item list is the list each row's remove button removes from. Whether it is empty
     * also decides if the light target part of every CellBehaviourView is shown.
     */
    private InscTableView<NewLightElement> newColorsTableView = new InscTableView<>();
    private CheckComboBox<Device> devicePrimaryCb = new CheckComboBox<>();
    private CheckComboBox<Device> deviceSecondaryCb = new CheckComboBox<>();
    /**
     * Created while cell is still null, so its constructor skips the edge emission setup.
     * updateView fills it later through setBehaviour.
     */
    private CellBehaviourView defaultCellBehaviourView = new CellBehaviourView();
    private InscTableView<PresetAndBehaviour> behaviourTableView = new InscTableView<>();

    /**
     * Lays out a grid with the name, primary device and secondary device rows in columns 0 to 2
     * and the light controls in columns 4 to 6. Below it come the default behaviour, the
     * add-behaviour bar and the behaviour table. No cell is needed here; updateView fills the
     * controls later.
     */
    public CellEditionView() {
        getStyleClass().add("cellEditionView");
        cellParameterPane.getStyleClass().add("cellParameterView");
        GridPane basicCellParams = new GridPane();
        basicCellParams.getStyleClass().add("cellBasicParams");

        cellParameterPane.getChildren().add(basicCellParams);
        displayNameField.getItems().addAll(NameDisplayType.values());
        int lineIdx = 0;
        basicCellParams.add(new Text("Name"), 0, lineIdx);
        basicCellParams.add(nameField, 1, lineIdx);
        basicCellParams.add(displayNameField, 2, lineIdx);

        lineIdx++;
        basicCellParams.add(new Text("Primary Device"), 0, lineIdx);
        basicCellParams.add(devicePrimaryCb, 1, lineIdx);
        lineIdx++;
        basicCellParams.add(new Text("Secondary Device"), 0, lineIdx);
        basicCellParams.add(deviceSecondaryCb, 1, lineIdx);

        newColorsTableView.getStyleClass().add("newLightTable");
        newColorsTableView.setPlaceholder(new Text("No Light"));
        Button addLightBtn = new Button("Add");
        addLightBtn.getStyleClass().add("button-primary");
        // Each click appends a white light row. The row is given the same item list so its remove
        // button can take it out again.
        addLightBtn.setOnAction(e -> {
            List<NewLightElement> newLights = newColorsTableView.getItems();
            newLights.add(new NewLightElement(newLights));
        });
        TableColumn<NewLightElement, MyColorPicker> colorPickerCol = new TableColumn<>();
        colorPickerCol.setCellValueFactory(c -> new SimpleObjectProperty(c.getValue().getColorPicker()));
        newColorsTableView.getColumns().add(colorPickerCol);

        TableColumn<NewLightElement, Button> removeLightCol = new TableColumn<>();
        removeLightCol.getStyleClass().add("removeCol");
        removeLightCol.setCellValueFactory(c -> new SimpleObjectProperty(c.getValue().getRemoveBtn()));
        newColorsTableView.getColumns().add(removeLightCol);

        basicCellParams.add(new Text("New Light"), 4, 0);
        basicCellParams.add(addLightBtn, 5, 0);
        // The light table sits in column 6 with column span 1 and row span 3, so it runs alongside
        // the name row and both device rows.
        basicCellParams.add(newColorsTableView, 6, 0, 1, 3);

        behaviourTableView.getStyleClass().add("behaviourTable");

        // While the table has no rows it is hidden and also left out of layout, so an empty table
        // takes no space.
        behaviourTableView.visibleProperty().bind(Bindings.isNotEmpty(behaviourTableView.getItems()));
        behaviourTableView.managedProperty().bind(Bindings.isNotEmpty(behaviourTableView.getItems()));

        TableColumn<PresetAndBehaviour, PresetView> chanCol = new TableColumn<>();
        chanCol.getStyleClass().add("chanCol");
        chanCol.setCellValueFactory(c -> new SimpleObjectProperty(c.getValue().getPresetView()));
        behaviourTableView.getColumns().add(chanCol);
        TableColumn<PresetAndBehaviour, CellBehaviourView> behaviourCol = new TableColumn<>();
        behaviourCol.getStyleClass().add("behaviourCol");
        behaviourCol.setCellValueFactory(c -> new SimpleObjectProperty(c.getValue().getBehaviourView()));
        behaviourTableView.getColumns().add(behaviourCol);
        TableColumn<PresetAndBehaviour, Button> removeCol = new TableColumn<>();
        removeCol.getStyleClass().add("removeCol");
        removeCol.setCellValueFactory(c -> new SimpleObjectProperty(c.getValue().getRemoveBtn()));
        behaviourTableView.getColumns().add(removeCol);

        Button addBehaviourBtn = new Button("Add");
        addBehaviourBtn.getStyleClass().add("button-primary");
        // A new behaviour row builds its device fields from the primary devices currently checked
        // in the combo box, not from the cell's saved main devices. It passes a null preset, so no
        // field value is preset.
        addBehaviourBtn.setOnAction(e -> {
            List<PresetAndBehaviour> behavioursList = behaviourTableView.getItems();
            PresetView presetView = new PresetView();
            List<SubDeviceId> mainDeviceIds = new ArrayList<>();
            List<Device> checkedDevices = devicePrimaryCb.getCheckModel().getCheckedItems();
            fillIdentifierList(mainDeviceIds, checkedDevices);
            presetView.setDevices(mainDeviceIds, null);

            CellBehaviourView behaviourView = new CellBehaviourView();
            behavioursList.add(new PresetAndBehaviour(presetView, behaviourView, behavioursList));
        });
        HBox defaultBehaviourPane = new HBox(new Text("Default Behaviour"), defaultCellBehaviourView);
        defaultBehaviourPane.getStyleClass().add("defaultBehaviour");
        HBox addBehaviourPane = new HBox(new Text("Cell Behaviours"), addBehaviourBtn);
        addBehaviourPane.getStyleClass().add("addBehaviourPane");
        cellParameterPane.getChildren().addAll(defaultBehaviourPane, addBehaviourPane, behaviourTableView);

        getChildren().add(cellParameterPane);

    }

    /**
     * Appends, and never clears, the identifier of each non-null device, so callers pass a fresh
     * list. With two checked devices and one null entry, two identifiers are added.
     */
    private static void fillIdentifierList(List<SubDeviceId> mainDeviceIds, List<Device> checkedDevices) {
        for (Device obj : checkedDevices) {
            if (obj != null) {
                mainDeviceIds.add(obj.getIdentifier());
            }
        }
    }

    /**
     * Copies all available devices into a new list before sorting, then replaces the items of both
     * device combo boxes with that list. Sorting compares toString without regard to case, so
     * Beta, alpha, Gamma end up as alpha, Beta, Gamma.
     */
    private void updateDeviceList() {
        List<Device> allAvailableDevices = new ArrayList<>();
        allAvailableDevices.addAll(AllDevices.getAllAvailableDevices());
        allAvailableDevices.sort((d1, d2) -> {
            return String.CASE_INSENSITIVE_ORDER.compare(d1.toString(), d2.toString());
        });
        devicePrimaryCb.getItems().setAll(allAvailableDevices);
        deviceSecondaryCb.getItems().setAll(allAvailableDevices);
    }

    /**
     * Writes every control back onto the cell in one pass: name and display mode, one Light per
     * light row in table order, then the identifiers of the checked primary and secondary devices.
     * Behaviours are cleared first and then rebuilt from the default view and from each table
     * row's preset and behaviour pair. The closing updateView rebuilds both tables from what the
     * cell now holds.
     */
    public void confirmChanges() {
        cell.setName(nameField.getText());
        cell.setNameDisplayed(displayNameField.getValue());
        List<Light> lights = new ArrayList<>();
        for (NewLightElement lightElem : newColorsTableView.getItems()) {
            lights.add(new Light(lightElem.colorPicker.getValue(), cell));
        }
        cell.setNewLights(lights);

        List<SubDeviceId> mainDeviceIds = new ArrayList<>();
        fillIdentifierList(mainDeviceIds, devicePrimaryCb.getCheckModel().getCheckedItems());
        List<SubDeviceId> secondaryDeviceIds = new ArrayList<>();
        fillIdentifierList(secondaryDeviceIds, deviceSecondaryCb.getCheckModel().getCheckedItems());
        cell.setMainDevices(mainDeviceIds);
        cell.setSecondaryDevices(secondaryDeviceIds);

        cell.clearBehaviours();
        cell.setDefaultBehaviour(defaultCellBehaviourView.getBehaviour());
        for (PresetAndBehaviour behaviourElem : behaviourTableView.getItems()) {
            PresetChannel chan = behaviourElem.presetView.getPreset();
            ICellBehaviour behaviour = behaviourElem.behaviourView.getBehaviour();
            cell.setBehaviour(chan, behaviour);

        }
        updateView();
    }

    /**
     * Moves this view's registration from the old cell to the new one. Passing null detaches the
     * view but leaves the controls with their last values, since updateView skips a null cell.
     */
    public void setCell(ICell cell) {
        if (this.cell != null) {
            this.cell.removeView(this);
        }
        this.cell = cell;
        if (cell != null) {
            cell.addView(this);
        }

        updateView();
    }

    public VBox getCellParameterPane() {
        return cellParameterPane;
    }

    public ICell getCell() {
        return cell;
    }

    /**
     * Refreshes the device lists before applying checks, so the checks land on the current items.
     * It then recreates every behaviour row and light row from the cell instead of updating rows
     * in place, which discards existing rows and any unconfirmed edits in them. Behaviour rows use
     * the cell's saved main devices and the preset stored as each map key.
     */
    private void updateView() {
        if (cell != null) {
            nameField.setText(cell.getName());
            displayNameField.setValue(cell.getNameDisplayed());
            updateDeviceList();
            updateDeviceCb(devicePrimaryCb.getCheckModel(), cell.getMainDevices());
            updateDeviceCb(deviceSecondaryCb.getCheckModel(), cell.getSecondaryDevices());

            List<PresetAndBehaviour> behaviourList = behaviourTableView.getItems();
            behaviourList.clear();

            for (Map.Entry<PresetChannel, ICellBehaviour> entry : cell.getBehavioursMap().entrySet()) {
                CellBehaviourView behaviourView = new CellBehaviourView();
                behaviourView.setBehaviour(cell, entry.getValue());
                PresetView presetView = new PresetView();
                presetView.setDevices(cell.getMainDevices(), entry.getKey());
                behaviourList.add(new PresetAndBehaviour(presetView, behaviourView, behaviourList));
            }

            List<NewLightElement> newLightsList = newColorsTableView.getItems();
            newLightsList.clear();

            for (Light light : cell.getNewLights()) {
                newLightsList.add(new NewLightElement(light.getColor(), newLightsList));
            }

            defaultCellBehaviourView.setBehaviour(cell, cell.getDefaultBehaviour());
        }
    }

    /**
     * Clears all checks, then checks each identifier whose device AllDevices can still find.
     * Identifiers with no device are skipped rather than failing, so a saved device that is no
     * longer available simply shows as unchecked.
     */
    private static void updateDeviceCb(CheckModel<Device> checkModel, Collection<SubDeviceId> devices) {
        checkModel.clearChecks();
        for (SubDeviceId deviceId : devices) {
            Device device = AllDevices.getDevice(deviceId);
            if (device != null) {
                checkModel.check(device);
            }
        }
    }

    /**
     * Base for table row holders. The list given to the constructor is the one the row removes
     * itself from when its button is pressed, so passing the table's item list makes a click drop
     * the row from the table.
     */
    public static class RemovableFromListView {

        private final Button removeBtn = new Button(null, new FontIcon(Ionicons.ION_IOS_CLOSE_OUTLINE));

        public RemovableFromListView(List<? extends RemovableFromListView> allElems) {
            removeBtn.getStyleClass().add("button-remove-elem");
            removeBtn.setOnAction(e -> allElems.remove(this));
        }

        public Button getRemoveBtn() {
            return removeBtn;
        }

    }

    /**
     * Graphical element owning a color picker that defines the color of one
     * new light of the cell.
     *
     */
    public static class NewLightElement extends RemovableFromListView {

        private final MyColorPicker colorPicker;

        /**
         * A light created without a colour starts as white.
         */
        public NewLightElement(List<NewLightElement> allElems) {
            this(Color.WHITE, allElems);
        }

        public NewLightElement(Color color, List<NewLightElement> allElems) {
            super(allElems);
            colorPicker = new MyColorPicker(color);
        }

        public MyColorPicker getColorPicker() {
            return colorPicker;
        }

        public void setColor(Color color) {
            colorPicker.setValue(color);

        }

        public Color getColor() {
            return colorPicker.getValue();
        }
    }

    /**
     * Pairs the preset editor and the behaviour editor of one behaviour row. confirmChanges reads
     * the preset from the first and the behaviour from the second.
     */
    public static class PresetAndBehaviour extends RemovableFromListView {

        private final PresetView presetView;
        private final CellBehaviourView behaviourView;

        public PresetAndBehaviour(PresetView presetView, CellBehaviourView behaviourView, List<PresetAndBehaviour> allElems) {
            super(allElems);
            this.presetView = presetView;
            this.behaviourView = behaviourView;
        }

        public CellBehaviourView getBehaviourView() {
            return behaviourView;
        }

        public PresetView getPresetView() {
            return presetView;
        }

    }

    /**
     * Shows one device field per known device and turns their values into a PresetChannel.
     * deviceFields keeps the fields in the same order as the displayed nodes.
     */
    private static class PresetView extends HBox {

        private List<DeviceField<?>> deviceFields = new ArrayList<>();

        public PresetView() {
        }

        /**
         * Rebuilds from scratch each time. Identifiers without a device, and devices that return
         * no field, are skipped. A field takes a value from the preset only when a preset is given
         * and holds an element for that identifier; otherwise it keeps the value the device gave
         * it.
         */
        public void setDevices(Iterable<SubDeviceId> deviceIds, PresetChannel presetChannel) {
            getChildren().clear();
            deviceFields.clear();
            for (SubDeviceId id : deviceIds) {
                Device device = AllDevices.getDevice(id);
                if (device != null) {
                    DeviceField<?> deviceField = device.createDeviceField();
                    if (deviceField != null) {
                        if (presetChannel != null && presetChannel.get(id) != null) {
                            deviceField.setValue(presetChannel.get(id).getValue());
                        }
                        deviceFields.add(deviceField);
                        getChildren().add(deviceField.getLabelAndFieldNode());
                    }
                }
            }
        }

        /**
         * Keys each field's channel element by that element's own identifier, so if two fields
         * report the same identifier only the later one is kept. A view with no fields yields a
         * preset with an empty map.
         */
        public PresetChannel getPreset() {
            Map<SubDeviceId, ChannelElement> deviceMap = new HashMap<>();
            for (DeviceField<?> field : deviceFields) {
                ChannelElement channelElement = field.getChannelElement();
                deviceMap.put(channelElement.getId(), field.getChannelElement());
            }

            return new PresetChannel("", deviceMap);

        }
    }

    /**
     * Inner class, so the converter and the constructor read the enclosing view's cell field as it
     * is at the moment they run.
     */
    private class CellBehaviourView extends HBox {

        private CheckComboBox<IEdge> lightEmissionCb = new CheckComboBox<>();
        private CellEmissionView edgeEmissionView = new CellEmissionView();
        private String iconPath;
        private ImageView iconView = new ImageView();
        private SpinnerDouble iconRotationField = new SpinnerDouble(-360.0, 360.0, 0.1);
        private SpinnerDouble iconWidthField = new SpinnerDouble(0.0, 500.0, 0.0);
        private SpinnerDouble iconHeightField = new SpinnerDouble(0.0, 500.0, 0.0);

        public CellBehaviourView() {
            lightEmissionCb.setConverter(new StringConverter<IEdge>() {
                @Override
                public String toString(IEdge object) {
                    // Labels each edge with the name of the cell at its other end, as seen from
                    // the current cell.
                    return object.getOtherCell(cell).getName();
                }

                @Override
                public IEdge fromString(String string) {
                    return null;
                }
            });
            getStyleClass().add("cellBehaviour");
            // The image view's rotation and fitted width and height follow the three spinners, so
            // changing a spinner redraws the icon at once.
            iconView.rotateProperty().bind(iconRotationField.valueProperty());
            iconView.fitWidthProperty().bind(iconWidthField.valueProperty());
            iconView.fitHeightProperty().bind(iconHeightField.valueProperty());
            Button chooseIconBtn = new Button("Edit");
            chooseIconBtn.getStyleClass().add("button-primary");
            chooseIconBtn.setOnAction(e -> {
                InscFileChooser fileChooser = new InscFileChooser();
                fileChooser.setTitle("choose icon");
                File file = fileChooser.showOpenDialog(null);
                if (file != null) {
                    setIcon(file);
                }
            });

            Button clearIconBtn = new Button("Clear");
            clearIconBtn.getStyleClass().add("button-secondary");
            clearIconBtn.setOnAction(e -> {
                setIcon(null);
            });

            iconView.setPreserveRatio(true);
            HBox lightTargetPane = new HBox(new Text("Light"), lightEmissionCb);
            // The light target pane is shown, and takes layout space, only while the enclosing
            // view has at least one new-light row.
            lightTargetPane.managedProperty().bind(Bindings.isNotEmpty(newColorsTableView.getItems()));
            lightTargetPane.visibleProperty().bind(lightTargetPane.managedProperty());
            lightTargetPane.getStyleClass().add("lightTargetPane");

            edgeEmissionView.managedProperty().bind(edgeEmissionView.visibleProperty());
            // Skipped when the view is built before any cell is set, as happens for the default
            // behaviour view. setBehaviour sets visibility and content later.
            if (cell != null) {
                edgeEmissionView.setVisible(!cell.getSourceCells().isEmpty());
                edgeEmissionView.setCellBehaviour(cell, null);
            }

            HBox iconDimensionPane = new HBox(iconRotationField, new Text("\ufffd"));
            iconDimensionPane.getStyleClass().add("iconDimensionPane");
            // The rotation controls appear only while an image is shown.
            iconDimensionPane.visibleProperty().bind(iconView.imageProperty().isNotNull());
            iconDimensionPane.managedProperty().bind(iconDimensionPane.visibleProperty());

            final HBox iconPane = new HBox(new Text("Icon"), iconView, iconDimensionPane, chooseIconBtn, clearIconBtn);
            iconPane.getStyleClass().add("iconPane");
            getChildren().addAll(lightTargetPane, edgeEmissionView, iconPane);
        }

        /**
         * Builds a new behaviour object from the current state of the controls on each call. It
         * uses the checked emission edges, the emission map, the icon path (null after Clear) and
         * the rotation spinner's value.
         */
        public ICellBehaviour getBehaviour() {
            List<IEdge> lightEmission = lightEmissionCb.getCheckModel().getCheckedItems();
            Map<IEdge, Set<IEdge>> emissionMap = edgeEmissionView.getEmissionMap();

            return new CellBehaviour(cell, lightEmission, emissionMap, iconPath, iconRotationField.getValue());
        }

        /**
         * setIcon runs first because loading an icon resets rotation to 0, so the saved rotation
         * is applied last to avoid being overwritten. Checks are cleared before the items are
         * replaced with the cell's destination edges, and then only the behaviour's edges are
         * checked.
         */
        public void setBehaviour(ICell cell, ICellBehaviour cellBehaviour) {
            String icon = cellBehaviour.getIcon();
            File iconFile = null;
            if (icon != null) {
                iconFile = new File(icon);
            }
            setIcon(iconFile);
            lightEmissionCb.getCheckModel().clearChecks();
            lightEmissionCb.getItems().setAll(cell.getDestinationEdges());
            for (IEdge edge : cellBehaviour.getCellLightEmission()) {
                lightEmissionCb.getCheckModel().check(edge);
            }

            edgeEmissionView.setVisible(!cell.getSourceCells().isEmpty());
            edgeEmissionView.setCellBehaviour(cell, cellBehaviour);
            iconRotationField.setValue(cellBehaviour.getIconRotation());
        }

        /**
         * Given a file, it stores the absolute path, loads the image and sets the size spinners to
         * the image's own width and height, resetting rotation to 0. Given null, it clears the
         * path and the image but leaves the size and rotation spinners as they were.
         */
        private void setIcon(File file) {
            if (file != null) {
                iconPath = file.getAbsolutePath();
                Image image = new Image("file:///" + iconPath);
                iconView.setImage(image);
                iconWidthField.setValue(image.getWidth());
                iconHeightField.setValue(image.getHeight());
                iconRotationField.setValue(0.0);
            } else {
                iconPath = null;
                iconView.setImage(null);
            }
        }

    }

    /**
     * Class containing a list of edges with a single source cell.
     *
     */
    public class TargetPerSourceEdgeView extends RemovableFromListView {

        private final ComboBox<ICell> srcCellCb = new ComboBox<>();
        private final CheckComboBox<IEdge> targetCb = new CheckComboBox<>();

        /**
         * Needs the enclosing view's cell to be set, because updateItems reads that cell's source
         * cells and destination edges right away.
         */
        public TargetPerSourceEdgeView(List<TargetPerSourceEdgeView> allElems) {
            super(allElems);
            updateItems();
            targetCb.setConverter(new StringConverter<IEdge>() {
                @Override
                public String toString(IEdge object) {
                    return object.getOtherCell(cell).toString();
                }

                @Override
                public IEdge fromString(String string) {
                    return null;
                }
            });
            srcCellCb.setConverter(new StringConverter<ICell>() {
                @Override
                public String toString(ICell object) {
                    return object.getName();
                }

                @Override
                public ICell fromString(String string) {
                    return null;
                }
            });
        }

        /**
         * Appends without clearing, so each later call adds the same cells and edges again.
         */
        protected final void updateItems() {
            srcCellCb.getItems().addAll(cell.getSourceCells());
            targetCb.getItems().addAll(cell.getDestinationEdges());
        }

        public ComboBox<ICell> getSrcCellCb() {
            return srcCellCb;
        }

        public CheckComboBox<IEdge> getTargetCb() {
            return targetCb;
        }

        /**
         * Selects the source cell, then replaces all target checks with the given edges.
         */
        public void setTarget(ICell srcCell, Iterable<IEdge> targets) {
            srcCellCb.setValue(srcCell);
            targetCb.getCheckModel().clearChecks();
            for (IEdge target : targets) {
                targetCb.getCheckModel().check(target);
            }
        }

    }

}
