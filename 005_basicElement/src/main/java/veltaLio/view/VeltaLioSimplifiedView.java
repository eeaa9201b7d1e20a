/*
 * Lists one tabbed parameter editor per graph cell in a vertical box. The editors are kept in
 * cellMap and updated from the model's structure-change notifications; edges and pattern cells are
 * ignored.
 */
package veltaLio.view;

import com.galrolia.graph.Cell;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphModel;
import com.galrolia.graph.GraphViewI;
import com.galrolia.graph.PatternCell;

import veltaLio.model.node.AcqNode;
import veltaLio.view.nodes.AcqCellParamEditContainer;
import veltaLio.view.nodes.AcqCellParamEditContainerTab;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.layout.VBox;

public class VeltaLioSimplifiedView extends VBox implements GraphViewI<AcqNode, Void> {

    private GraphModel<AcqNode, Void> model;
    /**
     * Maps each cell to its container. A container is cleared and removed from the children when
     * its cell leaves the model.
     */
    private Map<Cell<AcqNode, Void>, AcqCellParamEditContainerTab> cellMap;

    public VeltaLioSimplifiedView(GraphModel<AcqNode, Void> model) {
        super();
        // The map must exist before the view registers with the model, since notifications can
        // arrive from then on.
        cellMap = new HashMap<>();
        setGraphModel(model);
        getStyleClass().add("veltaLioSimplifiedView");
    }

    @Override
    public void onModelStructureChanged(Collection<Edge<AcqNode, Void>> removed, Collection<Cell<AcqNode, Void>> removedc, Collection<PatternCell<AcqNode, Void>> removedp, Collection<Edge<AcqNode, Void>> added, Collection<Cell<AcqNode, Void>> addedc, Collection<PatternCell<AcqNode, Void>> addedp) {
        //remove views from layout
        for (Cell<AcqNode, Void> cell : removedc) {
            AcqCellParamEditContainer container = cellMap.remove(cell);
            if (container != null) {
                container.clear();
                getChildren().remove(container.getNode());
            }
        }
        // Removals run first, so containers added in the same call get a values() collection that
        // no longer holds the removed ones.
        for (Cell<AcqNode, Void> cell : addedc) {
            AcqCellParamEditContainerTab container = new AcqCellParamEditContainerTab(cell, true, cellMap.values());
            cellMap.put(cell, container);
            getChildren().add(container.getNode());
        }
    }

    @Override
    public GraphModel<AcqNode, Void> getGraphModel() {
        return model;
    }

    @Override
    public void setGraphModel(GraphModel<AcqNode, Void> model) {
        // Unregisters from the previous model first, so the view never gets notifications from two
        // models; passing null detaches it.
        if (this.model != null) {
            this.model.removeView(this);
        }
        this.model = model;
        if (this.model != null) {
            this.model.addView(this);
        }
    }

}
