/*
 * Shows a small overview of another line chart, with a resizable rectangle marking the part of the
 * data the main chart displays. Moving or resizing the rectangle sets the main chart's axis
 * bounds; changes to the main chart's x bounds move the rectangle back; changes to this chart's
 * own bounds clamp the rectangle. The updateRect flag is cleared while any of these handlers runs,
 * so the listeners they set off do nothing instead of feeding back into each other. Scrolling on
 * the main chart zooms its x axis around the cursor. The main chart's series are redrawn here with
 * near-duplicate pixels dropped, over rectangles for each timestamp. A one-point virtualSeries is
 * changed by update() so that this chart lays out again when the mirrored data changes.
 */
package basicElement.fxElement.chart;

import basicElement.fxElement.ResizableRectangle;
import basicElement.mda.summary.FrapTimestamp;

import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.ScrollEvent;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

public class XYChartPreview extends LineChart<Number, Number> {

    ResizableRectangle previewRect;
    /**
     * One Path per mirrored series, keyed by the main chart's series passed into seriesAdded;
     * series without an entry are not drawn.
     */
    Map<Series<Number, Number>, Path> mapSeries = new HashMap<>();
    /**
     * Reentrancy guard shared by updateRect, the clamp methods and the axis updates; each sets it
     * false while writing and back to true afterwards.
     */
    private boolean updateRect = true;
    private XYChart<Number, Number> chart;
    private ValueAxis<Number> fullChartXAxis;
    private ValueAxis<Number> fullChartYAxis;
    /**
     * Its x value is toggled by update() so a change to this chart's own data requests a new
     * layout.
     */
    private Data<Number, Number> virtualData = new Data<>(0, 0); //is needed?
    protected Series<Number, Number> virtualSeries = new Series<>(); //is needed?
    /**
     * One rectangle per timestamp, placed in layout and drawn beneath the series paths.
     */
    private Map<FrapTimestamp, Rectangle> timestamps = new HashMap<>();
    
    public XYChartPreview(LineChart<Number, Number> ratioChart) {
        this(ratioChart, true);
    }
    
