/*
 * Edits a string chosen from a list of options given at construction.
 */
package basicElement.fxElement.valueEditor;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;

public class ValueEditorCombo implements ValueEditor {

	private ComboBox<String> cb = new ComboBox<>();

    public ValueEditorCombo(List<String> options) {
        // A null list yields an empty combo.
        if (options != null) {
        	cb.getItems().addAll(options);
        }
    }

    @Override
    public void setValue(Object value) {
        if (value != null) {
            // Any object is stored as its text, even one that is not among the options; null
            // clears the choice.
            String valStr = value.toString();
            cb.setValue(valStr);
        } else {
            cb.setValue(null);
        }
    }

    @Override
    public Object getValue() {
        return cb.getValue();
    }

    @Override
    public Node getNode() {
        return cb;
    }
}
