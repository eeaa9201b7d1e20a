/*
 * Offers a combo box of every AxisType value and turns each new choice into a fresh
 * AxisNameGenerator sent to its AxisNameGeneratorCtrl.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.AxisNameGenerator;
import basicElement.displaySettings.AxisNameGenerator.AxisType;

import com.galrolia.utils.fx.i18n.I18N;

import controller.displaySettings.AxisNameGeneratorCtrl;
import controller.displaySettings.NameGeneratorCtrl;

import javafx.beans.binding.StringBinding;
import javafx.scene.control.ComboBox;

public class AxisNameGeneratorView extends NameGeneratorView<AxisNameGenerator>{
	private static final StringBinding NAME = I18N.createStringBinding(78);
	private ComboBox<AxisType> axisTypeCb;
	
	
	public AxisNameGeneratorView() {
		getChildren().add(getAxisTypeCb());
	}
	
	/**
	 * Created lazily because createCtrl runs inside the superclass constructor, before this
	 * class's field initializers would, and already needs the box.
	 */
	private ComboBox<AxisType> getAxisTypeCb() {
		if(axisTypeCb == null) {
			axisTypeCb = new ComboBox<AxisType>();
			axisTypeCb.getStyleClass().add("axisName");
			axisTypeCb.getItems().addAll(AxisType.values());
			axisTypeCb.getSelectionModel().selectFirst();
		}
		return axisTypeCb;
	}
	public AxisType getAxisType() {
		return getAxisTypeCb().getValue();
	}
	@Override
	NameGeneratorCtrl<AxisNameGenerator> createCtrl() {
		AxisNameGeneratorCtrl ctrl = new AxisNameGeneratorCtrl(this);
		// The first item was selected before this listener existed, so only later changes reach
		// ctrl.update.
		getAxisTypeCb().valueProperty().addListener((observable,oldValue,newValue)->{
			ctrl.update(new AxisNameGenerator(newValue));
		});
		return ctrl;
	}
	public StringBinding getName() {
		return NAME;
	}

	public static StringBinding getButtonName() {
		return NAME;
	}

}
