/*
 * Holds a callable function's name, parameter list, return type and doc string, and converts it to
 * and from a JSONObject under the keys "NAME", "Parameters", "ReturnType" and "DocString". The
 * JSON constructor mirrors toJson, and each parameter is handled by PythonParameter's own JSON
 * constructor and toJson through JsonConvertible's list helpers. The copy constructor builds a new
 * PythonParameter for each entry, so editing a copied parameter leaves the source untouched.
 */
package utils.python;

import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONObject;

public class PythonFunction {
    private static final String JSON_KEY_NAME = "NAME";
    private static final String JSON_KEY_PARAMETERS = "Parameters";
    private static final String JSON_KEY_RETURN_TYPE = "ReturnType";
    private static final String JSON_KEY_DOCSTRING = "DocString";

    private String name;
    private List<PythonParameter> parameters;
    private String returnType;
    private String docString;

    public PythonFunction(String name, List<PythonParameter> parameters, String returnType, String docString) {
        this.name = name;
        this.parameters = parameters;
        this.returnType = returnType;
        this.docString = docString;
    }

    public PythonFunction(PythonFunction function) {
        this.name = function.name;
        // Stream.toList returns an unmodifiable list, so the copy's parameter list cannot gain or
        // lose entries, though each copied PythonParameter can still be edited.
        this.parameters = function.parameters.stream().map(p -> new PythonParameter(p)).toList();
        this.returnType = function.returnType;
        this.docString = function.docString;
    }

    public PythonFunction(JSONObject json) {
        // optString yields an empty string for a missing key, so a JSON object without these keys
        // still builds a function instead of throwing.
        name = json.optString(JSON_KEY_NAME);
        parameters = JsonConvertible.getList(json.optJSONArray(JSON_KEY_PARAMETERS), PythonParameter::new);
        returnType = json.optString(JSON_KEY_RETURN_TYPE);
        docString = json.optString(JSON_KEY_DOCSTRING, "");
    }

    public String getName() {
        return name;
    }

    public List<PythonParameter> getParameters() {
        return parameters;
    }

    public String getReturnType() {
        return returnType;
    }

    public String getDocString() {
        return docString;
    }

    public void setDocString(String docString) {
        this.docString = docString;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put(JSON_KEY_NAME, name);
        json.put(JSON_KEY_PARAMETERS, JsonConvertible.toJsonArray(parameters, PythonParameter::toJson));
        json.put(JSON_KEY_RETURN_TYPE, returnType);
        json.put(JSON_KEY_DOCSTRING, docString);
        return json;
    }
}
