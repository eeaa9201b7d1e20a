/*
 * Edits a boolean with a switch widget. Boolean values are taken directly, and any other object is
 * converted through its text.
 */
package basicElement.fxElement.valueEditor;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.widgets.Switcher;
import com.galrolia.utils.logger.Logger;

import javafx.scene.Node;

public class ValueEditorBool implements ValueEditor {

    private Switcher switcher =  new Switcher();

    @Override
    public void setValue(Object value) {
        // Null, and any text other than "true" in any case, end up as false. For example, "TRUE"
        // selects the switch and "yes" does not.
        boolean valueBoolean = false;
        if (value instanceof Boolean bool) {
            valueBoolean = bool;
        }  else if (value != null) {
            try {
                valueBoolean = Boolean.parseBoolean(value.toString());
            } catch (Exception e) {
                Logger.log(ELogLevel.LOG_ERROR, "Failed to convert to boolean : " + value);
            }
        }
        switcher.setSelected(valueBoolean);
    }

    @Override
    public Object getValue() {
		// Reports the switch state, not the object that was passed to setValue.
		return switcher.isSelected();
    }

    @Override
    public Node getNode() {
        return switcher;
    }
}
