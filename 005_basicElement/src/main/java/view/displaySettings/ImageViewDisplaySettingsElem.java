/*
 * Serializable value object holding one snapshot of the image-view display settings.
 * ImageViewDisplaySettings fills it from its widgets on save and reads it back in importValue, and
 * its public DEFAULT constants also seed those widgets' initial state. Accessors only get and set
 * fields, with no validation or copying.
 */
package view.displaySettings;

import basicElement.fxElement.AutoContrastMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageViewDisplaySettingsElem implements Serializable{
	/**
	 * A fixed serial version lets objects written earlier still deserialize after compatible field
	 * changes. Fields missing from such a stream keep JVM defaults (null, false), not the
	 * initializers below, because Java deserialization does not run them.
	 */
	private static final long serialVersionUID = -8506790580848159127L;
	public static final AutoContrastMode AUTO_CONTRAST_METHOD_DEFAULT = AutoContrastMode.MAX;
	public static final boolean PIXEL_SMOOTHED_DEFAULT = false;
	public static final boolean COORDIATE_XY_DISPLAYED_DEFAULT = true;
	public static final boolean PIXEL_VALUE_DISPLAYED_DEFAULT = true;
	public static final boolean ALWAYS_VISIBLE_DEFAULT = false;
	public static final boolean STACK_IMAGE_DISPLAYED_DEFAULT = false;
	public static final boolean SCALE_BAR_VISIBLE_DEFAULT = true;
	
	private AutoContrastMode autoContrastMethod = AUTO_CONTRAST_METHOD_DEFAULT;
	private boolean pixelSmoothed = PIXEL_SMOOTHED_DEFAULT;
	private boolean coordiateXYDisplayed = COORDIATE_XY_DISPLAYED_DEFAULT;
	private boolean pixelValueDisplayed = PIXEL_VALUE_DISPLAYED_DEFAULT;
	private boolean alwaysVisible = ALWAYS_VISIBLE_DEFAULT;
	private boolean stackImageDisplayed = STACK_IMAGE_DISPLAYED_DEFAULT;
	/**
	 * The getter and setter hand out and store this list reference itself, so callers and the
	 * object share one list.
	 */
	private List<String> metadataList = new ArrayList<>();
	private boolean scaleBarVisible = SCALE_BAR_VISIBLE_DEFAULT;
	
	/**
	 * These have no initializer, so they stay false and null until set; importValue copes with the
	 * null by leaving the spinner unchanged.
	 */
	private boolean imageMaxResolutionUsed;
	private Integer imageMaxResolution;
	
	public AutoContrastMode getAutoContrastMethod() {
		return autoContrastMethod;
	}
	

	public void setAutoContrastMethod(AutoContrastMode autoContrastMethod) {
		this.autoContrastMethod = autoContrastMethod;
	}




	public boolean isPixelSmoothed() {
		return pixelSmoothed;
	}




	public void setPixelSmoothed(boolean pixelSmooted) {
		this.pixelSmoothed = pixelSmooted;
	}




	public boolean isCoordiateXYDisplayed() {
		return coordiateXYDisplayed;
	}




	public void setCoordiateXYDisplayed(boolean coordiateXYDisplayed) {
		this.coordiateXYDisplayed = coordiateXYDisplayed;
	}




	public boolean isPixelValueDisplayed() {
		return pixelValueDisplayed;
	}




	public void setPixelValueDisplayed(boolean pixelValueDisplayed) {
		this.pixelValueDisplayed = pixelValueDisplayed;
	}
	
	
	
	public List<String> getMetadataList() {
		return metadataList;
	}

	

	public void setMetadataList(List<String> metadataList) {
		this.metadataList = metadataList;
	}


	public boolean isAlwaysVisible() {
		return alwaysVisible;
	}

	
	public void setAlwaysVisible(boolean alwaysVisible) {
		this.alwaysVisible = alwaysVisible;
	}

	


	public void setStackImageDisplayed(boolean stackImageDisplayed) {
		this.stackImageDisplayed = stackImageDisplayed;
	}
	

	public boolean isStackImageDisplayed() {
		return stackImageDisplayed;
	}



	public void setImageMaximumResolutionUsed(boolean imageMaxResolutionUsed) {
		this.imageMaxResolutionUsed = imageMaxResolutionUsed;
	}
	
	public boolean isImageMaxResolutionUsed() {
		return imageMaxResolutionUsed;
	}
	
	public void setImageMaximumResolution(Integer imageMaxResolution) {
		this.imageMaxResolution = imageMaxResolution;
	}
	
	public Integer getImageMaxResolution() {
		return imageMaxResolution;
	}


	public boolean isScaleBarVisible() {
		return scaleBarVisible;
	}


	public void setScaleBarVisible(boolean displayScaleBar) {
		this.scaleBarVisible = displayScaleBar;
	}

	
	
}
