/*
 * Flips each image upside down, one source image per output image. getSrcIndex and getSrcSize put
 * every image in a stack of size one, and processSummary and processIndex return the summary and
 * index unchanged.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;
import basicElement.mda.summary.MdaSummary;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.List;

public class MirrorXProcessor implements StackDataProcessorAllInOne {

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
		return 0;
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
		return 1;
	}

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		// The same summary instance is returned here, not a clone as in the other processors.
		return summary;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		return Collections.singletonList(srcIndex);
	}

	@Override
	public ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImage) {
		MdaImage imageToMirror = srcImage[0];
		// A missing source image raises InvalidParameterException instead of producing an output.
		if (imageToMirror == null)
			throw new InvalidParameterException();
		ImageData dataToMirror = imageToMirror.getData();
		// The loop writes every pixel of the new image; with a height of 4, output rows 0 to 3
		// take source rows 3 to 0.
		ImageData newData = dataToMirror.createCompatibleImageData();
		// Flip rows: row y takes the source row at height - y - 1
		for (int y = 0; y < newData.getFullHeight(); y++) {
			for (int x = 0; x < newData.getFullWidth(); x++) {
				newData.setIntValue(x, y, dataToMirror.getIntValue(x, newData.getFullHeight() - y - 1));
			}
		}
		return newData;
	}

}
