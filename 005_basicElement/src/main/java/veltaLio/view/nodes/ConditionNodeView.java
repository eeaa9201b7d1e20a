/*
 * Graph view for an if node: three boxes in a row showing the true label, the node name and the
 * false label, styled as answers around a question. The two outer boxes serve as the output
 * connectors for the true and false connection ids.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.lang.Pair;

import veltaLio.model.node.IfNode;
import veltaLio.view.VeltaLioCellManager;
import veltaLio.view.VeltaLioCellParamView;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

public class ConditionNodeView extends HBox implements VeltaLioCellParamView {

	private StackPane yesPane, questionPane, noPane;

	public ConditionNodeView(IfNode data) {

		// The labels are read once, at construction; later changes to the node do not update these
		// texts.
		yesPane = new StackPane(new Text(data.getTrueEvalName()));
		questionPane = new StackPane(new Text(data.getName()));
		noPane = new StackPane(new Text(data.getFalseEvalName()));

		getStyleClass().add("conditionNode");

		questionPane.getStyleClass().add("questionNode");
		yesPane.getStyleClass().add("answerNode");
		noPane.getStyleClass().add("answerNode");

		getChildren().addAll(yesPane, questionPane, noPane);

	}

	@Override
	public ObservableList<Pair<CellInOutId, Node>> getOutputNodes() {
		// A new list is built on each call. It pairs each connection id with its box, so an edge
		// leaving the true output attaches to the left box and an edge leaving the false output
		// attaches to the right box.
		ObservableList<Pair<CellInOutId, Node>> list = FXCollections.observableArrayList();
		list.add(new Pair<>(VeltaLioCellManager.CONDITION_OUT_TRUE_CONNECTION.getId(), yesPane));
		list.add(new Pair<>(VeltaLioCellManager.CONDITION_OUT_FALSE_CONNECTION.getId(), noPane));
		return list;
	}

	@Override
	public Node getNode() {
		return this;
	}

}
