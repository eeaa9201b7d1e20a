/*
 * Declares two operations: attach a CameraPane and start calibration.
 */
package view.configuration.camera;

public interface ConfigCalibrationCtrl {
    void setCameraPane(CameraPane cameraPane);
    void startCalib();
}
