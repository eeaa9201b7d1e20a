/*
 * Free-text element: every edit of the text field becomes a new FreeTextGenerator sent to the
 * FreeTextGeneratorCtrl, and the field's preferred width follows its content between 40 and 200
 * pixels.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.FreeTextGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import controller.displaySettings.FreeTextGeneratorCtrl;
import controller.displaySettings.NameGeneratorCtrl;

import javafx.beans.binding.StringBinding;
import javafx.scene.control.TextField;

import utils.TextUtils;

public class FreeTextGeneratorView extends NameGeneratorView<FreeTextGenerator>{
	private static final StringBinding NAME = I18N.createStringBinding(795);
	TextField text;
	public FreeTextGeneratorView() {
		this(null);
	}
	@Override
	NameGeneratorCtrl<FreeTextGenerator> createCtrl() {
		FreeTextGeneratorCtrl ctrl = new FreeTextGeneratorCtrl(this);
		// created here since the super constructor calls createCtrl before this class's constructor body
		this.text = new TextField();
		text.textProperty().addListener((observable,oldValue,newValue)->{
			ctrl.update(new FreeTextGenerator(newValue));
		});
		return ctrl;
	}
	public FreeTextGeneratorView(FreeTextGenerator freeTextGenerator) {
		text.setMinWidth(40);
		text.setMaxWidth(200);
		text.textProperty().addListener((observable,oldValue,newValue)->{
			text.setPrefWidth(TextUtils.computeTextWidth(text.getFont(),newValue,0.0)+text.getMinWidth());
		});
		text.fontProperty().addListener((observable,oldValue,newValue)->{
			text.setPrefWidth(TextUtils.computeTextWidth(text.getFont(),text.getText(),0.0)+text.getMinWidth());
		});
		// Starts at the 40 minimum for the empty field; a given generator's text set below goes
		// through the sizing listener, e.g. text measuring 60 yields 100.
		text.setPrefWidth(text.getMinWidth());
		// This setText also fires the controller listener from createCtrl, so the controller
		// receives the restored text.
		if(freeTextGenerator!=null) {
			text.setText(freeTextGenerator.getData());
		}
		this.getChildren().add(text);
	}
	@Override
	public StringBinding getName() {
		return NAME;
	}
	public static StringBinding getButtonName() {
		return NAME;
	}
}
