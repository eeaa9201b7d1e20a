/*
 * Two final ints, set once by the constructor and read back through the getters; the class holds
 * nothing else.
 */
package basicElement.mda.postAcquisition.imageData;

/**
 * An image size in pixels.
 */
public class WidthHeight {

	private final int width;
	private final int height;

	public WidthHeight(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
