/*
 * One add-button entry for ConfigureNameGenerator: label, view factory and category I18N key,
 * where null gives an untitled column.
 */
package view.displaySettings.nameGeneratorElem;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class GeneratorAndCategory{
	Integer category;
	Supplier<? extends NameGeneratorView<?>> viewFactory;
	StringBinding buttonName;
	public GeneratorAndCategory(Integer category, Supplier<? extends NameGeneratorView<?>> viewFactory,
			StringBinding buttonName) {
		this.category = category;
		this.viewFactory = viewFactory;
		this.buttonName = buttonName;
	}
}
