/*
 * A MouseValueDisplayer whose popup shows text made from the x/y values by a string converter,
 * reusing one styled Text node for every update.
 */
package basicElement.fxElement.chart.chartfxlib;

import javafx.scene.text.Text;

public class MouseStringValueDisplayer extends MouseValueDisplayer {
	
	private Text popupText = new Text();

	public MouseStringValueDisplayer() {
		// By default it shows "x y" and never skips an update.
		this((x,y)->x+" "+y, (x1, x2, y1, y2)->false);
	}
	
	public MouseStringValueDisplayer(StringCoordinateConverter converter) {
		this(converter, null);
	}
	
	public MouseStringValueDisplayer(StringCoordinateConverter converter,Valuefilter filter) {
		// The parent gets no converter at first; setConverter installs the text-based one just
		// below.
		super(null,filter);
		popupText.getStyleClass().add("chartValuePopupText");
		setConverter((chart,x, y) -> {
			popupText.setText(converter.apply(x, y));
			return popupText;
		});
	}
}
