/*
 * Base for generator views with no extra controls: the controller gets only this view and the
 * subclass's supplier.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.NameGeneratorElement;

import controller.displaySettings.SimpleGeneratorCtrl;

import java.util.function.Supplier;

public abstract class SimpleGeneratorView<T extends NameGeneratorElement> extends NameGeneratorView<T> {

    @Override
    SimpleGeneratorCtrl<T> createCtrl() {
        return new SimpleGeneratorCtrl<>(this, getDataSupplier());
    }

    /**
     * Each call should yield a fresh generator of the view's type.
     */
    abstract Supplier<T> getDataSupplier();


}
