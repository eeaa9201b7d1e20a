package basicElement.imageTreatment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contrast window and threshold window of a LUT, each a pair of fractions of the LUT range (0 to
 * 1). The setters report whether a value actually changed, so callers can skip recomputing the LUT.
 */
public class ContrastAndThreshold {

	/**
	 * These keys are the saved form. Renaming one makes older saved LUTs read back the default for
	 * that value.
	 */
	private static final String CONTRAST_MIN = "ContrastMin";
	private static final String CONTRAST_MAX = "ContrastMax";
	private static final String THRESHOLD_MIN = "ThresholdMin";
	private static final String THRESHOLD_MAX = "ThresholdMax";

	private double contrastMin = 0;
	private double contrastMax = 1;
	// The threshold starts fully open, so nothing is masked until it is set.
	private double thresholdMin = 0;
	private double thresholdMax = 1;

	public ContrastAndThreshold() {
	}

	/**
	 * Missing keys keep the defaults, so a saved LUT without threshold reads back fully open.
	 */
	public ContrastAndThreshold(JSONObject json) throws JSONException {
		contrastMin = json.optDouble(CONTRAST_MIN, contrastMin);
		contrastMax = json.optDouble(CONTRAST_MAX, contrastMax);
		thresholdMin = json.optDouble(THRESHOLD_MIN, thresholdMin);
		thresholdMax = json.optDouble(THRESHOLD_MAX, thresholdMax);
	}

	public ContrastAndThreshold(ContrastAndThreshold other) {
		contrastMin = other.contrastMin;
		contrastMax = other.contrastMax;
		thresholdMin = other.thresholdMin;
		thresholdMax = other.thresholdMax;
	}

	public double getContrastMin() {
		return contrastMin;
	}

	public double getContrastMax() {
		return contrastMax;
	}

	public double getThresholdMin() {
		return thresholdMin;
	}

	public double getThresholdMax() {
		return thresholdMax;
	}

	public boolean setContrastMin(double contrastMin) {
		// Double.compare: NaN to NaN counts as no change, 0.0 to -0.0 as a change. The value is
		// stored either way.
		boolean changed = Double.compare(this.contrastMin, contrastMin) != 0;
		this.contrastMin = contrastMin;
		return changed;
	}

	public boolean setContrastMax(double contrastMax) {
		boolean changed = Double.compare(this.contrastMax, contrastMax) != 0;
		this.contrastMax = contrastMax;
		return changed;
	}

	/**
	 * Both bounds are always set; the result is true when either of them changed.
	 */
	public boolean setContrastMinMax(double min, double max) {
		// Two calls, not one ||, so the max is still set when the min already changed.
		boolean minChanged = setContrastMin(min);
		boolean maxChanged = setContrastMax(max);
		return minChanged || maxChanged;
	}

	public boolean setThresholdMin(double thresholdMin) {
		boolean changed = Double.compare(this.thresholdMin, thresholdMin) != 0;
		this.thresholdMin = thresholdMin;
		return changed;
	}

	public boolean setThresholdMax(double thresholdMax) {
		boolean changed = Double.compare(this.thresholdMax, thresholdMax) != 0;
		this.thresholdMax = thresholdMax;
		return changed;
	}

	public boolean setThresholdMinMax(double min, double max) {
		// Both setters run, for the same reason as in setContrastMinMax.
		boolean minChanged = setThresholdMin(min);
		boolean maxChanged = setThresholdMax(max);
		return minChanged || maxChanged;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(CONTRAST_MIN, contrastMin);
		json.put(CONTRAST_MAX, contrastMax);
		json.put(THRESHOLD_MIN, thresholdMin);
		json.put(THRESHOLD_MAX, thresholdMax);
		return json;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Double.hashCode agrees with the Double.compare used in equals.
		result = prime * result + Double.hashCode(contrastMin);
		result = prime * result + Double.hashCode(contrastMax);
		result = prime * result + Double.hashCode(thresholdMin);
		result = prime * result + Double.hashCode(thresholdMax);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// getClass, not instanceof, so an instance of a subclass never equals one of this class.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ContrastAndThreshold other = (ContrastAndThreshold) obj;
		return Double.compare(contrastMin, other.contrastMin) == 0
				&& Double.compare(contrastMax, other.contrastMax) == 0
				&& Double.compare(thresholdMin, other.thresholdMin) == 0
				&& Double.compare(thresholdMax, other.thresholdMax) == 0;
	}

}
