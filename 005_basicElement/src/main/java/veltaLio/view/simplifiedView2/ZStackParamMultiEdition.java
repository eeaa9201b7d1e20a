/*
 * Table editor for z-stack loop nodes that shows a summary row per node and switches the same
 * control to a full focus editor for detailed changes. A row's Edit button calls startEdition,
 * which loads that row's summary into a lazily built FocusCtrl and swaps the displayed root to its
 * FocusView. Validating there writes the controller's summary back into the row and returns to the
 * table. getLocalData then builds new ZStack loop nodes from each row's stored summary.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.FocusSummary;

import com.galrolia.graph.GraphElem;
import com.galrolia.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.galrolia.utils.lang.Pair;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.model.node.DimensionLoopNode2;

import controller.configuration.mda.FocusCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import view.configuration.mda.FocusView;

public class ZStackParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, ZStackParamEditionFields> {
    private FocusCtrl focusCtrl;
    private FocusView focusView;

    /**
     * Row currently open in the focus editor, set by startEdition and read by the validate handler
     * when it fires.
     */
    private ZStackParamEditionFields editing;

    public ZStackParamMultiEdition() {
        getStyleClass().add("zStackParamMultiEdition");
        addColumn("Name", ZStackParamEditionFields::getNameField, "dataCol");
        addColumn("", ZStackParamEditionFields::getMinMaxField, "zStackSummaryCol");
        addColumn("", ZStackParamEditionFields::getCenterField, "zStackSummaryCol");
        addColumn("", ZStackParamEditionFields::getStepSizeField, "zStackSummaryCol");
        addColumn("", ZStackParamEditionFields::getEditBtn, "dataNumberCol");
    }

    @Override
    public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData() {
        List<Pair<GraphElem<AcqNode>, AcqNode>> res = new ArrayList<>();
        for(GraphElem<AcqNode> elem : getGraphElems()) {
            List<ZStackParamEditionFields> items = getItems(elem);
            if(!items.isEmpty()) {
                ZStackParamEditionFields f = items.get(0);
                DimensionLoopNode2 dimNode = new DimensionLoopNode2(VeltaLioNodeType.ZStack, f.getDimensionSummary());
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
            if(data instanceof DimensionLoopNode2) {
                DimensionSummary dimension = ((DimensionLoopNode2) data).getDimension();
                if(dimension instanceof FocusSummary) {
                    setItems(elem,Collections.singletonList(new ZStackParamEditionFields(data.getName(), this, (FocusSummary) dimension)));
                }
            }
        }
    }

    @Override
    public void onErrorStatusChange() {

    }

    private Pair<FocusView, FocusCtrl> getEditionViewCtrl() {
        // The view and controller are created on the first edit and reused for every later edit;
        // testing only focusCtrl works because both are assigned together.
        if(focusCtrl == null) {
            focusView = new FocusView();

            // The handler reads editing and focusCtrl at click time, so it targets whichever row
            // last started edition, and by then focusCtrl has been assigned.
            focusView.getValidateBtn().setOnAction(e->{
                showTableView();
                setConfirmCancelVisibility(true);
                editing.setSummary(focusCtrl.getSummary(true,true));
            });

            focusCtrl = new FocusCtrl(null, focusView, null, null ,false);
        }
        return new Pair<>(focusView, focusCtrl);
    }

    public void startEdition(ZStackParamEditionFields zStackParamEditionFields) {
        editing = zStackParamEditionFields;

        FocusSummary summary = zStackParamEditionFields.getDimensionSummary();
        getEditionViewCtrl().getSecond().update(summary);

        setRoot(getEditionViewCtrl().getFirst().getRoot());
        // Confirm and cancel controls are hidden while the focus editor is shown, and its validate
        // button restores them.
        setConfirmCancelVisibility(false);
    }
}
