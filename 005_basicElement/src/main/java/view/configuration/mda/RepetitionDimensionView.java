/*
 * Shows a single integer spinner for a repetition count, ranging from 0 to Integer.MAX_VALUE and
 * starting at 0, above the validate button. The count is exposed both as the spinner's read-only
 * value property and through plain get and set accessors.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.scene.layout.HBox;

public class RepetitionDimensionView extends MdaPane {

	private SpinnerInteger repetitionField;

	public RepetitionDimensionView() {
		repetitionField =  new SpinnerInteger(0, Integer.MAX_VALUE, 0);

		HBox parameterField = new HBox(
				new InscText(I18N.createStringBinding(631)),
				repetitionField);
		parameterField.getStyleClass().add("repetitionDimension");
		parameterField.getStyleClass().add("paramHbox");

		HBox hBox = new HBox(getValidateBtn());
		hBox.getStyleClass().add("dimensionValidationPane");
		getRoot().getChildren().addAll(parameterField, hBox);
	}

	/**
	 * Observers of this property see every change made in the spinner or through setRepetition.
	 */
	public ReadOnlyObjectProperty<Integer> repetitionProperty() {
		return repetitionField.valueProperty();
	}

	public int getRepetition() {
		return repetitionField.getValue();
	}

	public void setRepetition(int repetition) {
		repetitionField.setValue(repetition);
	}
}
