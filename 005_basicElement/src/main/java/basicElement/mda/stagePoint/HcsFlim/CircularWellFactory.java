/*
 * Builds CircularWell instances that share one diameter, and saves or restores that diameter as
 * JSON under WellDiameter, next to the Type entry written by the WellFactory default.
 */
package basicElement.mda.stagePoint.HcsFlim;

import com.galrolia.utils.math.PointDouble;

import org.json.JSONException;
import org.json.JSONObject;

public class CircularWellFactory implements WellFactory {
	private static final long serialVersionUID = -86956782323725535L;
	
	private double diameter;

    public CircularWellFactory(double diameter) {
        this.diameter = diameter;
    }
    
	/**
	 * getDouble throws JSONException when WellDiameter is missing or not numeric; the Type key is
	 * not read here.
	 */
	public CircularWellFactory(JSONObject json) throws JSONException {
		diameter = json.getDouble("WellDiameter");
	}

    @Override
    public Well createWell(PointDouble wellCoord) {
        return new CircularWell(diameter, wellCoord);
    }

    public double getDiameter() {
        return diameter;
    }

    @Override
    public PatternAreaType getWellType() {
        return PatternAreaType.CIRCLE;
    }
    

	@Override
	public double getWellWidth() {
		return diameter;
	}

	@Override
	public double getWellHeight() {
		return diameter;
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = WellFactory.super.toJson();
		json.put("WellDiameter", diameter);
		return json;
	}
}
