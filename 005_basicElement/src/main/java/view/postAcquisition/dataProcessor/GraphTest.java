/*
 * Standalone JavaFX application that opens a 1024 by 768 window showing a DataProcessorGraph,
 * built with the argument true, below an empty HBox and styled with the theme plus every
 * stylesheet in CssFiles.ALL_FILES.
 */
package view.postAcquisition.dataProcessor;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import main.application.CssFiles;

public class GraphTest extends Application {
	@Override
	public void start(Stage stage) throws Exception {
		DataProcessorGraph dataProcessorGraph = new DataProcessorGraph(true);

		// Lets the graph take all the vertical space the empty box leaves.
		VBox.setVgrow(dataProcessorGraph, Priority.ALWAYS);
		Scene scene = new Scene(new VBox(new HBox(), dataProcessorGraph), 1024, 768);
		scene.getStylesheets().add(CssFiles.getTheme());
		scene.getStylesheets().addAll(CssFiles.ALL_FILES);
		stage.setTitle("JavaFXGraph Visualization");
		stage.setScene(scene);
		stage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}

}
