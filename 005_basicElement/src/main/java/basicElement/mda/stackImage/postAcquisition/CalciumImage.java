/*
 * Builds a ratio image from two frames of the stack by dividing, pixel by pixel, the frame at
 * index1 by the frame at index2, and returns the result as 32-bit float data. The cut-off for each
 * frame is either the fixed minThreshold or, once noise ROI points are set, that frame's maximum
 * over those points. setCalciumParam sets all four parameters before computeImageData reads them,
 * and a hard clear drops the ROI so the fixed threshold applies again.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.imageTreatment.ImageStatistic;
import basicElement.io.ImageLoaderSaver;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;

public class CalciumImage extends MdaStackImageImpl{

	 int minThreshold;
	 PointInt[] pointsNoiceRoi;
	 /**
	  * index1 selects the numerator frame and index2 the denominator frame; they default to 0 and
	  * 1.
	  */
	 int index1,index2;
	
	 
	
	public CalciumImage(	MdaImage[] stackObj,int width,int height,int pixelSize,int bitDepth, ImageIndex imageIndex,ImageLoaderSaver imageIo) {
		super(stackObj, width, height, pixelSize, bitDepth, imageIndex,imageIo, true);
		minThreshold =0;
		index1 =0;
		index2 = 1;
	}
	
	
	@Override
	public ImageData computeImageData() {
		if(srcImages.length < 2)throw new UnsupportedOperationException("Cannot compute a calcium image with a stack of "+srcImages.length+" image");
		ImageData first= srcImages[index1].getData(),second = srcImages[index2].getData();
		int minThreshold1,minThreshold2;
		// With a noise ROI, each frame gets its own threshold equal to its brightest value inside
		// the ROI, so pixels no brighter than that background are dropped.
		if(pointsNoiceRoi == null){
			minThreshold1 = minThreshold;
			minThreshold2 = minThreshold;
		}else{
		minThreshold1 = ImageStatistic.imageMax(first, pointsNoiceRoi);
		minThreshold2 = ImageStatistic.imageMax(second,pointsNoiceRoi);
		}

		float[] floatPixels = new float[width*height];
		float max=0;
		
		int pixel1,pixel2;
		for(int i = 0;i< width*height;i++){
			pixel2=second.getIntValue(i);
			pixel1=first.getIntValue(i);
			// Upper bound is the largest value the bit depth allows; for 12 bits, a pixel of 5000
			// is skipped. Skipped pixels keep the array's default of 0.
			if(minThreshold1 > pixel1 || (1 << first.getBitDepth())-1 < pixel1 )continue;
			if(minThreshold2 > pixel2 || (1 << second.getBitDepth())-1 < pixel2 )continue;

			floatPixels[i] = (float)pixel1 / (float)pixel2;
			max = Math.max(floatPixels[i], max);

		}
		return new FloatImageData(width,height,32,floatPixels);
	}
	

	/**
	 * A null ROI makes computeImageData fall back to the fixed threshold.
	 */
	public void setCalciumParam(int minTreshhold,int index1, int index2,PointInt[] pointsNoiceRoi){
		this.pointsNoiceRoi=pointsNoiceRoi;
		this.minThreshold=minTreshhold;
		this.index1=index1;
		this.index2=index2;
	}
	
	public int getMinTreshold() {
		return minThreshold;
	}

	public int getIndex1() {
		return index1;
	}

	public int getIndex2() {
		return index2;
	}

	@Override
	public void clear(boolean hardClear){
		super.clear(hardClear);
		if(hardClear){
			pointsNoiceRoi=null;
		}
	}
	
	
	
	
	
}
