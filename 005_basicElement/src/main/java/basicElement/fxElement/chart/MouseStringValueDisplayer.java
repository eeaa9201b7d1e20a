/*
 * A MouseValueDisplayer whose popup is one reused, styled Text node, with its text taken from a
 * string converter of the x and y values.
 */
package basicElement.fxElement.chart;

import javafx.scene.chart.XYChart;
import javafx.scene.text.Text;

public class MouseStringValueDisplayer<X, Y> extends MouseValueDisplayer<X, Y> {

	private Text popupText = new Text();

	public MouseStringValueDisplayer(XYChart<X, Y> chart) {
		this(chart, (x, y) -> x + " " + y, (x1, x2, y1, y2) -> false);
	}

	public MouseStringValueDisplayer(XYChart<X, Y> chart, StringCoordinateConverter<X, Y> converter) {
		this(chart, converter, null);
	}

	public MouseStringValueDisplayer(XYChart<X, Y> chart, StringCoordinateConverter<X, Y> converter, Valuefilter<X, Y> filter) {
		// A null converter goes to the parent and is replaced at once by setConverter below.
		super(chart, null, filter);
		popupText.getStyleClass().add("chartValuePopupText");
		setConverter((x, y) -> {
			popupText.setText(converter.apply(x, y));
			return popupText;
		});
	}

}
