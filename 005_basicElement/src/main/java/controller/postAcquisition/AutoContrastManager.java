/*
 * Sets an image's contrast range on its LUT, either automatically or on request. doAutoContrast
 * acts at most once per image instance while auto mode is on, remembering the last image handled;
 * doManualContrast and setAutoContrast clear that memory so the next call acts again. In the
 * default mode the image's min and max are divided by the full range of its bit depth, while
 * auto-scale and manual modes take bounds from AutoContrast.
 */
package controller.postAcquisition;

import basicElement.fxElement.AutoContrast;
import basicElement.fxElement.AutoContrastMode;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

public class AutoContrastManager {
	static final int AUTO_THRESHOLD = 1000;

	private int manualContrastThreshold = 0;
	private boolean autoContrast = true;
	private MdaImage autoContrastImage;



	public synchronized boolean doAutoContrast(MdaImage image, AutoContrastMode autoContrastMode) {
		boolean modified = false;
		// Skipped when auto mode is off, the image is null, or it is the same instance as the last
		// handled; missing or floating-point data is not changed but is still recorded as handled.
		if(autoContrast && autoContrastImage != image && image != null) {
		    ImageData data = image.getData();
            if (data!=null && !data.isFloatingData()) {
                switch (autoContrastMode) {
                    case AUTOSCALE:
                        modified = doAutoScaleContrast(image, false);
                        break;
                    default:
                        // Example: a 12-bit image with min 819 and max 2457 gives maxValue 4095
                        // and contrast 0.2 to 0.6.
                        double maxValue = (1 << image.getBitDepth()) - 1.0;
                        double minContrast = image.getMin() / maxValue;
                        double maxContrast = image.getMax() / maxValue;
                        modified = setContrast(image, minContrast, maxContrast);
                        break;
                }
            }

			autoContrastImage = image;
		}
		return modified;
	}

	/**
	 * Recomputes the threshold from this image and keeps it for later auto-scale calls; clearing
	 * autoContrastImage lets the next auto call act even on the same image.
	 */
	public void doManualContrast(MdaImage image) {
		autoContrastImage = null;
		doAutoScaleContrast(image, true);
	}


	protected boolean doAutoScaleContrast(MdaImage image, boolean changeAutothreshold) {
		// With changeAutothreshold false the stored manual threshold is reused, so auto-scale
		// follows the last manual setting.
		AutoContrast autoScaleColor = AutoContrast.getAutoContrast(image, manualContrastThreshold, changeAutothreshold);
		if(changeAutothreshold)
			manualContrastThreshold = autoScaleColor.getAutothreshold();
		double min = autoScaleColor.getMin();
		double max = autoScaleColor.getMax();
		return setContrast(image, min, max);
	}

	/**
	 * Non-finite bounds fall back to 0 and 1; the result is true only when the LUT's previous min
	 * or max differs from the new one, and false for a null image or LUT.
	 */
	protected boolean setContrast(MdaImage image, double min, double max) {
		boolean modified = false;
		
		if(image != null) {
			if(image.getLut() != null) {
				ScaleAndLut lut = image.getLut();

				if(!Double.isFinite(min))
					min = 0;
				if(!Double.isFinite(max))
					max = 1;
					
				modified = lut.getConstrastMin() != min || lut.getConstrastMax() != max;
				lut.setContrastMinMax(min, max);
			} 
		}
		return modified;
	}

	public boolean isAutoContrast() {
		return autoContrast;
	}
	public void setAutoContrast(boolean autoContrast) {
		autoContrastImage = null;
		this.autoContrast = autoContrast;
	}

	public MdaImage getAutoContrastImage() {
		return autoContrastImage;
	}

	public void setAutoContrastImage(MdaImage autoContrastImage) {
		this.autoContrastImage = autoContrastImage;
	}

}
