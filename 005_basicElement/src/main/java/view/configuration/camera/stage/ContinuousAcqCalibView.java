/*
 * Hosts the continuous-acquisition stage calibration, first offering a choice between automatic
 * and manual calibration and then displaying whichever sub-view is handed in. Both choice buttons
 * forward to the controller, which is expected to call setSubView or switchToCalibTypePane to fill
 * the StackPane root. getCameras delegates to the current sub-view, so it needs setSubView to have
 * run.
 */
package view.configuration.camera.stage;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.ContinuousAcqCalibrationManager;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import controller.configuration.camera.stage.ContinuousAcqCalibCtrl;

import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

import view.configuration.camera.CalibrationView;

public class ContinuousAcqCalibView extends CalibrationView<ContinuousAcqCalibration> {
    private CalibrationView<ContinuousAcqCalibration> view;
    private ContinuousAcqCalibCtrl ctrl;
    private StackPane root;
    private HBox calibTypePane;

    public ContinuousAcqCalibView(ContinuousAcqCalibrationManager manager) {
        super(manager);
    }

    @Override
    public Collection<Camera> getCameras() {
        return view.getCameras();
    }

    @Override
    public Node getViewNode() {
        // Builds the root and the choice pane once, but leaves the root empty until
        // switchToCalibTypePane or setSubView fills it.
        if (root == null) {
            root = new StackPane();
            root.getStyleClass().add("continuousAcqCalibRoot");

            InscButton autoBtn = new InscButton(I18N.createStringBinding(75));
            InscButton manualBtn = new InscButton(I18N.createStringBinding(438));

            autoBtn.getStyleClass().add("button-primary");
            manualBtn.getStyleClass().add("button-primary");

            // ctrl is read when a button is clicked, so setCtrl only has to run before the first
            // click.
            manualBtn.setOnAction(e -> ctrl.switchToManualCalibration());
            autoBtn.setOnAction(e -> ctrl.switchToAutomaticCalibration());

            calibTypePane = new HBox(autoBtn, manualBtn);
            calibTypePane.getStyleClass().add("continuousAcqCalibType");
        }

        return root;
    }

    public void setCtrl(ContinuousAcqCalibCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    protected ContinuousAcqCalibCtrl getCtrl() {
        return ctrl;
    }

    public void switchToCalibTypePane() {
        // Replaces whatever sub-view is showing with the choice buttons; view keeps its reference,
        // so getCameras still answers for it.
        root.getChildren().setAll(calibTypePane);
    }

    /**
     * Builds the sub-view's node on demand and makes it the only child; getViewNode must already
     * have created the root.
     */
    public void setSubView(CalibrationView<ContinuousAcqCalibration> subView) {
        view = subView;
        root.getChildren().setAll(subView.getViewNode());
    }
}
