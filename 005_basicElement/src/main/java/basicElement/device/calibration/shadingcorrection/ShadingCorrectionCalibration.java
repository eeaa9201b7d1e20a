/*
 * Holds a shading correction calibration as one background image, and converts it to and from a
 * JSON object that stores the image under a single key through the image JSON serializer.
 */
package basicElement.device.calibration.shadingcorrection;

import basicElement.mda.postAcquisition.MdaImage;

import org.json.JSONObject;

import utils.MdaImageJsonSerializer;

/**
 * The shading correction calibration, holding the background image.
 */
public class ShadingCorrectionCalibration{

	private static final String JSON_KEY_BACKGROUND_IMAGE = "BackgroundImage";

	private MdaImage backgroundImage;

	public ShadingCorrectionCalibration(MdaImage backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public ShadingCorrectionCalibration(JSONObject json) {
		// optJSONObject returns null instead of throwing when the key is missing, so a JSON object
		// without a background entry passes null to the decoder.
		backgroundImage = MdaImageJsonSerializer.decode(json.optJSONObject(JSON_KEY_BACKGROUND_IMAGE));
	}

	/**
	 * @return the backgroundImage
	 */
	public MdaImage getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * @param backgroundImage the backgroundImage to set
	 */
	public void setBackgroundImage(MdaImage backgroundImage) {
		this.backgroundImage = backgroundImage;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(JSON_KEY_BACKGROUND_IMAGE, MdaImageJsonSerializer.encode(backgroundImage));
		return json;
	}

}
