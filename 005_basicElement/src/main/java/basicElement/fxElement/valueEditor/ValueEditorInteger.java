/*
 * Edits an integer with a spinner over the full int range, starting at 0.
 */
package basicElement.fxElement.valueEditor;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.number.parser.NumberParser;

import javafx.scene.Node;

public class ValueEditorInteger implements ValueEditor {

    private SpinnerInteger spinner = new SpinnerInteger(Integer.MIN_VALUE, Integer.MAX_VALUE, 0);

    @Override
    public void setValue(Object value) {
        // Starting from 0 means null or unparsable input puts 0 in the spinner; parse failures are
        // also logged.
        int valueInt = 0;
        if (value instanceof Number num) {
            // Other numeric types are truncated by intValue, so 3.9 becomes 3.
            valueInt = num.intValue();
        } else if (value != null) {
            try {
                valueInt = NumberParser.parseInt(value.toString());
            } catch (Exception e) {
                Logger.log(ELogLevel.LOG_ERROR, "Failed to convert to integer : " + value);
            }
        }
        spinner.setValue(valueInt);
    }

    @Override
    public Object getValue() {
		return spinner.getValue();
    }

    @Override
    public Node getNode() {
        return spinner;
    }
}
