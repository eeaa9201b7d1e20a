/*
 * Gives each graph cell its connection points according to its node's type, reports the node's own
 * error strings as cell errors, and copies the graph's edges into the node objects. onCellChanged
 * and onEdgeChanged both end in linkCells, which writes the node on the far end of each outgoing
 * edge into this node as its next, true or false element. validateGraph walks every cell to relink
 * it, check its errors and number the nodes.
 */
package veltaLio.view;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellDataManager;
import com.galrolia.graph.CellError;
import com.galrolia.graph.CellInOut;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphModel;
import com.galrolia.utils.lang.Triple;

import veltaLio.model.node.AcqBaseNode;
import veltaLio.model.node.AcqNode;
import veltaLio.model.node.IfNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Defines behavior of cells. Identification of inputs and outputs etc...
 *
 */
public class VeltaLioCellManager implements CellDataManager<AcqNode, Void> {

    /**
     * These are the kinds of connection point. The two condition outputs share kind 2 and are told
     * apart by the second CellInOutId argument: 0 for true and 1 for false.
     */
    private static final int DEFAULT_IN_TYPE = 0;
    private static final int DEFAULT_OUT_TYPE = 1;
    private static final int CONDITION_OUT_TYPE = 2;

    private static final CellInOutId CONDITION_OUT_TRUE_ID = new CellInOutId(CONDITION_OUT_TYPE, 0);
    private static final CellInOutId CONDITION_OUT_FALSE_ID = new CellInOutId(CONDITION_OUT_TYPE, 1);
    private static final CellInOutId DEFAULT_IN_ID = new CellInOutId(DEFAULT_IN_TYPE, 0);
    private static final CellInOutId DEFAULT_OUT_ID = new CellInOutId(DEFAULT_OUT_TYPE, 0);

    public static final CellInOut DEFAULT_IN_CONNECTION 
        = new CellInOut(DEFAULT_IN_ID, 0, Integer.MAX_VALUE, true, false);

    public static final CellInOut DEFAULT_OUT_CONNECTION 
        = new CellInOut(DEFAULT_OUT_ID, 1, 1, false, true);

    public static final CellInOut CONDITION_OUT_TRUE_CONNECTION 
        = new CellInOut(CONDITION_OUT_TRUE_ID, 1, 1, false, true);

    public static final CellInOut CONDITION_OUT_FALSE_CONNECTION 
        = new CellInOut(CONDITION_OUT_FALSE_ID, 1, 1, false, true);
    
    @Override
    public void onEdgeChanged(Cell<AcqNode, Void> cell) {
        linkCells(cell);
    }

    @Override
    public void onCellChanged(Cell<AcqNode, Void> cell) {
        AcqNode data = cell.getData();
        List<CellInOut> inOuts = new ArrayList<>();
        // A cell with no data gets an empty list, so it ends up with no connection points at all.
        if (data != null) {
            switch (data.getType()) {
                case AcquisitionEnd:
                    inOuts.add(DEFAULT_IN_CONNECTION);
                    break;
                case AcquisitionStart:
                    inOuts.add(DEFAULT_OUT_CONNECTION);
                    break;
                case Condition:
                    inOuts.add(DEFAULT_IN_CONNECTION);
                    inOuts.add(CONDITION_OUT_TRUE_CONNECTION);
                    inOuts.add(CONDITION_OUT_FALSE_CONNECTION);
                    break;
                // Every other node type, for example Time or Image, gets one input and one output.
                default:
                    inOuts.add(DEFAULT_IN_CONNECTION);
                    inOuts.add(DEFAULT_OUT_CONNECTION);
                    break;
            }
        }
        cell.setCellInOuts(inOuts);
        // Relinking here keeps the node's next or branch elements in step with the new data.
        linkCells(cell);
    }

    @Override
    public Set<Triple<CellError, CellInOutId, String>> getDataErrors(AcqNode t) {
        // A null node gives null, not an empty set, while a node with no error list gives an empty
        // set. Each message becomes one INVALID_DATA entry with no connection id, so it applies to
        // the cell as a whole.
        Set<Triple<CellError, CellInOutId, String>> errors = null;
        if (t != null) {
            errors = new HashSet<>();
            if (t.getErrors() != null) {
                for (String error : t.getErrors()) {
                    errors.add(new Triple<>(CellError.INVALID_DATA, null, error));
                }
            }
        }
        return errors;
    }

    /**
     * Only the first edge on an output is used. No edge, or an edge whose far cell is null, clears
     * the link. Nodes that are neither AcqBaseNode nor IfNode are left untouched.
     */
    protected void linkCells(Cell<AcqNode, Void> cell) {
        AcqNode data = cell.getData();
        if (data instanceof AcqBaseNode) {
            List<Edge<AcqNode, Void>> edges = cell.getEdges(DEFAULT_OUT_ID);
            if (!edges.isEmpty()) {
                Cell<AcqNode, Void> otherCell = edges.get(0).getOtherCell(cell);
                if (otherCell != null) {
                    ((AcqBaseNode) data).setNextElem(otherCell.getData());
                } else {
                    ((AcqBaseNode) data).setNextElem(null);
                }
            } else {
                ((AcqBaseNode) data).setNextElem(null);
            }
        } else if (data instanceof IfNode) {
            // Each branch is resolved on its own, so a condition can have one branch linked while
            // the other is cleared.
            List<Edge<AcqNode, Void>> trueEdges = cell.getEdges(CONDITION_OUT_TRUE_ID);
            List<Edge<AcqNode, Void>> falseEdges = cell.getEdges(CONDITION_OUT_FALSE_ID);
            IfNode ifNode = (IfNode) data;
            if (!trueEdges.isEmpty()) {
                Cell<AcqNode, Void> otherCell = trueEdges.get(0).getOtherCell(cell);
                ifNode.setIfTrueElem(otherCell == null ? null : otherCell.getData());
            } else {
                ifNode.setIfTrueElem(null);
            }
            if (!falseEdges.isEmpty()) {
                Cell<AcqNode, Void> otherCell = falseEdges.get(0).getOtherCell(cell);
                ifNode.setIfFalseElem(otherCell == null ? null : otherCell.getData());
            } else {
                ifNode.setIfFalseElem(null);
            }
        }
    }

    @Override
    public void validateGraph(GraphModel<AcqNode, Void> graph) {
        // Ids count up from 0 in the order getCells returns and skip cells without data. For cells
        // A, empty, B, A gets id 0 and B gets id 1.
        int id = 0;
        for (Cell<AcqNode, Void> cell : graph.getCells()) {
            linkCells(cell);
            cell.checkErrors();
            if(cell.getData() != null) {
            	cell.getData().setId(id++);
            }
        }
    }

}
