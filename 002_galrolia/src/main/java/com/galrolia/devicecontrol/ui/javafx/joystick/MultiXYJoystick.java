package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Extension of the joystick meant to be used for joystick moving on XY axis.
 * Adds nbArrow buttons in each four directions having respectively a factor of [1, nbArrow]. 
 */
public abstract class MultiXYJoystick extends Joystick{

    private static final String ARROW = "arrow";

    public MultiXYJoystick(int nbArrow) {
        this();
        init(nbArrow);
    }

    /**
     * Create a multi xy joystick, must be called with {@link #init(int)} to have a working joystick;
     */
    public MultiXYJoystick() {
        super(2);
        setCenterLabel("XY");
        getStyleClass().add("multiJoystickPane");
    }

    protected void init(int nbArrow) {
        // The clamped result is discarded, so nbArrow is used as given.
        NumberClamp.clamp(nbArrow, 1, 3);
        // we add a button for each arrow in order of ascending step
        // so we need to add arrows at the 0th index in order to look like ∧∧ xy ∧∧ for example
        // so we use this to always add them at index 0 in the node children
        VBox nNode = new VBox();
        VBox sNode = new VBox();
        HBox eNode = new HBox();
        HBox wNode = new HBox();

        // Add the boxes to the grid
        grid.add(nNode, 1, 0);
        grid.add(sNode, 1, 2);
        grid.add(wNode, 0, 1);
        grid.add(eNode, 2, 1);

        // Add the buttons with listeners to each box.
        for(int i = 0; i < nbArrow; i++){
            InscButton n = new InscButton();
            InscButton s = new InscButton();
            InscButton w = new InscButton();
            InscButton e = new InscButton();

            n.setName("xyJoystickUp" + i);
            s.setName("xyJoystickDown" + i);
            w.setName("xyJoystickLeft" + i);
            e.setName("xyJoystickRight" + i);

            n.getStyleClass().addAll("xyJoystickUp", ARROW + i);
            s.getStyleClass().addAll("xyJoystickDown", ARROW + i);
            w.getStyleClass().addAll("xyJoystickLeft", ARROW + i);
            e.getStyleClass().addAll("xyJoystickRight", ARROW + i);

            // Factors start at 1, so arrow i has magnitude i+1. Up and left are negative, so y
            // grows downward.
            final int curI = i + 1;
            n.setOnAction(event->update(0, -curI));
            s.setOnAction(event->update(0, curI));
            w.setOnAction(event->update(-curI, 0));
            e.setOnAction(event->update(curI, 0));

            // Inserting north and west at index 0 places the strongest arrows farthest from the
            // centre, for example ∧∧∧ with the last one on top.
            nNode.getChildren().add(0, n);
            sNode.getChildren().add(s);
            eNode.getChildren().add(e);
            wNode.getChildren().add(0, w);
        }

    }
}
