package com.galrolia.utils.fx.widgets;

import com.galrolia.utils.fx.i18n.I18N;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Menu;

/**
 * Menu whose title follows a (translated) observable text.
 */
public class InscMenu extends Menu {

	public InscMenu(ObservableValue<String> text) {
		textProperty().bind(text);
	}

	/**
	 * @return a menu titled with the text of the {@link I18N} id
	 */
	public static InscMenu ofKey(int i18nKey) {
		// The title is bound, so setText on the menu throws.
		return new InscMenu(I18N.createStringBinding(i18nKey));
	}
}
