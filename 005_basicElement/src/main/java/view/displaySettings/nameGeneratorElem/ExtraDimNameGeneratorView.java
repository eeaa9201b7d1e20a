/*
 * Extra-dimension variant of NameIndexedGeneratorView: it gives the base an ExtraDimNameGenerator
 * supplier and a factory taking a minimum digit count, and can start empty or from an existing
 * NameIndexGenerator.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.ExtraDimNameGenerator;
import basicElement.displaySettings.NameIndexGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class ExtraDimNameGeneratorView extends NameIndexedGeneratorView<ExtraDimNameGenerator> {
	private static final StringBinding BUTTON_NAME = I18N.createStringBinding(294);
	private static final StringBinding NAME = I18N.createStringBinding(295);

	public ExtraDimNameGeneratorView(NameIndexGenerator generator) {
		super(generator);
	}
	public ExtraDimNameGeneratorView() {}
	@Override
	public StringBinding getName() {
		return NAME;
	}
	public static StringBinding getButtonName() {
		return BUTTON_NAME;
	}
	@Override
	Supplier<ExtraDimNameGenerator> getDataSupplier() {
		return ExtraDimNameGenerator::new;
	}
	@Override
	ExtraDimNameGenerator getGenerator(int minDigitNumber) {
		return new ExtraDimNameGenerator(minDigitNumber);
	}
}
