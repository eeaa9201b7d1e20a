/*
 * Embeds an editable double spinner in a StackPane and keeps it in step with a value held in one
 * unit while shown in another. Four DoubleConverterProperty objects hold min, max, step and value,
 * and the UnitConverter from the converter property is pushed into all four. Their displayed
 * values drive the value factory's bounds, step and value. Two listeners copy edits between the
 * displayed value and the factory, guarded by the changing flag so a copy does not echo back. The
 * tooltip, constraints and, without a fixed format, the text formatter are rebuilt when the
 * displayed min, max or step change.
 */
package com.galrolia.devicecontrol.ui.javafx.utils;

import com.galrolia.devicecontrol.control.unit.CommonConverters;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.fx.converter.DoubleStringConverter;
import com.galrolia.utils.fx.widgets.InscSpinner;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;
import javafx.util.StringConverter;

public class SpinnerDoubleConverter extends StackPane {
    /**
     * Is the caller's own property when one is passed in; every change to it is forwarded to all
     * four converter properties through converterUpdated.
     */
    private final ObjectProperty<UnitConverter> converter;
    /**
     * The value factory only ever receives the displayed values of these, while the public setters
     * write their raw values.
     */
    private DoubleConverterProperty minConverter;
    private DoubleConverterProperty maxConverter;
    private DoubleConverterProperty stepConverter;
    private DoubleConverterProperty valueConverter;

    // Prevents re-entrant updates between the spinner value and the converted value
    private boolean changing;

    private SpinnerValueFactory.DoubleSpinnerValueFactory valueFactory;
    /**
     * When null, the text format is derived from the displayed step instead of a fixed pattern.
     */
    private String numberFormat;
    private boolean invisibleArrows = false;

    private static final PseudoClass INVISIBLE_ARROWS_DISPLAY = PseudoClass.getPseudoClass("invisible-arrows");

    private Tooltip tooltip = new Tooltip();
    private final Spinner<Double> spinner;
    private TextFormatter<Double> formatter;

    public SpinnerDoubleConverter(double min, double max, double initValue, double step){
        this(min, max, initValue, step, null);
    }

    public SpinnerDoubleConverter(double min, double max, double initValue, double step, String numberFormat){
        this(min, max, initValue, step, numberFormat, null);
    }

    /**
     * A null converter falls back to the identity converter.
     */
    public SpinnerDoubleConverter(double min, double max, double initValue, double step, String numberFormat,
            ObjectProperty<UnitConverter> converter){
        this.numberFormat = numberFormat;

        if(converter == null)
            this.converter = new SimpleObjectProperty<>(CommonConverters.IDENTITY);
        else this.converter = converter;

        minConverter = new DoubleConverterProperty();
        maxConverter = new DoubleConverterProperty();
        stepConverter = new DoubleConverterProperty();
        valueConverter = new DoubleConverterProperty();

        // The raw limits are stored before the spinner and factory exist; the constraint listeners
        // are attached later, so these calls only record values.
        setMin(min);
        setMax(max);
        setStep(step);

        spinner = new InscSpinner<>(min, max, initValue, step);
        spinner.setEditable(true);

        valueFactory = new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, initValue, step);
        spinner.setValueFactory(valueFactory);

        // Needs valueFactory, so it must follow the factory's creation.
        updateFormatter();

        this.converter.addListener( (obs, ov, nv) -> {
            converterUpdated(nv);
        });

        // Applies the starting converter once, because the listener above fires only on later
        // changes.
        converterUpdated(this.converter.get());
        setValue(initValue);

        getChildren().add(spinner);

        valueConverter.displayedValueProperty().addListener( (obs, ov, nv) -> {
            if(!changing && nv != null){
                changing = true;
                valueFactory.setValue(nv.doubleValue());
                changing = false;
            }
        });

        valueFactory.valueProperty().addListener( (obs, ov, nv) -> {
            if(!changing && nv != null){
                changing = true;
                valueConverter.setDisplayedValue(nv);
                changing = false;
            }
        });
        // Pushes the converted starting value into the factory, since it was set before this pair
        // of listeners existed.
        valueFactory.setValue(valueConverter.getDisplayedValue());

        // Only a step-derived format has to be rebuilt when the displayed step changes.
        if(numberFormat == null){
            stepConverter.displayedValueProperty().addListener( (obs, ov, nv) -> {
                updateFormatter();
            });
        }

