/*
 * Draws translucent, outlined bands on an XYChart's canvas, one for each marker edit field in an
 * observable list, and adds a toolbar button that opens a window for adding, editing and removing
 * those markers. A list listener attaches redraw listeners to the color, start, end and name
 * controls of each added field and detaches them from removed ones. Every such change calls
 * requestLayout, and layoutChildren then repaints all markers. A chart-property listener moves the
 * edit button between toolbars as the plugin is attached to or detached from a chart.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.fxElement.MyColorPicker;
import basicElement.mda.summary.ChartMarker;

import com.galrolia.config.iis.calibration.ChartAutomaticMarkerData;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscTableView;

import de.gsi.chart.Chart;
import de.gsi.chart.XYChart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.plugins.ChartPlugin;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import main.application.Resources;

import utils.Utilities;

public class XyChartMarkerPlugin extends ChartPlugin {

    /**
     * The three listeners are kept in fields because removeListener needs the same instance that
     * was added; a fresh lambda each time could never be detached.
     */
    private final ChangeListener<? super Number> listenerNumber = (obs, ov, nv) -> requestLayout();
    private final ChangeListener<? super String> listenerStr = (obs, ov, nv) -> requestLayout();
    private final ChangeListener<? super Color> listenerColor = (obs, ov, nv) -> requestLayout();
    /**
     * The same list is given to every edit field this class creates, so a field's remove button
     * and this plugin's listener act on one shared collection.
     */
    private ObservableList<XyChartMarkerEditField> markers;
    private int lineWidth;

    public XyChartMarkerPlugin() {
        this(FXCollections.observableArrayList());
    }

    public XyChartMarkerPlugin(ObservableList<XyChartMarkerEditField> markers) {
        this.markers = markers;

        ChartAutomaticMarkerData chartCalib = Resources.getChartCalib(ChartAutomaticMarkerData.class);
        // Falls back to a 3-pixel line width when no calibration data is available.
        lineWidth = chartCalib==null? 3: chartCalib.getLineWidth();

        // Within each change, removed fields are detached before added ones are attached. The
        // single requestLayout after the loop repaints once per batch rather than once per field.
        markers.addListener((ListChangeListener<XyChartMarkerEditField>) change -> {
            while (change.next()) {
                if (change.wasRemoved())
                    for (XyChartMarkerEditField editField : change.getRemoved()) {
                        editField.getColorField().valueProperty().removeListener(listenerColor);
                        editField.getEndField().totalDurationProperty().removeListener(listenerNumber);
                        editField.getStartField().totalDurationProperty().removeListener(listenerNumber);
                        editField.getNameField().textProperty().removeListener(listenerStr);
                    }
                if (change.wasAdded())
                    for (XyChartMarkerEditField editField : change.getAddedSubList()) {
                        editField.getColorField().valueProperty().addListener(listenerColor);
                        editField.getEndField().totalDurationProperty().addListener(listenerNumber);
                        editField.getStartField().totalDurationProperty().addListener(listenerNumber);
                        editField.getNameField().textProperty().addListener(listenerStr);
                    }
            }
            requestLayout();
        });

        Button editMarkBtn = new Button("Edit Marks");
        editMarkBtn.setOnAction(e -> {
            InscTableView<XyChartMarkerEditField> tableView = new InscTableView<>(markers);
            Button addBtn = new Button("Add");
            addBtn.getStyleClass().add("button-primary");
            // The new field gets the list, so its own remove button can later take it out again.
            addBtn.setOnAction(e2 -> markers.add(new XyChartMarkerEditField(markers)));
            Button removeAllBtn = new Button("Remove All");
            removeAllBtn.getStyleClass().add("button-secondary");
            // Clearing fires a removal change, and the list listener then detaches the redraw
            // listeners from every field.
            removeAllBtn.setOnAction(e2 -> markers.clear());

            TableColumn<XyChartMarkerEditField, TextField> commentCol = new TableColumn<>("Name");
            commentCol.getStyleClass().add("dataNumberCol");
            // Cells hold the live controls rather than copies of their values, so edits in the
            // table change the markers directly and trigger redraws.
            commentCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getNameField()));
            tableView.getColumns().add(commentCol);

            TableColumn<XyChartMarkerEditField, TextField> lifetimeCol = new TableColumn<>("Start");
            lifetimeCol.getStyleClass().add("dataSelectCol");
            lifetimeCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getStartField()));
            tableView.getColumns().add(lifetimeCol);

            TableColumn<XyChartMarkerEditField, TextField> endCol = new TableColumn<>("End");
            endCol.getStyleClass().add("dataSelectCol");
            endCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getEndField()));
            tableView.getColumns().add(endCol);

            TableColumn<XyChartMarkerEditField, MyColorPicker> colorCol = new TableColumn<>("Color");
            colorCol.getStyleClass().add("dataCol");
            colorCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getColorField()));
            tableView.getColumns().add(colorCol);

            TableColumn<XyChartMarkerEditField, Button> removeCol = new TableColumn<>("");
            removeCol.getStyleClass().add("removeCol");
            removeCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getRemoveBtn()));
            tableView.getColumns().add(removeCol);

            Text title = new Text("Chart Markers");
            title.getStyleClass().add("subtitle");

            VBox root = new VBox(title, new HBox(addBtn, Utilities.generateHSpacer(), removeAllBtn), tableView);
            root.getStyleClass().add("phasorPlotMarkerEditRoot");

            Stage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
            stage.setWidth(835);
            stage.setHeight(600);
            // Assumes the plugin is attached to a chart that is already in a scene with a window;
            // the dialog is owned by that window.
            stage.initOwner(getChart().getScene().getWindow());
            stage.show();
        });

        chartProperty().addListener((obs, oldChart, newChart) -> {
            if (oldChart != null) {
                oldChart.getToolBar().getChildren().remove(editMarkBtn);
                // Detaching also clears the plot area's bottom node on the old chart.
                oldChart.getPlotArea().setBottom(null);
            }
            // The button is added only when isAddButtonsToToolBar() is true; removal from an old
            // chart is unconditional.
            if (newChart != null && isAddButtonsToToolBar()) {
                newChart.getToolBar().getChildren().add(editMarkBtn);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void layoutChildren() {
        super.layoutChildren();
        // The cast requires the plugin to be used on an XYChart.
        final XYChart chart = (XYChart) getChart();
        final Axis xAxis = chart.getXAxis();
        final Axis yAxis = chart.getYAxis();
        final GraphicsContext gc = chart.getCanvas().getGraphicsContext2D();
        gc.setLineWidth(lineWidth);
        for (XyChartMarkerEditField marker : markers) {

            gc.setStroke(marker.getColor());
            // The fill reuses the marker's RGB at 0.3 opacity, so the band is tinted and the 0.3
            // applies on top of the stroke color's own channels.
            gc.setFill(new Color(marker.getColor().getRed(), marker.getColor().getGreen(), marker.getColor().getBlue(), 0.3));

            double start = marker.getStart();
            double end = marker.getEnd();

            double x, y, width, height;

            if (marker.getOrientation() == Orientation.VERTICAL) {
                x = 0d;
                // A VERTICAL marker spans the full canvas width between start and end on the y
                // axis. If 0 maps to 400 px and 100 to 0 px, then start 20 and end 50 map to 320
                // and 200, so y is 200.
                y = Math.min(yAxis.getDisplayPosition(start), yAxis.getDisplayPosition(end));
                width = chart.getCanvas().getWidth();
                // The height is the pixel length of end minus start measured from 0; in the same
                // example |pos(30) - pos(0)| = |280 - 400| = 120, which matches 320 - 200 on a
                // linear axis.
                height = Math.abs(yAxis.getDisplayPosition(end - start) - yAxis.getDisplayPosition(0));
            } else {
                // A HORIZONTAL marker spans the full canvas height. If 0 maps to 0 px and 100 to
                // 500 px, then start 20 and end 50 give x = 100 and width = pos(30) - pos(0) =
                // 150.
                x = xAxis.getDisplayPosition(start);
                y = 0d;
                width = xAxis.getDisplayPosition(end - start) - xAxis.getDisplayPosition(0);
                height = chart.getCanvas().getHeight();
            }
            gc.fillRect(x, y, width, height);
            gc.strokeRect(x, y, width, height);
        }
    }

    /**
     * Does nothing while the plugin is not attached to a chart; otherwise asks the chart to lay
     * out again, which ends in layoutChildren.
     */
    public void requestLayout() {
        Chart chart = getChart();
        if (chart != null)
            Utilities.runSafe(() -> chart.requestLayout());
    }

    public ObservableList<XyChartMarkerEditField> getMarkers() {
        return markers;
    }

    public void clearMarkers() {
        markers.clear();
    }

    /**
     * Wraps the marker in an edit field bound to this list, so its remove button works. Adding it
     * lets the list listener attach the redraw listeners and repaint.
     */
    public XyChartMarkerEditField addMarker(ChartMarker chartMarker) {
        XyChartMarkerEditField e = new XyChartMarkerEditField(markers, chartMarker);
        markers.add(e);
        return e;
    }

}
