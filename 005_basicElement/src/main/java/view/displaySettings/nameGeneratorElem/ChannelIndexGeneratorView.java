/*
 * Channel-index variant of NameIndexedGeneratorView: it gives the base a ChannelIndexGenerator
 * supplier and a factory taking a minimum digit count, and can start empty or from an existing
 * NameIndexGenerator.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.ChannelIndexGenerator;
import basicElement.displaySettings.NameIndexGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class ChannelIndexGeneratorView extends NameIndexedGeneratorView<ChannelIndexGenerator> {
	private static final StringBinding NAME = I18N.createStringBinding(139);
	/**
	 * Uses the same I18N key as ChannelNameGeneratorView's button, so both add-buttons carry the
	 * same label.
	 */
	private static final StringBinding BUTTON_NAME = I18N.createStringBinding(137);

	public ChannelIndexGeneratorView(NameIndexGenerator generator) {
		super(generator);
	}
	public ChannelIndexGeneratorView() {}
	public StringBinding getName() {
		return NAME;
	}
	public static StringBinding getButtonName() {
		return BUTTON_NAME;
	}
	@Override
	Supplier<ChannelIndexGenerator> getDataSupplier() {
		return ChannelIndexGenerator::new;
	}
	@Override
	ChannelIndexGenerator getGenerator(int minDigitNumber) {
		return new ChannelIndexGenerator(minDigitNumber);
	}
}
