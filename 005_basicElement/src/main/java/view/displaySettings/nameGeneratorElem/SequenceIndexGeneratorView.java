/*
 * View for SequenceIndexGenerator with no minimum-digit spinner; its controller creates default
 * instances through the supplier. Its button label uses the same key as
 * SequenceNameGeneratorView's.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.SequenceIndexGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class SequenceIndexGeneratorView extends SimpleGeneratorView<SequenceIndexGenerator> {
    
    private static final StringBinding BUTTON_NAME = I18N.createStringBinding(687);

        private static final StringBinding NAME = I18N.createStringBinding(690);

    @Override
    public StringBinding getName() {
        return NAME;
    }

    public static StringBinding getButtonName() {
        return BUTTON_NAME;
    }

    @Override
    Supplier<SequenceIndexGenerator> getDataSupplier() {
        return SequenceIndexGenerator::new;
    }

}
