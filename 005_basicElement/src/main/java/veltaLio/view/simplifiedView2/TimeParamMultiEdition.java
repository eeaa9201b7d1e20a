/*
 * Table editor that shows each time-loop node of the graph as one row of TimeParamEditionFields
 * and turns edited rows back into nodes. refreshLocalData builds rows from the current node data.
 * getLocalData reads the rows back and pairs each graph element with a newly built
 * DimensionLoopNode2 rather than changing the existing node.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.TimeSummary;

import com.galrolia.graph.GraphElem;
import com.galrolia.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.galrolia.utils.lang.Pair;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.model.node.DimensionLoopNode2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TimeParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, TimeParamEditionFields> {
    public TimeParamMultiEdition() {
        addColumn("Name", TimeParamEditionFields::getName, "textCol");
        addColumn("Total Cycles", TimeParamEditionFields::getCycleNbField, "dataNumberCol");
        addColumn("Burst Mode", TimeParamEditionFields::getBurstModeField, "burstModeCol");
        addColumn("Interval", TimeParamEditionFields::getIntervalField, "intervalCol");
        addColumn("Total Duration", TimeParamEditionFields::getTotalDuration, "textCol");
    }

    @Override
    public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData() {
        List<Pair<GraphElem<AcqNode>, AcqNode>> res = new ArrayList<>();
        for(GraphElem<AcqNode> elem : getGraphElems()) {
            List<TimeParamEditionFields> items = getItems(elem);
            // Elements without rows produce no pair, so they are left out of the result.
            if(!items.isEmpty()) {
                TimeParamEditionFields f = items.get(0);
                // Each row becomes a Time-typed loop built from the row's current widget values.
                DimensionLoopNode2 dimNode = new DimensionLoopNode2(VeltaLioNodeType.Time, f.getDimensionSummary());
                // The name comes from the element's current node, since the row holds it only for
                // display.
                dimNode.setName(elem.getData().getName());
                res.add(new Pair<>(elem, dimNode));
            }
        }
        return res;
    }

    @Override
    public void refreshLocalData() {
        for(GraphElem<AcqNode> elem : getGraphElems()) {
            AcqNode data = elem.getData();
            // Only dimension loops holding a TimeSummary get a row, and other elements keep
            // whatever items they already had.
            if(data instanceof DimensionLoopNode2) {
                DimensionSummary dimension = ((DimensionLoopNode2) data).getDimension();
                if(dimension instanceof TimeSummary) {
                    setItems(elem,Collections.singletonList(new TimeParamEditionFields(data.getName(), (TimeSummary) dimension)));
                }
            }
        }
    }

    @Override
    public void onErrorStatusChange() {

    }
}
