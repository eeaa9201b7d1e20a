/*
 * Focus-index variant of NameIndexedGeneratorView: it gives the base a FocusIndexGenerator
 * supplier and a factory taking a minimum digit count, and can start empty or from an existing
 * NameIndexGenerator.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.FocusIndexGenerator;
import basicElement.displaySettings.NameIndexGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class FocusIndexGeneratorView extends NameIndexedGeneratorView<FocusIndexGenerator> {
	private static final StringBinding BUTTON_NAME = I18N.createStringBinding(934);
	private static final StringBinding NAME = I18N.createStringBinding(936);

	public FocusIndexGeneratorView(NameIndexGenerator generator) {
		super(generator);
	}
	public FocusIndexGeneratorView() {}
	@Override
	public StringBinding getName() {
		return NAME;
	}
	public static StringBinding getButtonName() {
		return BUTTON_NAME;
	}
	
	@Override
	Supplier<FocusIndexGenerator> getDataSupplier() {
		return FocusIndexGenerator::new;
	}
	@Override
	FocusIndexGenerator getGenerator(int minDigitNumber) {
		return new FocusIndexGenerator(minDigitNumber);
	}
}
