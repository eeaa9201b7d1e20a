package edu.mines.jtk.dsp;

import org.jtransforms.fft.FloatFFT_1D;

/**
 * Stand-in for edu.mines.jtk.dsp.FftReal (Mines Java Toolkit, not available here): the same
 * real-to-complex FFT, handed on to JTransforms. Complex values are interleaved (real,
 * imaginary); the nfft/2+1 values of a real transform take nfft+2 floats. Nothing is scaled.
 */
public class FftReal {

	private final int nfft;
	private final FloatFFT_1D fft;

	/**
	 * @param nfft an even length, as {@link #nfftFast} gives
	 */
	public FftReal(int nfft) {
		if (nfft <= 0 || nfft % 2 != 0)
			throw new IllegalArgumentException("nfft must be positive and even: " + nfft);
		this.nfft = nfft;
		this.fft = new FloatFFT_1D(nfft);
	}

	/**
	 * Smallest even length not below n whose only factors are 2, 3 and 5.
	 */
	public static int nfftFast(int n) {
		int m = FftComplex.nfftFast(Math.max(n, 2));
		while (m % 2 != 0)
			m = FftComplex.nfftFast(m + 1);
		return m;
	}

	/**
	 * cy[k] = sum over j of rx[j] * exp(sign * 2 pi i j k / nfft), for k from 0 to nfft/2.
	 */
	public void realToComplex(int sign, float[] rx, float[] cy) {
		float[] a = new float[nfft];
		System.arraycopy(rx, 0, a, 0, nfft);
		fft.realForward(a);
		// JTransforms packs the real nyquist value into a[1]; both ends have no imaginary part.
		cy[0] = a[0];
		cy[1] = 0;
		cy[nfft] = a[1];
		cy[nfft + 1] = 0;
		for (int k = 2; k < nfft; k += 2) {
			cy[k] = a[k];
			cy[k + 1] = sign < 0 ? a[k + 1] : -a[k + 1];
		}
	}

	/**
	 * ry[j] = sum over k of cx[k] * exp(sign * 2 pi i j k / nfft), for the nfft/2+1 values given
	 * and their conjugate symmetric rest.
	 */
	public void complexToReal(int sign, float[] cx, float[] ry) {
		// The whole spectrum goes through the complex transform: JTransforms' unscaled real inverse
		// is not usable for every length.
		float[] a = new float[2 * nfft];
		for (int k = 0; k <= nfft / 2; k++) {
			float re = cx[2 * k];
			float im = sign > 0 ? cx[2 * k + 1] : -cx[2 * k + 1];
			a[2 * k] = re;
			a[2 * k + 1] = im;
			if (k > 0 && nfft - k > k) {
				a[2 * (nfft - k)] = re;
				a[2 * (nfft - k) + 1] = -im;
			}
		}
		fft.complexInverse(a, false);
		for (int j = 0; j < nfft; j++)
			ry[j] = a[2 * j];
	}

	/**
	 * Multiplies the first n1 values of rx by 1/nfft.
	 */
	public void scale(int n1, float[] rx) {
		float s = 1f / nfft;
		for (int i = 0; i < n1; i++)
			rx[i] *= s;
	}
}
