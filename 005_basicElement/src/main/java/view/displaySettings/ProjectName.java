/*
 * Holds the name generator for new projects in a static field, so that getGenerator serves every
 * caller. The panel edits a copy through ConfigureNameGenerator. Saving builds a test name and
 * rejects the generator if that name contains characters from a forbidden set; otherwise it
 * replaces the static generator and persists it. importValue loads a saved generator and refreshes
 * the editor.
 */
package view.displaySettings;

import basicElement.displaySettings.DatePatternGenerator;
import basicElement.displaySettings.FreeTextGenerator;
import basicElement.displaySettings.NameGenerator;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import main.application.Appli;

import view.displaySettings.nameGeneratorElem.ConfigureNameGenerator;
import view.displaySettings.nameGeneratorElem.DateGeneratorView;
import view.displaySettings.nameGeneratorElem.FreeTextGeneratorView;
import view.displaySettings.nameGeneratorElem.GeneratorAndCategory;

public class ProjectName extends DisplaySettingsElem {

	/**
	 * The default is a "yyyy-MM-dd" date followed by the text " Project".
	 */
	static NameGenerator generator = new NameGenerator(new DatePatternGenerator("yyyy-MM-dd"), new FreeTextGenerator(" Project"));
	private ConfigureNameGenerator generatorView = new ConfigureNameGenerator(
		new GeneratorAndCategory(null, FreeTextGeneratorView::new, FreeTextGeneratorView.getButtonName()),
		new GeneratorAndCategory(null, DateGeneratorView::new, DateGeneratorView.getButtonName()));

	public ProjectName() {

		Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		saveBtn.setOnAction(event -> {
			NameGenerator newGenerator = this.generatorView.getGenerator();
			// The first generated name is discarded; only the second result is checked.
			newGenerator.generateName();
			String testName = newGenerator.generateName();
			// Removes every character outside the forbidden set and leaves only the offending
			// ones. For example, "A/B" leaves "/", which is then shown in the error message.
			String invalidNameFilter = testName.replaceAll("[^/\n\r\t\0\f`?*\\<>|\":]", "");
			if (!invalidNameFilter.isEmpty()) {
				DisplayError.display(Appli.getStage(), I18N.get(405, invalidNameFilter));
				return;
			}
			// The static generator is replaced before persisting, so getGenerator reflects the new
			// value right away.
			setGenerator(newGenerator);
			save(newGenerator);
		});
		HBox saveBtnBox = new HBox(saveBtn);
		saveBtnBox.setAlignment(Pos.CENTER_RIGHT);

		VBox node = new VBox(generatorView, saveBtnBox);
		node.getStyleClass().add("tiffProjectNameConfig");
		setNode(node);
	}

	@Override
	void importValue(Object readObject) {
		if (readObject instanceof NameGenerator) {
			setGenerator((NameGenerator) readObject);
		}
		// Runs even when the object is not a NameGenerator, so the editor always shows the current
		// static generator, the default one if nothing was loaded.
		this.generatorView.setNameGenerator(generator);
	}

	@Override
	public String toString() {
		return I18N.get(598);
	}

	private static void setGenerator(NameGenerator generator) {
		ProjectName.generator = generator;
	}

	public static NameGenerator getGenerator() {
		return generator;
	}
}
