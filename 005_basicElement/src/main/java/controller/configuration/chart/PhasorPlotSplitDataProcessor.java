/*
 * Splits a phasor image stack into one 16-bit intensity channel per chart ROI. An output pixel
 * gets the intensity only where its phasor, built from the mod and phase sources, lies inside that
 * ROI's rectangle. processSummary declares the new channels, and processIndex maps each of the
 * three source channels onto every ROI channel. processSrcImage then builds each output image from
 * the intensity, mod and phase sources.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.chartfxlib.RoiChart2;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.dataProcessor.StackDataProcessorAllInOne;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.PresetChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhasorPlotSplitDataProcessor implements StackDataProcessorAllInOne {
	
	/**
	 * One ROI per output channel; the array position is the channel index used by processIndex and
	 * processSrcImage.
	 */
	private RoiChart2[] rois;

	

	public PhasorPlotSplitDataProcessor(RoiChart2[] rois) {
		this.rois = rois;
	}

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		// Every ROI channel goes into a single group. They are named PcoFlim1, PcoFlim2 and so on,
		// each with a LUT in its ROI color.
		MdaSummary newSummary = summary.clone();

		newSummary.getChannels().setUsed(true);
		List<ChannelObjSummary> channelList = new ArrayList<>();
		for (int i = 0; i < rois.length; i++) {
			PresetChannel presetChannel = new PresetChannel("");
			presetChannel.setLut(new ScaleAndLut(ScaleAndLut.generateLut(rois[i].getColor())));
			channelList.add(new ChannelObjSummary(true, Collections.singletonList("PcoFlim" + (i + 1)), 0, 100.0,
					false, 0.0, presetChannel, Collections.emptyList()));
		}
		List<List<ChannelObjSummary>> channelGroupList = new ArrayList<>();
		channelGroupList.add(channelList);
		newSummary.getChannels().setChannelGroups(channelGroupList);

		return newSummary;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		// Source channels 0 to 2 each feed every ROI channel, and higher channels produce no
		// output index. With two ROIs, source channel 1 yields indexes with channel 0 and channel
		// 1.
		if (srcIndex.get(IndexType.channel) < 3) {

			List<ImageIndex> indexes = new ArrayList<>(this.rois.length);
			for (int i = 0; i < rois.length; i++) {
				ImageIndex clone = srcIndex.clone();
				clone.set(IndexType.channel, i);
				indexes.add(clone);
			}
			return indexes;
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
		return imageAdded.getImageIndex().get(IndexType.channel);
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
		// Three sources per output image, in the order intensity, mod, phase that processSrcImage
		// reads.
		return PhasorPlotGenerator.DATA_SIZE;
	}

	@Override
	public ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImages) {

		RoiChart2 roi = rois[index.get(IndexType.channel)];

		// Suppose a structure of the image : index 0 : intensity ; 1 : mod ; 2 : phase
		// (see "PhasorPlotGenerator")
		ImageData intensityData = image.getSrc(0).getData();
		ImageData modData = image.getSrc(1).getData();
		ImageData phaseData = image.getSrc(2).getData();

		// Intensity data kept only where the phasor lies inside the ROI
		ImageData res = new ShortImageData(intensityData.getWidth(), intensityData.getHeight(), 16, null);

		// Pixels are walked by linear index, and pixels outside the ROI are never written. The
		// test uses the strict bounds and absolute phase of the mask test in PhasorPlotGenerator.
		for (int n = 0; n < (res.getWidth() * res.getHeight()); n++) {
			double modVal = modData.getDoubleValue(n);
			double phaseVal = Math.abs(phaseData.getDoubleValue(n));
			double realPart = modVal * Math.cos(phaseVal);
			double imaginaryPart = modVal * Math.sin(phaseVal);

			if (realPart > roi.getXMin() && realPart < roi.getXMax() && imaginaryPart > roi.getYMin()
					&& imaginaryPart < roi.getYMax()) {
				// Multiplying by 65535, the largest 16-bit value, maps an intensity of 1.0 to full
				// scale.
				res.setDoubleValue(n, intensityData.getDoubleValue(n) * 65535.0);
			} 
		}
	
		return res;

	}

	@Override
	public void processTags(MdaImage addedImage, JSONObject tags) throws JSONException {
		StackDataProcessorAllInOne.super.processTags(addedImage, tags);
		// Output images are 16-bit gray
		MMTags.setPixelType(tags, "GRAY16");
		MMTags.setBitDepth(tags, 16);
	}
}
