/*
 * Passes each acquired image through unchanged, one output per source index, while copying
 * spectrograph calibration data into the copy's tags. Images are then saved with an extra writer
 * that dumps spectra to CSV files. The summary is cloned and no pixel processing happens in
 * processImage, so everything happens in createImage.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.fxElement.chart.calibration.SpectrographeCalibration;
import basicElement.io.ExtraMetadataWriter;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.MdaSummary;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;

public class SpectrographeMetadataProcessor extends SpectrographeCalibrationProcessor{

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		return summary.clone();
	}

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempImage) {
		// The clone gets the source's data object set explicitly, so the output shares pixel data
		// with the source image and only its tags diverge.
		MdaImage clone = imageAdded.clone();
		clone.setData(imageAdded.getData());
		
		SpectrographeCalibration spectroCalibLoc = getSpectrographeCalibration();
		// Without a calibration the clone keeps its original tags. A JSONException is only
		// printed, and the partly tagged clone is still returned.
		if (spectroCalibLoc!=null) {
			try {
				// The crop offset is stored under this key because the CSV writer reads it back to
				// shift its column positions.
				clone.getTags().put("CropXSpectrographe", MMTags.getCropX(imageAdded.getTags()));
				spectroCalibLoc.completeJson(clone.getTags());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return clone;
	}

	@Override
	public boolean isWrapperProcess(MdaSummary srcSummary) {
		return true;
	}
	
	@Override
	public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		// One-to-one mapping: each source index produces exactly one output image at the same
		// index.
		return Collections.singletonList(srcIndex);
	}
	
	@Override
	public Collection<ExtraMetadataWriter> getExtraMetadataSavers() {
		return Collections.singleton(new SpectrographeSaver());
	}
}
