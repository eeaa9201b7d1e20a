/*
 * Mutable holder pairing a camera device name with two sub-device ids and a points-spacing index
 * that starts at -1.
 */
package test.configGenerator.device.data;

import com.galrolia.api.SubDeviceId;

public class FrapCameraCalib {
    
    public String cameraDevice;

    public SubDeviceId diameter;
    public SubDeviceId scanline;
    public int pointsSpacingIndex = -1;

    public FrapCameraCalib(){

    }

    public FrapCameraCalib(String cameraName){
        this.cameraDevice = cameraName;
    }
}