        spinner.setTooltip(tooltip);
        ChangeListener<? super Number> constraintListener = (obs, ov, nv) -> {
            updateTooltip();
            updateConstraints();
        };
        minConverter.displayedValueProperty().addListener(constraintListener);
        maxConverter.displayedValueProperty().addListener(constraintListener);
        stepConverter.displayedValueProperty().addListener(constraintListener);
        updateTooltip();
        updateConstraints();

    }

    /**
     * Replaces the editor's TextFormatter; the previous one is unbound first so the factory value
     * is not left tied to a formatter the editor no longer uses.
     */
    private void updateFormatter(){
        StringConverter<Double> stringConverter = createConverter();

        valueFactory.setConverter(stringConverter);

        if(formatter != null)
            valueFactory.valueProperty().unbindBidirectional(formatter.valueProperty());

        formatter = new TextFormatter<>(valueFactory.getConverter(), valueFactory.getValue());
        spinner.getEditor().setTextFormatter(formatter);

        valueFactory.valueProperty().bindBidirectional(formatter.valueProperty());

        updateConstraints();
    }

    /**
     * Skipped while another update is in progress; holding changing here also keeps the two value
     * listeners from copying back and forth while the converters switch.
     */
    private void converterUpdated(UnitConverter nv){
        if(!changing){
            changing = true;
            minConverter.setConverter(nv);
            maxConverter.setConverter(nv);
            stepConverter.setConverter(nv);

            valueConverter.setConverter(nv);
            updateConstraints();
            changing = false;
        }
    }

    /**
     * Step and bounds are set before the value so the factory can keep the value within the new
     * range, for example after switching to a unit whose displayed max is lower.
     */
    private void updateConstraints(){
        valueFactory.setAmountToStepBy(stepConverter.getDisplayedValue());
        valueFactory.setMin(minConverter.getDisplayedValue());
        valueFactory.setMax(maxConverter.getDisplayedValue());
        valueFactory.setValue(valueConverter.getDisplayedValue());
    }

    /**
     * Bounds equal to plus or minus Double.MAX_VALUE count as unbounded and are left out: with min
     * at -Double.MAX_VALUE, max 10 and step 0.5 under the identity converter, the text reads "Max:
     * 10.0" then "Step: 0.5".
     */
    private void updateTooltip(){
        StringBuilder builder = new StringBuilder();
        if(minConverter.getValue() != -Double.MAX_VALUE){
            builder.append("Min: ");
            builder.append(minConverter.getDisplayedValue());
            builder.append('\n');
        }
        if(maxConverter.getValue() != Double.MAX_VALUE){
            builder.append("Max: ");
            builder.append(maxConverter.getDisplayedValue());
            builder.append('\n');
        }
        builder.append("Step: ");
        builder.append(stepConverter.getDisplayedValue());

        tooltip.setText(builder.toString());
    }

    /**
     * Without a pattern, the string converter is built from the displayed step.
     */
    private StringConverter<Double> createConverter(){
        DoubleStringConverter converter;
        if(numberFormat == null)
            converter = new DoubleStringConverter(stepConverter.getDisplayedValue());
        else
            converter = new DoubleStringConverter(numberFormat);
        return converter;
    }

    public DoubleProperty valueProperty(){
        return valueConverter.valueProperty();
    }

    public double getValue(){
        return valueConverter.getValue();
    }

    public void setValue(double newVal){
        valueConverter.setValue(newVal);
    }

    public DoubleConverterProperty getValueconverter(){
        return valueConverter;
    }

    public UnitConverter getConverter(){
        return valueConverter.getConverter();
    }

    public void setConverter(UnitConverter converter){
        valueConverter.setConverter(converter);
    }

    public ObjectProperty<UnitConverter> converterProperty(){
        return converter;
    }

    public void setMin(double min){
        minConverter.setValue(min);
    }

    public void setMax(double max){
        maxConverter.setValue(max);
    }

    public void setStep(double step){
        stepConverter.setValue(step);
    }

    public void clearListeners(){
        minConverter.clearListeners();
        maxConverter.clearListeners();
        stepConverter.clearListeners();
        valueConverter.clearListeners();
    }

    /**
     * The flag only toggles a CSS pseudo-class, so hiding the arrows depends on a stylesheet rule
     * for "invisible-arrows".
     */
    public void setArrowVisibility(boolean visible){
        invisibleArrows = !visible;
        spinner.pseudoClassStateChanged(INVISIBLE_ARROWS_DISPLAY, invisibleArrows);
    }

    /**
     * Focus stands in for editing, so a focused spinner counts as being edited even if its text is
     * unchanged.
     */
    public boolean isEditing(){
        return spinner.isFocused();
    }

}
