/*
 * Editor for per-camera white balance, made of a camera chooser, an image view, red, green and
 * blue sliders from 0 to 1, and confirm, cancel and reset buttons. Every button, slider and camera
 * change goes to a WhiteBalanceCtrl. A slider move sends the selected camera and the full current
 * balance. setBalance writes the sliders without sending each change, then sends one update.
 * setCtrl must be called before any of these events fire, since every handler calls the
 * controller.
 */
package view.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.fxElement.ZoomableImageView;
import basicElement.imageFlipper.WhiteBalance;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.camera.WhiteBalanceCtrl;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import utils.Utilities;

public class WhiteBalanceView extends VBox {

    /**
     * Each gain starts at 1, the same value used when setBalance gets no balance.
     */
    private Slider rSlider = new Slider(0, 1, 1);
    private Slider gSlider = new Slider(0, 1, 1);
    private Slider bSlider = new Slider(0, 1, 1);
    /**
     * Set while setBalance writes the sliders, so the three value changes do not each reach the
     * controller.
     */
    private boolean updatingWhiteBalance;
    private ZoomableImageView iv = new ZoomableImageView();
    private WhiteBalanceCtrl ctrl;
    private ComboBox<Camera> cameraCb = new ComboBox<>();

    public WhiteBalanceView() {
        getStyleClass().add("whiteBalanceEditor");

        // One listener shared by all three sliders, so a change to any channel sends the whole
        // balance.
        ChangeListener<? super Number> sliderListener = (obs, ov, nv) -> sliderChanged();
        rSlider.valueProperty().addListener(sliderListener);
        gSlider.valueProperty().addListener(sliderListener);
        bSlider.valueProperty().addListener(sliderListener);

        VBox.setVgrow(iv, Priority.ALWAYS);

        InscButton confirmBtn = new InscButton(I18N.createStringBinding(170));
        confirmBtn.getStyleClass().add("button-primary");
        confirmBtn.setOnAction(e -> ctrl.confirm());
        InscButton cancelBtn = new InscButton(I18N.createStringBinding(108));
        cancelBtn.getStyleClass().add("button-secondary");
        cancelBtn.setOnAction(e -> ctrl.cancel());
        HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
        confirmCancelPane.getStyleClass().add("confirmCancelPane");

        InscButton resetBtn = new InscButton(I18N.createStringBinding(634));
        resetBtn.getStyleClass().add("button-secondary");
        // Resets the camera currently chosen, which can be null when nothing is selected.
        resetBtn.setOnAction(e -> ctrl.resetWhiteBalance(cameraCb.getValue()));
        HBox sliders = new HBox(
                new InscText(I18N.createStringBinding(615)), rSlider,
                new InscText(I18N.createStringBinding(358)), gSlider,
                new InscText(I18N.createStringBinding(85)), bSlider,
                resetBtn
        );
        sliders.getStyleClass().add("whiteBalanceSliders");

        cameraCb = new ComboBox<>();
        // The controller receives both the previous and the new camera.
        cameraCb.valueProperty().addListener((obs, ov, nv) -> ctrl.cameraChanged(ov, nv));

        HBox whiteBalanceHeader = new HBox(
                new InscText(I18N.createStringBinding(896)),
                cameraCb,
                Utilities.generateHSpacer(),
                CameraConfiguration.createSnapLivePane(false)
        );
        whiteBalanceHeader.getStyleClass().add("whiteBalanceHeader");

        getChildren().addAll(whiteBalanceHeader, iv, sliders, confirmCancelPane);
    }

    private void sliderChanged() {
        if (!updatingWhiteBalance) {
            ctrl.updateWhiteBalance(cameraCb.getValue(), getWhiteBalance());
        }
    }

    /**
     * A selected camera that is not in the list, or is null, leaves the chooser empty. Either way
     * the value change reaches the controller through the chooser's listener.
     */
    public void setCameras(List<Camera> cameras, Camera selectedCamera) {
        cameraCb.getItems().setAll(cameras);
        if (cameras.contains(selectedCamera)) {
            cameraCb.setValue(selectedCamera);
        } else {
            cameraCb.setValue(null);
        }
    }

    /**
     * A null balance sets all three sliders to 1. One update is sent at the end, even when no
     * slider value changed.
     */
    public void setBalance(WhiteBalance balance) {
        updatingWhiteBalance = true;
        if(balance != null) {
            rSlider.setValue(balance.getRed());
            gSlider.setValue(balance.getGreen());
            bSlider.setValue(balance.getBlue());
        } else {
            rSlider.setValue(1);
            gSlider.setValue(1);
            bSlider.setValue(1);
        }
        updatingWhiteBalance = false;
        sliderChanged();
    }

    public void setCtrl(WhiteBalanceCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Builds a new WhiteBalance from the current slider values on every call.
     */
    public WhiteBalance getWhiteBalance() {
        return new WhiteBalance(rSlider.getValue(), gSlider.getValue(), bSlider.getValue());
    }

    public ZoomableImageView getIv() {
        return iv;
    }
}
