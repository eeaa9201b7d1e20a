/*
 * Builds the calibration panel: snap/live buttons, a zoomable image, and a bottom container that
 * holds one of three states. These are repetition entry with start and cancel, progress with a
 * cancel button, or progress with confirm and cancel. Every control is created on the first
 * getViewNode call, so the show and set methods need that call to have happened first. Button
 * actions go to the controller given through setCtrl, and the controller drives the state changes.
 */
package basicElement.device.calibration.pcoflim;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.ZoomableImageView;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import java.util.Collection;
import java.util.Collections;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;

import utils.Utilities;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;

public class PcoFlimDarkFieldCalibView extends CalibrationView<PcoFlimDarkFieldCalibration> {

	private Pane viewNode;
	private ZoomableImageView iv;
	private PcoFlimDarkFieldCalibCtrl ctrl;
	private CircularProgressBar progressBar;
	private Text progressText;
	private StackPane parameterContainer;
	private HBox calibParamsNode;
	private HBox progressPane;
	private VBox confirmCancelPane;
	private Group progressBtnContainer;
	private Button cancelAutoCalibrationBtn;

	public PcoFlimDarkFieldCalibView(PcoFlimDarkFieldCalibrationManager calibManager) {
		super(calibManager);
	}

	@Override
	public Collection<Camera> getCameras() {
		//PcoFlim Darkfield is only possible with the PCO Flim Camera
		CameraDevice camera = AllDevices.getCamera(Resources.getMicroscopeConfig().getPcoFlimCameraName());
		// An empty list is returned when the configured camera is not found.
		if (camera != null) {
			return Collections.singletonList(camera);
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public Node getViewNode() {
		// Built once and cached; later calls return the same node.
		if (viewNode == null) {
			GridPane paramGrid = new GridPane();
			paramGrid.getStyleClass().add("parametersGrid");
			SpinnerInteger repetitionField = new SpinnerInteger(1, Integer.MAX_VALUE, 10);
			paramGrid.add(new Text("Repetition"), 0, 0);
			paramGrid.add(repetitionField,1, 0);
			Button startCalibBtn = new InscButton(I18N.createStringBinding(170));
			startCalibBtn.getStyleClass().add("button-primary");
			// The spinner's value is read at click time and used as the repetition count.
			startCalibBtn.setOnAction(e -> ctrl.startDarkFieldCalibration(repetitionField.getValue()));
			Button cancelParamBtn = createCancelBtn();

			viewNode = new VBox();
			viewNode.getStyleClass().add("pcoFlimCalib");
			Pane snapLiveBtn = CameraConfiguration.createSnapLivePane(false);
			HBox confirmCancelParamsPane = new HBox(startCalibBtn, cancelParamBtn);
			confirmCancelParamsPane.getStyleClass().add("confirmCancelPane");
			calibParamsNode = new HBox(paramGrid, Utilities.generateHSpacer(), confirmCancelParamsPane);

			parameterContainer = new StackPane();
			parameterContainer.getStyleClass().add("pcoFlimCalibParameter");

			// Shown only while acquisition runs; it sets the controller's cancel flag.
			cancelAutoCalibrationBtn = new Button("Cancel");
			cancelAutoCalibrationBtn.getStyleClass().add("button-secondary");
			cancelAutoCalibrationBtn.setOnAction(e -> ctrl.cancelAutoCalibration());

			VBox.setVgrow(getIv(), Priority.ALWAYS);
			viewNode.getChildren().addAll(snapLiveBtn, getIv(), parameterContainer);

			progressBar = new CircularProgressBarBkgd(50, 40);
			progressText = new Text();
			confirmCancelPane = createConfirmCancelPane();
			progressBtnContainer = new Group();
			// One progress pane serves both the running and the finished states; only the contents
			// of progressBtnContainer change.
			progressPane = new HBox(progressBar, progressText, Utilities.generateHSpacer(), progressBtnContainer);
			progressPane.getStyleClass().add("calibProgressPane");
		}
		return viewNode;
	}

	public ZoomableImageView getIv() {
		if (iv == null) {
			iv = new ZoomableImageView();
		}
		return iv;
	}

	public void setCtrl(PcoFlimDarkFieldCalibCtrl ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	protected PcoFlimDarkFieldCalibCtrl getCtrl() {
		return ctrl;
	}

	public void showParameters() {
		// parameterContainer exists only after getViewNode, so this method and the other show
		// methods must come after it.
		parameterContainer.getChildren().setAll(calibParamsNode);
	}

	public void showProgress() {
		parameterContainer.getChildren().setAll(progressPane);
		progressBtnContainer.getChildren().setAll(cancelAutoCalibrationBtn);
	}

	/**
	 * Keeps the bar and message from the run, and swaps the cancel button for the confirm/cancel
	 * pane.
	 */
	public void showResult() {
		parameterContainer.getChildren().setAll(progressPane);
		progressBtnContainer.getChildren().setAll(confirmCancelPane);
	}

	public void setProgressMessage(String message) {
		progressText.setText(message);
	}

	public void setProgress(double acquisitionProgress, double imageProcessingProgress) {
		// The bar shows the mean of the two fractions; for example, acquisition 1.0 and processing
		// 0.5 give 0.75.
		progressBar.setProgress((acquisitionProgress +  imageProcessingProgress) / 2);
	}
}
