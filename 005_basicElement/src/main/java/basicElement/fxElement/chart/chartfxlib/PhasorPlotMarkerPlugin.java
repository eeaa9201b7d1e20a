/*
 * Draws user-defined lifetime markers onto a phasor plot chart and adds a toolbar button that
 * opens a table for editing them. Markers are PhasorPlotMarker objects in an observable list; list
 * changes and control edits both end in requestLayout, which records the list as the most recent
 * one and asks the chart to lay out again, after which layoutChildren paints every marker on the
 * chart canvas. A static reference to the last modified list lets each new plugin start with
 * copies of the markers last edited in any instance.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.fxElement.MyColorPicker;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscTableView;

import de.gsi.chart.Chart;
import de.gsi.chart.XYChart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.plugins.ChartPlugin;
import de.gsi.dataset.DataSet;

import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.json.JSONObject;

import utils.Utilities;

public class PhasorPlotMarkerPlugin extends ChartPlugin {

    /**
     * Live list shared with this plugin's markers; each marker removes itself from it.
     */
    private final ObservableList<PhasorPlotMarker> markers;
    // Markers of the last modified plugin, copied into newly created plugins
    private static List<PhasorPlotMarker> lastModifiedMarkers;

    public PhasorPlotMarkerPlugin(){
        this(FXCollections.observableArrayList());
    }

    /**
     * Copies are added before the change listener is attached, so seeding does not pass through
     * the list listener; each copy is a new marker tied to this plugin and list.
     */
    public PhasorPlotMarkerPlugin(ObservableList<PhasorPlotMarker> markers) {
        this.markers = markers;
        if(lastModifiedMarkers != null){
            for(PhasorPlotMarker marker : lastModifiedMarkers){
                markers.add(new PhasorPlotMarker(this, markers, marker));
            }
        }
        markers.addListener((ListChangeListener<PhasorPlotMarker>) obs -> requestLayout());
        final Button editMarkBtn = new Button("Edit Lifetime Marks");
        editMarkBtn.setOnAction(e -> {
            // Table rows are the marker objects themselves, so editing happens in each marker's
            // own controls and needs no save step.
            InscTableView<PhasorPlotMarker> tableView = new InscTableView<>(markers);
            Button addBtn = new Button("Add");
            addBtn.getStyleClass().add("button-primary");
            addBtn.setOnAction(e1 -> {
                // A new marker starts with default values and is tied to this plugin, so its edits
                // redraw this chart.
                markers.add(new PhasorPlotMarker(this, markers));
            });
            Button removeAllBtn = new Button("Remove All");
            removeAllBtn.getStyleClass().add("button-secondary");
            removeAllBtn.setOnAction(e1 -> {
                markers.clear();
            });
            TableColumn<PhasorPlotMarker, TextField> commentCol = new TableColumn<>("Name");
            commentCol.getStyleClass().add("dataNumberCol");
            commentCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getNameField()));
            tableView.getColumns().add(commentCol);
            TableColumn<PhasorPlotMarker, HBox> lifetimeCol = new TableColumn<>("Lifetime");
            lifetimeCol.getStyleClass().add("lifetimeCol");
            lifetimeCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getLifetimeField()));
            tableView.getColumns().add(lifetimeCol);
            TableColumn<PhasorPlotMarker, MyColorPicker> colorCol = new TableColumn<>("Color");
            colorCol.getStyleClass().add("dataCol");
            colorCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getColorField()));
            tableView.getColumns().add(colorCol);
            TableColumn<PhasorPlotMarker, Button> removeCol = new TableColumn<>("");
            removeCol.getStyleClass().add("removeCol");
            removeCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getRemoveBtn()));
            tableView.getColumns().add(removeCol);

            Text title = new Text("Phasor Plot Markers");
            title.getStyleClass().add("subtitle");
            VBox root = new VBox(title, new HBox(addBtn, Utilities.generateHSpacer(), removeAllBtn), tableView);
            root.getStyleClass().add("phasorPlotMarkerEditRoot");
            Stage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
            stage.setWidth(690.0);
            stage.setHeight(500.0);
            // Reads the chart's scene, so the chart must already be part of a scene when the
            // button is pressed.
            stage.initOwner(getChart().getScene().getWindow());
            stage.show();
        });

        // Moves the edit button from the old chart's toolbar to the new one and clears the old
        // plot area's bottom slot; the new toolbar only gets the button when isAddButtonsToToolBar
        // is true.
        chartProperty().addListener((obs, oldValue, newValue) -> {
            final Chart oldChart = oldValue;
            final Chart newChart = newValue;

            if (oldChart != null) {
                oldChart.getToolBar().getChildren().remove(editMarkBtn);
                oldChart.getPlotArea().setBottom(null);
            }

            if (newChart != null) {
                if (isAddButtonsToToolBar()) {
                    newChart.getToolBar().getChildren().add(editMarkBtn);
                }
            }
        });
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        // Casts to XYChart, so this only works when the plugin is attached to an XYChart.
        XYChart chart = ((XYChart) getChart());
        List<DataSet> datasets = chart.getDatasets();
        Object metadata = null;
        // Only the first point of the first dataset is checked; an empty dataset list, another
        // dataset type or an empty dataset leaves metadata null.
        if(!datasets.isEmpty() && datasets.get(0) instanceof DoubleDatasetAndMetadata dataset){
            if(dataset.getDataCount() > 0){
                metadata = dataset.getMetadata(0);
            }
        }
        // Frequency stays 1 unless the metadata is an MdaImage whose tags yield a value; a failing
        // lookup is printed and the 1 is kept.
        double frequence = 1;
        if(metadata instanceof MdaImage image){
            final JSONObject tags = image.getTags();
            try {
                frequence = MMTags.getPcoFlimFrequency(tags);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Axis xAxis = chart.getXAxis();
        Axis yAxis = chart.getYAxis();
        GraphicsContext gc = chart.getCanvas().getGraphicsContext2D();
        // Each marker is drawn in its own color as a circle and a line for its lifetime, then its
        // name tick in white, so the stroke is left white after the loop.
        for (PhasorPlotMarker marker : markers) {
            gc.setStroke(marker.getColor());
            double lifetime = marker.getLifetime();
            PhasorPlotRenderer.drawLifeTimeCircle(gc, xAxis, yAxis, frequence, lifetime);
            PhasorPlotRenderer.drawLifeTimeLine(gc, xAxis, yAxis, frequence, lifetime);
            gc.setStroke(Color.WHITE);
            PhasorPlotRenderer.drawTick(gc, xAxis, yAxis, marker.getName(), frequence, lifetime);
        }
    }

    /**
     * Records this list as the last modified one before redrawing, so plugins created later copy
     * these markers; with no chart set only the record is updated.
     */
    public void requestLayout(){
        setLastModifiedMarkers(markers);
        Chart chart = getChart();
        if(chart != null){
            chart.requestLayout();
        }
    }

    private static void setLastModifiedMarkers(List<PhasorPlotMarker> lastModifiedMarkers) {
        PhasorPlotMarkerPlugin.lastModifiedMarkers = lastModifiedMarkers;
    }
}
