package edu.mines.jtk.dsp;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Stand-in for edu.mines.jtk.dsp.FftComplex (Mines Java Toolkit, not available here): the same
 * complex-to-complex FFT, handed on to JTransforms. Complex values are interleaved (real,
 * imaginary). Nothing is scaled.
 */
public class FftComplex {

	private final int nfft;
	private final FloatFFT_1D fft;

	public FftComplex(int nfft) {
		if (nfft <= 0)
			throw new IllegalArgumentException("nfft must be positive: " + nfft);
		this.nfft = nfft;
		this.fft = new FloatFFT_1D(nfft);
	}

	/**
	 * Smallest length not below n whose only factors are 2, 3 and 5.
	 */
	public static int nfftFast(int n) {
		for (int m = Math.max(n, 1);; m++) {
			int r = m;
			for (int f : new int[] { 2, 3, 5 })
				while (r % f == 0)
					r /= f;
			if (r == 1)
				return m;
		}
	}

	/**
	 * cy[k] = sum over j of cx[j] * exp(sign * 2 pi i j k / nfft).
	 */
	public void complexToComplex(int sign, float[] cx, float[] cy) {
		float[] a = new float[2 * nfft];
		System.arraycopy(cx, 0, a, 0, 2 * nfft);
		if (sign < 0)
			fft.complexForward(a);
		else
			fft.complexInverse(a, false);
		System.arraycopy(a, 0, cy, 0, 2 * nfft);
	}
}
