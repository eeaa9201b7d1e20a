/*
 * Places a graph panel inside a zoomable pane at the center of a border layout, with a bottom bar
 * holding a checkbox that switches automatic layout on and off.
 */
package com.selrario.smartgraph.containers;

import com.selrario.smartgraph.graphview.SmartGraphPanel;

import javafx.beans.property.Property;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

public class SmartGraphDemoContainer extends BorderPane {

    public SmartGraphDemoContainer(SmartGraphPanel<?, ?> graphView) {    	
    	setCenter(new ContentZoomPane(graphView));
    	
        HBox bottom = new HBox(10);

        CheckBox automatic = new CheckBox("Automatic layout");
        // The two-way binding keeps the checkbox and the panel's automatic layout property in
        // step, whichever side changes first.
        automatic.selectedProperty().bindBidirectional((Property) graphView.automaticLayoutProperty());
        bottom.getChildren().add(automatic);

        this.setBottom(bottom);
    }

}
