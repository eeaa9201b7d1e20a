/*
 * Tracks one autofocus run and keeps the image that scored highest under the supplied scoring
 * function. processImage scores each image and records its parameters and the image in arrival
 * order. It replaces the best image only on a strictly higher score. reset clears the recorded
 * lists and best result, so it must run between runs or earlier images stay in the lists and the
 * comparison.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.MdaImage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToDoubleFunction;

public class AutofocusProcess {
	private ToDoubleFunction<MdaImage> autofocusAlgo;
	private MdaImage bestImage;
	private List<ImageParameters> processedImageParams = new ArrayList<>();
	private ImageParameters bestImageParams;
	private double bestScore;
	private List<MdaImage> processedImages = new ArrayList<>();

	public AutofocusProcess(ToDoubleFunction<MdaImage> autofocusAlgo) {
		this.autofocusAlgo = autofocusAlgo;
		reset();
	}

	public int getImageProcessed() {
		return this.processedImages.size();
	}
	public List<MdaImage> getProcessedImages() {
		return processedImages;
	}

	public void processImage(ImageParameters params, MdaImage image) {
		double score = autofocusAlgo.applyAsDouble(image);
		processedImageParams.add(params);
		// NaN marks that no score is held yet, so the first image always becomes best; ties keep
		// the earlier image, and a NaN score never replaces a real one.
		if (Double.isNaN(bestScore) || score > bestScore) {
			bestImageParams = params;
			bestImage = image;
			bestScore = score;
		}
		processedImages.add(image);
	}
	public MdaImage getBestImage() {
		return bestImage;
	}

	public void reset() {
		processedImages.clear();
		bestScore = Double.NaN;
		bestImageParams = null;
		bestImage = null;
		processedImageParams.clear();
	}

	public ImageParameters getBestImageParameters() {
		return bestImageParams;
	}

	public List<ImageParameters> getProcessedImageParams() {
		return processedImageParams;
	}
}
