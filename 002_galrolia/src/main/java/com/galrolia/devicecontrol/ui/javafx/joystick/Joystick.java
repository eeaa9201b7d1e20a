package com.galrolia.devicecontrol.ui.javafx.joystick;

import java.security.InvalidParameterException;
import java.util.function.Consumer;

import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Joystick components, composed of
 *  -A grid in which subclasses place the arrows
 *  -An extra box displayed on the right of the grid
 *  -A central label that can be displayed in the center
 *  Extend and use update() to send the factors when pressing the arrows.
 */
public class Joystick extends HBox {
    
    Consumer<double[]> factorUpdateConsumer;
    
    static final double TRIANGLE_LENGHT = 16;
    static final double TRIANGLE_BASE = 14;
    final GridPane grid = new GridPane();
    // Text in the center of the grid
    private Text centerLabel = new Text();
    private int dimensionNb;
    // extraBox on the right of the grid for user specific charateristics
    final VBox extraBox = new VBox();

    public Joystick(int dimensionNb){
        getStyleClass().add("joystickPane");
        this.dimensionNb = dimensionNb;
        grid.getStyleClass().add("gridBtn");
        extraBox.getStyleClass().add("extraBox");

        GridPane.setHalignment(centerLabel, HPos.CENTER);
        // The cell at (1,1) is the middle of a 3x3 grid, and subclasses place the arrows around
        // it.
        grid.add(centerLabel, 1, 1);
        getChildren().addAll(grid, extraBox);
    }

    /**
     * The length must equal dimensionNb, or InvalidParameterException is thrown. With no consumer
     * set, factors are dropped silently.
     */
    protected final void update(double... factors){
        if (factors.length!=dimensionNb){
            throw new InvalidParameterException("Expected "+dimensionNb+" parameters, find "+factors.length);
        }
        if(factorUpdateConsumer != null) {
            factorUpdateConsumer.accept(factors);
        }
    }

    public final void setFactorUpdateConsumer(Consumer<double[]> factorUpdateConsumer) {
		this.factorUpdateConsumer = factorUpdateConsumer;
	}

    /**
     * This does nothing here and is meant to be overridden.
     */
    public void setSelected(boolean value) {}

    public void setCenterLabel(String text) {
        centerLabel.setText(text);
    }

    public final void addExtraNode(Node node){
        extraBox.getChildren().add(node);
    }

    public final void addExtraNode(int index, Node node){
        extraBox.getChildren().add(index, node);
    }

}
