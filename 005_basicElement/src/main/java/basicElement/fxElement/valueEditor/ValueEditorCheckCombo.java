package basicElement.fxElement.valueEditor;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

import org.controlsfx.control.CheckComboBox;

/**
 * Picks any number of the options; the value is the list of checked options, in option order.
 */
public class ValueEditorCheckCombo implements ValueEditor {

	private CheckComboBox<String> cb = new CheckComboBox<>();

	/**
	 * A null option list leaves the combo empty.
	 */
	public ValueEditorCheckCombo(List<String> options) {
		if (options != null) {
			cb.getItems().addAll(options);
		}
	}

	/**
	 * Takes a list (or a JSON array, or any iterable) of options, or a single option. Values that
	 * are not among the options are ignored.
	 */
	@Override
	public void setValue(Object value) {
		// Cleared first, so each value replaces the whole selection; null leaves nothing checked.
		cb.getCheckModel().clearChecks();
		if (value instanceof Iterable<?> values) {
			for (Object item : values) {
				check(item);
			}
		} else if (value != null) {
			check(value);
		}
	}

	private void check(Object item) {
		// Matched by string form, so the number 3 checks option "3".
		if (item != null && cb.getItems().contains(item.toString())) {
			cb.getCheckModel().check(item.toString());
		}
	}

	@Override
	public Object getValue() {
		List<String> values = new ArrayList<>();
		// Walks the options, not the checks, so the order is option order; each call builds a new
		// list.
		for (String option : cb.getItems()) {
			if (cb.getCheckModel().isChecked(option)) {
				values.add(option);
			}
		}
		return values;
	}

	@Override
	public Node getNode() {
		return cb;
	}
}
