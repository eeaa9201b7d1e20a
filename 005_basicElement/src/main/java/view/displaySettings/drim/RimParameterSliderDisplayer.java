/*
 * Shows a float parameter as a slider beside a NumberField that are kept in step with each other.
 * Only the slider's listener calls the setter and the listeners, so a typed number reaches the
 * parameter by first moving the slider. The slider maps its positions through the supplied
 * DoubleConverter.
 */
package view.displaySettings.drim;

import basicElement.fxElement.NumberField;

import com.galrolia.devicecontrol.ui.javafx.utils.SliderCustomConverter;
import com.galrolia.utils.converter.DoubleConverter;

import it.unimi.dsi.fastutil.floats.FloatConsumer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.beans.property.DoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class RimParameterSliderDisplayer extends RimParameterDisplayer {

	private HBox container;
	private SliderCustomConverter slider;
	private NumberField numberField;
	
	public RimParameterSliderDisplayer(String name, String description, 
			FloatConsumer fctSet,
			FloatSupplier fctGet,
			float min, float max,
			DoubleConverter converter) {
		super(name, description);
		
		// Slider creation
		slider = new SliderCustomConverter(converter);
		slider.setMin(min);
		slider.setMax(max);
		slider.setContextMenuAccessible(false);
		
		// NumberField creation
		numberField = new NumberField();
		// Up to four decimals with a dot separator whatever the system locale.
		numberField.setFormat(new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.ENGLISH)));
		numberField.setPrefWidth(70);
        numberField.setMaxWidth(70);
		
        // Set the initial value of both controls
        float initValue = fctGet.getAsFloat(); 
        // Both controls get the start value before any listener exists, so building the displayer
        // does not call the setter.
        slider.setValue(initValue);
        numberField.setValue(initValue);
        
        // Listener from the slider
        slider.valueProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> {
        	double d = nv.doubleValue();
            // The field is only updated when it differs, which ends the slider-to-field-to-slider
            // loop.
            if (numberField.getValue() != d) {
                numberField.setValue(d);
            }
            fctSet.accept(nv.floatValue());
	    	runListeners();
	    });

         // Listener from the textField
         numberField.valueProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> {
        	 // Typed values are clamped to the slider's range before moving it. With min 0 and max
        	 // 10, typing 15 moves the slider to 10, whose listener then resets the field to 10.
        	 double d = Math.max(min, Math.min(max, nv.doubleValue()));
             if (slider.getValue() != d) {
                 slider.setValue(d);
             }
         });
        
        container = new HBox(4, slider, numberField);
        container.setAlignment(Pos.CENTER_LEFT);
      
        HBox.setHgrow(slider, Priority.ALWAYS); // Slider grows to fill space
	}

	@Override
	public Node getField() {
		return container;
	}
	
	 /**
	  * The slider's own value is exposed, so linking code follows slider moves, including those
	  * caused by typing.
	  */
	 public DoubleProperty valueProperty() {
		 return slider.valueProperty();
	}
	 
	public void setValue(double value) {
		slider.setValue(value);
	}
	
	/**
	 * A local functional interface matching the float getter that this displayer's constructor
	 * expects.
	 */
	public static interface FloatSupplier {
		float getAsFloat();
	}

}
