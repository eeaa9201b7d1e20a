/*
 * Shows time traces of X, Y and sum for a number of series: either one merged XY chart or separate
 * X and Y charts, above a sum chart. setSeriesNumber sizes three parallel dataset arrays,
 * setChartData fills them, and updateData attaches them to whichever charts currently exist.
 * Toggling the merge flag, through a checkbox that an inner plugin puts in each chart's toolbar,
 * rebuilds the X/Y charts and reattaches the data. Every chart's X axis is bound two-way to one
 * shared range and auto-ranging state, so a range change on one applies to all. setChartData does
 * nothing until setSeriesNumber has created the arrays.
 */
package view.configuration.camera;

import basicElement.fxElement.chart.chartfxlib.HideableDoubleDataset;
import basicElement.fxElement.chart.chartfxlib.LegendDatasetHiddable;
import basicElement.fxElement.chart.chartfxlib.LegendOnOffPlugin;
import basicElement.fxElement.chart.chartfxlib.MyZoomer;
import basicElement.fxElement.chart.chartfxlib.ReducingLineRendererLegend;
import basicElement.fxElement.chart.chartfxlib.StylableXYChart;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscCheckBox;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.chart.plugins.ChartPlugin;
import de.gsi.dataset.spi.DoubleDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class TweezerChart extends VBox {

    /**
     * True shows one merged XY chart; false shows separate X and Y charts.
     */
    private BooleanProperty xyMerged = new SimpleBooleanProperty(true);

    /**
     * Charts of the mode not shown keep their last instance, unbound and without plugins, until
     * they are rebuilt.
     */
    private XYChart xChart;
    private XYChart yChart;
    private XYChart xyChart;
    private XYChart sumChart;

    /**
     * Null until setSeriesNumber is first called; the three arrays are always created together
     * with the same length.
     */
    private DoubleDataSet[] xDatasets;
    private DoubleDataSet[] yDatasets;
    private DoubleDataSet[] sumDatasets;

    /**
     * Shared X-axis range and auto-ranging, bound two-way to the X axis of every chart built here.
     */
    private DoubleProperty xAxisMin = new SimpleDoubleProperty();
    private DoubleProperty xAxisMax = new SimpleDoubleProperty();
    private BooleanProperty autoRanging = new SimpleBooleanProperty(true);

    public TweezerChart() {
        // The sum chart is built once and kept across merge toggles; only the X/Y charts are
        // rebuilt.
        sumChart = createChart("Sum");
        VBox.setVgrow(sumChart, Priority.ALWAYS);
        // The charts must be rebuilt before updateData, which attaches datasets to the new chart
        // instances.
        xyMerged.addListener((obs, ov, nv) -> {
            updateChartVisibility();
            updateData();
        });
        updateChartVisibility();
    }

    private void updateChartVisibility() {
        // Old charts are unbound from the shared axis state and lose their plugins, merge checkbox
        // included, so they stop driving the shared range.
        getChildren().clear();
        clearChart(xChart);
        clearChart(yChart);
        clearChart(xyChart);
        if (xyMerged.get()) {
            xyChart = createChart("XY");
            getChildren().add(xyChart);
        } else {
            xChart = createChart("X");
            yChart = createChart("Y");
            getChildren().add(xChart);
            getChildren().add(yChart);
        }
        getChildren().add(sumChart);
    }

    /**
     * Only the X axis is tied to the shared range; each chart's Y axis ranges on its own. The
     * plugins provide the merge checkbox, legend toggling and zooming.
     */
    private XYChart createChart(String title) {
        DefaultNumericAxis xAxis = new DefaultNumericAxis("");
        DefaultNumericAxis yAxis = new DefaultNumericAxis("");
        xAxis.minProperty().bindBidirectional(xAxisMin);
        xAxis.maxProperty().bindBidirectional(xAxisMax);
        xAxis.autoRangingProperty().bindBidirectional(autoRanging);
        XYChart chart = new StylableXYChart(xAxis, yAxis);
        chart.getRenderers().setAll(new ReducingLineRendererLegend());
        chart.setLegend(new LegendDatasetHiddable());
        chart.setTitle(title);
        chart.getPlugins().addAll(new TweezerChartXYMergePlugin(), new LegendOnOffPlugin(), new MyZoomer());
        VBox.setVgrow(chart, Priority.ALWAYS);
        return chart;
    }

    private void clearChart(XYChart chart) {
        if (chart != null) {
            chart.getXAxis().minProperty().unbindBidirectional(xAxisMin);
            chart.getXAxis().maxProperty().unbindBidirectional(xAxisMax);
            chart.getXAxis().autoRangingProperty().unbindBidirectional(autoRanging);
            chart.getPlugins().clear();
        }
    }

    /**
     * Labels each series by name and axis; e.g. name "Cam1" gives "Cam1 X", "Cam1 Y" and "Cam1
     * Sum".
     */
    public void setChartData(String name, int idx, double[] timestamp, double[] x, double[] y, double[] sum) {
        setData(name + " " + "X", idx, xDatasets, timestamp, x);
        setData(name + " " + "Y", idx, yDatasets, timestamp, y);
        setData(name + " " + "Sum", idx, sumDatasets, timestamp, sum);
    }

    /**
     * In merged mode all X datasets come before all Y datasets; e.g. with 2 series the merged
     * chart gets X0, X1, Y0, Y1. Expects the dataset arrays to exist, which setSeriesNumber
     * ensures before calling this.
     */
    private void updateData() {
        if (xyMerged.get()) {
            List<DoubleDataSet> xyDatasets = new ArrayList<>();
            Collections.addAll(xyDatasets, xDatasets);
            Collections.addAll(xyDatasets, yDatasets);
            xyChart.getDatasets().setAll(xyDatasets);
        } else {
            xChart.getDatasets().setAll(xDatasets);
            yChart.getDatasets().setAll(yDatasets);
        }
        sumChart.getDatasets().setAll(sumDatasets);
    }

    /**
     * Ignores the call when no datasets exist or idx is at or past the array length.
     */
    private static void setData(String name, int idx, DoubleDataSet[] datasets, double[] timestamp, double[] datas) {
        if(datasets != null && idx < datasets.length) {
            datasets[idx].setName(name);
            datasets[idx].set(timestamp, datas);
        }
    }

    /**
     * Reallocates only when the count changes, so a repeated call with the same count keeps the
     * data. A new count discards all series and attaches fresh empty ones.
     */
    public void setSeriesNumber(int nb) {
        if (xDatasets == null || xDatasets.length != nb) {
            xDatasets = new DoubleDataSet[nb];
            yDatasets = new DoubleDataSet[nb];
            sumDatasets = new DoubleDataSet[nb];
            for (int i = 0; i < nb; i++) {
                xDatasets[i] = new HideableDoubleDataset("");
                yDatasets[i] = new HideableDoubleDataset("");
                sumDatasets[i] = new HideableDoubleDataset("");
            }
            updateData();
        }
    }

    /**
     * Toolbar plugin that carries the merge checkbox to whichever chart it is attached to.
     */
    private class TweezerChartXYMergePlugin extends ChartPlugin {

        private InscCheckBox mergeCb = new InscCheckBox(I18N.createStringBinding(452));

        public TweezerChartXYMergePlugin() {
            // On reattachment the checkbox leaves the old chart's toolbar and is unbound, then is
            // bound for the new chart. It is placed on the toolbar only when the plugin adds
            // toolbar buttons, but the binding applies either way.
            chartProperty().addListener((obs, ov, nv) -> {
                if (ov != null) {
                    ov.getToolBar().getChildren().remove(mergeCb);
                    mergeCb.selectedProperty().unbindBidirectional(xyMerged);
                }
                if (nv != null) {
                    mergeCb.selectedProperty().bindBidirectional(xyMerged);
                    if (isAddButtonsToToolBar()) {
                        nv.getToolBar().getChildren().add(mergeCb);
                    }
                }
            });
        }

    }

}
