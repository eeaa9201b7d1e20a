/*
 * Turns the spectrum stored for each pixel in a source image's tags into one 16-bit intensity
 * image per wavelength band. processSummary and processIndex expand every source channel into N
 * output channels, one per integral ROI, so source channel c feeds outputs c*N to c*N+N-1, and
 * processSrcImage undoes that mapping with a modulo to pick the ROI. For each pixel it sums the
 * spectrum inside the ROI after subtracting the mean of an optional background band. createImage
 * gives each output a GRAY16 tag set copied from the source frame.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.fxElement.chart.calibration.SpectrographeCalibration;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;
import basicElement.mda.stackImage.postAcquisition.MdaStackImage;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Statistics;

public class ConfocalSpectroIntegralProcessor implements StackDataProcessorAllInOne {
	/**
	 * Optional band whose mean spectrum value is subtracted before integrating; null means nothing
	 * is subtracted.
	 */
	private RoiChartMinMax backgroundRoi;
	/**
	 * Bands to integrate, in output order; its size N fixes how many output channels each source
	 * channel becomes. The constructor copies the caller's entries into this list, so later
	 * changes to the caller's list do not reach it.
	 */
	private List<RoiChartMinMax> integralRois = new ArrayList<>();
	
	public ConfocalSpectroIntegralProcessor(List<RoiChartMinMax> integralRois, RoiChartMinMax backgroundRoi) {
		this.integralRois.addAll(integralRois);
		this.backgroundRoi = backgroundRoi;
	}

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		MdaSummary newSummary = summary.clone();
		
		List<List<ChannelObjSummary>> newChannels = new ArrayList<>();
		for (ChannelObjSummary chan : summary.getChannels().getChannelList()) {
			// Example: source channels A and B with two ROIs give groups A Roi1, A Roi2, B Roi1, B
			// Roi2, which matches the c*N+i order used by processIndex.
			for (int i = 0; i < integralRois.size(); i++) {
				ChannelObjSummary newChan = new ChannelObjSummary(chan);
				newChan.getBasePresetChannel().setName(newChan.getName() + " Roi" + (i+1));
				newChannels.add(Collections.singletonList(newChan));
			}
		}
		newSummary.getChannels().setChannelGroups(newChannels);
		
		return newSummary;
	}

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
		// Each output image is built from exactly one source image at offset 0, and getSrcSize
		// returns the matching count of 1.
		return 0;
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
		return 1;
	}

	@Override
	public ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImages) {
		MdaImage image0 = srcImages[0];
		int width = image0.getWidth();
		int height = image0.getHeight();
		ShortImageData data = new ShortImageData(width, height, 16, null);
		
		for (MdaImage src : srcImages) {
			// Undoes processIndex: with 3 ROIs, output channel 4 gives 4 % 3 = 1, the second ROI.
			int roiIndex = index.get(IndexType.channel) % integralRois.size();
			RoiChartMinMax roiChartMinMax = integralRois.get(roiIndex);
			
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The spectrum is looked up by the pixel's (x, y) in the source tags; a null
					// result leaves that pixel unwritten.
					int[] spectrographe = ConfocalSpectroProcessor.getSpectrographe(src.getTags(), x, y);
					JSONObject tags = src.getTags();
					// Column offset of the spectrograph crop, 0 when the tag is absent; toPixel
					// subtracts it so calibrated positions index the cropped spectrum.
					int cropX = tags.optInt("CropXSpectrographe");
					
					SpectrographeCalibration calibration = SpectrographeCalibration.getCalibration(tags);
					if (spectrographe != null) {
						int background = 0;
						if (backgroundRoi != null) {
							int bckIdxMin = toPixel(backgroundRoi.min, cropX, calibration);
							int bckIdxMax = toPixel(backgroundRoi.max, cropX, calibration);
							// Bounds may arrive in either order, so they are swapped and then
							// clamped to 0..length; a band outside the spectrum then covers an
							// empty or partial range.
							if (bckIdxMin > bckIdxMax) {
								int tmp = bckIdxMin;
								bckIdxMin = bckIdxMax;
								bckIdxMax = tmp;
							}
							bckIdxMin = NumberClamp.clamp(bckIdxMin, 0, spectrographe.length);
							bckIdxMax = NumberClamp.clamp(bckIdxMax, 0, spectrographe.length);
							
							background = (int) Statistics.getAverage(spectrographe, bckIdxMin, bckIdxMax);
						}
						
						int integral = 0;
						int roiMin = toPixel(roiChartMinMax.min, cropX, calibration);
						int roiMax = toPixel(roiChartMinMax.max, cropX, calibration);
						if (roiMin > roiMax) {
							int tmp = roiMin;
							roiMin = roiMax;
							roiMax = tmp;
						}
						roiMin = NumberClamp.clamp(roiMin, 0, spectrographe.length);
						roiMax = NumberClamp.clamp(roiMax, 0, spectrographe.length);
						// The upper bound is exclusive and only positive differences count.
						// Example: spectrum 5, 10, 20, 8 with background 6 and range 1 to 3 gives
						// (10-6)+(20-6) = 18.
						for (int i = roiMin; i < roiMax; i++) {
							int val = spectrographe[i] - background;
							if (val > 0)
								integral += val;
						}

						data.setIntValue(x, y, integral);
					}
				}
			}
		}
		
		return data;
	}

	/**
	 * Maps a band limit to a spectrum index: with a calibration, the calibrated pixel minus the
	 * crop offset (pixel 512 with crop 100 gives 412); without one, the value is taken as an index
	 * directly. The cast truncates toward zero.
	 */
	private static int toPixel(double lambda, int cropX, SpectrographeCalibration calibration) {
		return (int) (calibration == null ? lambda : calibration.toPixel(lambda) - cropX);
	}

	@Override
	public MdaStackImage createImage(MdaSummary srcSummary, MdaImage imageAdded,
			ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		ImageIndex srcIndex = imageAdded.getImageIndex();
		int srcSize = getSrcSize(srcSummary, srcIndex, newImageIndex);
		MdaStackImage stackImage = createStackImage(srcSummary, imageAdded, srcSize);
		stackImage.setUseOnlyWeakRef(tempData);

		try {
			JSONObject tags = new JSONObject();
			JSONObject originTags = imageAdded.getTags();
			MMTags.setCamera(tags, MMTags.getCamera(originTags));
			MMTags.setWidth(tags, MMTags.getWidth(originTags));
			MMTags.setHeight(tags, MMTags.getHeight(originTags));
			// The output is always tagged as 16-bit grey, whatever the source pixel type, matching
			// the ShortImageData built in processSrcImage.
			MMTags.setPixelType(tags, "GRAY16");
			MMTags.setBitDepth(tags, 16);
			MMTags.setPixelSizeUm(tags, MMTags.getPixelSizeUm(originTags));
			stackImage.setTags(tags);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The name comes from the output channel built in processSummary, for example "A Roi2".
		stackImage.setName(curSummary.getChannels().getChannelObj(newImageIndex.get(IndexType.channel)).getName());
		
		return stackImage;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		List<ImageIndex> indexes = new ArrayList<>(integralRois.size());
		
		// Source channel c yields output channels c*N through c*N+N-1; with N = 2, channel 1 gives
		// 2 and 3.
		int chanOffset = srcIndex.get(IndexType.channel) * integralRois.size();
		for (int i = 0; i < integralRois.size(); i++) {
			ImageIndex newIndex = srcIndex.clone();
			
			newIndex.set(IndexType.channel, chanOffset + i);
			
			indexes.add(newIndex);
		}
		return indexes;
	}

	/**
	 * Band limits: wavelengths when the image carries a spectrograph calibration, otherwise raw
	 * spectrum indices, as toPixel decides. Either order is accepted.
	 */
	public static final class RoiChartMinMax {
		private int min;
		private int max;
		
		public RoiChartMinMax(int min, int max) {
			this.min = min;
			this.max = max;
		}
		
		/**
		 * A missing "Min" or "Max" key reads as 0, the org.json optInt default.
		 */
		public RoiChartMinMax(JSONObject json) {
			this.min = json.optInt("Min");
			this.max = json.optInt("Max");
		}
		
		public JSONObject toJson() throws JSONException {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Min", min);
			jsonObject.put("Max", max);
			
			return jsonObject;
		}
		
		public int getMin() {
			return min;
		}
		
		public int getMax() {
			return max;
		}
	}
}
