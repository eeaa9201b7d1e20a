/*
 * Creates the time-dimension editor for an acquisition cell, handing the parent editor a supplier
 * that builds a time controller on a fresh time view with a null second argument.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.TimeSummary;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;

import controller.configuration.mda.TimeCtrl;

import view.configuration.mda.TimeView;

public class DimensionParamEditionTime extends DimensionParamEdition<TimeSummary> {

    public DimensionParamEditionTime(Cell<AcqNode, Void> cell, VeltaLioNodeType type, boolean simplified) {
        super(cell, type, () -> new TimeCtrl(new TimeView(), null, false), simplified);
    }

}
