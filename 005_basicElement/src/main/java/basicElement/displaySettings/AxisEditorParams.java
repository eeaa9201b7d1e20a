/*
 * Holds the axis identifiers an editor works on: an X and Y pair, a focus axis, and a list of
 * extra axes. The single axes may be null, but the extra list is always present and possibly
 * empty. Instances are built from values or from a JSON object, and toJson writes back the keys
 * that the JSON constructor reads. The getters group the axes into primary (X, Y), secondary
 * (focus plus extras) and all. getStage uses the X and Y pair to find a matching stage among the
 * known devices.
 */
package basicElement.displaySettings;

import basicElement.device.AllDevices;
import basicElement.device.Stage;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AxisEditorParams implements Serializable {
	private static final long serialVersionUID = 2971107365502796985L;

	private final SubDeviceId xAxis;
	private final SubDeviceId yAxis;
	private final SubDeviceId focusAxis;

	/**
	 * Filled by copying elements in, not by keeping the caller's list, so later changes to that
	 * list do not reach this object; getExtraAxis exposes it read-only.
	 */
	private final List<SubDeviceId> extraAxis = new ArrayList<>();

	public AxisEditorParams(SubDeviceId xAxis, SubDeviceId yAxis, SubDeviceId focusAxis, List<SubDeviceId> extraAxis) {
		super();
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.focusAxis = focusAxis;

		// A null list is treated as no extra axes.
		if (extraAxis != null)
			this.extraAxis.addAll(extraAxis);
	}

	public AxisEditorParams(JSONObject json) throws JSONException {
		super();
		// A missing key leaves the axis null; a present key whose value is not an object makes
		// getJSONObject throw JSONException.
		xAxis = fromJson(json, "X");
		yAxis = fromJson(json, "Y");
		focusAxis = fromJson(json, "Focus");

		// optJSONArray gives null when the key is absent or is not an array, so either case yields
		// an empty extra list.
		JSONArray otherAxisJson = json.optJSONArray("ExtraAxis");
		if (otherAxisJson != null) {
			for (int i = 0; i < otherAxisJson.length(); i++) {
				extraAxis.add(ConfigJsonConverter.createSubDeviceId(otherAxisJson.getJSONObject(i)));
			}
		}
	}

	private static SubDeviceId fromJson(JSONObject json, String key) throws JSONException {
		if (json.has(key)) {
			return ConfigJsonConverter.createSubDeviceId(json.getJSONObject(key));
		} else {
			return null;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		// Null axes are left out, matching the reader that turns absence into null; ExtraAxis is
		// written even when empty.
		addToJson(json, xAxis, "X");
		addToJson(json, yAxis, "Y");
		addToJson(json, focusAxis, "Focus");
		JSONArray otherAxisJson = new JSONArray();
		for (SubDeviceId id : extraAxis) {
			otherAxisJson.put(ConfigJsonConverter.toJson(id));
		}
		json.put("ExtraAxis", otherAxisJson);

		return json;
	}

	private static void addToJson(JSONObject json, SubDeviceId id, String key) throws JSONException {
		if (id != null) {
			json.put(key, ConfigJsonConverter.toJson(id));
		}
	}

	public SubDeviceId getxAxis() {
		return xAxis;
	}

	public SubDeviceId getyAxis() {
		return yAxis;
	}

	public SubDeviceId getFocusAxis() {
		return focusAxis;
	}

	/**
	 * Null axes are skipped, so the result holds zero, one or two entries in X-then-Y order.
	 */
	public List<SubDeviceId> getPrimaryAxis() {
		List<SubDeviceId> res = new ArrayList<>(2);
		if (xAxis != null)
			res.add(xAxis);
		if (yAxis != null)
			res.add(yAxis);
		return res;
	}

	public List<SubDeviceId> getSecondaryAxis() {
		// Focus comes first, then the extras in stored order; the extra slot in the capacity is
		// for the focus axis.
		List<SubDeviceId> res = new ArrayList<>(extraAxis.size() + 1);
		if (focusAxis != null)
			res.add(focusAxis);
		res.addAll(extraAxis);
		return res;
	}

	public List<SubDeviceId> getAllAxis() {
		// The capacity covers the largest possible result: three single axes plus the extras. The
		// order is X, Y, focus, extras, with nulls dropped.
		List<SubDeviceId> res = new ArrayList<>(extraAxis.size() + 3);
		res.addAll(getPrimaryAxis());
		res.addAll(getSecondaryAxis());
		return res;
	}

	public List<SubDeviceId> getExtraAxis() {
		return Collections.unmodifiableList(extraAxis);
	}

	/**
	 * Returns the first stage whose X and Y identifiers both equal this pair. Returns null when
	 * either axis is null or no stage matches. Focus and extra axes play no part in the match.
	 */
	public Stage getStage() {
		for (Stage stage : AllDevices.getStages()) {
			if (xAxis != null && yAxis != null && xAxis.equals(stage.getXAxisIdentifier())
					&& yAxis.equals(stage.getYAxisIdentifier()))
				return stage;
		}
		return null;
	}

	@Override
	public int hashCode() {
		// The hash covers all four fields, as equals does. The extras compare as ordered lists, so
		// the same axes in another order give unequal objects.
		return Objects.hash(extraAxis, focusAxis, xAxis, yAxis);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AxisEditorParams other = (AxisEditorParams) obj;
		return Objects.equals(extraAxis, other.extraAxis) && Objects.equals(focusAxis, other.focusAxis)
				&& Objects.equals(xAxis, other.xAxis) && Objects.equals(yAxis, other.yAxis);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AxisEditorParams [xAxis=");
		builder.append(xAxis);
		builder.append(", yAxis=");
		builder.append(yAxis);
		builder.append(", focusAxis=");
		builder.append(focusAxis);
		builder.append(", extraAxis=");
		builder.append(extraAxis);
		builder.append("]");
		return builder.toString();
	}

}
