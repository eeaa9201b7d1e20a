package basicElement.imageTreatment;

import basicElement.mda.postAcquisition.imageData.ImageData;

/**
 * Keeps the rectangle of width x height pixels whose top-left corner is at x, y. The rectangle must
 * lie inside the image.
 */
public class Crop implements ImageModifier {

	private final int x;
	private final int y;
	private final int width;
	private final int height;

	public Crop(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public ImageData compute(ImageData data) {
		return data.createCrop(x, y, width, height);
	}

	@Override
	public double getWidth() {
		// The crop size, which is also the size of every image compute returns.
		return width;
	}

	@Override
	public double getHeight() {
		return height;
	}
}
