package com.galrolia.config.iis.layout;

import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The categories of one part of the device panel (settings or channels), in display order. A
 * null node gives an empty section.
 */
public class LayoutSectionData {

	private final List<LayoutCategoryData> categories;

	public LayoutSectionData(JSONObject json) throws JSONException {
		// Only a missing section is tolerated; a section that is present but has no Categories
		// throws.
		this.categories = JsonConvertible.getList(json == null ? null : json.getJSONArray("Categories"), LayoutCategoryData::new);
	}

	public List<LayoutCategoryData> getCategories() {
		return categories;
	}
}
