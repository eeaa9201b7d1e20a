/*
 * Text field for a date pattern: each edit sends a new DatePatternGenerator to the
 * DateGeneratorCtrl, and the field widens with its content between 40 and 200 pixels.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.DatePatternGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import controller.displaySettings.DateGeneratorCtrl;

import javafx.beans.binding.StringBinding;
import javafx.scene.control.TextField;

import utils.TextUtils;

public class DateGeneratorView extends NameGeneratorView<DatePatternGenerator>{
	private static final StringBinding NAME = I18N.createStringBinding(208);
	
	TextField text;
	
	public DateGeneratorView() {
		this(null);
	}
	public DateGeneratorView(DatePatternGenerator datePatternGenerator) {
		text.setMinWidth(40);
		text.setMaxWidth(200);
		text.textProperty().addListener((observable,oldValue,newValue)->{
			// Preferred width is the measured text plus the 40 minimum as padding, e.g. text
			// measuring 70 gives 110, then limited by the 200 maximum.
			text.setPrefWidth(TextUtils.computeTextWidth(text.getFont(),text.getText(),0.0)+text.getMinWidth());
		});
		text.fontProperty().addListener((observable,oldValue,newValue)->{
			text.setPrefWidth(TextUtils.computeTextWidth(text.getFont(),text.getText(),0.0)+text.getMinWidth());
		});
		if(datePatternGenerator!=null) {
			text.setText(datePatternGenerator.getData());
		}
		// Computed directly because the default pattern was set in createCtrl, before the sizing
		// listeners existed; a given generator's text has already gone through them.
		text.setPrefWidth(TextUtils.computeTextWidth(text.getFont(),text.getText(),0.0)+text.getMinWidth());
		this.getChildren().add(text);
	}
	@Override
	DateGeneratorCtrl createCtrl() {
		DateGeneratorCtrl ctrl = new DateGeneratorCtrl(this);
		// created here since the super constructor calls createCtrl before this class's constructor body
		this.text = new TextField();
		text.textProperty().addListener((observable,oldValue,newValue)->{
			ctrl.update(new DatePatternGenerator(newValue));
		});
		text.setText("yyyy-MM-dd");
		return ctrl;
	}
	public StringBinding getName() {
		return NAME;
	}

	public static StringBinding getButtonName() {
		return NAME;
	}

}
