/*
 * Holds the camera pane settings chosen in CameraPane.editDisplay: a display type per camera,
 * where the charts are placed, and the chart configuration. It converts to and from JSON using the
 * keys CameraDisplay, ChartBottomAlignment and Charts.
 */
package view.configuration.camera;

import basicElement.mda.summary.DataProcessorAndCharts;

import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONObject;

public class CameraPaneSettingData {

	private List<CameraDisplay> displays;
	private boolean chartsBottomAlignment;
	private DataProcessorAndCharts charts;
	
	/**
	 * Reads the settings from their JSON form
	 */
	public CameraPaneSettingData(JSONObject json) {
		this.displays = JsonConvertible.getList(json.optJSONArray("CameraDisplay"), CameraDisplay::new);
		
		this.charts = new DataProcessorAndCharts(json.optJSONObject("Charts"), null);
		// A missing key means charts below, which matches CameraPane's default.
		this.chartsBottomAlignment = json.optBoolean("ChartBottomAlignment", true);
	}

	public CameraPaneSettingData(List<CameraDisplay> displays, boolean chartsBottomAlignment, DataProcessorAndCharts charts) {
		super();
		this.displays = displays;
		this.chartsBottomAlignment = chartsBottomAlignment;
		this.charts = charts;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("ChartBottomAlignment", chartsBottomAlignment);
		json.put("CameraDisplay", JsonConvertible.toJsonArray(this.displays, CameraDisplay::toJson));
		// charts is dereferenced here, so it must be non-null before serialising; the JSON
		// constructor always sets it.
		json.put("Charts", this.charts.toJson(null));
		return json;
	}

	public List<CameraDisplay> getDisplays() {
		return displays;
	}

	public void setDisplays(List<CameraDisplay> displays) {
		this.displays = displays;
	}

	public boolean isChartsBottomAlignment() {
		return chartsBottomAlignment;
	}

	public void setChartsBottomAlignment(boolean chartsBottomAlignment) {
		this.chartsBottomAlignment = chartsBottomAlignment;
	}
	
	public DataProcessorAndCharts getCharts() {
		return charts;
	}

	public void setCharts(DataProcessorAndCharts charts) {
		this.charts = charts;
	}
	
}
