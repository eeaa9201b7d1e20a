/*
 * Contract for an image made from an indexed array of source images, set whole or slot by slot,
 * whose data can be computed from them.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

public interface MdaStackImage extends MdaImage
{
    void setSrcImage(MdaImage[] stackObj);

    void setSrc(MdaImage srcImage, int index);

    void setUseOnlyWeakRef(boolean useOnlyWeakRef);

    ImageData computeImageData();

    void clearBuffImage();

}
