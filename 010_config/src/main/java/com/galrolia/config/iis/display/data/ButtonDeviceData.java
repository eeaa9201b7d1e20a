/*
 * Adds a button's text, recipe name and recipe sub-devices to the common display data read by
 * DeviceData.
 */
package com.galrolia.config.iis.display.data;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button: its text, the recipe it runs and the sub-devices that recipe sets.
 */
public class ButtonDeviceData extends DeviceData {

	private final String buttonText;
	private final String recipeCalled;
	private final List<SubDeviceId> recipeDevices;

	public ButtonDeviceData(JSONObject json) throws JSONException {
		// The base constructor reads the shared fields first and throws when "SubDeviceId" is
		// missing, before any button key is looked at.
		super(json);
		// Both texts default to null, not to an empty string, when absent.
		this.buttonText = json.optString("ButtonText", null);
		this.recipeCalled = json.optString("RecipeCalled", null);
		this.recipeDevices = JsonConvertible.getList(json.optJSONArray("RecipeDevices"), ConfigJsonConverter::createSubDeviceId);
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public String getButtonText() {
		return buttonText;
	}

	public String getRecipeCalled() {
		return recipeCalled;
	}

	public List<SubDeviceId> getRecipeDevices() {
		return recipeDevices;
	}
}
