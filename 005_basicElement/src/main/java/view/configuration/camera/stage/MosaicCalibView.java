/*
 * Calibration screen with a snap/live bar, a zoomable image and a bottom area whose content is
 * swapped by the controller. That area shows one of three panes: a chooser with manual, automatic
 * and cancel buttons, the manual editor with confirm/cancel, or an automatic-progress display. The
 * chooser and progress panes are built in the constructor. The manual editor is built on first use
 * and reused afterwards. The controller comes through setCtrl, and button handlers fetch it only
 * at click time.
 */
package view.configuration.camera.stage;

import basicElement.cameraManager.Camera;
import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.ZoomableImageView;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.stage.MosaicCalibCtrl;

import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;

public class MosaicCalibView extends CalibrationView<MosaicCalibration> {

	private VBox chooseCalibModePaneRoot;
	/**
	 * Built on first request and kept, so every show method and accessor works on the same editor
	 * instance.
	 */
	private ManualMosaicCalibrationView manualCalib;
	/**
	 * Wraps the manual editor with confirm/cancel buttons. Built once, then reused each time
	 * manual mode is shown.
	 */
	private Pane confirmManualCalibPane;
	private MosaicCalibCtrl ctrl;
	private VBox root;
	private HBox autoCalibProgressPane;
	private CircularProgressBarBkgd progressBar;
	private Text progressText;
	private StackPane calibParamContainer;
	private ZoomableImageView iv;
	/**
	 * Kept only so the manual editor can be built lazily with the same stage.
	 */
	private Stage stage;
	
	public MosaicCalibView(Stage stage, CalibrationManager<MosaicCalibration> calibrationManager) {
		super(calibrationManager);
		this.chooseCalibModePaneRoot = new VBox();
		this.root = new VBox();
		this.progressBar = new CircularProgressBarBkgd(50, 40);
		this.progressText = new Text();
		this.calibParamContainer = new StackPane();
		this.stage = stage;
		root.getStyleClass().add("mosaicCalibration");
		InscButton manualCalibBtn = new InscButton(I18N.createStringBinding(438));
		InscButton autoCalibBtn = new InscButton(I18N.createStringBinding(75));

		manualCalibBtn.getStyleClass().add("button-primary");
		autoCalibBtn.getStyleClass().add("button-primary");
		// getCtrl is called inside the handler, so setCtrl may run after construction but before a
		// click.
		manualCalibBtn.setOnAction(e -> getCtrl().doManualCalibration());
		autoCalibBtn.setOnAction(e -> getCtrl().doAutoCalibration());

		HBox chooseCalibModePane = new HBox();
		chooseCalibModePane.getChildren().add(manualCalibBtn);
		chooseCalibModePane.getChildren().add(autoCalibBtn);
		chooseCalibModePane.getStyleClass().add("chooseCalibModePane");

		// The cancel button comes from the parent class's createCancelBtn.
		HBox cancelContainer = new HBox(createCancelBtn());
		cancelContainer.getStyleClass().add("confirmCancelPane");

		chooseCalibModePaneRoot.getChildren().addAll(chooseCalibModePane, Utilities.generateVSpacer(), cancelContainer);

		Pane snapLivePane = CameraConfiguration.createSnapLivePane(false);

		iv = new ZoomableImageView();
		VBox.setVgrow(iv, Priority.ALWAYS);

		// calibParamContainer starts empty and stays so until one of the show methods fills it.
		root.getChildren().addAll(snapLivePane, iv, calibParamContainer);

		// Built now but not attached; showAutomaticCalibrationProgress places it in the bottom
		// area.
		autoCalibProgressPane = new HBox(progressBar, progressText);
		autoCalibProgressPane.getStyleClass().add("mosaicCalibProgress");

	}

	@Override
	public MosaicCalibCtrl getCtrl() {
		return ctrl;
	}
	
	
	public void showCalibModeChooser() {
		// setAll replaces whichever pane was shown before. The replaced panes stay referenced by
		// fields, so they can be shown again.
		calibParamContainer.getChildren().setAll(chooseCalibModePaneRoot);
	}


	/**
	 * Loads the calibration into the editor before attaching it, overwriting any values left from
	 * an earlier manual session.
	 */
	public void showManualCalib(MosaicCalibration stageCalibration) {
		getManualCalibPane().setCalib(stageCalibration);
		calibParamContainer.getChildren().setAll(getManualCalibRoot());
	}
	
	private Node getManualCalibRoot() {
		// The style class "confirmAutoCalibPane" is applied here to the manual pane as well.
		if (this.confirmManualCalibPane == null) {
			this.confirmManualCalibPane = new HBox();
			confirmManualCalibPane.getStyleClass().add("confirmAutoCalibPane");
			VBox confirmCancelCalibBtn = createConfirmCancelPane();

			confirmManualCalibPane.getChildren().addAll(getManualCalibPane(), Utilities.generateHSpacer(), confirmCancelCalibBtn);
		}

		return confirmManualCalibPane;
	}

	private ManualMosaicCalibrationView getManualCalibPane() {
		if (this.manualCalib == null) {
			this.manualCalib= new ManualMosaicCalibrationView(stage);
		}
		return manualCalib;
	}

	/**
	 * Goes through the lazy getter, so it works even if manual mode was never shown. It then
	 * returns a fresh calibration built from the editor's current fields.
	 */
	public MosaicCalibration getManualMosaicCalibPoint() {
		return getManualCalibPane().getMosaicCalibration();
	}
	
	public void setManualMosaicCalibPoint(MosaicCalibration calib) {
		getManualCalibPane().setCalib(calib);
	}

	@Override
	public Collection<Camera> getCameras() {
		// Delegates to the controller's static current-camera lookup instead of keeping its own
		// camera list.
		return CameraConfigurationCtrl.getCurrentCamera();
	}

	@Override
	public Node getViewNode() {
		return root;
	}

	
	public void setProgressText(String text) {
		progressText.setText(text);
	}

	public void setProgress(double progress) {
		progressBar.setProgress(progress);
	}

	public ZoomableImageView getIv() {
		return iv;
	}

	public void setCtrl(MosaicCalibCtrl mosaicCalibCtrl) {
		this.ctrl = mosaicCalibCtrl;
	}

	public void showAutomaticCalibrationProgress() {
		// Replaces the bottom area with the progress pane; setProgress and setProgressText update
		// it whether or not it is shown.
		calibParamContainer.getChildren().setAll(autoCalibProgressPane);
	}

}
