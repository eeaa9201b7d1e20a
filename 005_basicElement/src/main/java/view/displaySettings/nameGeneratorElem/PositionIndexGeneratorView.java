/*
 * Minimum-digit view for PositionIndexGenerator: the controller's supplier and each spinner change
 * both build that type, the latter as new PositionIndexGenerator(minDigitNb). Its labels are
 * static I18N bindings shared by all instances; its button label uses the same key as
 * PositionNameGeneratorView's.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.NameIndexGenerator;
import basicElement.displaySettings.PositionIndexGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class PositionIndexGeneratorView extends NameIndexedGeneratorView<PositionIndexGenerator> {

    private static final StringBinding NAME = I18N.createStringBinding(574);

    private static final StringBinding BUTTON_NAME = I18N.createStringBinding(571);

    /**
     * Accepts any NameIndexGenerator, whose digit count only seeds the spinner.
     */
    public PositionIndexGeneratorView(NameIndexGenerator generator) {
        super(generator);
    }

    public PositionIndexGeneratorView() {
    }

    @Override
    public StringBinding getName() {
        return NAME;
    }

    public static StringBinding getButtonName() {
        return BUTTON_NAME;
    }

    @Override
    Supplier<PositionIndexGenerator> getDataSupplier() {
        return PositionIndexGenerator::new;
    }

    @Override
    PositionIndexGenerator getGenerator(int minDigitNb) {
        return new PositionIndexGenerator(minDigitNb);
    }
}
