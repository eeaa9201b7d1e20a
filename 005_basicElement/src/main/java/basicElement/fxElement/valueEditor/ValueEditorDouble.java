/*
 * Edits a double with a spinner that spans the whole double range, starts at 0 and steps by 0.001.
 */
package basicElement.fxElement.valueEditor;

import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.number.parser.NumberParser;

import javafx.scene.Node;

public class ValueEditorDouble implements ValueEditor {

    private SpinnerDouble spinner = new SpinnerDouble(-Double.MAX_VALUE, Double.MAX_VALUE, 0.0, 0.001);

    @Override
	public void setValue(Object value) {
        // Numbers are converted directly, other objects go through NumberParser, and null resets
        // the spinner to 0.0.
        if (value instanceof Number num) {
            spinner.setValue(num.doubleValue());
        } else if (value != null) {
            spinner.setValue(NumberParser.parseDouble(value));
		} else {
			spinner.setValue(0.0);
        }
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
