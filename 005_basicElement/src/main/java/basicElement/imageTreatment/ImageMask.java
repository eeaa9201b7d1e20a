package basicElement.imageTreatment;

import basicElement.mda.postAcquisition.imageData.ByteImageData;

import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

/**
 * A colour overlay drawn over an image: every pixel that is non-zero in the mask takes the colour,
 * every other pixel stays transparent.
 */
public class ImageMask {

	private final int color;
	private final ByteImageData mask;
	private Image image;

	/**
	 * @param color an ARGB colour
	 * @param mask  same size as the image it covers; non-zero pixels are painted
	 */
	public ImageMask(int color, ByteImageData mask) {
		this.color = color;
		this.mask = mask;
	}

	/**
	 * Built on first call and kept, so later changes to the mask data are not seen.
	 */
	public Image getImageMask() {
		// Built once: showing a changed mask takes a new ImageMask.
		if (image == null) {
			int width = mask.getWidth();
			int height = mask.getHeight();
			WritableImage res = new WritableImage(width, height);
			PixelWriter writer = res.getPixelWriter();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// ARGB 0 is fully transparent, so unmasked pixels let the image below show.
					writer.setArgb(x, y, mask.getIntValue(x, y) != 0 ? color : 0);
				}
			}
			image = res;
		}
		return image;
	}
}
