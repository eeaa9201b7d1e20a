/*
 * Presents one sub-image of a multi-image parent camera as a camera of its own. Image calls pass
 * the sub-image index chosen at construction to the parent and stamp the returned image's metadata
 * with this wrapper's name. Most settings and device ids are read from and written to the parent,
 * so wrappers around the same parent share them. It differs from the parent in reporting one image
 * per trigger and one channel, in picking a single software crop, and in leaving crop flippers out
 * of its flipper list.
 */
package basicElement.cameraManager;

import basicElement.device.CameraDevice;
import basicElement.imageFlipper.ImageCrop;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.imageFlipper.WhiteBalance;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.TaggedImage;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.config.iis.devices.camera.CameraCompatibilityParams;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.devicecontrol.control.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import utils.RectangleInt;

public class SubCameraWrapper implements Camera {
    /**
     * Parent camera that does the acquisition; every delegating method forwards to it.
     */
    private Camera camera;
    /**
     * Index of this sub-image in the parent, sent in place of the caller's channel index.
     */
    private int subImageCameraIdx;
    private String name;
    /**
     * Takes the display name from the parent's getSubCameraName for this index, so the parent must
     * already be able to name it.
     */
    public SubCameraWrapper(Camera camera, int subImageCameraIdx) {
        this(camera, subImageCameraIdx, camera.getSubCameraName(subImageCameraIdx));
    }

    /**
     * Uses the given name as is, without asking the parent.
     */
    public SubCameraWrapper(Camera camera, int subImageCameraIdx, String name) {
        this.camera = camera;
        this.subImageCameraIdx = subImageCameraIdx;
        this.name = name;
    }

    /**
     * Returns the wrapper's own name, so lists show the sub-camera rather than the parent.
     */
    @Override
    public String toString() {
        return getCameraName();
    }

