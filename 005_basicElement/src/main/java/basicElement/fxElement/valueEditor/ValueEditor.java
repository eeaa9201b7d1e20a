/*
 * Contract for a widget that edits one loosely typed value: set it, read it back, and get the node
 * to place in a scene.
 */
package basicElement.fxElement.valueEditor;

import javafx.scene.Node;

public interface ValueEditor {
    void setValue(Object value);

    Object getValue();
    
    Node getNode();
}
