/*
 * Default on-the-fly maximum projection: each added image is folded into a running accumulator
 * held in the temporary data, pixel by pixel and channel by channel.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageProcessorTmpData;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.SimpleImageProcessorTmpData;
import basicElement.mda.postAcquisition.imageData.ImageData;

public interface MaxDataProcessor extends StackDataProcessorOnFly {

	@Override
	public default ImageProcessorTmpData addImage(MdaImage addedImage, int srcSize, ImageProcessorTmpData imageTmpdata) {
		ImageData fullData = addedImage.getData();
		ImageData maxData;
		if (imageTmpdata == null || imageTmpdata.getImageData() == null) {
			// The accumulator starts as a new compatible image rather than a copy, and the loop
			// below then merges the first image into it.
			maxData = fullData.createCompatibleImageData();
		} else {
			maxData = imageTmpdata.getImageData();
		}

		// Only the overlapping channel count, width and height are compared, so a smaller image
		// leaves the rest of the accumulator untouched.
		int chan = Math.min(maxData.getChannelNumber(), fullData.getChannelNumber());
		int width = Math.min(maxData.getFullWidth(), fullData.getFullWidth());
		int height = Math.min(maxData.getFullHeight(), fullData.getFullHeight());
		for (int c = 0; c < chan; ++c)
			for (int y = 0; y < height; ++y)
				for (int x = 0; x < width; ++x) {
					int max = Math.max(maxData.getChannelIntValue(c, x, y), fullData.getChannelIntValue(c, x, y));
					maxData.setChannelIntValue(c, x, y, max);
				}
		// The same accumulator object is returned each time, wrapped in fresh temporary data.
		return new SimpleImageProcessorTmpData(maxData, null);
	}

}
