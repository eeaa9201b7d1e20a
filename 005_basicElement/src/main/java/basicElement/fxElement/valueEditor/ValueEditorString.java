package basicElement.fxElement.valueEditor;

import javafx.scene.Node;
import javafx.scene.control.TextField;

/**
 * Free text editor; the value read back is the field text, a String.
 */
public class ValueEditorString implements ValueEditor {

	private TextField field = new TextField();

	@Override
	public void setValue(Object value) {
		// Null gives an empty field; other objects show their string form.
		field.setText(value == null ? "" : value.toString());
	}

	@Override
	public Object getValue() {
		return field.getText();
	}

	@Override
	public Node getNode() {
		return field;
	}
}
