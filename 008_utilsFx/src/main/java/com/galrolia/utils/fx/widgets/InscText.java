package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.text.Text;

/**
 * Text that may follow a (translated) observable text. It follows it without binding, so the
 * program may still set its own text later (PositionsPathView puts the unit of the path length).
 */
public class InscText extends Text {

	public InscText(String text) {
		super(text);
	}

	public InscText(ObservableValue<String> text) {
		setText(text.getValue());
		// The next change of the observable overwrites any text set in between. The listener keeps
		// this node alive as long as the observable.
		text.addListener((obs, ov, nv) -> setText(nv));
	}
}
