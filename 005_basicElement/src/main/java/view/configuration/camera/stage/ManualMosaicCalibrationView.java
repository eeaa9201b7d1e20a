/*
 * Panel for editing a mosaic calibration: an angle shown in degrees, a mirror flag and a static
 * scale. Beside it sit a camera axis preview, a stage axis preview and an XY joystick. Angle and
 * mirror changes redraw the camera preview from the current form values. The stage preview keeps
 * its default calibration. The joystick moves the stage through a consumer that asks this panel
 * for the calibration each time, so edits take effect without a confirm step.
 */
package view.configuration.camera.stage;

import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.fxElement.joystick.JoystickCalibratedStageDeviceConsumer;

import com.galrolia.devicecontrol.ui.javafx.joystick.XYJoystick;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import javafx.scene.Group;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import view.displaySettings.OtherSettings;

public class ManualMosaicCalibrationView extends HBox {

	private InscCheckBox mirrorCheckBox;
	private SpinnerDouble angleField;
	private SpinnerDouble staticScaleField;

	public ManualMosaicCalibrationView(Stage stage) {
		getStyleClass().add("manualStageConfig");
		
		mirrorCheckBox = new InscCheckBox(I18N.createStringBinding(467));
		// Angle spinner is given -360 and 360 as bounds, with 0 to start and 0.001 as step.
		angleField = new SpinnerDouble(-360, 360, 0d, 0.001);
		// Static scale spinner is given 0.1 and 5 as bounds, starting at 1.
		staticScaleField = new SpinnerDouble(0.1, 5, 1d, 0.001);

		Repere cameraRepere = new Repere();
		Repere stageRepere = new Repere();

		// Each listener calls getMosaicCalibration, which reads the property again and so keeps
		// the invalidation listener firing on later changes. Static scale has no listener, so it
		// does not move the camera preview.
		mirrorCheckBox.selectedProperty().addListener(obs -> cameraRepere.setCalib(getMosaicCalibration()));
		angleField.valueProperty().addListener(obs -> cameraRepere.setCalib(getMosaicCalibration()));

		Text stageLabel = new InscText(I18N.createStringBinding(752));
		Text cameraLabel = new InscText(I18N.createStringBinding(98));

		stageLabel.getStyleClass().add("stageElem");
		stageRepere.getStyleClass().add("stageElem");

		cameraLabel.getStyleClass().add("cameraElem");
		cameraRepere.getStyleClass().add("cameraElem");

		GridPane stageCalibParam = new GridPane();
		stageCalibParam.getStyleClass().add("parametersGrid");
		int rowIndex = 0;

		stageCalibParam.add(new InscText(I18N.createStringBinding(55)), 0, rowIndex);
		stageCalibParam.add(angleField, 1, rowIndex);

		rowIndex++;

		stageCalibParam.add(mirrorCheckBox, 0, rowIndex, 2, 1);
		rowIndex++;

		stageCalibParam.add(new InscText(I18N.createStringBinding(665)), 0, rowIndex);
		stageCalibParam.add(staticScaleField, 1, rowIndex);

		// Falls back to a step of 1 when the stage has no X axis, otherwise the joystick uses the
		// X axis step.
		double step = 1;
		if (stage.getXAxis() != null) {
			step = stage.getXAxis().getStep();
		}
		XYJoystick xyJoystick = new XYJoystick(step, OtherSettings.distanceUnitProperty());
		// The supplier is evaluated on each use, so the joystick sees the live form values, not a
		// snapshot.
		xyJoystick.setFactorUpdateConsumer(new JoystickCalibratedStageDeviceConsumer(stage, () -> getMosaicCalibration()));
		
		// Both axis previews share one Group, so they are drawn over each other in the same
		// coordinates.
		getChildren().addAll(stageCalibParam, new VBox(cameraLabel, stageLabel), new Group(cameraRepere, stageRepere), xyJoystick);
	}


	/**
	 * The calibration stores theta in radians; for example pi/2 shows as 90. Setting the angle and
	 * mirror fires the listeners and redraws the camera preview.
	 */
	public void setCalib(MosaicCalibration calib) {
		angleField.setValue(Math.toDegrees(calib.getTheta()));
		mirrorCheckBox.setSelected(calib.isMirror());
		staticScaleField.setValue(calib.getStaticScale());
	}

	public MosaicCalibration getMosaicCalibration() {
		// Converts the displayed degrees back to radians, so 90 becomes about 1.5708. A new object
		// is built on every call.
		return new MosaicCalibration(Math.toRadians(angleField.getValue()), mirrorCheckBox.isSelected(), staticScaleField.getValue());
	}

}
