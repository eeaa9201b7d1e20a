package com.galrolia.utils.fx.widgets;

import com.galrolia.utils.fx.i18n.I18N;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.MenuItem;

/**
 * Menu item whose text follows a (translated) observable text.
 */
public class InscMenuItem extends MenuItem {

	public InscMenuItem(ObservableValue<String> text) {
		textProperty().bind(text);
	}

	/**
	 * @return a menu item showing the text of the {@link I18N} id
	 */
	public static InscMenuItem ofKey(int i18nKey) {
		// The text is bound, so setText on the item throws.
		return new InscMenuItem(I18N.createStringBinding(i18nKey));
	}
}
