/*
 * Computes wavelength / (2·n·(1 − cos(asin(na / n)))) in the wavelength's unit. If na exceeds n,
 * asin returns NaN, and so does the result.
 */
package utils;

public class NyquistStep {


    public static double computeNyquistStep(double wavelength, double na, double refractiveIndex) {
        double alpha = Math.asin(na / refractiveIndex);

        return wavelength / (2 * refractiveIndex * (1 - Math.cos(alpha)));
    }

    public static void main (String[] args) {
        System.out.println(computeNyquistStep(520, 1.3, 1.515));
    }
}
