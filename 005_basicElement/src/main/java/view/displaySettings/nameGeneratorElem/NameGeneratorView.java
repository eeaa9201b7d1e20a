/*
 * Base for one element in the name row: a VBox holding a title text and then the subclass's own
 * fields, with a controller made by createCtrl. updatePreview does nothing until
 * setConfigureNameGenerator links the editor.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.NameGeneratorElement;

import com.galrolia.utils.fx.widgets.InscText;

import controller.displaySettings.NameGeneratorCtrl;

import javafx.beans.binding.StringBinding;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public abstract class NameGeneratorView<T extends NameGeneratorElement> extends VBox{
	NameGeneratorCtrl<T> ctrl;
	private ConfigureNameGenerator configureNameGenerator;
	public NameGeneratorView() {
		// Sets the noParam pseudo-class while the box holds only its title, e.g. one child gives
		// true, title plus a text field gives false.
		this.getChildren().addListener(new ListChangeListener<Node>() {
			@Override
			public void onChanged(Change<? extends Node> c) {
				int size = c.getList().size();
				pseudoClassStateChanged(PseudoClass.getPseudoClass("noParam"), size<=1);
			}
		});
		this.getChildren().add(new InscText(getName()));
		this.getStyleClass().add("nameGenerator");
		// Called last here, so subclass overrides run before subclass field initializers and must
		// create what they need themselves.
		ctrl = createCtrl();
	}
	public void setConfigureNameGenerator(ConfigureNameGenerator configureNameGenerator) {
		this.configureNameGenerator = configureNameGenerator;
	}
	abstract NameGeneratorCtrl<T> createCtrl();
	public void setError(boolean b) {
		pseudoClassStateChanged(PseudoClass.getPseudoClass("error"), b);
	}
	public void set(T t) {
		
	}
	public void updatePreview() {
		if(this.configureNameGenerator!=null) {
			this.configureNameGenerator.updateGenerator();
		}
	}
	public NameGeneratorCtrl<T> getCtrl() {
		return ctrl;
	}
	public abstract StringBinding getName();
}
