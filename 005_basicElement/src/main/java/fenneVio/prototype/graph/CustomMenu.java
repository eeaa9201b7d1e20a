/*
 * Builds the application's menu bar inside a padded, coloured HBox. Its single File menu saves and
 * imports the graph as JSON, opens dialogs to add or remove cells and edges, clears the model and
 * toggles edit mode. Each handler reaches the graph view through the given FenneVioAndEditView
 * only when it runs, so a model swapped in by an import is the one later actions work on. The
 * edit-mode flag lives in this object and is pushed to the view on every toggle.
 */
package fenneVio.prototype.graph;

import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscFileChooser;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.stage.Stage;

import fenneVio.menuItems.AddCellBox;
import fenneVio.menuItems.AddEdgeBox;
import fenneVio.menuItems.RemoveCellBox;
import fenneVio.menuItems.RemoveEdgeBox;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomMenu {

	/**
	 * Starts true to match the initial "Edit mode: ON" label. getEditMode reads this flag.
	 */
	private boolean editmode = true;

	public Region getGraphic(FenneVioAndEditView graphAndEditView, Stage stage) {
		Menu fileMenu = new Menu("File");
		MenuItem save = new MenuItem("Save");
		save.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				InscFileChooser fileChooser = new InscFileChooser();
				fileChooser.setTitle("Save Current Graph");
				fileChooser.addExtensionFilter("JSON (*.json)", "*.json");
				File file = fileChooser.showSaveDialog(stage);
				if (file != null) {
					try {
						// The model is written as JSON indented by 4 spaces. The success popup is
						// shown only after the save call returns.
						FileUtils.saveFile(file, graphAndEditView.getGraphView().getModel().toJson().toString(4));
						UtilitiesFX.displayPopUp(stage, I18N.get(661), new org.controlsfx.control.action.Action[] {});
					} catch (JSONException e) {
						e.printStackTrace();
						UtilitiesFX.displayPopUp(stage, I18N.get(390, e.getMessage()),
								new org.controlsfx.control.action.Action[] {});
					}
				}
			}
		});
		
		MenuItem addCell = new MenuItem("Add Cell");
		addCell.setOnAction(new EventHandler<ActionEvent>() {
			// Each handler owns one Stage, created together with the handler. Every press
			// therefore reopens the same window with a fresh box as its scene, and the other
			// dialog items below work the same way.
			Stage stage = new Stage();
			public  void handle(ActionEvent event) {
				new AddCellBox(graphAndEditView.getGraphView(),stage,0,0);
			}
		});

		MenuItem removeCell = new MenuItem("Remove Cell");
		removeCell.setOnAction(new EventHandler<ActionEvent>() {
			Stage stage = new Stage();
			public void handle(ActionEvent event) {
				new RemoveCellBox(graphAndEditView.getGraphView(),stage);
			}
		});

		MenuItem addEdge = new MenuItem("Add Edge");
		addEdge.setOnAction(new EventHandler<ActionEvent>() {
			Stage stage = new Stage();
			public void handle(ActionEvent event) {
				new AddEdgeBox(graphAndEditView.getGraphView(),stage);
			}
		});

		MenuItem removeEdge = new MenuItem("Remove Edge");
		removeEdge.setOnAction(new EventHandler<ActionEvent>() {
			Stage stage = new Stage();
			public void handle(ActionEvent event) {
				new RemoveEdgeBox(graphAndEditView.getGraphView(),stage);
			}
		});
		
		MenuItem importFile = new MenuItem("Import file Json");
		importFile.setOnAction(event -> {
			InscFileChooser fileChooser = new InscFileChooser();
			fileChooser.setTitle("Import Graph");
			fileChooser.addExtensionFilter("JSON(*.json)", "*.json");
			File file = fileChooser.showOpenDialog(stage);
			// A cancelled chooser gives null, which importGraph ignores.
			importGraph(stage, graphAndEditView.getGraphView(), file, false);
		});

		MenuItem exit = new MenuItem("Exit");
		MenuItem clear = new MenuItem("Clear");
		clear.setOnAction(event -> {
			graphAndEditView.getGraphView().getModel().clear();
		});

		/**
		 * Boutton et action chager le mode d'edition
		 */
		MenuItem changemode = new MenuItem("Edit mode: ON");
		// The label shows the state after the click. From ON, a press switches the label to OFF
		// and sends false to the view.
		changemode.setOnAction(event -> {
			if (editmode) {
				changemode.setText("Edit mode: OFF");
				editmode = false;
			} else {
				changemode.setText("Edit mode: ON");
				editmode = true;
			}
			graphAndEditView.setEditMode(editmode);
		});

		fileMenu.getItems().add(changemode);
		fileMenu.getItems().addAll(save, addCell,removeCell,addEdge, removeEdge,importFile, clear, exit);

		final MenuBar menuBar = new MenuBar(new Menu[] { fileMenu });

		final HBox hbox = new HBox(menuBar);
		hbox.setPadding(new Insets(15, 12, 15, 12));
		hbox.setSpacing(10);
		hbox.setStyle("-fx-background-color: #336699;");

		return hbox;
	}

	public boolean getEditMode() {
		return editmode;
	}

	/**
	 * Replaces the view's model with one parsed from the file's JSON. A null or unreadable file is
	 * skipped without a message. Any read or parse failure keeps the old model and shows an error
	 * popup.
	 */
	private static void importGraph(Stage stage, FenneVioView tree, File file, boolean editmode) {
		if (file != null && file.canRead()) {
			String modelString;
			try {
				modelString = FileUtils.readFile(file);
				tree.setModel(new FenneVioModel(new JSONObject(modelString)));
			} catch (Exception e) {
				e.printStackTrace();
				UtilitiesFX.displayErrorPopUp(stage, I18N.get(390, e.getMessage()),
						new org.controlsfx.control.action.Action[] {});
			}
		}
	}
}
