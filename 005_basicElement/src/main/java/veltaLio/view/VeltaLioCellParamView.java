/*
 * Default anchoring for cell views: the whole view node is the single anchor for both the default
 * input id and the default output id from VeltaLioCellManager. A view that exposes other ids needs
 * its own overrides.
 */
package veltaLio.view;

import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.javafx.impl.GraphCellParamView;
import com.galrolia.utils.lang.Pair;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public interface VeltaLioCellParamView extends GraphCellParamView {
    @Override
    default ObservableList<Pair<CellInOutId, Node>> getInputNodes() {
        return FXCollections.singletonObservableList(new Pair<>(VeltaLioCellManager.DEFAULT_IN_CONNECTION.getId(), getNode()));
    }
    @Override
    default ObservableList<Pair<CellInOutId, Node>> getOutputNodes() {
        return FXCollections.singletonObservableList(new Pair<>(VeltaLioCellManager.DEFAULT_OUT_CONNECTION.getId(), getNode()));
    }
}
