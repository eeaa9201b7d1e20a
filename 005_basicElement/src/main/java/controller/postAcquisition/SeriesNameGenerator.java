package controller.postAcquisition;

import basicElement.mda.postAcquisition.MdaImage;

import javafx.beans.binding.StringExpression;
import javafx.beans.value.ObservableValue;

/**
 * Functional interface. <br>
 * Used to generate a series name
 *
 */
@FunctionalInterface
public interface SeriesNameGenerator {

	/**
	 * The name comes back as an ObservableValue, so the series label can follow later changes to
	 * roiName or other bound values.
	 */
	public ObservableValue<String> generateName(String genericSeries, MdaImage image,
			StringExpression roiName, int imageNum, boolean onlyOneImage);

}
