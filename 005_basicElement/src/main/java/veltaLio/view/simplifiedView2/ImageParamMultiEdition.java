/*
 * Shows several image nodes in one table, one row per node with its camera selection and exposure.
 * refreshLocalData builds a row for each ImageNode element. getLocalData builds a replacement
 * ImageNode for each element from that row.
 */
package veltaLio.view.simplifiedView2;

import com.galrolia.graph.GraphElem;
import com.galrolia.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.galrolia.utils.lang.Pair;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.ImageNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ImageParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, ImageParamEditionFields> {
    public ImageParamMultiEdition() {
        addColumn("Name", ImageParamEditionFields::getName, "textCol");
        addColumn("Camera", ImageParamEditionFields::getCameraField, "dataNumberCol");
        addColumn("Exposure", ImageParamEditionFields::getExposureField, "dataNumberCol");
    }

    @Override
    public void refreshLocalData() {
        for (GraphElem<AcqNode> elem : getGraphElems()) {
            AcqNode data = elem.getData();
            if (data instanceof ImageNode) {
                // Non-image elements get no row here, and getLocalData skips them again because
                // their item list is empty.
                setItems(elem, Collections.singletonList(new ImageParamEditionFields((ImageNode) data)));
            }
        }
    }

    @Override
    public void onErrorStatusChange() {

    }

    @Override
    public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData() {
        List<Pair<GraphElem<AcqNode>, AcqNode>> res = new ArrayList<>();
        for (GraphElem<AcqNode> elem : getGraphElems()) {
            List<ImageParamEditionFields> items = getItems(elem);
            AcqNode data = elem.getData();
            // An element without a row produces no pair, so its node is left out of the result.
            if (!items.isEmpty()) {
                ImageParamEditionFields fields = items.get(0);
                ImageNode imageNode = new ImageNode();
                imageNode.setName(elem.getData().getName());
                imageNode.setCamera(fields.getCamera());
                imageNode.setExposure(fields.getExposure());
                // The image index and the sequence index expression have no column, so they are
                // copied from the old node to keep them on the replacement.
                if (data instanceof ImageNode) {
                    imageNode.setImageIndex(((ImageNode) data).getImageIndex());
                    imageNode.setSequenceIdxExp(((ImageNode) data).getSequenceIdxExp());
                }

                res.add(new Pair<>(elem, imageNode));
            }
        }

        return res;
    }
}
