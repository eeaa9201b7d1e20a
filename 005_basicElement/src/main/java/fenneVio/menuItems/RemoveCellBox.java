package fenneVio.menuItems;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import fenneVio.prototype.graph.ICell;
import fenneVio.prototype.graph.IEdge;
import fenneVio.prototype.graph.FenneVioModel;
import fenneVio.prototype.graph.FenneVioView;

/**
 * Dialog that removes one cell together with every edge touching it.
 */
public class RemoveCellBox extends VBox {
	public RemoveCellBox(FenneVioView graph, Stage stage) {
		FenneVioModel model = graph.getModel();
		stage.setTitle("Remove Cell");
		Label label1 = new Label("Name:");
		ComboBox<ICell> combobox = new ComboBox<ICell>();
		combobox.getItems().addAll(model.getAllCells());

		Button tempButton = new Button("confirm ");
		VBox vbox = new VBox(label1, combobox, tempButton);

		tempButton.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				FenneVioModel model = graph.getModel();
				// Edges go first so none are left pointing at a removed cell. Each edge is removed
				// while a copy of the edge collection is being iterated, so the live collection
				// may change safely.
				for (IEdge edge : new ArrayList<IEdge>(model.getAllEdges())) {
					if (edge.getCell1().equals(combobox.getValue()) || edge.getCell2().equals(combobox.getValue())) {
						model.removeEdge(edge);
					}
				}
				model.removeCell(combobox.getValue());
				stage.close();
			}
		});
		stage.setScene(new Scene(vbox, 300, 100));
		stage.show();
	}

}
