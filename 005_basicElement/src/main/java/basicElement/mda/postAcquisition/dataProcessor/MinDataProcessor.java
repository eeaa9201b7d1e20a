/*
 * Default on-the-fly minimum projection: each added image is folded into a running accumulator
 * that keeps the smaller value per channel and pixel.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageProcessorTmpData;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.SimpleImageProcessorTmpData;
import basicElement.mda.postAcquisition.imageData.ImageData;

public interface MinDataProcessor extends StackDataProcessorOnFly {

	@Override
	public default ImageProcessorTmpData addImage(MdaImage addedImage, int srcSize, ImageProcessorTmpData imageTmpdata) {
		ImageData fullData = addedImage.getData();
		ImageData minData;
		if (imageTmpdata == null || imageTmpdata.getImageData() == null) {
			// The first image is copied so that its values are the starting point and its own data
			// is not overwritten when later images are merged in.
			minData = fullData.copy();
		} else {
			minData = imageTmpdata.getImageData();
		}

		// As in the maximum version, only the overlapping channels and area are compared, and the
		// accumulator is returned again in new temporary data.
		int chan = Math.min(minData.getChannelNumber(), fullData.getChannelNumber());
		int width = Math.min(minData.getFullWidth(), fullData.getFullWidth());
		int height = Math.min(minData.getFullHeight(), fullData.getFullHeight());
		for (int c = 0; c < chan; ++c)
			for (int y = 0; y < height; ++y)
				for (int x = 0; x < width; ++x) {
					int min = Math.min(minData.getChannelIntValue(c, x, y), fullData.getChannelIntValue(c, x, y));
					minData.setChannelIntValue(c, x, y, min);
				}
		return new SimpleImageProcessorTmpData(minData, null);
	}

}
