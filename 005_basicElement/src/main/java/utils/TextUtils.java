/*
 * Measures the rendered size of a string in a given font by laying it out on a single shared
 * off-screen JavaFX Text node. The node's default wrapping width, line spacing and text are
 * captured once, at class load. After each measurement those defaults are written back; the font
 * set during a call is not restored.
 */
package utils;

import com.galrolia.utils.math.PointDouble;

import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class TextUtils {

	private static final Text helper = new Text();
	private static final double DEFAULT_WRAPPING_WIDTH = helper.getWrappingWidth();
	private static final double DEFAULT_LINE_SPACING = helper.getLineSpacing();
	private static final String DEFAULT_TEXT = helper.getText();
	
	
	public static double computeTextWidth(Font font, String text, double maxWidth) {
		return computeTextSize(font, text, maxWidth).x;
	}
	
	public static double computeTextHeight(Font font, String text, double maxWidth) {
		return computeTextSize(font, text, maxWidth).y;
	}
	
	public static PointDouble computeTextSize(Font font, String text, double maxWidth) {
		helper.setText(text);
	    helper.setFont(font);
	    helper.setWrappingWidth(0.0);
	    helper.setLineSpacing(0.0);
	    helper.requestFocus();
	    // Takes the natural one-line width (wrapping 0) first, then wraps at the smaller of that
	    // width and maxWidth, rounded up to an int. Example: natural 180.3 with maxWidth 120 wraps
	    // at 120.
	    helper.setWrappingWidth((int) Math.ceil(Math.min(helper.prefWidth(-1), maxWidth)));
	    // Both dimensions are rounded up to whole units.
	    PointDouble d = new PointDouble(Math.ceil(helper.getLayoutBounds().getWidth()), Math.ceil(helper.getLayoutBounds().getHeight()));
	    helper.setWrappingWidth(DEFAULT_WRAPPING_WIDTH);
		helper.setLineSpacing(DEFAULT_LINE_SPACING);
		helper.setText(DEFAULT_TEXT);
		return d;
	}

}
