/*
 * Standalone JavaFX application whose main method opens a window with a single PositionPatternView
 * as its whole scene.
 */
package view.configuration.mda;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class WellPlatePatternTest extends Application {
    public WellPlatePatternTest(){};

    @Override
    public void start(Stage primaryStage) throws Exception {
        primaryStage.setScene(new Scene(new PositionPatternView()));
        primaryStage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
