/*
 * Creates FlimDataProcessor instances from a FlimParameter and provides an editor with two modes:
 * a normal mode with one optional minimum and maximum, and an advanced mode with a table of
 * per-channel thresholds. The editor's widgets are built once in its constructor and shared by
 * every node getNode returns. update fills the table rows from acquisition summaries, accept
 * copies a parameter into the widgets, and get reads them back into a new FlimParameter. Because
 * accept only fills rows that already exist, update has to run before accept for per-channel
 * values to appear. JSON input may be a FlimParameter object or a bare number.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.FlimDataProcessor;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.json.JSONException;
import org.json.JSONObject;

public class FlimProcessorGenerator extends DataProcessorGenerator<FlimParameter> {
    /**
     * These have the same values as FlimParameter's defaults and supply the spinners' starting
     * values and the values of new table rows.
     */
    private static final int THRESHOLD_MIN_DEFAULT = 3000;
    private static final int THRESHOLD_MAX_DEFAULT = (1 << 16) - 1;

    @Override
    public DataProcessor generateDataProcessor() {
        // Hands the current parameter object itself to the processor.
        return new FlimDataProcessor(getParam());
    }

    @Override
    protected Class<FlimParameter> getParamClass() {
        return FlimParameter.class;
    }

    @Override
    public DataProcessorParamEditor<FlimParameter> getParamEditor() {
        return new FlimDataProcessParamEditor();
    }

    /**
     * Holds all widgets as fields so that accept, get and update work whether or not a node has
     * been shown yet.
     */
    private static class FlimDataProcessParamEditor implements DataProcessorParamEditor<FlimParameter> {
        private CheckBox thresholdMinCb;
        private CheckBox thresholdMaxCb;
        private SpinnerInteger thresholdMinField;
        private SpinnerInteger thresholdMaxField;
        private InscTableView<AdvThreshold> advTable;
        private ToggleButton singleMode;
        private ToggleButton advMode;

        public FlimDataProcessParamEditor() {
            this.thresholdMinCb = new CheckBox("Threshold Min");
            this.thresholdMaxCb = new CheckBox("Threshold Max");
            this.thresholdMinField = new SpinnerInteger(0, Integer.MAX_VALUE, THRESHOLD_MIN_DEFAULT);
            this.thresholdMaxField = new SpinnerInteger(0, Integer.MAX_VALUE, THRESHOLD_MAX_DEFAULT);
            this.advTable = new InscTableView<>();
            // A threshold spinner is editable only while its check box is ticked, and get returns
            // null for an unticked one.
            thresholdMinField.disableProperty().bind(thresholdMinCb.selectedProperty().not());
            thresholdMaxField.disableProperty().bind(thresholdMaxCb.selectedProperty().not());
            TableColumn<AdvThreshold, Text> chanNameCol = new TableColumn<>("Channel");
            chanNameCol.getStyleClass().add("textCol");
            chanNameCol.setCellValueFactory(
                    cellData -> new SimpleObjectProperty<>(new Text(cellData.getValue().channelName)));

            TableColumn<AdvThreshold, SpinnerInteger> thresholdMinCol = new TableColumn<>("Threshold Min");
            // Each cell gets a new spinner bound both ways to the row's property: binding makes
            // the spinner take the row's current value at once, and edits flow back into the row,
            // which is what get later reads.
            thresholdMinCol.setCellValueFactory(cellData -> {
                SpinnerInteger spinner = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
                spinner.getValueFactory().valueProperty().bindBidirectional(cellData.getValue().min.asObject());
                return new SimpleObjectProperty<>(spinner);
            });
            TableColumn<AdvThreshold, SpinnerInteger> thresholdMaxCol = new TableColumn<>("Threshold Max");
            thresholdMaxCol.setCellValueFactory(cellData -> {
                SpinnerInteger spinner = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
                spinner.getValueFactory().valueProperty().bindBidirectional(cellData.getValue().max.asObject());
                return new SimpleObjectProperty<>(spinner);
            });
            advTable.getColumns().add(chanNameCol);
            advTable.getColumns().add(thresholdMinCol);
            advTable.getColumns().add(thresholdMaxCol);
            this.singleMode = new ToggleButton("Normal");
            this.advMode = new ToggleButton("Adv.");

            // The group keeps at most one mode button selected; the table is shown and laid out
            // only in advanced mode, and the grid from getNode only in normal mode.
            ToggleGroup group = new ToggleGroup();
            singleMode.setToggleGroup(group);
            advMode.setToggleGroup(group);
            advTable.visibleProperty().bind(advMode.selectedProperty());
            advTable.managedProperty().bind(advMode.selectedProperty());

        }

        @Override
        public void accept(FlimParameter value) {
            // Reads the raw global values, not the per-channel fallbacks, so a null global leaves
            // its check box unticked and its spinner at the default.
            Integer thresholdMin = value == null ? null : value.getThresholdMin();
            Integer thresholdMax = value == null ? null : value.getThresholdMax();
            thresholdMinCb.setSelected(thresholdMin != null);
            thresholdMaxCb.setSelected(thresholdMax != null);
            thresholdMinField.setValue(thresholdMin == null ? THRESHOLD_MIN_DEFAULT : thresholdMin);
            thresholdMaxField.setValue(thresholdMax == null ? THRESHOLD_MAX_DEFAULT : thresholdMax);
            if (value != null) {
                singleMode.setSelected(!value.isThresholdPerChannelUsed());
                advMode.setSelected(value.isThresholdPerChannelUsed());
                // Only rows already in the table are updated; channels in the parameter with no
                // row are ignored, and rows with no entry keep their values.
                for (AdvThreshold item : advTable.getItems()) {
                    FlimThresholdMinMax minMax = value.getThresholdPerChannel().get(item.channelName);
                    if (minMax != null) {
                        item.min.set(minMax.getThresholdMin());
                        item.max.set(minMax.getThresholdMax());
                    }
                }
            } else {
                singleMode.setSelected(true);
                advMode.setSelected(false);
            }
        }

        public Class<FlimParameter> getParamClass() {
            return FlimParameter.class;
        }

        @SuppressWarnings("boxing")
        @Override
        public FlimParameter get() {
            // Every table row is written whichever mode is selected, so per-channel values survive
            // a switch back to normal mode.
            Map<String, FlimThresholdMinMax> map = new HashMap<>();
            for (AdvThreshold item : advTable.getItems()) {
                map.put(item.channelName, new FlimThresholdMinMax(item.min.get(), item.max.get()));
            }
            return new FlimParameter(thresholdMinCb.isSelected() ? thresholdMinField.getValue() : null,
                    thresholdMaxCb.isSelected() ? thresholdMaxField.getValue() : null, advMode.isSelected(), map);
        }

        @Override
        public Node getNode() {
            // A new grid is built on each call while the widgets are shared, and a JavaFX node has
            // only one parent, so a second call moves them into the new layout.
            GridPane grid = new GridPane();
            grid.getStyleClass().add("paramGrid");
            int rowIndex = 0;
            grid.add(thresholdMinCb, 0, rowIndex);
            grid.add(thresholdMinField, 1, rowIndex);
            rowIndex++;
            grid.add(thresholdMaxCb, 0, rowIndex);
            grid.add(thresholdMaxField, 1, rowIndex);
            grid.visibleProperty().bind(singleMode.selectedProperty());
            grid.managedProperty().bind(singleMode.selectedProperty());
            return new VBox(new HBox(singleMode, advMode), grid, advTable);
        }

        @Override
        public void update(MultiMdaSummary summaries) {
            // keep the values already entered for channels that are still present
            Map<String, AdvThreshold> dataBackup = new HashMap<>();
            for (AdvThreshold item : advTable.getItems()) {
                dataBackup.put(item.channelName, item);
            }
            advTable.getItems().clear();
            // LinkedHashSet drops a channel name that several summaries share and keeps the order
            // of first appearance.
            Set<String> channels = new LinkedHashSet<>();

            for (MdaSummary summary : summaries.getSumList()) {
                if (summary.getChannels().isUsed()) {
                    for (ChannelObjSummary chan : summary.getChannels().getChannelList()) {
                        channels.add(chan.getBasePresetChannel().getName());
                    }
                } else {
                    // A summary without channel use adds a single shared row under this fixed
                    // name.
                    channels.add("Current Channel");
                }
            }
            for (String chan : channels) {
                // Example: with rows "A" (min 100) and "B", and summaries now listing "B" and "C",
                // the table becomes "B" with its values kept and "C" at 3000 and 65535; "A" is
                // dropped.
                advTable.getItems().add(dataBackup.computeIfAbsent(chan, AdvThreshold::new));
            }
        }

        /**
         * Row model for the advanced table; its properties are observable so the cell spinners can
         * bind to them.
         */
        private static final class AdvThreshold {
            String channelName;
            IntegerProperty min;
            IntegerProperty max;

            public AdvThreshold(String channelName) {
                this.min = new SimpleIntegerProperty(THRESHOLD_MIN_DEFAULT);
                this.max = new SimpleIntegerProperty(THRESHOLD_MAX_DEFAULT);
                this.channelName = channelName;
            }
        }
    }

    @Override
    protected Object toJson(FlimParameter param, File extraParamLocation) {
        try {
            return param.toJson();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressWarnings("boxing")
    @Override
    protected FlimParameter convertParamFromJson(Object json, File extraParamLocation) {
        // a bare number is read as the minimum threshold only
        if (json instanceof Number) {
            // intValue truncates, so 2500.7 becomes a minimum of 2500; the maximum stays null,
            // which FlimParameter resolves to 65535.
            return new FlimParameter(((Number) json).intValue(), null, false, new HashMap<>());
        }
        // Any other type, or a JSONObject that fails to parse, yields null.
        if (json instanceof JSONObject) {
            try {
                return new FlimParameter((JSONObject) json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public DataProcessorType getType() {
        return DataProcessorType.FLIM;
    }

}
