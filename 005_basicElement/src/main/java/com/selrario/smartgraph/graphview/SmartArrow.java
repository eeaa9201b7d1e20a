/*
 * Draws an open arrowhead as a path node that picks up the arrow CSS style class.
 */
package com.selrario.smartgraph.graphview;

import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class SmartArrow extends Path implements SmartStylableNode {

    public SmartArrow() {
        // Both strokes start at the tip (0, 0) and run back to (-5, 5) and (-5, -5), so the head
        // points along positive x and is 10 units tall.
        MoveTo t1 = new MoveTo(0.0, 0.0);
        LineTo l1 = new LineTo(-5.0, 5.0);

        MoveTo t2 = new MoveTo(0.0, 0.0);
        LineTo l2 = new LineTo(-5.0, -5.0);

        this.getElements().add(t1);
        this.getElements().add(l1);

        this.getElements().add(t2);
        this.getElements().add(l2);

        getStyleClass().add("arrow");        
    }
}
