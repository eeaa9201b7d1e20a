/*
 * Builds a stack image's data as its sources arrive. Each non-null image given to setSrc is passed
 * to the stack data processor together with the running temporary result. Once the received count
 * equals the stack size, that result is stored with setData and the temporary is dropped.
 * computeImageData replays every source through the same steps from scratch. getData returns the
 * partial temporary result while no stored data exists, and shares the object lock with the update
 * step so it never reads a result mid-update.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageProcessorTmpData;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.dataProcessor.StackDataProcessorOnFly;
import basicElement.mda.postAcquisition.imageData.ImageData;

public class GenericStackImageOnFly
        extends
        GenericStackImage<StackDataProcessorOnFly>
{

    private ImageProcessorTmpData imageProcessorTmpdata;

    public GenericStackImageOnFly(StackDataProcessorOnFly processor, int stackSize, ImageIndex imageIndex)
    {
        super(processor, stackSize, imageIndex);
    }

    public ImageData computeImageData()
    {
        ImageData curData = null;
        if (getStackImageReceived() == getSrcImagesSize())
        {
            // The temporary is reset so the replay starts a fresh accumulation instead of adding
            // the sources on top of an earlier partial result.
            imageProcessorTmpdata = null;
            for (MdaImage srcImage : getSrcImages())
                onImageAdded(srcImage);

            // A null temporary after the replay, for example when the processor returned null,
            // yields null rather than failing.
            curData = imageProcessorTmpdata != null ? imageProcessorTmpdata.getImageData() : null;
        }
        return curData;
    }

    public final void setSrc(MdaImage srcImage, int index)
    {
        super.setSrc(srcImage, index);
        if (srcImage != null)
        {
            onImageAdded(srcImage);
            // Only a complete stack is stored. With stackSize 3, the third non-null setSrc stores
            // the result, and the first two only update the temporary.
            if (getStackImageReceived() == getSrcImagesSize() && imageProcessorTmpdata != null)
            {
                setData(imageProcessorTmpdata.getImageData());
                imageProcessorTmpdata = null;
            }
        }
    }

    private void onImageAdded(MdaImage srcImage)
    {
        synchronized (this)
        {
            // The processor receives the previous temporary, which is null for the first image,
            // and returns the one to keep.
            imageProcessorTmpdata = processor.addImage(srcImage, getSrcImagesSize(), imageProcessorTmpdata);
        }
    }

    @Override
    public void clearImageData()
    {
        super.clearImageData();
        imageProcessorTmpdata = null;
    }

    public ImageData getData()
    {
        synchronized (this)
        {
            ImageData dataLoc = super.getData();
            if (dataLoc == null && imageProcessorTmpdata != null)
            {
                dataLoc = imageProcessorTmpdata.getImageData();
            }
            return dataLoc;
        }
    }

}
