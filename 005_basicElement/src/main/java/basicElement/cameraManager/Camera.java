/*
 * Extends the base camera contract with acquisition logic: snapping one image through a recipe,
 * choosing a trigger mode, and computing the output image size after software image transforms.
 * The trigger mode depends on which trigger sub-devices exist and on the compatibility lists.
 * Trigger and acquisition devices are looked up in the device manager from identifiers the
 * implementer supplies, and a null device means the camera lacks that function. The flipper list
 * holds base flippers, then a merged software crop, then white balance. Both reported dimensions
 * come from passing the real sensor size through that list in order.
 */
package basicElement.cameraManager;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.imageFlipper.ImageCrop;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.imageFlipper.WhiteBalance;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.config.iis.devices.camera.CameraCompatibilityParams;
import com.galrolia.devicecontrol.control.device.Device;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface Camera extends CameraBase{
    CameraDevice getCameraDevice();

    /**
     * Runs the "Snap" recipe with the local device status tagged for this device, internal
     * acquisition mode and an active shutter, then blocks until the image for the channel is
     * queued. Returns null when interrupted or when the recipe throws an GalroliaException.
     */
    default TaggedImage snapImage(int chanIdx) throws CameraDriverException, InterruptedException{

        try {
            Status status = AllDevices.getLocalDevicesStatus();
            status.addTag(getDeviceName());
            status.addTag(CameraAcquisitionMode.INTERNAL.toString());
            status.addTag("ShutterActive");
            ReceipeUtils.doReceipe("Snap",new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, status), true, null);
            return popNextTaggedImageBlocking(chanIdx);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up still see the interruption,
            // since this method returns null instead of rethrowing.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        } catch (GalroliaException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The parameter-driven external mode needs both an empty incompatibility list and a
     * level-trigger sub-device. The no-parameter variant below needs an edge-trigger sub-device
     * instead.
     */
    default boolean isExternalParamsCompatible(){
        return getExternalParamsIncompatibles().isEmpty() && getTriggerLevelDevice() != null;
    }
    default boolean isExternalNoParamCompatible(){
        return getExternalNoParamIncompatibles().isEmpty() && getTriggerEdgeDevice() != null;
    }
    List<CameraCompatibilityParams> getExternalParamsIncompatibles();
    List<CameraCompatibilityParams> getExternalNoParamIncompatibles();

    /**
     * With neither edge nor level trigger, this falls back to software trigger if that device
     * exists, else SNAP. Otherwise multi-exposure accepts only the params mode, while single
     * exposure prefers no-param mode and falls back to params mode. Example: a camera with only a
     * level-trigger device, empty params incompatibilities and multiExposure false gets
     * EXTERNAL_PARAMS, because noParamCompatible is false with no edge device.
     */
    default CameraAcquisitionMode getAcquisitionMode(boolean multiExposure){
        if(getTriggerEdgeDevice() == null && getTriggerLevelDevice() == null){
            if(getTriggerSoftwareDevice() != null){
                return CameraAcquisitionMode.SOFTWARE_TRIGGER;
            }else{
                return CameraAcquisitionMode.SNAP;
            }
        }else{
            boolean paramsCompatible = isExternalParamsCompatible();
            boolean noParamCompatible = isExternalNoParamCompatible();
            List<CameraCompatibilityParams> paramsIncompatibles = getExternalParamsIncompatibles();
            List<CameraCompatibilityParams> noParamIncompatibles = getExternalNoParamIncompatibles();
            if(multiExposure){
                if(paramsCompatible){
                    return CameraAcquisitionMode.EXTERNAL_PARAMS;
                }else{
                    // The message names the camera and the rejected trigger mode, then lists each
                    // incompatibility on its own tab-indented line.
                    throw new InvalidParameterException(String.format("[%s] Cannot use %s mode, %n%s",getCameraName(),
                            getTriggerParamsName(),
                            getCameraCompatibilityError(paramsIncompatibles)));
                }
            }else{
                if(noParamCompatible){
                    return CameraAcquisitionMode.EXTERNAL_NO_PARAM;
                }else if(paramsCompatible){
                    return CameraAcquisitionMode.EXTERNAL_PARAMS;
                }else{
                    // For single exposure the error cites the no-param mode and its
                    // incompatibilities, since that is the preferred mode in this branch.
                    throw new InvalidParameterException(String.format("[%s] Cannot use %s mode, %n%s",getCameraName(),
                            getTriggerNoParamName(),
                            getCameraCompatibilityError(noParamIncompatibles)));
                }
            }
        }
    }

    /**
     * Builds one tab-prefixed, newline-terminated line per entry using its toString; an empty list
     * yields an empty string.
     */
    static String getCameraCompatibilityError(List<CameraCompatibilityParams> params){
        StringBuilder errorMessage = new StringBuilder();
        for(CameraCompatibilityParams param: params){
            errorMessage.append("\t");
            errorMessage.append(param);
            errorMessage.append("\n");
        }
        return errorMessage.toString();
    }
    
    String getTriggerNoParamName();
    String getTriggerParamsName();
    double getPixelSize();

    default List<ImageFlipper> getImageFlippersBase(){
        return Collections.emptyList();
    }

    /**
     * Order matters for getImageWidth and getImageHeight, which apply the flippers in list order.
     * White balance is skipped when the base list already contains an equal object, so it is not
     * applied twice.
     */
    default List<ImageFlipper> getImageFlippers(){
        List<ImageFlipper> res = new ArrayList<>(getImageFlippersBase());
        if(getSoftwareCrop() != null){
            res.add(getSoftwareCrop());
        }
        if(getWhiteBalance() != null && !res.contains(getWhiteBalance())){
            res.add(getWhiteBalance());
        }
        return res;
    }
    String getRoiGroup();

    /**
     * Merges all software crops into the smallest crop bounding them all, in image ratios.
     * Example: crops (x 0.1, y 0.2, w 0.3, h 0.3) and (0.5, 0.1, 0.2, 0.2) span x 0.1 to 0.7 and y
     * 0.1 to 0.5, giving ImageCrop(0.1, 0.1, 0.6, 0.4). Returns null when no crop is set.
     */
    default ImageCrop getSoftwareCrop(){
        if(getSoftwareCropList().isEmpty()){
            return null;
        }else{
            // Seeding minimums at 1 and maximums at 0 matches ratios in the 0 to 1 range, so the
            // first crop always replaces the seeds.
            double xMin = 1, yMin = 1,xMax = 0,yMax = 0;
            for(ImageCrop crop: getSoftwareCropList()){
                xMin = Math.min(xMin,crop.getXRatio());
                yMin = Math.min(yMin,crop.getYRatio());
                xMax = Math.max(xMax,crop.getXRatio() + crop.getWidthRatio());
                yMax = Math.max(yMax,crop.getYRatio() + crop.getHeightRatio());
            }
            return new ImageCrop(xMin,yMin,xMax-xMin,yMax-yMin);
        }
    }
    List<ImageCrop> getSoftwareCropList();
    void setSofwareCrop(List<ImageCrop> crops);

    WhiteBalance getWhiteBalance();
    void setWhiteBalance(WhiteBalance whiteBalance);

    int getRealImageWidth();
    int getRealImageHeight();
    @Override
    default int getImageHeight(){
        int imageWidth = getRealImageWidth(),imageWidthTemp;
        int imageHeight = getRealImageHeight(),imageHeightTemp;
        for (ImageFlipper flipper : getImageFlippers()) {
            // Both adjust calls receive the size from before this step, so a flipper that swaps
            // width and height does not compute the new height from the already-updated width.
            imageWidthTemp = imageWidth;
            imageHeightTemp = imageHeight;
            imageWidth = flipper.adjustWidth(imageWidthTemp, imageHeightTemp);
            imageHeight = flipper.adjustHeight(imageWidthTemp, imageHeightTemp);
        }
        return imageHeight;
    }
    @Override
    default int getImageWidth(){
        int imageWidth = getRealImageWidth(),imageWidthTemp;
        int imageHeight = getRealImageHeight(),imageHeightTemp;
        for (ImageFlipper flipper : getImageFlippers()) {
            imageWidthTemp = imageWidth;
            imageHeightTemp = imageHeight;
            imageWidth = flipper.adjustWidth(imageWidthTemp, imageHeightTemp);
            imageHeight = flipper.adjustHeight(imageWidthTemp, imageHeightTemp);
        }
        return imageWidth;
    }

    boolean areSubCamerasVisible();
    boolean isCameraVisible();

    SubDeviceId getTriggerEdgeSubDeviceId();
    SubDeviceId getTriggerLevelSubDeviceId();
    SubDeviceId getTriggerSoftwareSubDeviceId();
    SubDeviceId getCheckReadySubDeviceId();
    SubDeviceId getSnapSubDeviceId();
    SubDeviceId getStartAcquisitionSubDeviceId();
    SubDeviceId getStopAcquisitionSubDeviceId();

    /**
     * A null result here means no edge trigger, which getAcquisitionMode and
     * isExternalNoParamCompatible depend on.
     */
    default Device getTriggerEdgeDevice() {
        return getDeviceManager().getSubDevice(getTriggerEdgeSubDeviceId());
    }

    default Device getTriggerLevelDevice() {
        return getDeviceManager().getSubDevice(getTriggerLevelSubDeviceId());
    }

    default Device getTriggerSoftwareDevice() {
        return getDeviceManager().getSubDevice(getTriggerSoftwareSubDeviceId());
    }

    default Device getCheckReadyDevice() {
        return getDeviceManager().getSubDevice(getCheckReadySubDeviceId());
    }

    default Device getSnapDevice() {
        return getDeviceManager().getSubDevice(getSnapSubDeviceId());
    }

    default Device getStartAcquisitionDevice() {
        return getDeviceManager().getSubDevice(getStartAcquisitionSubDeviceId());
    }

    default Device getStopAcquisitionDevice() {
        return getDeviceManager().getSubDevice(getStopAcquisitionSubDeviceId());
    }

    /**
     * CameraManager.getSubCamera calls this lazily, once per index, and caches the result.
     */
    default Camera createSubCamera(int idx){
        return new SubCameraWrapper(this, idx);
    }
    /**
     * For example, camera "Cam" with index 2 gives "Cam_2".
     */
    default String getSubCameraName(int subImageCameraIdx) {
        return  getCameraName()+"_"+subImageCameraIdx;
    }

    /**
     * Defaults to false for every id.
     */
    default boolean isAccessibleInSequence(SubDeviceId id){
        return false;
    }
}
