/*
 * Three pure-Java versions of the same intensity-weighted mean delay, each working directly on
 * ImageData. Every frame is 3x3 mean-smoothed, and the first image's dark mode is subtracted. Each
 * pixel's delays, stepDelay*k + gateWidth/2, are weighted by its intensity in each frame. Only the
 * first frame decides whether a pixel is kept; rejected pixels end up as 0.
 * traitementGilleConverted and traitementGilleConverted2 smooth copies through copyAndSmooth
 * first, while flimProcess smooths inline and tests raw values.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;

public class ComputeFlimOptimized {

	public static ImageData traitementGilleConverted(
			MdaImage[] images, int stepDelay, int gateWidth, int threshold) {
		int dMode,bitdepth,height,width;
		ImageData dataRes;
		bitdepth=images[0].getBitDepth();
		height=images[0].getHeight();
		width=images[0].getWidth();
		ImageData[] datas = new ImageData[images.length];
		ImageData smoothed;
		dMode = images[0].getDMode();
		int n;
		for(int i=0;i<images.length;i++){
			smoothed = copyAndSmooth(images[i].getData());
			for(n = 0;n<smoothed.getHeight()*smoothed.getWidth();n++){
				// Subtracting the mode is clamped at 0, so dark pixels never go negative.
				smoothed.setIntValue(n,Math.max(smoothed.getIntValue(n)-dMode,0));
			}
			datas[i]=smoothed;
		}
		
		float[] coeffs = new float[images.length];
		for (int k = 0; k < coeffs.length; k++) {
			// Float coefficients keep the half: a gateWidth of 25 adds 12.5.
			coeffs[k] = (float)(stepDelay * k + gateWidth/2.0);
		}
		int sample;
		float num,flimPix;
		int i;
		int denum;
		dataRes=datas[0].createCompatibleImageData();
		for(n = 0;n<height*width;n++){
			sample=datas[0].getIntValue(n);
					// Values were already lowered by dMode, so saturation also moves down. For 12
					// bits with dMode 100, a sample must be above threshold and below 3995.
					if(sample < (1 << bitdepth)-1 - dMode && sample > threshold){
						num = sample * coeffs[0];
						denum = sample;
						for(i=1;i<datas.length;i++){
							sample=datas[i].getIntValue(n);
						 num = num + (sample) * coeffs[i];
						 denum += sample; 
						}
						// This is the weighted mean delay, which is rounded into the result;
						// rejected pixels get 0.
						flimPix = num / denum;
						dataRes.setIntValue(n,Math.round(flimPix ));
					}
					else dataRes.setIntValue(n,0);
				
		}
		return dataRes;

	}


	public static ImageData flimProcess(
			MdaImage[] images, int stepDelay, int gateWidth, int thresholdMin,int thresholdMax) {
		int dMode,height,width,bitdepth;

		dMode = images[0].getDMode();
		height=images[0].getHeight();
		width=images[0].getWidth();
		bitdepth=images[0].getBitDepth();
		// pixelMin adds the mode because it is compared with raw, unsmoothed values: dMode 100 and
		// thresholdMin 50 give 150. pixelMax is capped at the largest value the bit depth allows.
		int x,y,pixelMin = dMode+thresholdMin,pixelMax = Math.min(thresholdMax,(1 << bitdepth) -1);
		float[] coeffs = new float[images.length];
		for (int k = 0; k < coeffs.length; k++) {
			coeffs[k] = (float)(stepDelay * k + gateWidth/2.0);
		}
		float[] numerators = new float[width*height];
		float[] denominators = new float[width*height];
		ImageData data;
		double smoothedVal;
		int xWest,yNorth,xEast,ySouth,w,n,c,e,nw,ne,sw,s,se;
		for(int i = 0;i<coeffs.length;i++)
		{
			data = images[i].getData();
			for(y = 0;y<height;y++){
				for(x = 0;x<width;x++){
					c=data.getIntValue(x, y);
					// Frames after the first are summed for every pixel. For pixels already marked
					// NaN, the sum stays NaN.
					if (i > 0||(c > pixelMin && c < pixelMax)) { //if c is not out of range, the process needs to get the smoothed value of the borders
						// Neighbour coordinates are clamped to the image, so edge pixels reuse
						// their own row or column.
						xWest= (x>0)?x-1:x;
						xEast = (x<width-1)?x+1:width-1;
						yNorth = (y>0)?y-1:y;
						ySouth = (y<height-1)?y+1:height-1;
						w=data.getIntValue(xWest,y);
						e=data.getIntValue(xEast,y);
						nw=data.getIntValue(xWest,yNorth);
						ne=data.getIntValue(xEast,yNorth);
						sw=data.getIntValue(xWest,ySouth);
						se=data.getIntValue(xEast,ySouth);
						n=data.getIntValue(x,yNorth);
						s=data.getIntValue(x,ySouth);
						// The mean of nine values minus the mode is not clamped here, so it can be
						// negative.
						smoothedVal=(nw+n+ne+w+c+e+sw+s+se)/9.0 - dMode;
						numerators[x+y*width] = (float)(numerators[x+y*width] + smoothedVal * coeffs[i]);
						denominators[x+y*width] = (float)(denominators[x+y*width] + smoothedVal);
					}
					else{
						numerators[x+y*width]=Float.NaN;
					}
				}
			}
		}
		ImageData dataRes=new ShortImageData(width,height,16,null);
		for(int i=0;i< numerators.length;i++){
			float f = numerators[i];
			float j = denominators[i];
			// Math.round of NaN returns 0, which is how rejected pixels become 0.
			dataRes.setIntValue(i,Math.round(f / j));
		}
		return dataRes;

	}

	
	/**
	 * Same rule as traitementGilleConverted, but the sums are kept in per-pixel arrays and filled
	 * one frame at a time, with frames in the outer loop.
	 */
	public static ImageData traitementGilleConverted2(
			MdaImage[] images, int stepDelay, int gateWidth, int threshold) {
		int dMode,bitdepth,height,width;
		ImageData dataRes;
		bitdepth=images[0].getBitDepth();
		height=images[0].getHeight();
		width=images[0].getWidth();
		ImageData[] datas = new ImageData[images.length];
		ImageData smoothed;
		dMode = images[0].getDMode();
		int n;
		for(int i=0;i<images.length;i++){
			smoothed = copyAndSmooth(images[i].getData());
			for(n = 0;n<smoothed.getHeight()*smoothed.getWidth();n++){
				smoothed.setIntValue(n,Math.max(smoothed.getIntValue(n)-dMode,0));
			}
			datas[i]=smoothed;
		}
		
		float[] coeffs = new float[images.length];
		for (int k = 0; k < coeffs.length; k++) {
			coeffs[k] = (float)(stepDelay * k + gateWidth/2.0);
		}
		int sample;
		int i;
		dataRes=datas[0].createCompatibleImageData();
		float[] numerators = new float[width*height];
		int[] denominators = new int[width*height];
		for(n = 0;n<height*width;n++){
			sample=datas[0].getIntValue(n);
					if(sample < (1 << bitdepth)-1 - dMode && sample > threshold){
						 numerators[n] = (sample) * coeffs[0];
						 denominators[n] = sample; 
					
					}
					else {
						numerators[n] = Float.NaN;
					}
		}
		
		for(i=1;i<datas.length;i++){
			for(n=0;n<height*width;n++){
				// A NaN numerator marks a pixel rejected by the first frame, so the remaining
				// frames skip it.
				if(Float.isNaN(numerators[n])) continue;
				sample=datas[i].getIntValue(n);
				numerators[n] += (sample) * coeffs[i];
				denominators[n] += sample; 
			}
			
		
		}
		for(i=0;i<numerators.length;i++){
			float f=numerators[i];
			int j=denominators[i];
			dataRes.setIntValue(i,Math.round(f / j ));
		}
		return dataRes;

	}
	
	/**
	 * Returns a 3x3 mean of data in a new compatible ImageData, rounded to the nearest integer by
	 * the +4: a sum of 13 gives 1 and a sum of 14 gives 2.
	 */
	private static ImageData copyAndSmooth(ImageData data) {
		ImageData newData = data.createCompatibleImageData();
		int roiX = 0, roiY= 0;
		for (int y =0; y < data.getHeight(); y++) {
			newData.setIntValue(0, y,data.getIntValue(0, y));
			newData.setIntValue(data.getWidth()-1, y,data.getIntValue(data.getWidth()-1, y));
		}
		for (int x = 1; x < data.getWidth()-1; x++) {
			newData.setIntValue(x, 0,data.getIntValue(x, 0));
			newData.setIntValue(x, data.getHeight()-1,data.getIntValue(x, data.getHeight()-1));
		}
		int xEnd = data.getWidth();
		int yEnd = data.getHeight();
		int width = data.getWidth();
		int height = data.getHeight();
		// p is advanced by the inner loop, so it walks the whole image row by row. The rows above
		// and below are clamped at the top and bottom edges.
		for (int y=roiY, p=roiX+y*width; y<yEnd; y++, p+=roiX) {
			int p6 = p, p3, p9;
			p3 = p6 - (y > 0 ? width : 0);
			p9 = p6 + (y < height-1 ? width : 0);
			//3x3 pixels chunk 123/456/789						
			int n = data.getIntValue(p3); // row 1 n 
			int c = data.getIntValue(p6); // row 2 c
			int s = data.getIntValue(p9); // row 3 s
			if (roiX > 0){
				p3++;
				p6++;
				p9++;
			}
			int ne = data.getIntValue(p3); // row 1 ne
			int e = data.getIntValue(p6); // row 2 e
			int se = data.getIntValue(p9); // row 3 se
			// The 3x3 window lives in nine variables: each step shifts the columns west and reads
			// only the three new east values. At x = width-1 the pointers stop advancing, so the
			// east column repeats the centre.
			for (int x=roiX; x<xEnd; x++, p++) {
				if(x < width-1) {
					p3++;
					p6++;
					p9++;
				}
				int nw = n, w = c, sw = s; // new -> west
				n = ne;
				ne = data.getIntValue(p3); // update northeast
				c = e; 
				e = data.getIntValue(p6);
				s = se; 
				se = data.getIntValue(p9);
				newData.setIntValue(p,(nw+n+ne+w+c+e+sw+s+se+4)/9);
			}
		}
		return newData;
	}

}
