/*
 * Edits an MDA loop node through a global MDA view and its controller. getLocalData wraps the
 * controller's current summary in a new MdaLoopNode, and refreshLocalData pushes a stored summary
 * back into the controller.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.MdaSummary;

import com.galrolia.graph.Cell;
import com.galrolia.graph.SingleGraphElemParamEditorViewImpl;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.MdaLoopNode;

import controller.configuration.mda.MdaGlobalCtrl;

import view.configuration.mda.MdaGlobal;

public class MdaParamEdition extends SingleGraphElemParamEditorViewImpl<AcqNode> {

    private MdaGlobalCtrl mdaGlobalCtrl;

    public MdaParamEdition(Cell<AcqNode, Void> cell) {
        super(cell);

        MdaGlobal mdaView = new MdaGlobal();
        mdaGlobalCtrl = new MdaGlobalCtrl(mdaView, null, null, null);
        setRoot(mdaView);
        
    }

    @Override
    public MdaLoopNode getLocalData() {
        return new MdaLoopNode(mdaGlobalCtrl.getSummary());
    }

    public void refreshLocalData() {
        AcqNode data = getGraphElem().getData();
        // Non-loop data or a null summary leaves the controller with its previous settings.
        if (data instanceof MdaLoopNode) {
            MdaSummary summary = ((MdaLoopNode) data).getMdaSummary();
            if (summary != null) {
                mdaGlobalCtrl.update(summary);
            }
        }
    }

}
