/*
 * Shows a deprecated dialog that deletes one edge, picked by its source and target cells. On
 * confirm it looks through the model's edges for one matching the chosen pair. When one is found,
 * that edge is removed and the stage closes. Otherwise a hint is shown once and the dialog stays
 * open.
 */
package fenneVio.menuItems;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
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

@Deprecated
public class RemoveEdgeBox extends VBox {
	public RemoveEdgeBox(FenneVioView graph, Stage stage) {
		FenneVioModel model = graph.getModel();
		stage.setTitle("Remove Edge");
		Label labelSource = new Label("Source");
		ComboBox<ICell> comboboxsource = new ComboBox<ICell>();
		Label labelTarget = new Label("Target");
		comboboxsource.getItems().addAll(model.getAllCells());
		ComboBox<ICell> comboboxtarget = new ComboBox<ICell>();
		comboboxtarget.getItems().addAll(model.getAllCells());
		List<ICell> startCell = new ArrayList<>(model.getAllCells());
		List<ICell> endCell = new ArrayList<>(model.getAllCells());
		// setItems replaces the lists filled just above with new observable lists copied from the
		// model's cells. The choices are therefore a snapshot taken when the dialog opens.
		comboboxsource.setItems(FXCollections.observableArrayList(startCell));
		comboboxtarget.setItems(FXCollections.observableArrayList(endCell));
		Button tempButton = new Button("confirm ");
		VBox vbox= new VBox(labelSource, comboboxsource, labelTarget, comboboxtarget, tempButton);
		final Label labeltempButton = new Label("this Edge doesn't existe");
		stage.setScene(new Scene(vbox, 300, 200));
		stage.show();
		
		tempButton.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				boolean bool=false;
				IEdge removedEdge=null;
				// Matching is directional and stops at the first hit. With source A and target B,
				// only an edge whose first cell is A and second cell is B is removed, so an edge
				// stored as B to A is reported as missing.
				for(IEdge edge:model.getAllEdges()) {
					if(edge.getCell1().equals(comboboxsource.getValue())&&edge.getCell2().equals(comboboxtarget.getValue())) {
						bool=true;
						removedEdge=edge;
						break;
					}
				}
				if(!bool) {
					if(!vbox.getChildren().contains(labeltempButton))
						vbox.getChildren().add(labeltempButton);
				}else {
					model.removeEdge(removedEdge);
					stage.close();
				}
			}
		});
	}

}
