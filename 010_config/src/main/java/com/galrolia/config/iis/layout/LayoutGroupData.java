/*
 * Built by LayoutCategoryData for an element whose Type is GROUP. Its Parameters array is
 * required, and each entry goes through LayoutParameterData.create, which throws on an unknown
 * type.
 */
package com.galrolia.config.iis.layout;

import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields shown stacked together in one box.
 */
public class LayoutGroupData {

	private final List<LayoutParameterData> parameters;

	public LayoutGroupData(JSONObject json) throws JSONException {
		this.parameters = JsonConvertible.getList(json.getJSONArray("Parameters"), LayoutParameterData::create);
	}

	public List<LayoutParameterData> getParameters() {
		return parameters;
	}
}
