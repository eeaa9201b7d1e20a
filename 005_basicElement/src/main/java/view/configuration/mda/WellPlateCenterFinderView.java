/*
 * Lays out a calibration panel: a joystick pane on the left, and on the right a description, redo
 * and add buttons, and a circular progress bar, with cancel and confirm buttons underneath. Every
 * button only forwards to the controller given through `setCtrl`, which must be set before any
 * click. `setImageNumber` gates the flow: add stays enabled until the count reaches the total, and
 * only then does confirm become enabled. `clear` and `updateAxis` reach only the joystick pane.
 */
package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import controller.configuration.mda.WellPlateCenterFinderCtrl;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class WellPlateCenterFinderView extends VBox {

	private Text description;
	private CircularProgressBar progress;
	private WellPlateCenterFinderCtrl ctrl;
	private Button confirmBtn, addBtn;
	/**
	 * Created with the view; `clear` and `updateAxis` pass straight through to it.
	 */
	private XyzDimensionJoystickPane joystickPane = new XyzDimensionJoystickPane();

	public WellPlateCenterFinderView() {
		getStyleClass().add("wellPlateCenterFinder");
		description = new Text();
		description.getStyleClass().add("description");

		progress = new CircularProgressBarBkgd(42, 34d, true);

		Button redoBtn = new InscButton(I18N.createStringBinding(616));
		redoBtn.getStyleClass().add("button-secondary");
		redoBtn.setOnAction(e -> ctrl.restart());

		addBtn = new InscButton(I18N.createStringBinding(30));
		addBtn.getStyleClass().add("button-primary");
		addBtn.setOnAction(e -> ctrl.addCurrentPosition());

		confirmBtn = new InscButton(I18N.createStringBinding(170));
		confirmBtn.getStyleClass().add("button-primary");
		confirmBtn.setOnAction(e -> ctrl.computeCenter());

		Button cancelBtn = new InscButton(I18N.createStringBinding(108));
		cancelBtn.getStyleClass().add("button-secondary");
		cancelBtn.setOnAction(e -> ctrl.cancel());

		HBox confirmCancelPane = new HBox(cancelBtn, confirmBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");

		HBox addRedoProgress = new HBox(redoBtn, addBtn, progress);
		VBox descriptionAndProgress = new VBox(description, addRedoProgress);
		addRedoProgress.getStyleClass().add("addRedoProgress");
		descriptionAndProgress.getStyleClass().add("descriptionAndProgress");
		// Lets the description-and-progress column take the width left over beside the joystick
		// pane.
		HBox.setHgrow(descriptionAndProgress, Priority.ALWAYS);

		HBox calibrationElem = new HBox(joystickPane, descriptionAndProgress);
		calibrationElem.getStyleClass().add("calibrationElem");

		getChildren().addAll(calibrationElem, confirmCancelPane);
	}

	public void setDescription(String description) { this.description.setText(description); }

	/**
	 * For current 2 and total 3, confirm is disabled, add is enabled and progress is 2/3 ≈ 0.67.
	 * At 3 of 3, the buttons swap and progress reaches 1.0, so more positions can't be added once
	 * the count is met.
	 */
	public void setImageNumber(int current, int total) {
		confirmBtn.setDisable(current != total);
		addBtn.setDisable(current == total);
		// The cast to double avoids integer division, which would show 0 until current equals
		// total.
		progress.setProgress(((double) current) / total);
	}

	public void setCtrl(WellPlateCenterFinderCtrl ctrl) { this.ctrl = ctrl; }

	/**
	 * Resets only the joystick pane; the description, progress and button states keep their last
	 * values.
	 */
	public void clear() {
		joystickPane.clear();
	}

	public void updateAxis(AxisEditorParams axis) {
		joystickPane.updateAxis(axis);
	}
}
