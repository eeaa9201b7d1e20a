package basicElement.mda.summary;

import org.json.JSONObject;

/**
 * A FRAP event on the time axis of an acquisition: when it started and ended, in the unit of the
 * chart's time axis. Charts draw it as a band from start to end.
 */
public class FrapTimestamp {

	private static final String START = "Start";
	private static final String END = "End";

	/**
	 * Not checked for order, so start may exceed end.
	 */
	private final double start;
	private final double end;

	/**
	 * Reads what toJson writes.
	 */
	public FrapTimestamp(JSONObject json) {
		// getDouble throws JSONException when a key is missing or not a number.
		this.start = json.getDouble(START);
		this.end = json.getDouble(END);
	}

	public double getStart() {
		return start;
	}

	public double getEnd() {
		return end;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(START, start);
		json.put(END, end);
		return json;
	}
}
