/*
 * Gives the SimpleGeneratorView base a ChannelNameGenerator constructor as its data supplier, plus
 * I18N bindings for its title and add-button label.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.ChannelNameGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class ChannelNameGeneratorView extends SimpleGeneratorView<ChannelNameGenerator> {
	private static final StringBinding NAME = I18N.createStringBinding(143);
	/**
	 * Shares its key with ChannelIndexGeneratorView's button label.
	 */
	private static final StringBinding BUTTON_NAME = I18N.createStringBinding(137);

	public static StringBinding getButtonName() {
		return BUTTON_NAME;
	}
	public StringBinding getName() {
		return NAME;
	}

	@Override
	Supplier<ChannelNameGenerator> getDataSupplier() {
		return ChannelNameGenerator::new;
	}
	
}
