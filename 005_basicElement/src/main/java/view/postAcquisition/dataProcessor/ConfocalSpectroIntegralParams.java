/*
 * Holds a list of ROI chart ranges plus an optional background range, and converts them to and
 * from a JSONObject under the keys "Rois" and "Background". toJson always writes the Rois array,
 * possibly empty, and adds Background only when it is set. The JSON constructor reads both back
 * and accepts either key being absent.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ConfocalSpectroIntegralProcessor.RoiChartMinMax;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfocalSpectroIntegralParams {
	private static final String ROIS = "Rois";
	private static final String BACKGROUND = "Background";
	/**
	 * Starts empty so the JSON constructor can append to it; the other constructor replaces it
	 * with the caller's list, which may be null.
	 */
	private List<RoiChartMinMax> rois = new ArrayList<>();
	private RoiChartMinMax background;
	
	public ConfocalSpectroIntegralParams(List<RoiChartMinMax> rois, RoiChartMinMax background) {
		super();
		this.rois = rois;
		this.background = background;
	}
	
	public ConfocalSpectroIntegralParams(JSONObject json) throws JSONException {
		if (json.has(BACKGROUND)) {
			background = new RoiChartMinMax(json.getJSONObject(BACKGROUND));
		}
		// optJSONArray gives null when the key is missing or not an array, leaving rois empty.
		JSONArray roisJson = json.optJSONArray(ROIS);
		if (roisJson != null) {
			for (int i = 0 ; i < roisJson.length(); i++) {
				rois.add(new RoiChartMinMax(roisJson.getJSONObject(i)));
			}
		}
	}
	
	public JSONObject toJson() {
		try {
			JSONObject json = new JSONObject();
			JSONArray roisJson = new JSONArray();
			for (RoiChartMinMax roi : rois) {
				roisJson.put(roi.toJson());
			}
			json.put(ROIS, roisJson);
			if (background != null)
				json.put(BACKGROUND, background.toJson());
			return json; 
		} catch (JSONException e) {
			// A failure is logged and null is returned instead of a partial object.
			e.printStackTrace();
			return null;
		}
	}
	
	public RoiChartMinMax getBackground() {
		return background;
	}
	
	/**
	 * Returns the held list itself, so changes to it affect these parameters.
	 */
	public List<RoiChartMinMax> getRois() {
		return rois;
	}
}
