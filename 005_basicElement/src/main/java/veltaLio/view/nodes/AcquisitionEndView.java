/*
 * Graph view for the end node: a text node labelled End, with its own style class and an empty
 * list of output connectors.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.lang.Pair;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public class AcquisitionEndView extends TextedNode {

	public AcquisitionEndView() {
		super("End");
		getStyleClass().add("acquisitionEndNode");
	}

	@Override
	public ObservableList<Pair<CellInOutId, Node>> getOutputNodes() {
		return FXCollections.emptyObservableList();
	}

}
