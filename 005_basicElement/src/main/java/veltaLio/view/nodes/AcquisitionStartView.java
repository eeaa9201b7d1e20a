/*
 * Graph view for the start node: a text node labelled Start, with its own style class and an empty
 * list of input connectors.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.lang.Pair;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public class AcquisitionStartView extends TextedNode {

	public AcquisitionStartView() {
		super("Start");
		getStyleClass().add("acquisitionStartNode");
	}

	@Override
	public ObservableList<Pair<CellInOutId, Node>> getInputNodes() {
		return FXCollections.emptyObservableList();
	}

}
