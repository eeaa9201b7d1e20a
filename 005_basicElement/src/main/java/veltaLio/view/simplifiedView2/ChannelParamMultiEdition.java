/*
 * Shows the channel loops of several graph elements in one table, one row per channel.
 * refreshLocalData turns each Channel-type DimensionLoopNode2 that holds a ChannelSummary into
 * rows named after its node. getLocalData goes the other way and builds a new DimensionLoopNode2
 * for each element from its current rows. The columns present each row's name, preset channel box,
 * expand button and extra parameter node.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;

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

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public class ChannelParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, ChannelParamEditionFields> {
    public ChannelParamMultiEdition() {
        getStyleClass().add("channelsParamMultiEdition");
        addColumn("Name", ChannelParamEditionFields::getName, "textCol");
        addColumn("Channel", ChannelParamEditionFields::getChannelField, "dataSelectCol");
        addColumn("", ChannelParamEditionFields::getExpendExtraParamField);
        addColumn("Power", ChannelParamEditionFields::getExtraParamField);
    }

    @Override
    public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData() {
        ObservableList<Pair<GraphElem<AcqNode>, AcqNode>> res = FXCollections.observableArrayList();
        for (GraphElem<AcqNode> elem : getGraphElems()) {
            List<ChannelParamEditionFields> items = getItems(elem);
            List<List<ChannelObjSummary>> channels = new ArrayList<>();
            for (ChannelParamEditionFields param : items) {
                // Each row becomes its own one-element list, so a node shown as 3 rows is saved as
                // 3 lists of one channel each.
                channels.add(Collections.singletonList(param.getChannel()));
            }
            // The summary is built fresh with these fixed settings, so nothing from the previous
            // summary except its channels survives. Only the node name is copied below.
            ChannelSummary summary = new ChannelSummary(null, 0, channels, false, true, false, true);
            DimensionLoopNode2 dimNode = new DimensionLoopNode2(VeltaLioNodeType.Channel, summary);
            dimNode.setName(elem.getData().getName());
            res.add(new Pair<>(elem, dimNode));
        }
        return res;
    }

    @Override
    public void refreshLocalData() {
        for (GraphElem<AcqNode> elem : getGraphElems()) {
            AcqNode data = elem.getData();
            // An element that fails any of these checks gets no new rows and keeps whatever items
            // it already had.
            if (data.getType() == VeltaLioNodeType.Channel && data instanceof DimensionLoopNode2 && ((DimensionLoopNode2)data).getDimension() instanceof ChannelSummary) {
                ChannelSummary dimension = (ChannelSummary) ((DimensionLoopNode2)data).getDimension();
                List<ChannelParamEditionFields> params = new ArrayList<>();
                for (ChannelObjSummary chan : dimension.getChannelList()) {
                    params.add(new ChannelParamEditionFields(data.getName(), chan));
                }

                setItems(elem, params);
            }
        }
    }

    @Override
    public void onErrorStatusChange() {

    }

    @Override
    public Node getHeader() {
        // There is no header node, and VeltaLioSimplifiedView2 passes this null to the titled
        // pane.
        return null;
    }
}
