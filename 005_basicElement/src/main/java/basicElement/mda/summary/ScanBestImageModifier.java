/*
 * Scores each incoming image through the subclass and keeps the highest-scoring image and its
 * parameters. When the configured number of images has arrived, it applies the best image's status
 * to the sequence with modifySequence, signals the synchronizer and clears its state for the next
 * batch. Subclasses supply the score, the batch size, the device id pairs and the parameters to
 * modify.
 */
package basicElement.mda.summary;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;

import controller.postAcquisition.mda.AcquisitionServiceContext;

import java.util.ArrayList;
import java.util.List;

public abstract class ScanBestImageModifier extends AcquisitionModifier {

	/**
	 * Counts images in the current batch and is compared with getImageToProcessNumber for
	 * equality.
	 */
	private int imageProccessed = 0;
	private MdaImage bestImage;
	private ImageParameters bestImageParams;
	/**
	 * NaN means no image scored yet, so the first image of a batch always becomes the best.
	 */
	private double bestScore = Double.NaN;
	/** Default behaviour for the modifier is to wait for all image before modifying the sequence. 
	 *  You may want to deactivate this if there is an other condition, scrutated in an other place. */
	private boolean sequenceModificationActive = true;

	private List<SimpleImageParameters> processedImageParams = new ArrayList<>();

	public ScanBestImageModifier() {
	}

	/**
	 * Copy constructor
	 */
	public ScanBestImageModifier(ScanBestImageModifier scanBestImageModifier) {
		super(scanBestImageModifier);
	}
	public ScanBestImageModifier(List<ChangePredicate> occurences) {
		super(occurences);
	}

	public ImageParameters getBestImageParameters() {
		return bestImageParams;
	}

	public MdaImage getBestImage() {
		return bestImage;
	}

	public List<SimpleImageParameters> getProcessedImageParams() {
		return processedImageParams;
	}

	@Override
	public void addImage(final AcquisitionServiceContext context, final SimpleImageParameters params, final ImageStreamStep imageStream,
			final MdaImage image) {
		this.processedImageParams.add(params);

		final double score = getScore(image);
		Logger.log(ELogLevel.LOG_INFO, image.getImageIndex() + " " + params.getIndex() + " " + score + " "
				+ getSubDeviceIds().stream().map(e -> MMTags.getDeviceValue(image.getTags(), e.getFirst())).toList());
		// The strict comparison keeps the earlier image on ties; for example, scores 0.4, 0.7, 0.7
		// keep the second image.
		if (Double.isNaN(bestScore) || score > bestScore) {
			Logger.log(ELogLevel.LOG_INFO, "\tnew best score");
			bestImageParams = params;
			bestImage = image;
			bestScore = score;
		}

		imageProccessed++;

		// Equality is used, so while modification is inactive the counter runs past the batch size
		// and no later image triggers it until reset() clears the counter.
		if (sequenceModificationActive && imageProccessed == getImageToProcessNumber()) {
			try {
				modifySequence(getBestImageParameters().getStatus(), getStatusToModify(), getSubDeviceIds());
			} catch (final Exception e) {
				e.printStackTrace();
			}
			if (getSynchroInst() != null) {
				getSynchroInst().done();
			}

			resetBestImage();
		}
	}

	public void setSequenceModificationActive(boolean sequenceModificationActive) {
		this.sequenceModificationActive = sequenceModificationActive;
	}

	protected abstract List<Pair<SubDeviceId, SubDeviceId>> getSubDeviceIds();

	protected abstract int getImageToProcessNumber();

	protected abstract double getScore(MdaImage image);

	protected abstract SimpleImageParameters getStatusToModify();

	private void resetBestImage() {
		this.processedImageParams.clear();
		this.imageProccessed = 0;
		bestImageParams = null;
		bestImage = null;
		bestScore = Double.NaN;
	}

	/**
	 * Unlike the automatic reset after a batch, this also resets the synchronizer's run count.
	 */
	public void reset() {
		this.resetBestImage();
		if (getSynchroInst() != null) {
			this.getSynchroInst().resetRunCount();
		}
	}

}
