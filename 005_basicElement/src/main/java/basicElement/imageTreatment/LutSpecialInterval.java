package basicElement.imageTreatment;

/**
 * A range of pixel values, min and max both included, drawn in one colour over the LUT.
 */
public class LutSpecialInterval {

	/**
	 * Pixel values, not fractions of the range as in ContrastAndThreshold; both ends are included.
	 */
	private final int min;
	private final int max;
	private final int color;

	/**
	 * @param color an ARGB colour
	 */
	public LutSpecialInterval(int min, int max, int color) {
		this.min = min;
		this.max = max;
		this.color = color;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getColor() {
		return color;
	}
}
