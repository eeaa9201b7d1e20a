/*
 * Holds the seven tuning values for the Sparq processing, namely guard band, wavelet/Gaussian
 * ratio, target thickness, shot-noise correction count, camera gain, readout noise and scale
 * factor. An instance is built from defaults, from a JSON object of the form toJson writes, or as
 * a copy of another instance. SparqDataProcessor2.process reads it through the getters on each
 * run.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SparqDataProcessorParameter implements Serializable {

	private static final long serialVersionUID = -489746402906800195L;
	/**
	 * Defaults here apply only to the no-argument constructor.
	 */
	private int nGuardband = 0;
	private float waveletGaussiansRatio = 0.2f;
	private float targetThickness = 1;
	private int nCorrect = 0;
	private float cameraGain = 0;
	private float readoutNoise = 0;
	private float fScaleFactor = 1;
	
	public SparqDataProcessorParameter() {}
	
	/**
	 * Absent keys do not keep the defaults above: optInt yields 0 for the int fields and optDouble
	 * yields NaN for the float fields.
	 */
	public SparqDataProcessorParameter(JSONObject json) throws JSONException {
		// The key nGuardBand is spelled as toJson writes it, so a round trip keeps the value.
		this.nGuardband = json.optInt("nGuardBand");
		this.waveletGaussiansRatio = (float) json.optDouble("waveletGaussiansRatio");
		this.targetThickness = (float) json.optDouble("targetThickness");
		this.nCorrect = json.optInt("nCorrect");
		this.cameraGain = (float) json.optDouble("cameraGain");
		this.readoutNoise = (float) json.optDouble("readoutNoise");
		this.fScaleFactor = (float) json.optDouble("fScaleFactor");
	}
	
	/**
	 * All fields are primitives, so the copy is fully independent of the source.
	 */
	public SparqDataProcessorParameter(SparqDataProcessorParameter parameter) {
		this.nGuardband = parameter.nGuardband;
		this.waveletGaussiansRatio = parameter.waveletGaussiansRatio;
		this.targetThickness = parameter.targetThickness;
		this.nCorrect = parameter.nCorrect;
		this.cameraGain = parameter.cameraGain;		
		this.readoutNoise = parameter.readoutNoise;
		this.fScaleFactor = parameter.fScaleFactor;
	}
	
	public int getnGuardband() {
		return nGuardband;
	}

	public void setnGuardband(int nGuardband) {
		this.nGuardband = nGuardband;
	}

	public float getWaveletGaussiansRatio() {
		return waveletGaussiansRatio;
	}

	public void setWaveletGaussiansRatio(float waveletGaussiansRatio) {
		this.waveletGaussiansRatio = waveletGaussiansRatio;
	}

	public float getTargetThickness() {
		return targetThickness;
	}

	public void setTargetThickness(float targetThickness) {
		this.targetThickness = targetThickness;
	}

	public int getnCorrect() {
		return nCorrect;
	}

	public void setnCorrect(int nCorrect) {
		this.nCorrect = nCorrect;
	}

	public float getCameraGain() {
		return cameraGain;
	}

	public void setCameraGain(float cameraGain) {
		this.cameraGain = cameraGain;
	}

	public float getReadoutNoise() {
		return readoutNoise;
	}

	public void setReadoutNoise(float readoutNoise) {
		this.readoutNoise = readoutNoise;
	}

	public float getfScaleFactor() {
		return fScaleFactor;
	}

	public void setfScaleFactor(float fScaleFactor) {
		this.fScaleFactor = fScaleFactor;
	}

	/**
	 * Float fields are written as JSON numbers and read back by the JSON constructor with
	 * optDouble and a cast to float.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("nGuardBand", nGuardband);
		json.put("waveletGaussiansRatio", waveletGaussiansRatio);
		json.put("targetThickness", targetThickness);
		json.put("nCorrect", nCorrect);
		json.put("cameraGain", cameraGain);
		json.put("readoutNoise", readoutNoise);
		json.put("fScaleFactor", fScaleFactor);
		
		return json;
	}
}
