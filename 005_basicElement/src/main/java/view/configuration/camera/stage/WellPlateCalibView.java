/*
 * Panel for a well-plate calibration made of three flags: X inverted, Y inverted and XY mirror. It
 * shows an axis preview beside the flags and has confirm and cancel buttons. Toggling any check
 * box builds a WellPlateCalibration from all three flags and redraws the preview. setCalib loads
 * the flags, and the buttons call the controller given through setCtrl.
 */
package view.configuration.camera.stage;

import basicElement.device.calibration.stage.WellPlateCalibration;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;

import controller.configuration.camera.stage.WellPlateCalibCtrl;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class WellPlateCalibView extends HBox {

	/**
	 * Dereferenced only when a button is clicked, so setCtrl must run before the first click.
	 */
	private WellPlateCalibCtrl ctrl;
	private InscCheckBox xInversedField;
	private InscCheckBox yInversedField;
	private InscCheckBox xyMirrorCheckBox;
	private Repere stageRepere;

	
	public WellPlateCalibView() {
		this.getStyleClass().addAll("manualStageConfig", "wellPlateCalib");
		
		xInversedField = new InscCheckBox(I18N.createStringBinding(908));
		yInversedField = new InscCheckBox(I18N.createStringBinding(925));
		xyMirrorCheckBox = new InscCheckBox(I18N.createStringBinding(917));
		stageRepere = new Repere();
		
		// updateRepere reads every check box through getWellPlateCalibration. That read
		// revalidates the properties, so these invalidation listeners fire on each later toggle.
		xInversedField.selectedProperty().addListener(obs -> updateRepere());
		yInversedField.selectedProperty().addListener(obs -> updateRepere());
		xyMirrorCheckBox.selectedProperty().addListener(obs -> updateRepere());
		stageRepere.getStyleClass().add("stageElem");
		
		VBox stageCalibParam = new VBox(xInversedField, yInversedField, xyMirrorCheckBox);
		stageCalibParam.getStyleClass().add("stageCalibParam");
		
		Button confirmCalibBtn = new InscButton(I18N.createStringBinding(170));
		confirmCalibBtn.getStyleClass().add("button-primary");
		confirmCalibBtn.setOnAction(e -> ctrl.confirmCurrentCalib());
	 
		Button cancelCalibBtn = new InscButton(I18N.createStringBinding(108));
		cancelCalibBtn.getStyleClass().add("button-secondary");
		cancelCalibBtn.setOnAction(e -> ctrl.cancelCalib());
		
		HBox confirmCancelPane = new HBox(confirmCalibBtn, cancelCalibBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		
		
		// The StackPane holds the preview as its single child inside the panel.
		StackPane repereContainer = new StackPane(stageRepere);
		repereContainer.getStyleClass().add("repereContainer");
		
		
		getChildren().addAll(repereContainer, stageCalibParam, confirmCancelPane);
	}

	public void updateRepere() {
		// Rebuilds the calibration from all three check boxes, so the preview always reflects the
		// full current state.
		stageRepere.setCalib(getWellPlateCalibration());
		
	}

	/**
	 * calib must be non-null. Each flag that actually changes fires its listener, so loading can
	 * redraw the preview up to three times.
	 */
	public void setCalib(WellPlateCalibration calib) {
		xInversedField.setSelected(calib.isxInversed());
		yInversedField.setSelected(calib.isyInversed());
		xyMirrorCheckBox.setSelected(calib.isXyMirror());
	}

	public WellPlateCalibration getWellPlateCalibration() {
		// Returns a new object from the current check box states on every call.
		return new WellPlateCalibration(xInversedField.isSelected(), yInversedField.isSelected(), xyMirrorCheckBox.isSelected());
	}

	public void setCtrl(WellPlateCalibCtrl ctrl) {
		this.ctrl = ctrl;
	}


	
}
