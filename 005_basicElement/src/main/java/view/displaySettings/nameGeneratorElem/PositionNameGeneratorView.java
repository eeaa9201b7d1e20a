/*
 * View for PositionNameGenerator with no extra controls; its controller creates default
 * PositionNameGenerator instances through the supplier. Its button label uses the same key as
 * PositionIndexGeneratorView's.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.PositionNameGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class PositionNameGeneratorView extends SimpleGeneratorView<PositionNameGenerator> {
    private static final StringBinding BUTTON_NAME = I18N.createStringBinding(571);

    private static final StringBinding NAME = I18N.createStringBinding(580);

    @Override
    public StringBinding getName() {
        return NAME;
    }

    public static StringBinding getButtonName() {
        return BUTTON_NAME;
    }

    @Override
    Supplier<PositionNameGenerator> getDataSupplier() {
        return PositionNameGenerator::new;
    }
}
