/*
 * Adds a minimum-digit spinner row below the generator view and sends each spinner change to the
 * controller as a newly built generator. Subclasses choose the generator type through
 * getDataSupplier and getGenerator. The spinner listener is attached in createCtrl, so spinner
 * edits reach a controller only after createCtrl has run.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.NameIndexGenerator;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.displaySettings.NameIndexedGeneratorCtrl;

import java.util.function.Supplier;

import javafx.scene.layout.HBox;

public abstract class NameIndexedGeneratorView<T extends NameIndexGenerator> extends NameGeneratorView<T>  {

    private SpinnerInteger minDigitNumberField;

    public NameIndexedGeneratorView(NameIndexGenerator generator) {
        // this() builds the spinner and adds its row first, so the spinner exists before the
        // existing generator's digit count is copied into it.
        this();
        getMinDigitNumberField().setValue(generator.getMinDigitNb());
    }

    public NameIndexedGeneratorView() {
        HBox minDigitPane = new HBox(new InscText(I18N.createStringBinding(461)),getMinDigitNumberField());
        minDigitPane.getStyleClass().add("minDigitPane");
        getChildren().add(minDigitPane);
    }

    @Override
    NameIndexedGeneratorCtrl<T> createCtrl() {
        NameIndexedGeneratorCtrl<T> ctrl = new NameIndexedGeneratorCtrl<>(this,getDataSupplier());
        // Each change builds a new generator from the new value through getGenerator instead of
        // changing the current one.
        getMinDigitNumberField().valueProperty().addListener((obs, oldValue, newValue) -> ctrl.update(this.getGenerator(newValue)));
        return ctrl;
    }

    private SpinnerInteger getMinDigitNumberField(){
        // Lazy creation gives the constructor and createCtrl the same spinner, whichever of them
        // runs first.
        return minDigitNumberField==null?minDigitNumberField=new SpinnerInteger(0,10, 1):minDigitNumberField;
    }

    abstract Supplier<T> getDataSupplier();

    abstract T getGenerator(int minDigitNb);

}
