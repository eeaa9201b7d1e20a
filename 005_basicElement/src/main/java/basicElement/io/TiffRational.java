package basicElement.io;

/**
 * A TIFF RATIONAL value: numerator over denominator, each stored as a 32-bit integer.
 */
public class TiffRational {

	/**
	 * Both values are stored as given; the fraction is neither reduced nor checked for a zero
	 * denominator.
	 */
	private final int numerator;
	private final int denominator;

	public TiffRational(int numerator, int denominator) {
		this.numerator = numerator;
		this.denominator = denominator;
	}

	public int getNumerator() {
		return numerator;
	}

	public int getDenominator() {
		return denominator;
	}
}
