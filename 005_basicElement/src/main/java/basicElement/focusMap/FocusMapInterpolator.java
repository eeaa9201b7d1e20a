/*
 * Base for focus-map interpolators: a caller supplies the known positions with setPoints, then
 * asks interpolate for a target value at an (x, y) location, naming the axes by SubDeviceId.
 * Instances write their type to JSON, are rebuilt by importFromJson, and compare by class and
 * type.
 */
package basicElement.focusMap;

import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FocusMapInterpolator {

    protected List<PositionObj> points;

    public void setPoints(SubDeviceId xId, SubDeviceId yId, SubDeviceId targetId, List<PositionObj> points){
        // The caller's list itself is kept, not a copy, and the three ids are not used here.
        this.points = points;
    }

    public abstract double interpolate(double x, double y, SubDeviceId xId, SubDeviceId yId, SubDeviceId targetId);

    protected abstract FocusMapType getType();

    public JSONObject toJson() throws JSONException{
        JSONObject json = new JSONObject();
        json.put("Type", getType());
        return json;
    }

    public static FocusMapInterpolator importFromJson(JSONObject jsonObject) throws JSONException{
        // A "Type" name outside FocusMapType makes valueOf throw IllegalArgumentException; LINEAR
        // is rebuilt as a TriangulationInterpolator.
        FocusMapType type = FocusMapType.valueOf(jsonObject.getString("Type"));
        switch(type){
            case NEAREST_NEIGHBOR:
                return new NearestNeighborInterpolator();
            case INV_DIST:
                return new InvDistInterpolator(jsonObject);
            case LINEAR:
                return new TriangulationInterpolator();
            case POLYNOMIAL:
                return new PolynomialInterpolator(jsonObject);
            default:
                return null;
        }
    }

    @Override
    public int hashCode(){
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getType() == null) ? 0 : getType().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj){
        // Subclass settings are not compared here, so two instances of one class that differ only
        // in settings are equal unless a subclass overrides this.
        if(this == obj) return true;
        if(obj == null) return false;
        if(getClass() != obj.getClass()) return false;
        FocusMapInterpolator other = (FocusMapInterpolator) obj;
        if(getType() != other.getType()) return false;
        return true;
    }
    
    @Override
    public abstract FocusMapInterpolator clone();
}
