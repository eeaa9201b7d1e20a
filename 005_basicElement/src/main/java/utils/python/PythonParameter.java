/*
 * Describes one function parameter: its name, type, default value, editable flag and allowed
 * option strings, with a JSON round trip under "Name", "Type", "Value", "Editable" and "Options".
 * A SubDeviceId default is turned into a nested object by ConfigJsonConverter when written and
 * rebuilt when read back. Every assignment to options stores a list owned by this instance, either
 * a copy of the input or a new empty list, so it is never null. getOptions still returns that live
 * list, so callers can change it in place.
 */
package utils.python;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PythonParameter {
    private static final String JSON_KEY_VALUE = "Value";
    private static final String JSON_KEY_TYPE = "Type";
    private static final String JSON_KEY_EDITABLE = "Editable";
    private static final String JSON_KEY_NAME = "Name";
    private static final String JSON_KEY_OPTIONS = "Options";

    private String name;
    private PythonParamType type;
    private Object defaultValue;
    private boolean editable;
    private List<String> options = new ArrayList<>();

    public PythonParameter(
            String name,
            PythonParamType type,
            Object defaultValue,
            boolean editable
    ) {
        this(name, type, defaultValue, editable, null);
    }

    public PythonParameter(
            String name,
            PythonParamType type,
            Object defaultValue
    ) {
        // The three-argument form makes the parameter read-only and gives it no options.
        this(name, type, defaultValue, false, null);
    }

    public PythonParameter(
            String name,
            PythonParamType type,
            Object defaultValue,
            boolean editable,
            List<String> options
    ) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.editable = editable;
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }

    public PythonParameter(PythonParameter param) {
        this.name = param.name;
        this.type = param.type;
        // Only the options list is copied; the default value object itself is shared with the
        // source parameter.
        this.defaultValue = param.defaultValue;
        this.editable = param.editable;
        this.options = new ArrayList<>(param.options);
    }

    public PythonParameter(JSONObject json) {
        name = json.getString(JSON_KEY_NAME);
        editable = json.optBoolean(JSON_KEY_EDITABLE);
        // valueOf is exact and case-sensitive, unlike PythonParamType.parse, so a lower-case or
        // unknown Type throws instead of becoming UNKNOWN. getString also throws when Name or Type
        // is missing.
        type = PythonParamType.valueOf(json.getString(JSON_KEY_TYPE));
        // Only a SUBDEVICEID whose Value is a JSON object is rebuilt. Any other value, such as a
        // number, string or array, is kept as read, and a missing Value gives null.
        if (type == PythonParamType.SUBDEVICEID && json.opt(JSON_KEY_VALUE) instanceof JSONObject idJson) {
            defaultValue = ConfigJsonConverter.createSubDeviceId(idJson);
        } else {
            defaultValue = json.opt(JSON_KEY_VALUE);
        }

        options = new ArrayList<>();
        JSONArray arr = json.optJSONArray(JSON_KEY_OPTIONS);
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++)
                options.add(arr.getString(i));
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PythonParamType getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(JSON_KEY_NAME, name);
        json.put(JSON_KEY_TYPE, type);
        json.put(JSON_KEY_EDITABLE, editable);
        if (defaultValue instanceof SubDeviceId id) {
            json.put(JSON_KEY_VALUE, ConfigJsonConverter.toJson(id));
        } else {
            // With org.json, putting a null value removes the key. A null default is therefore
            // written without "Value" and read back as null by opt.
            json.put(JSON_KEY_VALUE, defaultValue);
        }

        // Options are written only when there is at least one. Reading a missing key gives an
        // empty list, so an empty list survives the round trip.
        if (options != null && !options.isEmpty()) {
            json.put(JSON_KEY_OPTIONS, new JSONArray(options));
        }

        return json;
    }
}
