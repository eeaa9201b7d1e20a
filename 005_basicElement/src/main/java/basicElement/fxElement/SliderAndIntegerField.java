/*
 * Pairs a Slider with an integer field of the same range and a label showing "/" plus the slider
 * maximum, and keeps the two values in step in both directions. A shared flag stops an update made
 * by one listener from being written back by the other. Range changes made through this class go
 * to both controls.
 */
package basicElement.fxElement;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.HBox;

public class SliderAndIntegerField extends HBox {

    private Slider slider;
    private Label nbImageLabel;
    private IntegerMinMaxField nbField;

    /**
     * Guard against echo updates: true while no sync is running, and each listener clears it while
     * it writes to the other control.
     */
    private boolean firstChange = true;

    public SliderAndIntegerField(int min, int max, int value) {
        getStyleClass().add("sliderAndIntegerField");
        slider = new Slider(min, max, value);
        nbImageLabel = new Label();
        nbField = new IntegerMinMaxField(min, max, value);
        // Shows the slider maximum with no decimals, e.g. max 42 gives "/42".
        nbImageLabel.textProperty().bind(Bindings.concat("/", Bindings.format("%.0f", slider.maxProperty())));
        getChildren().addAll(slider, nbField, nbImageLabel);

        nbField.valueProperty().addListener((obs, ov, nv) -> {
            if (firstChange) {
                firstChange = false;
                slider.setValue(nv.floatValue());
                firstChange = true;
            }
        });

        // Not bidirectionnnal, in order to get the intermediate value of slider
        slider.valueProperty().addListener((obs, ov, nv) -> {
            if (firstChange) {
                firstChange = false;
                // Rounds the slider value half up by adding 0.5 before the cast truncates it, e.g.
                // 3.5 gives 4 and 3.49 gives 3 for non-negative values.
                nbField.valueProperty().set((int) (nv.doubleValue() + 0.5));
                firstChange = true;
            }
        });
    }

    public SliderAndIntegerField() {
        this(1, 1, 1);
    }

    /**
     * The range is set before the value so the slider does not clamp the value to the old range;
     * the slider listener then pushes the value into the field.
     */
    public void setSlider(int min, int max, int value) {
        setMinMax(min, max);
        slider.setValue(value);
    }

    public void setMinMax(int min, int max) {
        slider.setMin(min);
        slider.setMax(max);
        nbField.setMin(min);
        nbField.setMax(max);
    }

    public void setValue(int value) {
        nbField.setValue(value);
    }

    public int getValue() {
        return nbField.getValue();
    }

    public IntegerProperty valueProperty() {
        return nbField.valueProperty();
    }

    /**
     * Min and max are read from the field's properties, which setMin, setMax and setMinMax update
     * together with the slider.
     */
    public int getMax() {
        return maxProperty().get();
    }

    public void setMax(int max) {
        slider.setMax(max);
        nbField.setMax(max);
    }

    public IntegerProperty maxProperty() {
        return nbField.maxProperty();
    }

    public int getMin() {
        return minProperty().get();
    }

    public void setMin(int min) {
        slider.setMin(min);
        nbField.setMin(min);
    }

    public IntegerProperty minProperty() {
        return nbField.minProperty();
    }
}
