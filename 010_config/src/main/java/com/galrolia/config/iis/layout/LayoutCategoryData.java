package com.galrolia.config.iis.layout;

import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A titled category of a layout section. Its elements are groups ("Type": "GROUP") or single
 * layout parameters.
 */
public class LayoutCategoryData {

	private final String title;
	/**
	 * Each element is a LayoutGroupData or a LayoutParameterData; callers must check which one.
	 */
	private final List<Object> elements;

	public LayoutCategoryData(JSONObject json) throws JSONException {
		// Title and Elements are both required.
		this.title = json.getString("Title");
		this.elements = JsonConvertible.getList(json.getJSONArray("Elements"), LayoutCategoryData::createElement);
	}

	private static Object createElement(JSONObject json) throws JSONException {
		// Only an exact GROUP makes a group. Everything else, a missing Type included, goes to
		// LayoutParameterData.create, which requires a Type.
		if ("GROUP".equals(json.optString("Type"))) {
			return new LayoutGroupData(json);
		}
		return LayoutParameterData.create(json);
	}

	public String getTitle() {
		return title;
	}

	public List<Object> getElements() {
		return elements;
	}
}
