/*
 * Drives the Jetraw calibration screen. Starting a calibration fills the view with the camera
 * manager's real cameras. Confirming leaves calibrating mode, disables the controller, returns the
 * camera pane to camera configuration and hands each camera, channel and calibration triple from
 * the view to the manager.
 */
package basicElement.device.calibration.jetraw;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import main.application.Appli;

import com.galrolia.utils.lang.Triple;

import view.configuration.camera.CalibrationCtrl;

public class JetrawCalibrationCtrl extends CalibrationCtrl<JetrawCalib> {
    public JetrawCalibrationCtrl(JetrawCalibrationManager manager, JetrawCalibrationView view) {
        super(manager, view);
    }

    @Override
    public JetrawCalib getCurrentCalibration() {
        return null;
    }

    @Override
    public void startCalibration(String cameraName) {
        super.startCalibration(cameraName);
        getView().setCamera(AllDevices.getCameraManager().getRealCameras());
    }

    @Override
    public JetrawCalibrationView getView() {
        return (JetrawCalibrationView) super.getView();
    }

    @Override
    public void confirm(){
        // Calibrating mode is switched off before anything is saved, so it is already off even if
        // some entries fail below.
        manager.setCalibrating(false);
        setDisable(true);

        if(getCameraPane() != null)
            getCameraPane().switchToCameraConfig();

        for(Triple<Camera, PresetChannel, JetrawCalib> pair : getView().getCalibrations()){
            try{
                // The preset channel is converted to a status before it is passed with the camera.
                // If one entry throws, an error dialog names that channel, and the loop goes on
                // with the remaining entries.
                manager.setCalibration(pair.getFirst(), pair.getSecond().generateStatus(), pair.getThird());
            }catch(Exception e)
            {DisplayError.display(Appli.getStage(), I18N.get(298, pair.getSecond().getName(), e.getMessage()));}
        }
        // The tooltip is refreshed only after every entry has been tried.
        getView().updateTooltipBtn();
    }
}
