/*
 * Gives the SimpleGeneratorView base a CameraNameGenerator constructor as its data supplier, plus
 * separate I18N bindings for the add-button label and the element title.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.CameraNameGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class CameraNameGeneratorView extends SimpleGeneratorView<CameraNameGenerator> {
	private static final StringBinding NAME = I18N.createStringBinding(100);
	private static final StringBinding BUTTON_NAME = I18N.createStringBinding(98);

	public static StringBinding getButtonName() {
		return BUTTON_NAME;
	}
	public StringBinding getName() {
		return NAME;
	}
	@Override
	Supplier<CameraNameGenerator> getDataSupplier() {
		return CameraNameGenerator::new;
	}
	
}
