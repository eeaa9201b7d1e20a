/*
 * View for SequenceNameGenerator with no extra controls; its controller creates default instances
 * through the supplier. Its button label uses the same key as SequenceIndexGeneratorView's.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.SequenceNameGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class SequenceNameGeneratorView extends SimpleGeneratorView<SequenceNameGenerator> {
    
    private static final StringBinding BUTTON_NAME = I18N.createStringBinding(687);

    private static final StringBinding NAME = I18N.createStringBinding(691);

    @Override
    public StringBinding getName() {
        return NAME;
    }

    public static StringBinding getButtonName() {
        return BUTTON_NAME;
    }

    @Override
    Supplier<SequenceNameGenerator> getDataSupplier() {
        return SequenceNameGenerator::new;
    }

}
