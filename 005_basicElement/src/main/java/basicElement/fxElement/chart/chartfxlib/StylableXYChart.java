/*
 * Styles an XYChart's datasets by ROI, using six CSS-settable ROI colours ("roi-color0" to
 * "roi-color5"). Each restyle walks all datasets and finds each one's ROI number: from its RoiData
 * for a DatasetAndImage, otherwise from its position. It then sets stroke colour, half-transparent
 * fill and a dash pattern through the dataset style text. Datasets sharing a ROI are told apart by
 * dash pattern and alternating hue. Dataset name changes and colour changes request a legend
 * rebuild, which runs in the next layout pass.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.roi.RoiData;

import de.gsi.chart.Chart;
import de.gsi.chart.XYChart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.legend.Legend;
import de.gsi.chart.renderer.Renderer;
import de.gsi.dataset.DataSet;
import de.gsi.dataset.event.EventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.css.CssMetaData;
import javafx.css.SimpleStyleableObjectProperty;
import javafx.css.StyleConverter;
import javafx.css.Styleable;
import javafx.css.StyleableProperty;
import javafx.scene.paint.Color;

import utils.Utilities;

public class StylableXYChart extends XYChart {

    private static final int ROI_COLOR_NB = 6;
    private static final Color[] defaultColors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.CYAN, Color.MAGENTA };
    /**
     * The first entry is null, and entries are picked by how many earlier datasets share the same
     * ROI.
     */
    private static final String[] defaultStrokeDash = { null, "5", "20", "3,10" };

    private final SimpleStyleableObjectProperty<Color>[] roiColors;

    private boolean legendLayoutNeeded;
    /**
     * Rebuilds the legend when a nameable dataset is renamed, since the legend shows dataset
     * names.
     */
    private ChangeListener<? super String> datasetNameListener = (obs, ov, nv) -> requestLegendLayout();
    private EventListener dataSetDataListener2 = ev -> Utilities.runSafe(() -> dataSetInvalidated());

    public StylableXYChart() {
        this(null, null);
    }

    public StylableXYChart(Axis xAxis, Axis yAxis) {
        super(xAxis, yAxis);
        // An empty title takes no layout space, because unmanaged nodes are skipped by the
        // parent's layout.
        titleLabel.managedProperty().bind(titleLabel.textProperty().isNotEmpty());

        // ROI_COLOR_STYLES is filled by the static initializer, which runs before any constructor,
        // so entry i is ready here.
        roiColors = new SimpleStyleableObjectProperty[ROI_COLOR_NB];
        for (int i = 0; i < ROI_COLOR_NB; i++) {
            Color color = defaultColors.length == 0 ? Color.RED : defaultColors[i % defaultColors.length];
            roiColors[i] = new SimpleStyleableObjectProperty<>(ROI_COLOR_STYLES.get(i), this, "roiColor" + i, color);
            // Any colour change, from CSS or code, restyles every dataset and rebuilds the legend.
            roiColors[i].addListener((obs, ov, nv) -> refreshStyle());
        }
    }

    @Override
    protected void datasetsChanged(ListChangeListener.Change<? extends DataSet> change) {
        while (change.next()) {
            if (change.wasRemoved()) {
                for (DataSet dataset : change.getRemoved()) {
                    if (dataset instanceof NameableDataset) {
                        ((NameableDataset) dataset).nameProperty().removeListener(this.datasetNameListener);
                    }
                    dataset.removeListener(dataSetDataListener2);
                }
            }
            if (change.wasAdded()) {
                for (DataSet dataset : change.getAddedSubList()) {
                    if (dataset instanceof NameableDataset) {
                        ((NameableDataset) dataset).nameProperty().addListener(this.datasetNameListener);
                    }
                    dataset.addListener(dataSetDataListener2);
                }
            }
        }
        // The loop above consumed the change, so it is rewound for the superclass to walk it again
        // from the start.
        change.reset();

        // No layout request here, because requestLegendLayout runs at the end of this method
        // anyway.
        refreshStyle(false);

        super.datasetsChanged(change);

        this.requestLegendLayout();
    }

    @Override
    protected void rendererChanged(ListChangeListener.Change<? extends Renderer> change) {
        refreshStyle(false);
        
        super.rendererChanged(change);
    }

    public void refreshStyle() {
        this.refreshStyle(true);
    }

    /**
     * Counts datasets per ROI number to pick each one's variant. Example: two DatasetAndImage
     * datasets with ROI 2 both start from roiColors[2]; the first gets dash entry 0 in the base
     * colour, the second gets "5" with hue turned 90 degrees and saturation doubled.
     */
    private void refreshStyle(boolean requestLayout) {
        Map<Integer, Integer> datasetPerRoi = new HashMap<Integer, Integer>();

        int datasetIdx = 0;
        for (DataSet dataset : this.getAllDatasets()) {
            int roiIdx = 0;
            if (dataset instanceof DatasetAndImage) {
                RoiData roi = ((DatasetAndImage) dataset).getRoi();
                // A DatasetAndImage without a ROI keeps ROI number 0 and shares colour 0.
                if (roi != null) {
                    roiIdx = roi.getRoiNum();
                }
            } else {
                roiIdx = datasetIdx;
            }

            int strokeDashIdx = datasetPerRoi.getOrDefault(roiIdx, 0);
            datasetPerRoi.put(roiIdx, strokeDashIdx + 1);

            // ROI numbers wrap over the six colours, so ROI 7 uses colour 1.
            Color color = this.roiColors[roiIdx % ROI_COLOR_NB].get();
            Color fillColor = Color.color(color.getRed(), color.getGreen(), color.getBlue(), 0.5d);

            if (strokeDashIdx % 2 == 1) {
                color = color.deriveColor(90.0, 2.0, 1.0, 1.0);
                fillColor = fillColor.deriveColor(90.0, 2.0, 1.0, 1.0);
            }

            String strokeColorStr = "strokeColor=" + color + ";";
            String fillColorStr = "fillColor=" + fillColor + ";";
            String dashPattern = "strokeDashPattern=" + defaultStrokeDash[strokeDashIdx % defaultStrokeDash.length]
                    + ";";

            dataset.setStyle(strokeColorStr + fillColorStr + dashPattern);
            datasetIdx++;
        }

        if (requestLayout) {
            this.requestLegendLayout();
        }
    }

    /**
     * Sets the flag and requests a layout inside Utilities.runSafe; layoutChildren consumes the
     * flag.
     */
    public void requestLegendLayout() {
        Utilities.runSafe(() -> {
            legendLayoutNeeded = true;

            this.requestLayout();
        });
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();

        // The flag is cleared only when a legend exists, so the rebuild is retried on a later
        // layout until one does.
        if (legendLayoutNeeded) {
            final Legend legend = this.getLegend();
            if (legend != null) {
                legend.updateLegend(getDatasets(), getRenderers(), true);
                legendLayoutNeeded = false;
            }
        }
    }

    /**
     * Builds CSS metadata that reaches each chart's ROI colour property through the accessor, and
     * lets CSS set it only while it is unbound.
     */
    private static CssMetaData<StylableXYChart, Color> createCssMetaDataRoiColor(String cssProperty,
            Function<StylableXYChart, SimpleStyleableObjectProperty<Color>> property, Color defaultValue) {
        return new CssMetaData<StylableXYChart, Color>(cssProperty, StyleConverter.getColorConverter(), defaultValue) {

            @Override
            public boolean isSettable(StylableXYChart node) {
                return !property.apply(node).isBound();
            }

            @Override
            public StyleableProperty<Color> getStyleableProperty(StylableXYChart node) {
                return property.apply(node);
            }
        };
    }

    private static final List<CssMetaData<StylableXYChart, Color>> ROI_COLOR_STYLES;
    static {
        // Starts from the base Chart metadata and appends the six ROI colour entries, so
        // stylesheets can set both.
        List<CssMetaData<? extends Styleable, ?>> styleables = new ArrayList<>(Chart.getClassCssMetaData());
        List<CssMetaData<StylableXYChart, Color>> roiColorList = new ArrayList<CssMetaData<StylableXYChart, Color>>();
        for (int i = 0; i < ROI_COLOR_NB; i++) {
            final int curI = i;
            Color color = defaultColors.length == 0 ? Color.RED : defaultColors[i % defaultColors.length];
            roiColorList.add(createCssMetaDataRoiColor("roi-color" + i,
                    chart -> chart.roiColors[curI], color));
        }
        ROI_COLOR_STYLES = Collections.unmodifiableList(roiColorList);

        styleables.addAll(ROI_COLOR_STYLES);
        STYLEABLES = Collections.unmodifiableList(styleables);
    }

    @Override
    public List<CssMetaData<? extends Styleable, ?>> getControlCssMetaData() {
        return STYLEABLES;
    }

    private static final List<CssMetaData<? extends Styleable, ?>> STYLEABLES;

}
