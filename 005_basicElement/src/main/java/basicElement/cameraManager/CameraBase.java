/*
 * Defines the core camera contract: names, the device manager that resolves sub-devices, image
 * geometry, and per-channel image retrieval. Exposure and binning are read and written through
 * sub-devices named "Exposure" and "Binning" under the camera's device name. When those devices
 * are missing, exposure reads as 0, binning reads as null and setting exposure does nothing.
 */
package basicElement.cameraManager;

import basicElement.imageFlipper.ImageCrop;
import basicElement.mda.postAcquisition.TaggedImage;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.devicecontrol.control.manager.DeviceManager;

import java.util.List;

import utils.RectangleInt;

public interface CameraBase {
    String getCameraName();
    String getDeviceName();

    DeviceManager getDeviceManager();

    /**
     * The one-argument form looks the device up under this camera's own device name.
     */
    default Device getSubDevice(String device){
        return getSubDevice(getDeviceName(), device);
    }

    default Device getSubDevice(String hardware, String device){
        return getDeviceManager().getSubDevice(hardware, device);
    }

    default Device getSubDevice(SubDeviceId id){
        return getDeviceManager().getSubDevice(id);
    }

    int getImageHeight();
    int getImageWidth();
    int getImageBitDepth();
    int getBytesPerPixel();

    /**
     * Width times height times bytes per pixel, e.g. 2048 x 2048 at 2 bytes gives 8388608.
     */
    default long getImageBufferSize(){
        return getImageWidth()*getImageHeight()*getBytesPerPixel();
    }
    /**
     * Defaults to one image per trigger.
     */
    default int getImageNumberPerTrigg(){
        return 1;
    }
    /**
     * Defaults to the images per trigger. CameraManager uses this as the upper bound for
     * sub-camera indexes, so index 0 is the only valid one by default.
     */
    default int getMaxNumberOfChannel(){
        return getImageNumberPerTrigg();
    }

    default double getExposure(){
        Device deviceValue = getExposureDevice();
        // Returns 0 when the device is missing or has no numeric value.
        if (deviceValue != null && deviceValue.getNumberValue()!=null) {
            return deviceValue.getNumberValue().doubleValue();
        }
        return 0;
    }

    default void setExposure(double d) throws GalroliaDeviceException {
        Device deviceValue = getExposureDevice();
        if (deviceValue != null) {
            deviceValue.setValue(d);
            // Waits on the device's own manager after setting the value, so the call returns only
            // after that wait ends.
            deviceValue.getDeviceManager().waitSendSetCmdEnded();
        }
    }
    default Device getExposureDevice() {
        return getDeviceManager().getSubDevice(getDeviceName(), "Exposure");
    }

    default Device getBinningDevice() {
        return getDeviceManager().getSubDevice(getDeviceName(), "Binning");
    }
    default String getBinning(){
        Device binningDevice = getBinningDevice();
        if(binningDevice != null){
            return binningDevice.getStringValue();
        }else{
            return null;
        }
    }

    boolean isHardwareCropAvailable();
    void setHardwareCrop(List<ImageCrop> crops) throws CameraDriverException;
    RectangleInt getHardwareCrop() throws  CameraDriverException;

    TaggedImage popNextTaggedImage(int chanIdx) throws CameraDriverException;
    TaggedImage popNextTaggedImageBlocking(int chanIdx) throws CameraDriverException, InterruptedException;
    TaggedImage getLastTaggedImage(int chanIdx) throws CameraDriverException;
    TaggedImage getLastTaggedImage(int chanIdx, int imageIdx) throws CameraDriverException;

    int getRemainingImageCount(int chanIdx);

    void clearBuffers() throws  CameraDriverException;

}
