/*
 * A scatter chart on which dragging with the primary button over the plot background draws ROI
 * rectangles. A press creates a RoiChart but keeps it out of the list. Dragging adds it once the
 * pointer passes the threshold, then redraws it on each move. Release fixes its data bounds and
 * ends drawing. The observable rois list drives which rectangles sit in the ".plot-content" group.
 * Removing an ROI fires the registered listeners, and so does finishing a drawing.
 * layoutPlotChildren moves every ROI to match the current axes. Press, drag and release must come
 * in that order, since drag and release use curRoi set by the press.
 */
package basicElement.fxElement.chart;

import com.galrolia.utils.consumer.RunnableList;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.ScatterChart;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class SelectableChart extends ScatterChart<Number, Number> {
    private RoiChartContextMenu contextMenu;

    private double offsetX;
    private double offsetY;
    RoiChart curRoi;
    private boolean curRectAdded;

    /**
     * Run when ROIs are removed and when a rectangle stops drawing.
     */
    private RunnableList roiListeners = new RunnableList();
    ObservableList<RoiChart> rois = FXCollections.observableArrayList();


    public SelectableChart() {
        this(true, true);
    }

    public SelectableChart(boolean xResizable, boolean yResizable) {
        super(new NumberAxis(), new NumberAxis());
        getStyleClass().add("selectableChart");
        setLegendVisible(false);

        contextMenu = new RoiChartContextMenu(rois);

        // Mirrors list changes into the plot group.
        rois.addListener(new ListChangeListener<RoiChart>() {
            @Override
            public void onChanged(Change<? extends RoiChart> c) {
                boolean fire = false;
                while (c.next()) {
                    if (c.wasAdded()) {
                        for(RoiChart roi : c.getAddedSubList()){
                            ((Group) lookup(".plot-content")).getChildren().add(roi.visibleRect);
                        }
                    } else if (c.wasRemoved()) {
                        for(RoiChart roi : c.getRemoved()) {
                            ((Group) lookup(".plot-content")).getChildren().remove(roi.visibleRect);
                            // Only removals fire here; an added ROI fires later, when its drawing
                            // ends.
                            fire = true;
                        }
                    }
                }
                if(fire) {
                    fireRoiListeners();
                }
            }
        });

        Region eventRootNode = (Region) lookup(".chart-plot-background");
        eventRootNode.setOnContextMenuRequested(e -> {
            contextMenu.show(eventRootNode, e);
        });

        eventRootNode.setOnMousePressed(event -> {
            if(event.getButton()== MouseButton.PRIMARY){
                // Created on every primary press, but it joins rois only once a drag passes the
                // threshold, so a plain click leaves the plot unchanged.
                curRoi = new RoiChart(this, Color.web("#00AEC7"), xResizable, yResizable);
                // Local copy so the menu handler keeps this ROI after curRoi is reset to null on
                // release.
                RoiChart roi = this.curRoi;
                curRoi.getNode().setOnContextMenuRequested(e -> {
                    contextMenu.show(roi, e);
                });
                curRoi.visibleRect.setDrawing(true);
                curRoi.visibleRect.drawingProperty().addListener((obs, ov, nv) -> {
                    if(!nv){
                        fireRoiListeners();
                    }
                });
                curRectAdded = false;
                offsetX = event.getX();
                offsetY = event.getY();
                event.consume();
            }
        });

        eventRootNode.setOnMouseDragged(event -> {
            if(event.getButton()== MouseButton.PRIMARY){
                double moveX = event.getX() - offsetX;
                // The x threshold is the pixel width of one data unit. Example: an x axis 0..100
                // over 500 px gives 5, so a 6 px drag adds the ROI.
                double xMin = getXAxis().getDisplayPosition(1) - getXAxis().getDisplayPosition(0);

                double moveY = event.getY() - offsetY;
                double yMin = getYAxis().getDisplayPosition(1) - getYAxis().getDisplayPosition(0);

                // curRectAdded ensures the ROI is added at most once per press.
                if((Math.abs(moveX) > xMin || Math.abs(moveY) > yMin) && !curRectAdded) {
                    rois.add(curRoi);
                    curRectAdded = true;
                }

                curRoi.visibleRect.draw(offsetX, offsetY, event.getX(), event.getY());
                event.consume();
            }
        });

        eventRootNode.setOnMouseReleased(event -> {
            if(event.getButton()== MouseButton.PRIMARY){
                // Bounds are fixed before drawing is switched off, so listeners fired by that
                // switch read the final values.
                curRoi.computeRealMinMax();
                curRoi.visibleRect.setDrawing(false);
                curRoi = null;
                event.consume();
            }
        });
    }

    public void addRoiListener(Runnable r){
        roiListeners.add(r);
    }

    private void fireRoiListeners(){
        roiListeners.run();
    }

    @Override
    protected void layoutPlotChildren() {
        // Runs after the points are laid out, so each ROI's pixels are recomputed from its data
        // bounds against the current axes.
        super.layoutPlotChildren();
        for(RoiChart roi : rois){
            roi.redrawRect();
        }
    }

    public List<RoiChart> getRois(){
        return rois;
    }

    public void clear(){
        // Listeners are cleared first so the removals below do not fire them.
        roiListeners.clear();
        for(RoiChart roi : rois){
            roi.clear();
        }
        rois.clear();
    }

    /**
     * The constructor always supplies NumberAxis instances, which is what this narrowed return
     * type relies on.
     */
    @Override
    public NumberAxis getXAxis() {
        return (NumberAxis) super.getXAxis();
    }

    @Override
    public NumberAxis getYAxis() {
        return (NumberAxis) super.getYAxis();
    }
}
