/*
 * Holds the LiveSR settings and pushes them to the native library. refreshAllParameters first
 * overwrites image pixel size, wavelength and z step from image metadata. It then sends those
 * three values and the two auto flags to LiveSRJavaWrapper. Objective, intermediate, camera pixel
 * size and channel name are stored and serialised but not sent. toJson and the JSON constructor
 * use the same keys, so an object can be rebuilt from its own output.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.io.MMTags;

import com.gataca.LiveSRJavaWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveSRDataProcessorParameter {
	double objective;
	double intermediate;
	double cameraPixelSize;
	double imagePixelSize;
	/**
	 * True by default here, but the JSON constructor sets it to false when the key is missing,
	 * because optBoolean returns false in that case.
	 */
	boolean autoMagnification = true;
	String channelName;
	double wavelength;
	boolean autoWavelength = false;
	/**
	 * Z step as read from metadata; refreshAllParameters divides it by 1000 before sending it to
	 * the native library.
	 */
	double dZ;

	//Default constructor
	public LiveSRDataProcessorParameter() {

	}

	//Copy constructor
	public LiveSRDataProcessorParameter(LiveSRDataProcessorParameter copy) {
		this.objective = copy.getObjective();
		this.intermediate = copy.getIntermediate();
		this.cameraPixelSize = copy.getCameraPixelSize();
		this.imagePixelSize = copy.getImagePixelSize();
		this.autoMagnification = copy.getAutoMagnification();
		this.channelName = copy.getChannelName();
		this.wavelength = copy.getWavelength();
		this.autoWavelength = copy.getAutoWavelength();
		this.dZ = copy.getDZ();
	}

	//Constructor from JSON
	public LiveSRDataProcessorParameter(JSONObject json) {
		// optDouble returns NaN for a missing or non-numeric key, so absent numeric settings
		// become NaN rather than 0.
		this.objective = json.optDouble("objectiveLiveSR");
		this.intermediate = json.optDouble("intermediateLiveSR");
		this.cameraPixelSize = json.optDouble("cameraPixelSizeLiveSR");
		this.imagePixelSize = json.optDouble("imagePixelSizeLiveSR");
		this.autoMagnification = json.optBoolean("autoMagnificationLiveSR");
		this.channelName = json.optString("channelNameLiveSR");
		this.wavelength = json.optDouble("wavelengthLiveSR");
		this.autoWavelength = json.optBoolean("autoWavelengthLiveSR");
		this.dZ = json.optDouble("dZLiveSR");
	}
	
	public void refreshAllParameters(JSONObject imageMetadata) {
		readFromImageMetadata(imageMetadata);
		LiveSRJavaWrapper.SetLiveSRAutoMagnification(autoMagnification);
		LiveSRJavaWrapper.SetLiveSRAutoWavelength(autoWavelength);
		// The step is scaled by 1/1000, so a metadata step of 250 is sent as 0.25.
		LiveSRJavaWrapper.SetLiveSRDz(dZ/1000);
		LiveSRJavaWrapper.SetLiveSRImagePixelSize(imagePixelSize);
		LiveSRJavaWrapper.SetLiveSRWavelength(wavelength);
	}
	
	/**
	 * Only these three fields come from metadata; values set for them through the setters are
	 * replaced on the next refresh.
	 */
	private void readFromImageMetadata(JSONObject imageMetadata) {
		setImagePixelSize(MMTags.getPixelSizeUm(imageMetadata));
		setWavelength(MMTags.getEmissionWavelength(imageMetadata));
		setDZ(MMTags.getZStackStep(imageMetadata));
	}
	
	//Getter and Setter
	public double getObjective() {
		return objective;
	}

	public void setObjective(double objective) {
		this.objective = objective;
	}
	
	public double getIntermediate() {
		return intermediate;
	}

	public void setIntermediate(double intermediate) {
		this.intermediate = intermediate;
	}
	
	public double getCameraPixelSize() {
		return cameraPixelSize;
	}

	public void setCameraPixelSize(double cameraPixelSize) {
		this.cameraPixelSize = cameraPixelSize;
	}

	public double getImagePixelSize() {
		return imagePixelSize;
	}

	public void setImagePixelSize(double imagePixelSize) {
		this.imagePixelSize = imagePixelSize;
	}
	
	public boolean getAutoMagnification() {
		return autoMagnification;
	}

	public void setAutoMagnification(boolean autoMagnification) {
		this.autoMagnification = autoMagnification;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public double getWavelength() {
		return wavelength;
	}

	public void setWavelength(double wavelength) {
		this.wavelength = wavelength;
	}
	
	public boolean getAutoWavelength() {
		return autoWavelength;
	}
	
	public void setAutoWavelength(boolean autoWavelength) {
		this.autoWavelength = autoWavelength;
	}

	public double getDZ() {
		return dZ;
	}

	public void setDZ(double dZ) {
		this.dZ = dZ;
	}

	/**
	 * JSONObject.put throws JSONException for NaN or infinite doubles, so NaN fields left by the
	 * JSON constructor make this method throw.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("objectiveLiveSR", this.objective);
		json.put("intermediateLiveSR", this.intermediate);
		json.put("cameraPixelSizeLiveSR", this.cameraPixelSize);
		json.put("imagePixelSizeLiveSR", this.imagePixelSize);
		json.put("autoMagnificationLiveSR", this.autoMagnification);
		json.put("channelNameLiveSR", this.channelName);
		json.put("wavelengthLiveSR", this.wavelength);
		json.put("autoWavelengthLiveSR", this.autoWavelength);
		json.put("dZLiveSR", this.dZ);

		return json;
	}

}
