package com.galrolia.config.iis.layout;

import com.galrolia.utils.json.JsonConvertible;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The explicit device layout: the settings and channels sections of the device panel, the shortcut
 * fields of each camera (by camera name) and the advanced camera parameters. Every part is
 * optional.
 */
public class GlobalLayoutData {

	private final LayoutSectionData settingsLayout;
	private final LayoutSectionData channelsLayout;
	/**
	 * LinkedHashMap keeps the cameras in the order keySet yields them.
	 */
	private final Map<String, List<LayoutParameterData>> cameraShortcutGroups = new LinkedHashMap<>();
	private final List<LayoutParameterData> advancedParameters;

	public GlobalLayoutData(JSONObject json) throws JSONException {
		// An absent section becomes an empty one, so isEmpty never meets a null section.
		this.settingsLayout = new LayoutSectionData(json.optJSONObject("SettingsLayout"));
		this.channelsLayout = new LayoutSectionData(json.optJSONObject("ChannelsLayout"));
		JSONObject shortcuts = json.optJSONObject("CameraShortcutGroups");
		if (shortcuts != null) {
			for (String camera : shortcuts.keySet()) {
				// Each camera key must map to an array; getJSONArray throws otherwise.
				cameraShortcutGroups.put(camera, JsonConvertible.getList(shortcuts.getJSONArray(camera), LayoutParameterData::create));
			}
		}
		this.advancedParameters = JsonConvertible.getList(json.optJSONArray("AdvancedParameters"), LayoutParameterData::create);
	}

	/**
	 * True when neither the settings nor the channels section has a category: the device panel
	 * then lays the devices out by itself.
	 */
	public boolean isEmpty() {
		// Shortcut groups and advanced parameters do not count here.
		return settingsLayout.getCategories().isEmpty() && channelsLayout.getCategories().isEmpty();
	}

	public LayoutSectionData getSettingsLayout() {
		return settingsLayout;
	}

	public LayoutSectionData getChannelsLayout() {
		return channelsLayout;
	}

	public Map<String, List<LayoutParameterData>> getCameraShortcutGroups() {
		return cameraShortcutGroups;
	}

	public List<LayoutParameterData> getAdvancedParameters() {
		return advancedParameters;
	}
}
