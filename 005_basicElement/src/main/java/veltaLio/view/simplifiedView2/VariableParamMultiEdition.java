/*
 * Table editor for variable declaration nodes, with one row per variable showing a read-only name
 * and an editable value. refreshLocalData turns each VariableDeclNode's variables into rows in
 * list order. getLocalData does the reverse, building a new VariableDeclNode for each graph
 * element from its rows.
 */
package veltaLio.view.simplifiedView2;

import com.galrolia.graph.GraphElem;
import com.galrolia.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.galrolia.utils.lang.Pair;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VariableDeclNode;
import veltaLio.model.node.VariableDeclNode.VariableAndValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VariableParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, VariableParamEditionFields> {
    public VariableParamMultiEdition() {
        getStyleClass().add("variableParamMultiEdition");
        addColumn("Name", VariableParamEditionFields::getNameField, "textCol");
        addColumn("Value", VariableParamEditionFields::getValueField, "dataSelectCol");
    }

    @Override
    public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData() {
        List<Pair<GraphElem<AcqNode>, AcqNode>> res = new ArrayList<>();
        for(GraphElem<AcqNode> elem : getGraphElems()) {
            List<VariableParamEditionFields> items = getItems(elem);

            // Unlike the dimension editors, no element is skipped: an empty row list still yields
            // a node with an empty variable list.
            List<VariableAndValue> variables = new ArrayList<>();
            for(VariableParamEditionFields param : items) {
                variables.add(param.getVariable());
            }

            VariableDeclNode variableNode = new VariableDeclNode();
            // Only the name is carried over from the existing node, and the variables come
            // entirely from the rows, so values typed in the table replace the stored expressions.
            variableNode.setName(elem.getData().getName());
            variableNode.setVariables(variables);
            res.add(new Pair<>(elem, variableNode));
        }
        return res;
    }

    @Override
    public void refreshLocalData() {
        for(GraphElem<AcqNode> elem : getGraphElems()) {
            AcqNode data = elem.getData();
            if(data instanceof VariableDeclNode) {
                List<VariableAndValue> variables = ((VariableDeclNode) data).getVariables();
                List<VariableParamEditionFields> fields = new ArrayList<>();
                for(VariableAndValue var : variables) {
                    fields.add(new VariableParamEditionFields(var));
                }
                // The whole row list is replaced with fresh widgets, so a refresh discards edits
                // not yet read back.
                setItems(elem, fields);
            }
        }
    }

    @Override
    public void onErrorStatusChange() {

    }
}
