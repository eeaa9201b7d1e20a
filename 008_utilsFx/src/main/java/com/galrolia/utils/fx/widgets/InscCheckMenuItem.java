package com.galrolia.utils.fx.widgets;

import com.galrolia.utils.fx.i18n.I18N;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckMenuItem;

/**
 * Check menu item whose text follows a (translated) observable text.
 */
public class InscCheckMenuItem extends CheckMenuItem {

	public InscCheckMenuItem(ObservableValue<String> text) {
		textProperty().bind(text);
	}

	/**
	 * @return a check menu item showing the text of the {@link I18N} id
	 */
	public static InscCheckMenuItem ofKey(int i18nKey) {
		// The text is bound, so setText on the item throws.
		return new InscCheckMenuItem(I18N.createStringBinding(i18nKey));
	}
}
