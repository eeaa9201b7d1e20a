/*
 * A named chart marker spanning start to end, with a colour and an orientation that defaults to
 * vertical. It converts to and from JSON. Colour is stored as red, green and blue only, so alpha
 * is dropped and read back as opaque.
 */
package basicElement.mda.summary;

import com.galrolia.utils.json.JsonConvertible;

import javafx.geometry.Orientation;
import javafx.scene.paint.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartMarker implements JsonConvertible {
	private final String name;
	private final long start;
	private final long end;
	private final Color color;
	private Orientation orientation = Orientation.VERTICAL;

	public ChartMarker(String name, long start, long end, Orientation orientation, Color color) {
		super();
		this.name = name;
		this.start = start;
		this.end = end;
		this.orientation = orientation;
		this.color = color;
	}

	/**
	 * Leaves orientation at its VERTICAL default.
	 */
	public ChartMarker(String name, long start, long end, Color color) {
		this.name = name;
		this.start = start;
		this.end = end;
		this.color = color;
	}

	public ChartMarker(JSONObject json) throws JSONException {
		this.name = json.getString("Name");
		this.start = json.getLong("Start");
		this.end = json.getLong("End");
		JSONObject colorJson = json.getJSONObject("Color");
		this.color = new Color(colorJson.getDouble("Red"), colorJson.getDouble("Green"), colorJson.getDouble("Blue"),
				1);
		// optString gives an empty string when the key is missing, and valueOf throws on that or
		// on any unknown name, so both cases fall back to VERTICAL.
		String orientationString = json.optString("Orientation");
		try {
			this.orientation = Orientation.valueOf(orientationString);
		} catch (Exception e) {
			orientation = Orientation.VERTICAL;
		}
	}

	public String getName() {
		return name;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Name", name);
		json.put("Start", start);
		json.put("End", end);
		json.put("Orientation", orientation);
		// Only the RGB components are written; the JSON constructor rebuilds the colour with alpha
		// 1.
		JSONObject colorJson = new JSONObject();
		colorJson.put("Red", color.getRed());
		colorJson.put("Green", color.getGreen());
		colorJson.put("Blue", color.getBlue());
		json.put("Color", colorJson);
		return json;
	}

}
