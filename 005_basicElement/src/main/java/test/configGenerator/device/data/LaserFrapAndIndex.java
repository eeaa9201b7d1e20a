/*
 * Groups an on/off sub-device, a power sub-device and an integer index, read from JSON keys
 * OnOffDevice, PowerDevice and Index. equals and hashCode both use all three fields, so equal
 * instances hash alike.
 */
package test.configGenerator.device.data;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class LaserFrapAndIndex {
    public SubDeviceId onOff;
    public SubDeviceId power;
    public int index;

    /**
     * Throws JSONException if any of the three keys is missing or has the wrong type.
     */
    public LaserFrapAndIndex(JSONObject json) throws JSONException{
        this.onOff = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("OnOffDevice"));
        this.power = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("PowerDevice"));
        this.index = json.getInt("Index");
    }

    public LaserFrapAndIndex(){}
    
    @Override
    public int hashCode() {
        return Objects.hash(index, onOff, power);
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a plain
        // LaserFrapAndIndex.
        if (getClass() != obj.getClass())
            return false;
        LaserFrapAndIndex other = (LaserFrapAndIndex) obj;
        return index == other.index && Objects.equals(onOff, other.onOff) && Objects.equals(power, other.power);
    }

    

}
