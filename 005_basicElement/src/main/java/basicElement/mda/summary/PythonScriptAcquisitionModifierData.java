/*
 * Holds one Python script setup: the script file, the main function, the image-index function with
 * its flag, and the ordered subdevice ids that the main function's return values are mapped onto.
 * It converts to and from JSON under fixed keys, and set(...) overwrites the fields from JSON or
 * from another instance.
 */
package basicElement.mda.summary;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import utils.python.PythonFunction;

public class PythonScriptAcquisitionModifierData {

	private static final String
		JSON_KEY_MODIFIABLE_IDS = "ModifiableIds",
		JSON_KEY_MAIN_SCRIPT_FUNCTION = "MainScriptFunction",
		JSON_KEY_IMAGE_INDEX_FUNCTION_USED = "ImageIndexFunctionUsed",
		JSON_KEY_IMAGE_INDEX_FUNCTION = "ImageIndexFunction",
		JSON_KEY_PYTHON_FILE = "PythonFile";
	
	private String pythonFile;
	private PythonFunction mainScriptFunction;
	private boolean imageIndexFunctionUsed;
	private PythonFunction imageIndexFunction;

	/**
	 * Order matters: the n-th value returned by the main function is applied to the n-th id.
	 */
	private List<SubDeviceId> modifiableIds;

	public PythonScriptAcquisitionModifierData() {	}

	public PythonScriptAcquisitionModifierData(JSONObject json) {
		set(json);
	}

	public PythonScriptAcquisitionModifierData(PythonScriptAcquisitionModifierData data) {
		set(data);
	}

	public PythonScriptAcquisitionModifierData(String pythonFile,
			PythonFunction mainScriptFunction,
			boolean imageIndexFunctionUsed,
			PythonFunction imageIndexFunction,
			List<SubDeviceId> modifiableIds) {
		super();
		this.pythonFile = pythonFile;
		this.mainScriptFunction = mainScriptFunction;
		this.imageIndexFunctionUsed = imageIndexFunctionUsed;
		this.imageIndexFunction = imageIndexFunction;
		this.modifiableIds = modifiableIds;
	}

	public void set(JSONObject json) {
		// A missing PythonFile gives null; a missing main function becomes a nameless function
		// with no parameters rather than null.
		this.pythonFile = json.optString(JSON_KEY_PYTHON_FILE, null);
		if (json.has(JSON_KEY_MAIN_SCRIPT_FUNCTION))
			this.mainScriptFunction = new PythonFunction(json.getJSONObject(JSON_KEY_MAIN_SCRIPT_FUNCTION));
		else
			this.mainScriptFunction = new PythonFunction(null, Collections.emptyList(), null, null);
		this.imageIndexFunctionUsed = json.optBoolean(JSON_KEY_IMAGE_INDEX_FUNCTION_USED);
		// Without an ImageIndexFunction key the previous function is kept, unlike the other
		// fields, which are all replaced.
		if (json.has(JSON_KEY_IMAGE_INDEX_FUNCTION))
			this.imageIndexFunction = new PythonFunction(json.getJSONObject(JSON_KEY_IMAGE_INDEX_FUNCTION));
		this.modifiableIds = JsonConvertible.getList(json.optJSONArray(JSON_KEY_MODIFIABLE_IDS), ConfigJsonConverter::createSubDeviceId);
	}

	/**
	 * Copies references only, so both instances share the same function objects and id list
	 * afterwards.
	 */
	public void set(PythonScriptAcquisitionModifierData data) {
		this.pythonFile = data.pythonFile;
		this.mainScriptFunction = data.mainScriptFunction;
		this.imageIndexFunctionUsed = data.imageIndexFunctionUsed;
		this.imageIndexFunction = data.imageIndexFunction;
		this.modifiableIds = data.modifiableIds;
	}

	public String getPythonFile() {
		return pythonFile;
	}

	public void setPythonFile(String pythonFile) {
		this.pythonFile = pythonFile;
	}

	public PythonFunction getMainScriptFunction() {
		return mainScriptFunction;
	}

	public void setMainScriptFunction(PythonFunction mainScriptFunction) {
		this.mainScriptFunction = mainScriptFunction;
	}

	public boolean isImageIndexFunctionUsed() {
		return imageIndexFunctionUsed;
	}

	public void setImageIndexFunctionUsed(boolean imageIndexFunctionUsed) {
		this.imageIndexFunctionUsed = imageIndexFunctionUsed;
	}

	public PythonFunction getImageIndexFunction() {
		return imageIndexFunction;
	}

	public void setImageIndexFunction(PythonFunction imageIndexFunction) {
		this.imageIndexFunction = imageIndexFunction;
	}

	public List<SubDeviceId> getModifiableIds() {
		return modifiableIds;
	}

	public void setModifiableIds(List<SubDeviceId> modifiableIds) {
		this.modifiableIds = modifiableIds;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		// A null file name leaves the key out, since org.json drops keys put with null; set reads
		// that back as null.
		json.put(JSON_KEY_PYTHON_FILE, this.pythonFile);
		if(this.mainScriptFunction != null)
			json.put(JSON_KEY_MAIN_SCRIPT_FUNCTION, this.mainScriptFunction.toJson());

		json.put(JSON_KEY_IMAGE_INDEX_FUNCTION_USED, this.imageIndexFunctionUsed);
		if(this.imageIndexFunction != null)
			json.put(JSON_KEY_IMAGE_INDEX_FUNCTION, this.imageIndexFunction.toJson());

		// Null functions and a null id list are left out of the JSON rather than written as null.
		if(this.modifiableIds != null)
			json.put(JSON_KEY_MODIFIABLE_IDS, JsonConvertible.toJsonArray(this.modifiableIds, ConfigJsonConverter::toJson));

		return json;
	}
	
	
}
