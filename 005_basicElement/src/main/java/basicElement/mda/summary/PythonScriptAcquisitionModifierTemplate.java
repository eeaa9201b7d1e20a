/*
 * Pairs a display name with a script data object so that a script setup can be saved, named and
 * reused; its JSON holds the two under Name and Data.
 */
package basicElement.mda.summary;

import org.json.JSONObject;

import utils.ParameterWithName;
import utils.python.PythonFunction;

public class PythonScriptAcquisitionModifierTemplate implements ParameterWithName<PythonScriptAcquisitionModifierTemplate> {

	private String name;

	/**
	 * Shared with whoever supplied it; only the copy constructor makes a separate data object.
	 */
	private PythonScriptAcquisitionModifierData data;

	public PythonScriptAcquisitionModifierTemplate(String name, PythonScriptAcquisitionModifierData data) {
		super();
		this.name = name;
		this.data = data;
	}
	
	/**
	 * Both the Name and Data keys are required; a missing one makes org.json throw a
	 * JSONException.
	 */
	public PythonScriptAcquisitionModifierTemplate(JSONObject json) {
		this.name = json.getString("Name");
		this.data = new PythonScriptAcquisitionModifierData(json.getJSONObject("Data"));
	}

	public PythonScriptAcquisitionModifierTemplate(PythonScriptAcquisitionModifierTemplate template) {
		this.name = template.name;
		// Copies the data object and its functions, so editing the copy's parameters leaves the
		// template it came from unchanged; the id list is still shared.
		this.data = new PythonScriptAcquisitionModifierData(template.data);
		if (data.getMainScriptFunction() != null)
			data.setMainScriptFunction(new PythonFunction(data.getMainScriptFunction()));
		if (data.getImageIndexFunction() != null)
			data.setImageIndexFunction(new PythonFunction(data.getImageIndexFunction()));
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public PythonScriptAcquisitionModifierData getData() {
		return data;
	}

	public void setData(PythonScriptAcquisitionModifierData data) {
		this.data = data;
	}

	@Override
	public void set(PythonScriptAcquisitionModifierTemplate t) {
		setName(t.name);
		setData(t.data);
	}
	
	public JSONObject toJson() {
		final JSONObject json = new JSONObject();

		json.put("Name", this.name);
		json.put("Data", this.data.toJson());

		return json;
	}
	
}
