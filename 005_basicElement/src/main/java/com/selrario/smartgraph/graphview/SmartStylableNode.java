package com.selrario.smartgraph.graphview;

import java.util.List;

import javafx.css.PseudoClass;

/**
 * 
 * Simple interface that defines minimum functionality for a custom style in
 * JavaFX.
 * 
 */
public interface SmartStylableNode {

    /**
     * This forces the node to an immediate style update.
     *
     * @param css css string
     */
    void setStyle(String css);

    /**
     * Set whether this node is in a particular pseudo-class state.
     * The PseudoClass is contained in the classes used to select nodes
     * during CSS processing.
     *
     * @param state PseudoClass state
     * @param active set this state to active
     */
    void pseudoClassStateChanged(PseudoClass state, boolean active);

    /**
     * Get style classes.
     * @return list of style classes
     */
    List<String> getStyleClass();
}
