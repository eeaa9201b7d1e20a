/*
 * Uses ImageJ to compute a per-pixel, intensity-weighted mean gate delay over a stack of frames.
 * Frames are stacked, duplicated, smoothed, and the first slice's mode is subtracted. A 0/1 mask
 * taken from the first slice keeps only pixels inside the threshold window. The mean delay image
 * is multiplied by that mask and converted to 16-bit, and traitementGille then wraps it as
 * ImageData according to the first image's pixel size.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

import ij.ImagePlus;
import ij.ImageStack;
import ij.WindowManager;
import ij.plugin.Duplicator;
import ij.plugin.ImageCalculator;
import ij.plugin.Thresholder;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

public class ComputeFlimIJ {
	public static ImageData traitementGille(
			MdaImage[] images, int stepDelay, int gateWidth, int threshold) {
		ImageData res = null;
		ImagePlus flimImagePlus = doTraitementGille(images, stepDelay,
				gateWidth, threshold);
		ImageProcessor flimImageProc = flimImagePlus.getProcessor();
		Object pixels = null;
		// Pixel sizes 1, 2 and 4 map to byte, raw short and colour pixels; any other size leaves
		// pixels null.
		if (images[0].getPixelSize() == 1)
			pixels = flimImageProc.convertToByteProcessor().getPixels();
		else if (images[0].getPixelSize() == 2)
			pixels = flimImageProc.getPixels();
		else if (images[0].getPixelSize() == 4)
			pixels = flimImageProc.convertToColorProcessor().getPixels();
		res = ImageData.createImageData(images[0].getWidth(),
				images[0].getHeight(), 16, images[0].getPixelSize(), pixels);
		return res;
	}

	private static ImagePlus doTraitementGille(
			MdaImage[] images, int stepDelay, int gateWidth, int threshold) {

		int bitdepth = images[0].getBitDepth();
		ImageStack stack = new ImageStack(images[0].getWidth(),
				images[0].getHeight());
		for (int i = 0; i < images.length; i++) {
			MdaImage mdaImage = images[i];
			ImageProcessor processor = mdaImage.getData().getImageProcessor();
			stack.addSlice(processor);
		}
		ImagePlus imp0 = new ImagePlus("", stack);

		// Working on a duplicate keeps the smoothing and subtraction off the source frames' pixel
		// arrays, which the stack holds by reference.
		ImagePlus imp = new Duplicator().run(imp0);

		// Smooth Stack and subtract the dark values (mode)
		ImageStack is = imp.getStack();
		// The statistics cover the current slice, so the mode of the first slice alone is
		// subtracted from every slice.
		ImageStatistics iStat = imp.getStatistics();
		double x = iStat.dmode;
		for (int i = 1; i <= imp.getStackSize(); i++) {
			ImageProcessor iProc = is.getProcessor(i);
			iProc.smooth(); // ImageJ's 3x3 mean filter
			iProc.subtract(x); // subtract the dark values (image mode)
		}
		// prepare mask
		ImagePlus imp4 = new Duplicator().run(imp, 1, 1);
		ImageProcessor ip4 = imp4.getProcessor();
		ip4.setThreshold(threshold, (1 << bitdepth) - 1 - x,
				0);
		// Thresholder acts on the current image, so imp4 is made current for this call; the "mask"
		// command turns it into 0/255 pixels.
		WindowManager.setTempCurrentImage(imp4);
		Thresholder t = new Thresholder();
		t.run("mask");

		// result for first bin
		ImageProcessor ipRes1 = new FloatProcessor(imp.getWidth(),
				imp.getHeight());
		float[] ipPixRes1 = (float[]) ipRes1.getPixels();
		ImageProcessor ip5 = imp4.getProcessor().convertToFloat();
		float[] ipPix1 = (float[]) ip5.getPixels();
		// Dividing by 255 turns the mask into 0/1 weights.
		float constant = 255;
		for (int j = 0; j < ipPix1.length; j++) {
			ipPixRes1[j] = ipPix1[j] / constant;
		}
		ImagePlus imp5 = new ImagePlus("res1", ipRes1);

		ImageProcessor ipResult = new FloatProcessor(imp.getWidth(),
				imp.getHeight());
		float[] pResult = (float[]) ipResult.getPixels();
		float[] pSum = new float[pResult.length]; // used later to store sum

		int size = imp.getStackSize();
		int[] coeffs = new int[size];
		for (int k = 0; k < coeffs.length; k++) {
			// The integer division truncates half the gate width. Example: stepDelay 500 and
			// gateWidth 201 give 100, 600, 1100 and so on.
			coeffs[k] = stepDelay * k + gateWidth / 2;
		}

		ImageStack is1 = imp.getStack();

		long pLength = 0;
		float[] p;
		// Stack slices are numbered from 1, so coefficient i-1 belongs to slice i.
		for (int i = 1; i <= size; i++) {
			p = (float[]) is1.getProcessor(i).convertToFloat().getPixels();
			if (i == 1) {
				// beginning
				pLength = p.length;
				for (int j = 0; j < pLength; j++) {
					pResult[j] = coeffs[0] * p[j];
					pSum[j] = p[j];
				}

			// middle
			} else {
				for (int j = 0; j < pLength; j++) {
					pResult[j] += coeffs[i - 1] * p[j];
					pSum[j] += p[j];
				}

			}

		}

		// Example with two slices at intensities 30 and 10 and coefficients 100 and 600:
		// (3000+6000)/40 = 225.
		for (int j = 0; j < pLength; j++)
			pResult[j] /= pSum[j];

		ImagePlus imp3 = new ImagePlus("result", ipResult);

		ImageCalculator ic = new ImageCalculator();
		// Multiplying by the mask sets pixels outside the threshold window to 0.
		imp5 = ic.run("Multiply create 32-bit", imp5, imp3);

		ImageProcessor ip6 = imp5.getProcessor();
		// No scaling is applied, so pixel values stay in delay units.
		ImageProcessor ip7 = ip6.convertToShort(false);
		return new ImagePlus("flim", ip7);
		
	}
}
