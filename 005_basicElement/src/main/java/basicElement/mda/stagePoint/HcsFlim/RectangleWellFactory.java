/*
 * Builds RectangleWell instances that share one width and height, and saves or restores them as
 * JSON under WellWidth and WellHeight, added to the Type entry from the WellFactory default.
 */
package basicElement.mda.stagePoint.HcsFlim;

import com.galrolia.utils.math.PointDouble;

import org.json.JSONException;
import org.json.JSONObject;

public class RectangleWellFactory implements WellFactory {
	private static final long serialVersionUID = -3050449082014780322L;

	private double width;
	private double height;

	public RectangleWellFactory(double width, double height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Both keys must be present and numeric, otherwise getDouble throws JSONException; Type is not
	 * checked here.
	 */
	public RectangleWellFactory(JSONObject json) throws JSONException {
		width = json.getDouble("WellWidth");
		height = json.getDouble("WellHeight");
	}

	@Override
	public Well createWell(PointDouble wellCoord) {
		return new RectangleWell(width, height, wellCoord);
	}

	@Override
	public PatternAreaType getWellType() {
		return PatternAreaType.RECTANGLE;
	}
	
	@Override
	public double getWellWidth() {
		return width;
	}

	@Override
	public double getWellHeight() {
		return height;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = WellFactory.super.toJson();
		json.put("WellWidth", width);
		json.put("WellHeight", height);
		return json;
	}
}
