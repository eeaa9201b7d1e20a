/*
 * Contract for saving acquired images and loading their pixels and tags back. The default methods
 * give behavior without storage: tag lookup by index returns null, and createImage builds an image
 * from the index alone and binds it. saveImage may not write at once, because an implementation
 * can hold an out-of-order image until its turn.
 */
package basicElement.io;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.RoiData;

import java.util.Collection;

import org.json.JSONObject;

public interface ImageLoaderSaverI {

    //save the image under saveImage -> might not necessarly be saved if out of order or idle thread
    public void saveImage(MdaImage image, Collection<RoiData> rois);

    /**
     * Saves with no regions of interest.
     */
    public default void saveImage(MdaImage image) {
        saveImage(image, null);
    }

    //load data from disk
    public ImageData loadData(MdaImage image);

    public ImageData loadData(MdaImage image, int x, int y, int width, int height);

    public void clear();

    public void waitUntilSaved();

    public JSONObject getTags(MdaImage mdaImage);

    public void finishSave();

    public default JSONObject getTags(ImageIndex index) {
        return null;
    }

    /**
     * Links the image to this loader and marks it as already saved.
     */
    public default void bindSavedImage(MdaImage image) {
        image.setImageLoaderSaver(this);
        image.setSaved(true);
    }

    /**
     * Builds an image from the index alone and marks it as saved.
     */
    public default MdaImage createImage(ImageIndex index) {
        MdaImageImpl image = new MdaImageImpl(index);
        bindSavedImage(image);
        return image;
    }

    public default void setExperimentDescription(String description) {
        // Default implementation do nothing
    }
}
