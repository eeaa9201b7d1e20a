/*
 * Creates the position-dimension editor for an acquisition cell, handing the parent editor a
 * supplier that builds its multi-positions controller.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.AbstractMultiPositionsSummary;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;

import controller.configuration.mda.MdaDimensionConfigurationCtrl;
import controller.configuration.mda.MultiPositionsCtrl;

import view.configuration.mda.MultiPositionsView;

public class DimensionParamEditionPosition extends DimensionParamEdition<AbstractMultiPositionsSummary> {

    public DimensionParamEditionPosition(Cell<AcqNode, Void> cell, VeltaLioNodeType type, boolean simplified) {
        super(cell, type, () -> {
            MultiPositionsCtrl multiPositionsCtrl = new MultiPositionsCtrl(new MultiPositionsView(null), null, null, null, false);
            // The axis is read each time the supplier runs, so each controller built by it takes
            // the axis of the latest dimension configuration.
            multiPositionsCtrl.setAxis(MdaDimensionConfigurationCtrl.lastConfig().getAxis());
            return multiPositionsCtrl;
        }, simplified);
    }

}