    @Override
    public TaggedImage popNextTaggedImage(int chanIdx) throws CameraDriverException {
        // The chanIdx argument is not used; the index fixed at construction selects which of the
        // parent's images is popped.
        TaggedImage image = camera.popNextTaggedImage(subImageCameraIdx);
        // If tagging fails, the stack trace is printed and the image is still returned without the
        // name tag.
        try {
            MMTags.setCamera(image.metadata, getCameraName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public TaggedImage popNextTaggedImageBlocking(int chanIdx) throws CameraDriverException, InterruptedException {
        // Same as popNextTaggedImage, but waits on the parent until an image for this sub-index
        // arrives.
        TaggedImage image = camera.popNextTaggedImageBlocking(subImageCameraIdx);
        try {
            MMTags.setCamera(image.metadata, getCameraName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public TaggedImage getLastTaggedImage(int chanIdx) throws CameraDriverException {
        TaggedImage image = camera.getLastTaggedImage(subImageCameraIdx);
        try {
            MMTags.setCamera(image.metadata, getCameraName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public TaggedImage getLastTaggedImage(int chanIdx, int indexBeforeLastImg) throws CameraDriverException {
        // Passes the offset back from the last image through unchanged; only the channel argument
        // is replaced by the sub-index.
        TaggedImage image = camera.getLastTaggedImage(subImageCameraIdx, indexBeforeLastImg);
        try {
            MMTags.setCamera(image.metadata, getCameraName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public TaggedImage snapImage(int chanIdx) throws CameraDriverException, InterruptedException {
        // Triggers a snap on the parent for this sub-index, then tags the result with this
        // wrapper's name.
        TaggedImage image = camera.snapImage(subImageCameraIdx);
        try {
            MMTags.setCamera(image.metadata, getCameraName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public int getRemainingImageCount(int chanIdx) {
        // Counts only the images waiting for this sub-index, not the parent's total.
        return camera.getRemainingImageCount(subImageCameraIdx);
    }

    /**
     * A wrapper stands for a single sub-image, so it reports one image per trigger whatever the
     * parent delivers.
     */
    @Override
    public int getImageNumberPerTrigg() {
        return 1;
    }

    /**
     * Reports one channel; getSoftwareCrop reads the parent's channel count instead when mapping
     * crops.
     */
    @Override
    public int getMaxNumberOfChannel() {
        return 1;
    }

    /**
     * From here most methods forward to the parent, so setters such as setHardwareCrop,
     * setSofwareCrop, setWhiteBalance and setExposure act on the same parent camera that any other
     * wrapper of it reads.
     */
    @Override
    public int getImageBitDepth() {
        return camera.getImageBitDepth();
    }

    @Override
    public int getBytesPerPixel() {
        return camera.getBytesPerPixel();
    }

    @Override
    public CameraDevice getCameraDevice() {
        return camera.getCameraDevice();
    }

    @Override
    public String getDeviceName() {
        return camera.getDeviceName();
    }

    @Override
    public Device getExposureDevice() {
        return camera.getExposureDevice();
    }

    @Override
    public boolean isHardwareCropAvailable() {
        return camera.isHardwareCropAvailable();
    }

    @Override
    public void setHardwareCrop(List<ImageCrop> crops) throws CameraDriverException {
        camera.setHardwareCrop(crops);
    }

    @Override
    public RectangleInt getHardwareCrop() throws CameraDriverException {
        return camera.getHardwareCrop();
    }

    @Override
    public void clearBuffers() throws CameraDriverException {
        camera.clearBuffers();
    }

    @Override
    public List<CameraCompatibilityParams> getExternalParamsIncompatibles() {
        return camera.getExternalParamsIncompatibles();
    }

    @Override
    public List<CameraCompatibilityParams> getExternalNoParamIncompatibles() {
        return camera.getExternalNoParamIncompatibles();
    }

    @Override
    public String getTriggerNoParamName() {
        return camera.getTriggerNoParamName();
    }

    @Override
    public String getTriggerParamsName() {
        return camera.getTriggerParamsName();
    }

    @Override
    public double getPixelSize() {
        return camera.getPixelSize();
    }


    // Crop is done on the software sides
    @Override
    public List<ImageFlipper> getImageFlippers() {
        // The interface's default flippers are appended after the parent's so that they run last.
        List<ImageFlipper> superFlippers = Camera.super.getImageFlippers();
        List<ImageFlipper> mainCameraFlippers = camera.getImageFlippers();

        // Drops every ImageCrop from the parent's list, because getSoftwareCrop supplies this
        // sub-image's crop on its own, and drops flippers already in the default list so none
        // appear twice.
        mainCameraFlippers.removeIf(flipper -> (flipper instanceof ImageCrop) ||
                superFlippers.contains(flipper));

        // Sized to hold both lists so the two addAll calls fit without the list growing.
        List<ImageFlipper> flippers = new ArrayList<>(superFlippers.size() + mainCameraFlippers.size());

        flippers.addAll(mainCameraFlippers);
        flippers.addAll(superFlippers);

        return flippers;
    }


    @Override
    public String getRoiGroup() {
        return camera.getRoiGroup();
    }

    @Override
    public ImageCrop getSoftwareCrop() {
        List<ImageCrop> softwareCropList = camera.getSoftwareCropList();
        // With no software crops defined there is nothing to map the sub-index to, so null is
        // returned.
        if(softwareCropList.isEmpty())
            return null;
        // Spreads the sub-image indices over the crop list in proportion. For example, with 4
        // channels, 2 crops and sub-index 1: 1 * 2 / 4 = 0. The index stays below roiCount while
        // subImageCameraIdx is below the channel count.
        int imageNumberPerTrigg = camera.getMaxNumberOfChannel();
        int roiCount = softwareCropList.size();
        // Integer division rounds down; with 4 channels and 2 crops, sub-index 3 gives 3 * 2 / 4 =
        // 1, so sub-images 0 and 1 share crop 0 and sub-images 2 and 3 share crop 1.
        int roiIdx = subImageCameraIdx * roiCount / imageNumberPerTrigg;

        return softwareCropList.get(roiIdx);
    }

    @Override
    public List<ImageCrop> getSoftwareCropList() {
        return camera.getSoftwareCropList();
    }

    @Override
    public void setSofwareCrop(List<ImageCrop> crops) {
        camera.setSofwareCrop(crops);
    }

    @Override
    public WhiteBalance getWhiteBalance() {
        return camera.getWhiteBalance();
    }

    @Override
    public void setWhiteBalance(WhiteBalance whiteBalance) {
        camera.setWhiteBalance(whiteBalance);
    }

    @Override
    public int getRealImageWidth() {
        return camera.getRealImageWidth();
    }

    @Override
    public int getRealImageHeight() {
        return camera.getRealImageHeight();
    }

    @Override
    public Device getBinningDevice() {
        return camera.getBinningDevice();
    }

    @Override
    public CameraAcquisitionMode getAcquisitionMode(boolean multiExposure) {
        return camera.getAcquisitionMode(multiExposure);
    }

    @Override
    public long getImageBufferSize() {
        return camera.getImageBufferSize();
    }

    @Override
    public double getExposure() {
        return camera.getExposure();
    }

    @Override
    public int getImageHeight() {
        return camera.getImageHeight();
    }

    @Override
    public int getImageWidth() {
        return camera.getImageWidth();
    }

    @Override
    public boolean isExternalNoParamCompatible() {
        return camera.isExternalNoParamCompatible();
    }

    @Override
    public boolean isExternalParamsCompatible() {
        return camera.isExternalParamsCompatible();
    }

    @Override
    public void setExposure(double d) throws GalroliaDeviceException {
        camera.setExposure(d);
    }

    @Override
    public boolean areSubCamerasVisible() {
        return camera.areSubCamerasVisible();
    }

    @Override
    public boolean isCameraVisible() {
        return camera.isCameraVisible();
    }

    /**
     * Returns the name fixed at construction, not the parent's name, which getDeviceName still
     * gives.
     */
    @Override
    public String getCameraName() {
        return name;
    }

    @Override
    public DeviceManager getDeviceManager() {
        return camera.getDeviceManager();
    }

    @Override
    public SubDeviceId getTriggerEdgeSubDeviceId() {
        return camera.getTriggerEdgeSubDeviceId();
    }

    @Override
    public SubDeviceId getTriggerLevelSubDeviceId() {
        return camera.getTriggerLevelSubDeviceId();
    }

    @Override
    public SubDeviceId getTriggerSoftwareSubDeviceId() {
        return camera.getTriggerSoftwareSubDeviceId();
    }

    @Override
    public SubDeviceId getCheckReadySubDeviceId() {
        return camera.getCheckReadySubDeviceId();
    }

    @Override
    public SubDeviceId getSnapSubDeviceId() {
        return camera.getSnapSubDeviceId();
    }

    @Override
    public SubDeviceId getStartAcquisitionSubDeviceId() {
        return camera.getStartAcquisitionSubDeviceId();
    }

    @Override
    public SubDeviceId getStopAcquisitionSubDeviceId() {
        return camera.getStopAcquisitionSubDeviceId();
    }
}
