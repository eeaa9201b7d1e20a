/*
 * Minimum-digit view for TimeIndexGenerator: the controller's supplier and each spinner change
 * both build that type, the latter as new TimeIndexGenerator(minDigitNb). Its labels are static
 * I18N bindings shared by all instances.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.TimeIndexGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class TimeIndexGeneratorView extends NameIndexedGeneratorView<TimeIndexGenerator> {

    private static final StringBinding BUTTON_NAME = I18N.createStringBinding(825);

    private static final StringBinding NAME = I18N.createStringBinding(829);

    /**
     * Takes only a TimeIndexGenerator, whose digit count seeds the spinner.
     */
    public TimeIndexGeneratorView(TimeIndexGenerator generator) {
        super(generator);
    }

    public TimeIndexGeneratorView() {
    }

    @Override
    public StringBinding getName() {
        return NAME;
    }

    public static StringBinding getButtonName() {
        return BUTTON_NAME;
    }

    @Override
    Supplier<TimeIndexGenerator> getDataSupplier() {
        return TimeIndexGenerator::new;
    }

    @Override
    TimeIndexGenerator getGenerator(int minDigitNb) {
        return new TimeIndexGenerator(minDigitNb);
    }
}
