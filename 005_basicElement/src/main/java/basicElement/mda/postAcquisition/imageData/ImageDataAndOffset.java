package basicElement.mda.postAcquisition.imageData;

import utils.RectangleInt;

/**
 * A tile of a larger image: its data and the rectangle it covers, in pixels of the larger image.
 */
public class ImageDataAndOffset extends RectangleInt {

	private final ImageData data;

	/**
	 * The rectangle and the size of the data are not checked against each other.
	 */
	public ImageDataAndOffset(int x, int y, int width, int height, ImageData data) {
		super(x, y, width, height);
		this.data = data;
	}

	/**
	 * May be null for a tile that holds no data.
	 */
	public ImageData getData() {
		return data;
	}
}
