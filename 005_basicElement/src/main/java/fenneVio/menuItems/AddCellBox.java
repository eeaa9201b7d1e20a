/*
 * Builds a small form in the given stage for creating a cell: a name field, two position fields
 * filled with the given coordinates, a type list and a confirm button. On confirm only the name is
 * read. An empty name keeps the window open with a hint. Otherwise a MicroscopeCell is created,
 * placed from the constructor's coordinates scaled by the view size, added to the graph's model,
 * and the stage is closed.
 */
package fenneVio.menuItems;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import fenneVio.cells.MicroscopeCell;
import fenneVio.prototype.graph.ICell;
import fenneVio.prototype.graph.FenneVioModel;
import fenneVio.prototype.graph.FenneVioView;

public class AddCellBox extends VBox{
	private static final String LIGHT_PATH_CELL = "LightPathCell";
	private static final String FILTRE_COLOR_CELL = "FiltreColorCell";
	private static final String SHUTTER_CELL = "ShutterCell";
	private static final String LASER_CELL = "LaserCell";
	private static final String CAMERA_CELL = "CameraCell";

	
	public AddCellBox(FenneVioView graph,Stage stage,double x,double y) {
		VBox vbox= new VBox();
		stage.setTitle("Add new Cell");
		Label label1= new Label("Name:");
		TextField textField= new TextField ();
		
		Label label2= new Label("Type Cell:");
		
		Label label_PosX=new Label("posX:");
		TextField posX=new TextField ();
		posX.setText(String.valueOf(x));
		
		Label label_PosY=new Label("posY:");
		TextField posY=new TextField ();
		posY.setText(String.valueOf(y));
		
		ComboBox<String> combobox =new ComboBox<String>();
		List<String> type = new ArrayList<>();
		type.add(CAMERA_CELL);
		type.add(LASER_CELL );
		type.add(FILTRE_COLOR_CELL);
		type.add(SHUTTER_CELL);
		type.add(LIGHT_PATH_CELL);
		// Preselects the camera entry. The list holds the five type names in the order they were
		// added above.
		combobox.setValue(CAMERA_CELL);
        ObservableList<String> list = FXCollections.observableArrayList(type);
        combobox.setItems(list);

		Button confirmBtn = new Button("confirm ");
		vbox.getChildren().addAll(label1,textField,label_PosX,posX,label_PosY,posY,label2,combobox,confirmBtn);
		final Label labeltempButton = new Label ("please insert cell name");
		stage.setScene(new Scene(vbox,400,400));
		stage.show();
		
		
		confirmBtn.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				FenneVioModel model =graph.getModel();
				// Only an exactly empty name is refused, so a name made of spaces passes. The hint
				// label is added at most once, and it is removed again when a valid name is
				// confirmed.
				if("".equals(textField.getText())){
					if(!vbox.getChildren().contains(labeltempButton))
					vbox.getChildren().add(labeltempButton);
				}else {
					vbox.getChildren().remove(labeltempButton);
					ICell tempCell = new MicroscopeCell(textField.getText());
					// Positions are stored as fractions of the view size: x = 200 in a view 800
					// wide gives 0.25. The menu opens this box with 0 and 0, so those cells start
					// at the top-left.
					tempCell.setPosX(x/graph.getWidth());
					tempCell.setPosY(y/graph.getHeight());
					model.addCell(tempCell);
					stage.close();
					}
			}});
	}

}
