/*
 * Builds the JavaFX layout for the shading correction calibration: a snap/live bar, a zoomable
 * image view, and a bottom area whose content is swapped between three panes. showParameters,
 * showProgress and showResult each replace the bottom StackPane's children with the parameter,
 * progress or result pane. Button handlers forward to the controller set through setCtrl. The
 * nodes are created lazily by getViewNode, so the show and progress methods need it to have run
 * first.
 */
package basicElement.device.calibration.shadingcorrection;

import basicElement.cameraManager.Camera;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.ZoomableImageView;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Collection;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;

public class ShadingCorrectionCalibrationView extends CalibrationView<ShadingCorrectionCalibration> {

	/**
	 * Built on the first getViewNode call and reused afterwards.
	 */
	private Pane viewNode;
	private ZoomableImageView iv;
	/**
	 * Set by the controller's constructor. Handlers read it when clicked, so it must be set before
	 * the user acts.
	 */
	private ShadingCorrectionCalibrationCtrl ctrl;

	private CircularProgressBar progressBar;
	private Text progressText;
	private StackPane parameterContainer;
	private HBox calibParamsNode;
	private HBox progressPane;
	private HBox resultPane;
	private VBox confirmCancelPane;
	private Group progressBtnContainer;
	private Button cancelAutoCalibrationBtn;
	private CheckBox testShadingCb;

	public ShadingCorrectionCalibrationView(ShadingCorrectionManager manager) {
		super(manager);
	}

	@Override
	public Collection<Camera> getCameras() {
		return SnapAndLiveCtrl.getCameras();
	}

	@Override
	public Node getViewNode() {
		if (viewNode == null) {
			GridPane paramGrid = new GridPane();
			paramGrid.getStyleClass().add("parametersGrid");
			// Frame count for the auto calibration, at least 1, default 10.
			SpinnerInteger repetitionField = new SpinnerInteger(1, Integer.MAX_VALUE, 10);
			paramGrid.add(new Text("Repetition"), 0, 0);
			paramGrid.add(repetitionField, 1, 0);
			Button startCalibBtn = new InscButton(I18N.createStringBinding(170));
			startCalibBtn.getStyleClass().add("button-primary");
			// The spinner value is read at click time, so the latest entry is used.
			startCalibBtn.setOnAction(e -> ctrl.startAutoCalibration(repetitionField.getValue()));
			Button cancelParamBtn = createCancelBtn();

			viewNode = new VBox();
			viewNode.getStyleClass().add("shadingCorrectionCalib");
			Pane snapLiveBtn = CameraConfiguration.createSnapLivePane(false);
			HBox confirmCancelParamsPane = new HBox(startCalibBtn, cancelParamBtn);
			confirmCancelParamsPane.getStyleClass().add("confirmCancelPane");
			// The spacer pushes the start and cancel buttons to the right edge.
			calibParamsNode = new HBox(paramGrid, Utilities.generateHSpacer(), confirmCancelParamsPane);

			parameterContainer = new StackPane();
			parameterContainer.getStyleClass().add("shadingCorrectionCalibParameter");

			cancelAutoCalibrationBtn = new Button("Cancel");
			cancelAutoCalibrationBtn.getStyleClass().add("button-secondary");
			cancelAutoCalibrationBtn.setOnAction(e -> ctrl.cancelAutoCalibration());
			// Lets the image view take the remaining vertical space of the VBox.
			VBox.setVgrow(getIv(), Priority.ALWAYS);
			// parameterContainer starts empty. The controller fills it through showParameters when
			// a calibration starts.
			viewNode.getChildren().addAll(snapLiveBtn, getIv(), parameterContainer);

			progressBar = new CircularProgressBarBkgd(50, 40);
			progressText = new Text();
			confirmCancelPane = createConfirmCancelPane();
			// Holds the cancel button while progress is shown. showProgress puts the button back
			// each time.
			progressBtnContainer = new Group();
			progressPane = new HBox(progressBar, progressText, Utilities.generateHSpacer(), progressBtnContainer);
			progressPane.getStyleClass().add("calibProgressPane");

			Button showShadingBtn = new Button("Show Shading Image");
			showShadingBtn.getStyleClass().add("button-secondary");
			showShadingBtn.setOnAction(e -> ctrl.showShadingImage());
			testShadingCb = new CheckBox("Test Shading in Live");
			VBox postCalibParam = new VBox(testShadingCb, showShadingBtn);
			postCalibParam.getStyleClass().add("paramHbox");

			// Built here but attached only when showResult runs.
			resultPane = new HBox(postCalibParam, Utilities.generateHSpacer(), confirmCancelPane);
		}
		return viewNode;
	}

	/**
	 * Created on demand so the controller and getViewNode share one instance, whichever calls
	 * first.
	 */
	public ZoomableImageView getIv() {
		if (iv == null) {
			iv = new ZoomableImageView();
		}
		return iv;
	}

	@Override
	protected ShadingCorrectionCalibrationCtrl getCtrl() {
		return ctrl;
	}

	public void setCtrl(ShadingCorrectionCalibrationCtrl ctrl) {
		this.ctrl = ctrl;
	}

	public void showParameters() {
		// setAll replaces whichever pane was shown, so only one of the three is visible at a time.
		parameterContainer.getChildren().setAll(calibParamsNode);
	}

	public void showProgress() {
		parameterContainer.getChildren().setAll(progressPane);
		progressBtnContainer.getChildren().setAll(cancelAutoCalibrationBtn);
	}

	public void showResult() {
		parameterContainer.getChildren().setAll(resultPane);
	}

	public void setProgressMessage(String message) {
		progressText.setText(message);
	}

	public void setProgress(double progress) {
		progressBar.setProgress(progress);
	}

	/**
	 * The controller reads this for every incoming image, so ticking the box takes effect on the
	 * next frame.
	 */
	public boolean testShadingInLiveActivated() {
		return testShadingCb.isSelected();
	}

}
