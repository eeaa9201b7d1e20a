/*
 * Lays a group's (label, field) pairs into a GridPane, one row each, and remembers the added nodes
 * so clearRoot removes just those.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public abstract class DataProcessorGroupSimpleParameters extends DataProcessorGroup {

	public abstract List<Pair<Object, Node>> getParamNode();

	private final List<Node> nodes = new ArrayList<>();

	@Override
	public void setRoot(GridPane dataProcessGrid, int parametersOriginRow) {
		// Forgets nodes from a previous layout, so clearRoot removes only the nodes added by this
		// call.
		nodes.clear();

		for (Pair<Object, Node> pair : getParamNode()) {
			// A Node label is used as is, any other non-null object becomes a Text styled
			// "paramLabel", and null leaves column 0 empty.
			Node header = null;
			if (pair.getFirst() instanceof Node) {
				header = (Node) pair.getFirst();
			} else if (pair.getFirst() != null) {
				header = new Text(pair.getFirst().toString());
				header.getStyleClass().add("paramLabel");
			}

			if (header != null) {
				nodes.add(header);
				dataProcessGrid.getChildren().add(header);
				GridPane.setConstraints(header, 0, parametersOriginRow);
			}

			Node field = pair.getSecond();
			if (field != null) {
				nodes.add(field);
				dataProcessGrid.getChildren().add(field);
				GridPane.setConstraints(field, 1, parametersOriginRow);
			}
			
			// The row advances for every pair, even one that adds no nodes.
			parametersOriginRow++;
		}
	}

	@Override
	public void clearRoot(GridPane dataProcessGrid) {
		dataProcessGrid.getChildren().removeAll(nodes);
	}

}
