/*
 * Represents a coloured light that starts at a cell, together with the ordered set of cells it has
 * passed and the lights it came from. Only the RGB components are written to and read from JSON.
 * Equality and hashing use the colour alone.
 */
package fenneVio.prototype.graph;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import javafx.scene.paint.Color;

import org.json.JSONException;
import org.json.JSONObject;

public class Light {
    private static final String RED = "Red";
    private static final String GREEN = "Green";
    private static final String BLUE = "Blue";
    private Color color;
    private boolean effective;
    private ICell start;
    /**
     * Insertion order is kept, and a cell added twice stays in its first place.
     */
    private Set<ICell> lightPath = new LinkedHashSet<>();
    /**
     * This is a HashSet, and equals compares colour only, so mother lights of the same colour
     * collapse into one entry.
     */
    private Set<Light> motherLight = new HashSet<>();

    public Light(Color color, ICell start) {
        this(color, start, true);
    }
    
    
    public Light(Color color, ICell start, boolean effective) {
        setColor(color);
        setStart(start);
        lightPath.add(start);
        this.effective = effective;
    }
    
    /**
     * Alpha is fixed at 1, and a missing component reads as NaN through optDouble. Unlike the
     * other constructors, this one does not add the start to the path, and effective keeps its
     * default of false.
     */
    public Light(JSONObject json, ICell start) {
    	setStart(start);
    	color = new Color(json.optDouble(RED), json.optDouble(GREEN), json.optDouble(BLUE), 1);
    }
    
    /**
     * Alpha, start, path and mother lights are not written. A colour with alpha 0.5 therefore
     * comes back with alpha 1 after a round trip.
     */
    public JSONObject toJson() throws JSONException {
    	JSONObject json = new JSONObject();
    	json.put(RED, color.getRed());
    	json.put(GREEN, color.getGreen());
    	json.put(BLUE, color.getBlue());
    	return json;
    }

    public ICell getStart() {
        return start;
    }

    public void setStart(ICell start) {
        this.start = start;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void addCell(ICell cell) {
        lightPath.add(cell);
    }

    public void removeCell(ICell cell) {
        lightPath.remove(cell);
    }

    /**
     * Returns the live set, so changes the caller makes show up in this light.
     */
    public Set<ICell> getCheminLight() {
        return lightPath;
    }

    public void addMotherLight(Light light) {
        motherLight.add(light);
    }

    public void removeMotherLight(Light light) {
        motherLight.remove(light);
    }

    public Set<Light> getMotherLight() {
        return motherLight;
    }
    
    
    public String toString() {
    	return color.toString() + " path: " + lightPath + " motherlight: " + motherLight;
    }


	public boolean isEffective() {
		return effective;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Light other = (Light) obj;
		if (color == null) {
			if (other.color != null)
				return false;
		} else if (!color.equals(other.color))
			return false;
		return true;
	}
}
