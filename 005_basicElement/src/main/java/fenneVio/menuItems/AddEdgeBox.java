/*
 * Shows a dialog where the user picks a source cell and a target cell from the model and creates
 * an edge between them, optionally bidirectional. The box itself is the scene's root. On confirm,
 * a valid pair becomes a new Edge added to the model, and the stage closes.
 */
package fenneVio.menuItems;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import fenneVio.edges.Edge;
import fenneVio.prototype.graph.ICell;
import fenneVio.prototype.graph.FenneVioModel;
import fenneVio.prototype.graph.FenneVioView;

public class AddEdgeBox extends VBox {
	public AddEdgeBox(FenneVioView graph, Stage stage) {
		VBox vbox = this;
		stage.setTitle("Add new Edge");
		FenneVioModel model = graph.getModel();
		Label labelSource = new Label("Source");
		ComboBox<ICell> comboboxsource = new ComboBox<ICell>();
		Label labelTarget = new Label("Target");
		// Both lists are filled once from the model's cells when the dialog opens. Cells added
		// afterwards do not appear until the dialog is opened again.
		comboboxsource.getItems().addAll(model.getAllCells());

		ComboBox<ICell> comboboxtarget = new ComboBox<ICell>();
		comboboxtarget.getItems().addAll(model.getAllCells());

		Button tempButton = new Button("confirm ");
		CheckBox bidirectionnalCb = new CheckBox("Bidirectionnal");
		vbox.getChildren().addAll(labelSource, comboboxsource, labelTarget, comboboxtarget, bidirectionnalCb, tempButton);

		final Label labeltempButton = new Label("Source and Target need to be different");

		stage.setScene(new Scene(vbox, 300, 200));
		stage.show();

		tempButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Choosing the same cell for both ends keeps the dialog open and shows the hint
				// once. With no source or no target chosen, the press is ignored.
				if (comboboxsource.getValue() == null || comboboxtarget.getValue() == null)
					return;
				if (comboboxsource.getValue().equals(comboboxtarget.getValue())) {
					if (!vbox.getChildren().contains(labeltempButton))
						vbox.getChildren().add(labeltempButton);
				} else {
					Edge tempEdge;
					// The checkbox state is passed as the edge's third argument. The model is not
					// searched first for an existing edge between the same two cells.
					tempEdge = new Edge(comboboxsource.getValue(), comboboxtarget.getValue(),bidirectionnalCb.isSelected());
					model.addEdge(tempEdge);
					stage.close();
				}
			}
		});
	}

}
