/*
 * Minimum-digit view for SparqDimNameGenerator: the controller's supplier and each spinner change
 * both build that type, the latter as new SparqDimNameGenerator(minDigitNb). Its view name and
 * button label use the same key.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.NameIndexGenerator;
import basicElement.displaySettings.SparqDimNameGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class SparqDimNameGeneratorView extends NameIndexedGeneratorView<SparqDimNameGenerator> {

    private static final StringBinding BUTTON_NAME = I18N.createStringBinding(727);

    private static final StringBinding NAME = I18N.createStringBinding(727);

    /**
     * Accepts any NameIndexGenerator, whose digit count only seeds the spinner.
     */
    public SparqDimNameGeneratorView(NameIndexGenerator generator) {
        super(generator);
    }

    public SparqDimNameGeneratorView() {
    }

    @Override
    public StringBinding getName() {
        return NAME;
    }

    public static StringBinding getButtonName() {
        return BUTTON_NAME;
    }

    @Override
    Supplier<SparqDimNameGenerator> getDataSupplier() {
        return SparqDimNameGenerator::new;
    }

    @Override
    SparqDimNameGenerator getGenerator(int minDigitNb) {
        return new SparqDimNameGenerator(minDigitNb);
    }
}