    /**
     * forceYZeroVisible keeps zero inside this chart's auto-ranged y axis.
     */
    public XYChartPreview(LineChart<Number, Number> lineChart, boolean forceYZeroVisible) {
        super((Axis<Number>)new NumberAxis(), (Axis<Number>)new NumberAxis());
        setLegendVisible(false);
        getYAxis().setForceZeroInRange(forceYZeroVisible);
        this.virtualSeries.getData().add(virtualData);
        // Adding the virtual series calls this class's seriesAdded, which ignores it.
        this.getData().add(this.virtualSeries);
        
        getStyleClass().add("lineChartPreview");
        chart = lineChart;
        
        // The rectangle gets the bounds of the plot background node found by CSS lookup.
        this.previewRect = new ResizableRectangle(this.lookup(".chart-plot-background").boundsInParentProperty(), true, true);
        this.previewRect.getStyleClass().add("previewRect");
        
        // The rectangle stays a plot child through every layout; layoutPlotChildren removes every
        // other child.
        getPlotChildren().add(this.previewRect);
        
        fullChartXAxis = (ValueAxis<Number>) lineChart.getXAxis();
        fullChartYAxis = (ValueAxis<Number>) lineChart.getYAxis();
        // Main chart x bound changes move the rectangle to match.
        fullChartXAxis.upperBoundProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            this.updateRect();
        });
        fullChartXAxis.lowerBoundProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            this.updateRect();
        });
        // Changes to this chart's own x bounds trim the rectangle to fit.
        getXAxis().lowerBoundProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            this.clampPreviewRectX();
        });
        getXAxis().upperBoundProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
           this.clampPreviewRectX();
           
        });
        getYAxis().lowerBoundProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            this.clampPreviewRectY();
        });
        getYAxis().upperBoundProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            this.clampPreviewRectY();
        });
        // Rectangle edits are passed on to the main chart's axes: x and width drive the x axis, y
        // and height the y axis.
        previewRect.xProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            this.updateXAxis();
        });
        previewRect.yProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            this.updateYAxis();
        });
        previewRect.widthProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            this.updateXAxis();
        });
        previewRect.heightProperty().addListener((ChangeListener<? super Number>) (obs, ov, nv) -> {
            this.updateYAxis();
        });
        // Zooms the main chart's x axis by a factor of 1.5 per scroll event, keeping the data
        // value under the cursor at the same relative position; this replaces any scroll handler
        // already set on lineChart.
        lineChart.setOnScroll((ScrollEvent event) -> {
            NumberAxis xAxis = (NumberAxis) lineChart.getXAxis();
            double range = xAxis.getUpperBound() - xAxis.getLowerBound();
            // Takes the event x minus the y axis width as the position along the x axis.
            double pixelPosition = event.getX() - lineChart.getYAxis().getWidth();
            double dataValue = xAxis.getValueForDisplay(pixelPosition).doubleValue();
            double prop = pixelPosition/xAxis.getWidth();
            if(event.getDeltaY() > 0) {
                range /= 1.5;
            }else{
                range *= 1.5;
            }
            // Limits the range with NumberClamp.clamp between 3.0 and this preview's x upper
            // bound.
            range = NumberClamp.clamp(range, 3.0, this.getXAxis().getUpperBound());
            
            // Example: range 30 zoomed in becomes 20; with the cursor at prop 0.25 over value 50
            // this gives xMin 45 and xMax 65.
            double xMin = dataValue - (range * prop);
            double xMax = dataValue + (range * (1 - prop));
            double maxRange = this.getXAxis().getUpperBound();
            // A window that would go below 0 or past the preview's upper bound is shifted back
            // inside, keeping its width.
            if(xMin < 0) {
                xMin = 0;
                xMax = range;
            }else if(xMax > maxRange) {
                xMax = maxRange;
                xMin = xMax - range;
            }
            xAxis.setAutoRanging(false);
            xAxis.setLowerBound(xMin);
            xAxis.setUpperBound(xMax);
            this.updateRect();
        });
        this.setAnimated(false);
    }
    
    /**
     * Trims the rectangle to this chart's plot range, whichever way the display positions run;
     * example with bounds at 0 and 400 px: x 350 and width 100 become width 50. Writes happen
     * under the guard so the rectangle listeners are silenced, then one updateXAxis passes on the
     * result.
     */
    private void clampPreviewRectX() {
        if(updateRect) {
            updateRect = false;
            boolean updateRectAfter = false;
            double xMin = this.getXAxis().getDisplayPosition(this.getXAxis().getLowerBound());
            double xMax = this.getXAxis().getDisplayPosition(this.getXAxis().getUpperBound());
            if(previewRect.getX() < Math.min(xMin, xMax)) {
                updateRectAfter = true;
                previewRect.setX(Math.min(xMin, xMax));
            }
            if((previewRect.getX() + previewRect.getWidth()) > Math.max(xMin, xMax)) {
                updateRectAfter = true;
                previewRect.setWidth(Math.max(xMin, xMax) - previewRect.getX());
            }
            updateRect = true;
            if(updateRectAfter) {
                this.updateXAxis();
            }
        }
    }
    
    /**
     * Copies this chart's y bounds to the main chart's y axis.
     */
    private void clampPreviewRectY() {
        if(updateRect) {
            updateRect = false;
            fullChartYAxis.setUpperBound(this.getYAxis().getUpperBound());
            fullChartYAxis.setLowerBound(this.getYAxis().getLowerBound());
            updateRect = true;
        }
    }
    
    /**
     * Fixes the main chart's x range; the bound listeners then move the rectangle.
     */
    public void setLowerUpperBounds(int lowerBound,int upperBound) {
        
        fullChartXAxis.setAutoRanging(false);
        fullChartXAxis.setLowerBound(lowerBound);
        fullChartXAxis.setUpperBound(upperBound);
    }
    
    /**
     * Maps the main chart's bounds to pixels on this chart; the main upper y bound gives the top
     * edge because screen y grows downward.
     */
    private void updateRect() {
        if(updateRect) {
            updateRect = false;
            double xMinDisplayed = this.getXAxis().getDisplayPosition(fullChartXAxis.getLowerBound());
            double xMaxDisplayed = this.getXAxis().getDisplayPosition(fullChartXAxis.getUpperBound());
            
            double yMinDisplayed = this.getYAxis().getDisplayPosition(fullChartYAxis.getUpperBound());
            double yMaxDisplayed = this.getYAxis().getDisplayPosition(fullChartYAxis.getLowerBound());
            
            this.previewRect.setX(xMinDisplayed);
            this.previewRect.setWidth(xMaxDisplayed - xMinDisplayed);
            
            this.previewRect.setY(yMinDisplayed);
            this.previewRect.setHeight(yMaxDisplayed - yMinDisplayed);
            updateRect = true;
        }
        
    }
    
    /**
     * Reverses updateRect for y: the rectangle's top edge becomes the main chart's upper bound and
     * its bottom edge the lower bound, with auto-ranging turned off so the bounds stay.
     */
    private void updateYAxis() {
        if(updateRect) {
            updateRect = false;
            fullChartYAxis.setAutoRanging(false);
            
            double yEnd = this.getYAxis().getValueForDisplay(previewRect.getY()).doubleValue();
            double y = this.getYAxis().getValueForDisplay(previewRect.getY() + previewRect.getHeight()).doubleValue();
            fullChartYAxis.setLowerBound(y);
            fullChartYAxis.setUpperBound(yEnd);
            updateRect = true;
        }
    }
    
    
    /**
     * Turns the rectangle's left and right edges into the main chart's x bounds, with auto-ranging
     * turned off so they stay, then asks the main chart to lay out again.
     */
    private void updateXAxis() {
        if(updateRect) {
            updateRect = false;
            chart.getXAxis().setAutoRanging(false);
            
            double x = this.getXAxis().getValueForDisplay(previewRect.getX()).doubleValue();
            double xEnd = this.getXAxis().getValueForDisplay(previewRect.getX() + previewRect.getWidth()).doubleValue();
            ((ValueAxis<Number>)chart.getXAxis()).setLowerBound(x);
            ((ValueAxis<Number>)chart.getXAxis()).setUpperBound(xEnd);
            chart.requestLayout();
            updateRect = true;
        }
    }
    
    protected XYChart<Number, Number> getChart(){
        return chart;
    }
    
    @Override
    protected void layoutPlotChildren() {  //copy from LineChart but draw line with low density compared to the large one
        // Removes every plot child except the rectangle, then inserts the new nodes at index 0 so
        // they draw beneath it.
        getPlotChildren().removeIf((elem) -> elem != previewRect);
        List<Node> nodeToAdd = generateNodeToAdd();

        getPlotChildren().addAll(0, nodeToAdd);
    }

    protected List<Node> generateNodeToAdd() {
        List<Node> nodeToAdd = new LinkedList<>();
        // Timestamp rectangles span the full height of the plot background.
        Bounds boundsInLocal = this.lookup(".chart-plot-background").getBoundsInLocal();
        for(Map.Entry<FrapTimestamp, Rectangle> entry : timestamps.entrySet()) { //keep small timestamps under the path
            FrapTimestamp timestamp = entry.getKey();
            Rectangle rect = entry.getValue();
            double start = getXAxis().getDisplayPosition(timestamp.getStart());
            double end = getXAxis().getDisplayPosition(timestamp.getEnd());
            rect.setX(Math.min(start, end));
            rect.setWidth(Math.abs(end - start));
            rect.setY(0);
            rect.setHeight(boundsInLocal.getHeight());
            nodeToAdd.add(rect);
        }
        // Walks the main chart's series, not this chart's own data.
        for (Series<Number, Number> series : chart.getData()) { //loop on all series (lot of time 1)
            
            if(series.getNode() instanceof Path) {
                Path seriesLine = mapSeries.get(series);

                if(seriesLine != null) {

                    seriesLine.getElements().clear();
                    nodeToAdd.add(seriesLine);
                    double lastX = Double.NaN;
                    double lastY = Double.NaN;
                    for (Data<Number, Number> item : series.getData()) {
                        Number xValue = item.getXValue();
                        if(Double.isNaN(xValue.doubleValue())) {
                            continue;
                        }
                        // Points with NaN x or outside this chart's x bounds are skipped.
                        if(xValue.doubleValue() > getXAxis().getUpperBound() || (xValue.doubleValue() < getXAxis().getLowerBound())) {
                            continue;
                        }
                        double x = getXAxis().getDisplayPosition(xValue); 
                        double y = getYAxis().getDisplayPosition(item.getYValue());
                        // Skips a point only when it is less than one pixel from the last drawn
                        // point on both axes: after (100, 50), the point (100.4, 50.7) is skipped
                        // while (101, 50.2) is drawn.
                        if(!Double.isNaN(lastX) && !Double.isNaN(lastY) && !(Math.abs(x - lastX) >= 1) && !(Math.abs(y - lastY) >= 1)) {
                            continue;
                        }
                        
                        if(seriesLine.getElements().isEmpty()) {
                            seriesLine.getElements().add(new MoveTo(x, y));
                        }else {
                            seriesLine.getElements().add(new LineTo(x, y));
                        }
                        lastX = x;
                        lastY = y;
                        
                    }
                }
            }
        }
        
        // Realigns the rectangle with this chart's axis scale, which may have changed since the
        // last layout.
        this.updateRect();
        return nodeToAdd;
    }
    
    /**
     * Ranges this chart's auto-ranging axes over the min and max of the main chart's points,
     * skipping those with a NaN x. Equal min and max are widened by one, so all x equal to 5 gives
     * 5 to 6. With no points counted, the axes keep their previous range.
     */
    protected void updateAxisRange() {
        // For a line chart let the axes calculate their own range
        final Axis<Number> xa = (Axis<Number>)getXAxis();
        final Axis<Number> ya = (Axis<Number>)getYAxis();
        double xMin = Double.MAX_VALUE;
        double xMax = -Double.MAX_VALUE;
        double yMin = Double.MAX_VALUE;
        double yMax = -Double.MAX_VALUE;
        if(xa.isAutoRanging() || ya.isAutoRanging()) {
            
            int count = 0;
            for(Series<Number,Number> series : chart.getData()) {
                for(Data<Number, Number> data: series.getData()) {
                    if(Double.isNaN(data.getXValue().doubleValue())) {
                        continue;
                    }
                    ++count;
                    if(xa.isAutoRanging()) {
                        xMin = Math.min(xMin, data.getXValue().doubleValue());
                        xMax = Math.max(xMax, data.getXValue().doubleValue());
                    }
                    if(ya.isAutoRanging()) {
                        yMin = Math.min(yMin, data.getYValue().doubleValue());
                        yMax = Math.max(yMax, data.getYValue().doubleValue());
                    }
                }
            }
            if(xa.isAutoRanging()) {
                if(xMin == xMax) {
                    ++xMax;
                }
                if(count > 0)
                    xa.invalidateRange(Arrays.asList(xMin,xMax));
            }
            if(ya.isAutoRanging()) {
                if(yMin == yMax) {
                    ++yMax;
                }
                if(count > 0)
                    ya.invalidateRange(Arrays.asList(yMin, yMax));
            }
        }
    }
    
    @Override
    public NumberAxis getXAxis() {
        return (NumberAxis) super.getXAxis();
    }
    
    @Override
    public NumberAxis getYAxis() {
        return (NumberAxis) super.getYAxis();
    }
    
    @Override
    protected void seriesAdded(Series<Number, Number> series, int seriesIndex) {
        // The mirrored series must already have a node: the main chart's seriesAdded installs its
        // Path before passing the series on. Style classes are bound so the preview line is styled
        // like the main one.
        if(series != virtualSeries) {
            Path path = new Path();
            mapSeries.put(series, path);
            Bindings.bindContent(path.getStyleClass(), series.getNode().getStyleClass());
            update();
        }
    }
    
    @Override
    protected void dataItemAdded(Series<Number, Number> series, int itemIndex, Data<Number, Number> item) {
        if(series != virtualSeries && item != virtualData) {
            
        }
    }
    
    @Override
    protected void dataItemRemoved(Data<Number, Number> item, Series<Number, Number> series) {
        // Removing a real item triggers a fresh layout through update().
        if(series != virtualSeries && item != virtualData) {
            this.update();
        }
    }
    
    @Override
    protected void seriesRemoved(Series<Number, Number> series) {
        if(series != virtualSeries) {
            // The style-class binding is undone before update() redraws without this series.
            Path path = mapSeries.remove(series);
            if(path!=null) {
                Bindings.unbindContent(path.getStyleClass(), series.getNode().getStyleClass());
            }
            update();
        }
    }
    
    /**
     * Forwards the listener to the rectangle.
     */
    public void addManualMoveListener(Runnable r) {
        previewRect.addManualMoveListener(r);
    }
    
    protected void update() {
        // Toggles the virtual point's x between 0 and 1 on each call.
        virtualData.setXValue((virtualData.getXValue().intValue() + 1) % 2); //TODO remove virtualData and virtual serie
    }
    
    /**
     * After this, mapSeries is empty, so no series is drawn until seriesAdded registers it again;
     * timestamps are kept.
     */
    public void clear() {
        previewRect.clear();
        mapSeries.clear();
    }
    
    /**
     * Adds a styled rectangle for each timestamp; existing entries stay, and an equal timestamp
     * gets its rectangle replaced.
     */
    public void setFrapTimestamp(Set<FrapTimestamp> timestamps) {
        for(FrapTimestamp timestamp : timestamps) {
            Rectangle rect = new Rectangle();
            rect.getStyleClass().add("timestamp");
            this.timestamps.put(timestamp, rect);
        }
        this.update();
    }
    
    public void addFrapTimestamp(FrapTimestamp timestamp) {
        Rectangle rect = new Rectangle();
        rect.getStyleClass().add("timestamp");
        this.timestamps.put(timestamp, rect);
        this.update();
    }
    
}
