/*
 * Draws a data-processing node as a title above one styled pane. That same pane is reported as
 * both the cell's input and output connection point, keyed by the default in and out connection
 * ids.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.lang.Pair;

import veltaLio.view.VeltaLioCellManager;
import veltaLio.view.VeltaLioCellParamView;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class DataProcView extends VBox implements VeltaLioCellParamView{
	private StackPane dataProcNode;

	public DataProcView(String title) {
		this.dataProcNode = new StackPane();
		getStyleClass().add("dataProcContainer");
		dataProcNode.getStyleClass().add("dataProc");

		getChildren().addAll(new Text(title), dataProcNode);
	}

	@Override
	public ObservableList<Pair<CellInOutId, Node>> getInputNodes() {
		// Each call builds a new one-entry list. The output side returns the same pane, so links
		// in and out attach to one spot.
		ObservableList<Pair<CellInOutId, Node>> list = FXCollections.observableArrayList();
		list.add(new Pair<>(VeltaLioCellManager.DEFAULT_IN_CONNECTION.getId(), dataProcNode));
		return list;
	}

	@Override
	public ObservableList<Pair<CellInOutId, Node>> getOutputNodes() {
		ObservableList<Pair<CellInOutId, Node>> list = FXCollections.observableArrayList();
		list.add(new Pair<>(VeltaLioCellManager.DEFAULT_OUT_CONNECTION.getId(), dataProcNode));
		return list;
	}

	@Override
	public Node getNode() {
		return this;
	}

}
