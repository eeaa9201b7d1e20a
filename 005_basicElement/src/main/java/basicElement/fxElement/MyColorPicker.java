/*
 * A ColorPicker that always adds six fixed colors (blue, lime, red, magenta, yellow, cyan) to its
 * custom colors, with or without an initial color.
 */
package basicElement.fxElement;

import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;

public class MyColorPicker extends ColorPicker {
    private static final Color[] customColors =
            {Color.BLUE, Color.LIME, Color.RED, Color.MAGENTA, Color.YELLOW, Color.CYAN};
    
    public MyColorPicker() {
        getCustomColors().addAll(customColors);
    }
    
    public MyColorPicker(Color initialColor) {
        super(initialColor);
        getCustomColors().addAll(customColors);
        
    }
}
