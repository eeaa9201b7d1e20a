package basicElement.mda.postAcquisition.mosaic;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.PointInt;

/**
 * Pairs an image with its offset in a mosaic.
 */
public class ImageAndOffset {

	// merely a pair of an image and its offset in a mosaic
	private MdaImage image;
	private PointInt offset;

	public ImageAndOffset(MdaImage image, PointInt offset) {
		this.image = image;
		this.offset = offset;
	}

	public MdaImage getImage() {
		return image;
	}

	public PointInt getOffset() {
		return offset;
	}

	@Override
	public String toString() {
		return "ImageAndOffset [image=" + image + ", offset=" + offset + "]";
	}

}
