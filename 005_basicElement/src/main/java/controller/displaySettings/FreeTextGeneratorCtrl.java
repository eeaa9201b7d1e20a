/*
 * Controller for a free-text name generator element, created with no arguments on the first
 * getElem call; its String value is changed through the inherited update.
 */
package controller.displaySettings;

import basicElement.displaySettings.FreeTextGenerator;

import view.displaySettings.nameGeneratorElem.FreeTextGeneratorView;

public class FreeTextGeneratorCtrl extends NameGeneratorParameterCtrl<FreeTextGenerator, String> {

	public FreeTextGeneratorCtrl(FreeTextGeneratorView freeTextGeneratorView) {
		super(freeTextGeneratorView);
	}

	@Override
	FreeTextGenerator createElem() {
		return new FreeTextGenerator();
	}

	

}
