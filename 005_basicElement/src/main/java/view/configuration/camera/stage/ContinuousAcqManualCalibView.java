/*
 * Builds a form for four decimal calibration values used in continuous acquisition, and converts
 * between its spinners and a ContinuousAcqCalibration. Confirm and cancel are sent to the
 * controller given through setCtrl. getViewNode creates the spinners, so it must run before
 * getCurrentCalibration or setCalibration. Until then those fields are null.
 */
package view.configuration.camera.stage;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import controller.configuration.camera.stage.ContinuousAcqManualCalibCtrl;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import view.configuration.camera.CalibrationView;

public class ContinuousAcqManualCalibView extends CalibrationView<ContinuousAcqCalibration> {

	/**
	 * Created in getViewNode, not in the constructor. Each call to getViewNode replaces them, so
	 * only the most recently built form is read or written.
	 */
	private SpinnerDouble delayField, accDistField, decDistField, speedField;
	/**
	 * Read only when a button is clicked, so setCtrl may come after getViewNode but must come
	 * before the first click.
	 */
	private ContinuousAcqManualCalibCtrl ctrl;
	
	public ContinuousAcqManualCalibView(CalibrationManager<ContinuousAcqCalibration> manager) {
		super(manager);
	}

	@Override
	public Collection<Camera> getCameras() {
		// A one-element list whose single element is null, not an empty list, so callers iterating
		// it see one null camera.
		return Collections.singletonList(null);
	}

	@Override
	public Node getViewNode() {
		// All four spinners get the same arguments: zero, Double.MAX_VALUE, a zero starting value
		// and 0.001. Rebuilding the node resets them, discarding values set earlier through
		// setCalibration.
		delayField = new SpinnerDouble(0, Double.MAX_VALUE, 0d, 0.001);
		accDistField = new SpinnerDouble(0, Double.MAX_VALUE, 0d, 0.001);
		decDistField = new SpinnerDouble(0, Double.MAX_VALUE, 0d, 0.001);
		speedField = new SpinnerDouble(0, Double.MAX_VALUE, 0d, 0.001);
		
		
		GridPane grid = new GridPane();
		grid.getStyleClass().add("parametersGrid");

		// Acceleration delay
		int rowIdx = 0;
		grid.add(new InscText(I18N.createStringBinding(23)), 0, rowIdx);
		grid.add(delayField, 1, rowIdx);

		// Acceleration distance
		rowIdx++;
		grid.add(new InscText(I18N.createStringBinding(24)), 0, rowIdx);
		grid.add(accDistField, 1, rowIdx);
		// Deceleration distance
		rowIdx++;
		grid.add(new InscText(I18N.createStringBinding(210)), 0, rowIdx);
		grid.add(decDistField, 1, rowIdx);
		// Speed
		rowIdx++;
		grid.add(new InscText(I18N.createStringBinding(753)), 0, rowIdx);
		grid.add(speedField, 1, rowIdx);

		
		VBox root = new VBox();
		root.getStyleClass().add("continuousAcqManualCalib");
		root.getChildren().add(grid);
		
		InscButton confirmBtn = new InscButton(I18N.createStringBinding(170));
		// ctrl is dereferenced inside the lambda at click time, not when the handler is attached.
		confirmBtn.setOnAction(e -> ctrl.confirm());
		
		InscButton cancelBtn = new InscButton(I18N.createStringBinding(108));
		cancelBtn.setOnAction(e -> ctrl.cancel());
		
		confirmBtn.getStyleClass().add("button-primary");
		cancelBtn.getStyleClass().add("button-secondary");
		
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		root.getChildren().add(confirmCancelPane);
		return root;
	}
	
	public void setCtrl(ContinuousAcqManualCalibCtrl ctrl) {
		this.ctrl = ctrl;
	}

	
	public ContinuousAcqCalibration getCurrentCalibration() {
		// Passes acceleration distance before delay, which differs from the on-screen order. The
		// argument order must match the ContinuousAcqCalibration constructor.
		return new ContinuousAcqCalibration(accDistField.getValue(), delayField.getValue(), decDistField.getValue(), speedField.getValue());
	}
	
	/**
	 * Requires a non-null calib and spinners already created by getViewNode.
	 */
	public void setCalibration(ContinuousAcqCalibration calib) {
		accDistField.setValue(calib.getAccelerationDistance());
		delayField.setValue(calib.getAccelerationDelay());
		decDistField.setValue(calib.getDecelerationDistance());
		speedField.setValue(calib.getStageSpeed());
	}

	/**
	 * Returns whatever setCtrl stored, or null before it is called.
	 */
	@Override
	protected ContinuousAcqManualCalibCtrl getCtrl() {
		return ctrl;
	}
	
	

}
