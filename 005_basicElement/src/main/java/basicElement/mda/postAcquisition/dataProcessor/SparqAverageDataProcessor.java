/*
 * Averages a stack of SPARQ source images pixel by pixel as they arrive. getSrcIndex and
 * getSrcSize give each image's slot and the stack length according to the SPARQ mode. processIndex
 * maps a source index to the averaged output index, and processSummary marks SPARQ dimensions as
 * averaged. addImage folds each image into a running mean that is carried between calls in
 * SimpleImageProcessorTmpData, together with the count of images averaged so far.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageProcessorTmpData;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.SimpleImageProcessorTmpData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.SparqDimensionSummary;

import java.util.Collections;
import java.util.List;

public class SparqAverageDataProcessor implements StackDataProcessorOnFly {
	@Override
	public ImageProcessorTmpData addImage(MdaImage addedImage, int srcSize, ImageProcessorTmpData imageTmpdata) {
		ImageData fullData = addedImage.getData();
		int imageAveragedCount = 0;
		ImageData processedData;
		// Without previous tmp data the average starts on a new compatible buffer with a count of
		// 0.
		if(imageTmpdata instanceof SimpleImageProcessorTmpData && imageTmpdata.getImageData() != null) {
			processedData = imageTmpdata.getImageData();
			Object tmpData = ((SimpleImageProcessorTmpData)imageTmpdata).getTmpData();
			if(tmpData instanceof Number) {
				imageAveragedCount = ((Number)tmpData).intValue();
			}
		}else {
			processedData = fullData.createCompatibleImageData();
		}
		// Only the channels and area that both images share are updated.
		int chan = Math.min(processedData.getChannelNumber(),fullData.getChannelNumber());
		int width = Math.min(processedData.getFullWidth(),fullData.getFullWidth());
		int height = Math.min(processedData.getFullHeight(),fullData.getFullHeight());
		for(int c=0;c<chan;c++) {
			for(int y=0;y<height;y++) {
				for(int x=0;x<width;x++) {
					int curProcessedVal = processedData.getChannelIntValue(c, x, y);
					int pixVal = fullData.getChannelIntValue(c, x, y);
					// Running integer mean: a mean of 100 over 3 images plus a pixel of 120 gives
					// (300+120)/4 = 105. With a count of 0 the new pixel is copied as is, and
					// truncation at each step can pull the result below the exact mean.
					int newProcessedVal = (curProcessedVal*imageAveragedCount + pixVal)/(imageAveragedCount + 1);
					processedData.setChannelIntValue(c, x, y, newProcessedVal);
				}
			}
		}
		// The returned count includes this image, for the next call.
		return new SimpleImageProcessorTmpData(processedData, imageAveragedCount+1);
	}

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
		SparqDimensionSummary sparqDimension = SparqDataProcessor2.getSparqDimension(srcSummary);
		int sparqIndex = imageAdded.getImageIndex().get(sparqDimension.getImageIndex());
		switch(sparqDimension.getSparqMode()) {
		case DYNAMIC_PRECISION_MODE:
			// In dynamic precision mode, consecutive groups of speckle images are averaged: with 4
			// speckle images, index 9 goes to slot 9 % 4 = 1 of output 9 / 4 = 2 (see
			// processIndex).
			return sparqIndex % sparqDimension.getSpeckleImageNb();
		case STRUCTURAL_IMAGING_MODE:
			return sparqIndex;
		default:
			// Other modes treat each image as a stack of one at slot 0.
			return 0;
		}
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
		SparqDimensionSummary sparqDimension = SparqDataProcessor2.getSparqDimension(srcSummary);
		switch(sparqDimension.getSparqMode()) {
		case DYNAMIC_PRECISION_MODE:
			return sparqDimension.getSpeckleImageNb();
		case STRUCTURAL_IMAGING_MODE:
			return sparqDimension.getUniformImageNb();
		default:
			return 1;
		}
	}

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		MdaSummary clone = summary.clone();
		for(DimensionSummary dim : clone.getMinMaxDims()) {
			// Every SPARQ dimension in the clone is tagged with the AVERAGE step; other dimensions
			// are left as they are.
			if(dim instanceof SparqDimensionSummary) {
				((SparqDimensionSummary)dim).setSparqProcessedMode(SparqDimensionSummary.SparqProcessStep.AVERAGE);
			}
		}
		return clone;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		SparqDimensionSummary sparqDimension = SparqDataProcessor2.getSparqDimension(srcSummary);
		switch(sparqDimension.getSparqMode()) {
		case DYNAMIC_PRECISION_MODE:
			ImageIndex fastPrecisionModeIndex = srcIndex.clone();
			fastPrecisionModeIndex.set(sparqDimension.getImageIndex(), srcIndex.get(sparqDimension.getImageIndex())/sparqDimension.getSpeckleImageNb());
			return Collections.singletonList(fastPrecisionModeIndex);
		case STRUCTURAL_IMAGING_MODE:
				ImageIndex fixModeIndex = srcIndex.clone();
				// In structural mode every uniform image maps to output index 0.
				fixModeIndex.set(sparqDimension.getImageIndex(), 0);
				return Collections.singletonList(fixModeIndex);
		default:
			return Collections.singletonList(srcIndex);
		}
	}
}
