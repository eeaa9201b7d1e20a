/*
 * Holds one named pairing of an ImageStreamStep tree with the chart parameter sets drawn from it.
 * It also records which stream is selected by default, which streams may be selected, and four
 * flags for splitting charts by time, position, focus and channel. It is built from values, from
 * JSON through the JSONObject constructor, or blank. toJson writes it back under the same keys, so
 * the reader and the writer must stay in step. Wherever charts and streams are joined (init, the
 * JSON constructor and copy), each chart is given the full list from getAllImageStreams through
 * updateStream. copy yields a separate instance bound to another summary, while set overwrites
 * this one in place.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageStreamStep;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import test.configGenerator.chart.data.ChartGeneratorParameters;

import utils.ParameterWithName;

import view.postAcquisition.dataProcessor.RawDataProcessorGenerator;

public class DataProcessorAndCharts implements ParameterWithName<DataProcessorAndCharts> {
	// Json fields
	private final static String NAME = "Name";
	private final static String CHARTS = "Charts";
	private final static String DATA_PROCESSORS = "DataProcessors";
	private final static String SELECTED_PROCESSORS = "SelectedProcessor";
	private final static String SELECTABLE_STREAMS = "SelectableProcessors";
	private final static String SPLIT_CHART_BY_TIME = "SplitChartByTime";
	private final static String SPLIT_CHART_BY_POSITION = "SplitChartByPosition";
	private final static String SPLIT_CHART_BY_FOCUS = "SplitChartByFocus";
	private final static String SPLIT_CHART_BY_CHANNEL = "SplitChartByChannel";
	
	// Attributes
	private String name;
	/**
	 * Root stream step: getAllImageStreams on it gives the list that charts are bound to, and
	 * getStreamByName resolves defaultSelectedImageStream. It is null after the no-argument
	 * constructor.
	 */
	private ImageStreamStep imageStream;
	/**
	 * Holds a stream name, not an object; getDefaultSelectedImageStreamObj resolves it on demand,
	 * and getSelectableImageStreams always includes it.
	 */
	private String defaultSelectedImageStream;
	/**
	 * Owned list: init and setSelectableImageStreams clear and refill it and never replace it, so
	 * a caller's list is copied in and later edits to that list don't reach this object.
	 */
	private List<String> selectableImageStreams = new ArrayList<>();
	/**
	 * Unlike selectableImageStreams, init stores the caller's list itself, so after set(t) both
	 * instances share one chart list.
	 */
	private List<ChartGeneratorParameters> chartParams = new ArrayList<>();
	/**
	 * These flags are false unless read from JSON, changed by a setter or copied by set(t).
	 */
	private boolean splitChartByTime;
	private boolean splitChartByPosition;
	private boolean splitChartByFocus;
	private boolean splitChartByChannel;
	
	
	/**
	 * Builds from values with all four split flags false; copy restores the flags afterwards
	 * through the setters.
	 */
	public DataProcessorAndCharts(String name, ImageStreamStep imageStream, String defaultSelectedImageStream, List<String> selectableImageStreams, List<ChartGeneratorParameters> chartParams) {
		init(name, imageStream, defaultSelectedImageStream, selectableImageStreams, chartParams, false, false, false, false);
	}
	
	/**
	 * Shared by the value constructor and set(t). selectableImageStreams must be non-null because
	 * its elements are copied with addAll, while chartParams and imageStream may be null.
	 */
	private void init(String name, ImageStreamStep imageStream, String defaultSelectedImageStream, List<String> selectableImageStreams,
			List<ChartGeneratorParameters> chartParams, boolean splitChartByTime,boolean splitChartByPosition, boolean splitChartByFocus,
				boolean splitChartByChannel) {
		this.name = name;
		this.imageStream = imageStream;
		this.defaultSelectedImageStream = defaultSelectedImageStream;
		this.chartParams = chartParams;
		this.selectableImageStreams.clear();
		this.selectableImageStreams.addAll(selectableImageStreams);
		
		// Each chart is handed the stream list of the new root; this is skipped when either the
		// charts or the root is null.
		if (chartParams != null && imageStream != null) {
			List<ImageStreamStep> allImageStreams = imageStream.getAllImageStreams();
			for (ChartGeneratorParameters chart : chartParams)
				chart.updateStream(allImageStreams);
		}
		
		this.splitChartByTime = splitChartByTime;
		this.splitChartByPosition = splitChartByPosition;
		this.splitChartByFocus = splitChartByFocus;
		this.splitChartByChannel = splitChartByChannel;
	}

	/**
	 * Reads the format written by toJson. Missing keys give defaults: optString yields an empty
	 * name and selection, optBoolean yields false flags, and both lists keep their empty field
	 * initialisers, since init is not used here.
	 */
	public DataProcessorAndCharts(JSONObject json, File extraParamLocation) throws JSONException {
		this.name = json.optString(NAME);
		defaultSelectedImageStream = json.optString(SELECTED_PROCESSORS);
		
		// Import the ImageStreamStep
		if (json.has(DATA_PROCESSORS)) {
			// If the stored stream block fails to parse, a blank step with a
			// RawDataProcessorGenerator replaces it, and the selection moves to that step's name
			// because the saved name belonged to the discarded tree.
			try {
				imageStream = new ImageStreamStep(json.getJSONObject(DATA_PROCESSORS),extraParamLocation);
			} catch (JSONException e) {
				imageStream = new ImageStreamStep();
				imageStream.setDataProcessorGenerator(new RawDataProcessorGenerator());
				defaultSelectedImageStream = imageStream.getName();
			}
		} else {
			// With no stream block the same blank raw step is used, but the selection read from
			// JSON is kept.
			imageStream = new ImageStreamStep();
			imageStream.setDataProcessorGenerator(new RawDataProcessorGenerator());
		}
		
		// Import charts
		if (json.has(CHARTS)) {
			// getJSONArray throws if the value isn't an array, which aborts the whole load. An
			// error inside one chart is instead logged and that chart skipped, so three stored
			// charts with one broken entry load as two.
			JSONArray chartsJson = json.getJSONArray(CHARTS);
			List<ImageStreamStep> allImageStreams = imageStream.getAllImageStreams();
			for (int i = 0; i < chartsJson.length(); i++) {
				try {
					ChartGeneratorParameters chartParam = new ChartGeneratorParameters(chartsJson.getJSONObject(i));
					chartParam.updateStream(allImageStreams);
					chartParams.add(chartParam);
				} catch (Exception e) {
					Logger.log(ELogLevel.LOG_ERROR, "Cannot import chart : " + e.getMessage());
				}
			}
		}
		if (json.has(SELECTABLE_STREAMS)) {
			JSONArray selectableStreamsJson = json.getJSONArray(SELECTABLE_STREAMS);
			for (int i = 0; i < selectableStreamsJson.length(); i++)
				selectableImageStreams.add(selectableStreamsJson.getString(i));
		}
		
		splitChartByTime = json.optBoolean(SPLIT_CHART_BY_TIME);
		splitChartByPosition = json.optBoolean(SPLIT_CHART_BY_POSITION);
		splitChartByFocus = json.optBoolean(SPLIT_CHART_BY_FOCUS);
		splitChartByChannel = json.optBoolean(SPLIT_CHART_BY_CHANNEL);
	}

	public DataProcessorAndCharts() {
		this("", null, null, Collections.emptyList(), Collections.emptyList());
	}

	/**
	 * Writes every field under the keys the JSON constructor reads. A null imageStream leaves out
	 * the stream block, which the constructor then replaces with a blank raw step on reload.
	 */
	public JSONObject toJson(File extraParamLocation) throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(NAME, name);
		if (imageStream != null)
			json.put(DATA_PROCESSORS, imageStream.toJson(extraParamLocation));
		json.put(SELECTED_PROCESSORS, defaultSelectedImageStream);
		
		JSONArray selectableStreamJson = new JSONArray();
		for (String selectedStream : selectableImageStreams)
			selectableStreamJson.put(selectedStream);
		json.put(SELECTABLE_STREAMS, selectableStreamJson);
		
		JSONArray chartParamsJson = new JSONArray();
		for (ChartGeneratorParameters chartParam : chartParams)
			chartParamsJson.put(chartParam.toJson());
		json.put(CHARTS, chartParamsJson);
		
		json.put(SPLIT_CHART_BY_TIME, splitChartByTime);
		json.put(SPLIT_CHART_BY_POSITION, splitChartByPosition);
		json.put(SPLIT_CHART_BY_FOCUS, splitChartByFocus);
		json.put(SPLIT_CHART_BY_CHANNEL, splitChartByChannel);
		
		return json;
	}

	public ImageStreamStep getImageStream() {
		return imageStream;
	}

	public List<ChartGeneratorParameters> getChartParams() {
		return chartParams;
	}
	
	public void setSelectableImageStreams(List<String> selectableImageStreams) {
		this.selectableImageStreams.clear();
		this.selectableImageStreams.addAll(selectableImageStreams);
	}
	/**
	 * Returns a fresh list, so a caller's edits don't change this object. The default selection is
	 * appended when absent: with [A, B] and default C the result is [A, B, C]; with default A it
	 * stays [A, B].
	 */
	public List<String> getSelectableImageStreams() {
		List<String> res = new ArrayList<>(selectableImageStreams);
		if (!res.contains(defaultSelectedImageStream))
			res.add(defaultSelectedImageStream);
		return res;
	}

	public String getDefaultSelectedImageStream() {
		return defaultSelectedImageStream;
	}

	public void setDefaultSelectedImageStream(String defaultSelectedImageStream) {
		this.defaultSelectedImageStream = defaultSelectedImageStream;
	}
	
	/**
	 * Looks the default name up in the stream tree; returns null when there is no root and
	 * otherwise whatever getStreamByName gives.
	 */
	public ImageStreamStep getDefaultSelectedImageStreamObj() {
		if (imageStream != null)
			return imageStream.getStreamByName(defaultSelectedImageStream);
		return null;
	}

	@Override
	public String getName() {
		return name;
	}
	
	/**
	 * Builds a separate instance for another summary. The stream tree is copied and attached to
	 * summaries, and each chart is cloned and rebound to the copied streams. The split flags are
	 * set after construction because the value constructor resets them to false. Name, selection
	 * and the selectable list are passed as they are, and init copies the selectable list. A chart
	 * whose JSON fails is printed and left out of the copy. getImageStream must be non-null here.
	 */
	public DataProcessorAndCharts copy(MultiMdaSummary summaries) {
		// Copy the ImageStreamStep
		ImageStreamStep newImageStream = getImageStream();
		// confirmChange runs on this instance's own step before copying, and again on the copy
		// once it is tied to summaries.
		newImageStream.confirmChange();
		newImageStream = newImageStream.copy();
		newImageStream.setSummary(summaries);
		newImageStream.confirmChange();
		
		// Copy the charts
		List<ChartGeneratorParameters> newChartParams = new ArrayList<>(getChartParams().size());
		List<ImageStreamStep> streams = newImageStream.getAllImageStreams();
		for (ChartGeneratorParameters chart : getChartParams()) {
			try {
				// Serialising and re-parsing gives a chart object independent of the source one.
				ChartGeneratorParameters newChart = new ChartGeneratorParameters(chart.toJson());
				newChart.updateStream(streams);
				newChartParams.add(newChart);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		DataProcessorAndCharts dataProcessorAndCharts = new DataProcessorAndCharts(name, newImageStream, defaultSelectedImageStream, selectableImageStreams, newChartParams);
		dataProcessorAndCharts.setSplitChartByChannel(isSplitChartByChannel());
		dataProcessorAndCharts.setSplitChartByTime(isSplitChartByTime());
		dataProcessorAndCharts.setSplitChartByPosition(isSplitChartByPosition());
		dataProcessorAndCharts.setSplitChartByFocus(isSplitChartByFocus());
		return dataProcessorAndCharts;
	}

	/**
	 * Overwrites every field from t through init, which rebinds t's charts to t's stream tree. The
	 * stream step and the chart list are then shared with t, while the selectable list is copied.
	 */
	@Override
	public void set(DataProcessorAndCharts t) {
		init(t.name, t.imageStream, t.defaultSelectedImageStream, t.selectableImageStreams, t.chartParams,
				t.splitChartByTime, t.splitChartByPosition, t.splitChartByFocus, t.splitChartByChannel);
	}
	
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Mixes all nine fields with the usual multiplier 31; 1231 and 1237 are the values
	 * Boolean.hashCode uses for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((chartParams == null) ? 0 : chartParams.hashCode());
		result = prime * result + ((defaultSelectedImageStream == null) ? 0 : defaultSelectedImageStream.hashCode());
		result = prime * result + ((imageStream == null) ? 0 : imageStream.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((selectableImageStreams == null) ? 0 : selectableImageStreams.hashCode());
		result = prime * result + (splitChartByChannel ? 1231 : 1237);
		result = prime * result + (splitChartByFocus ? 1231 : 1237);
		result = prime * result + (splitChartByPosition ? 1231 : 1237);
		result = prime * result + (splitChartByTime ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataProcessorAndCharts other = (DataProcessorAndCharts) obj;
		if (chartParams == null) {
			if (other.chartParams != null)
				return false;
		} else if (!chartParams.equals(other.chartParams))
			return false;
		if (defaultSelectedImageStream == null) {
			if (other.defaultSelectedImageStream != null)
				return false;
		} else if (!defaultSelectedImageStream.equals(other.defaultSelectedImageStream))
			return false;
		// Stream trees count as equal when isSameProcess says so, not by equals.
		if (imageStream == null) {
			if (other.imageStream != null)
				return false;
		} else if (!imageStream.isSameProcess(other.imageStream))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (selectableImageStreams == null) {
			if (other.selectableImageStreams != null)
				return false;
		} else if (!selectableImageStreams.equals(other.selectableImageStreams))
			return false;
		if (splitChartByChannel != other.splitChartByChannel)
			return false;
		if (splitChartByFocus != other.splitChartByFocus)
			return false;
		if (splitChartByPosition != other.splitChartByPosition)
			return false;
		if (splitChartByTime != other.splitChartByTime)
			return false;
		return true;
	}

	/**
	 * Looser than equals: compares charts, stream process and selectable lists, and ignores the
	 * name, default selection and split flags. Needs a non-null imageStream on this instance,
	 * because isSameProcess is called on it.
	 */
	public boolean isSameElem(DataProcessorAndCharts curElem) {
		if(!Objects.equals(chartParams, curElem.chartParams))
			return false;
		if(!imageStream.isSameProcess(curElem.imageStream))
			return false;
		if(!Objects.equals(chartParams, curElem.chartParams))
			return false;
		if(!Objects.equals(selectableImageStreams, curElem.selectableImageStreams))
			return false;
		return true;
	}

	/**
	 * True only when a root stream exists and the default name resolves inside it, so a blank
	 * instance from the no-argument constructor is never valid.
	 */
	public boolean isValid() {
		return getImageStream() != null && getDefaultSelectedImageStreamObj() != null;
	}

	public boolean isSplitChartByTime() {
		return splitChartByTime;
	}

	public void setSplitChartByTime(boolean splitChartByTime) {
		this.splitChartByTime = splitChartByTime;
	}

	public boolean isSplitChartByPosition() {
		return splitChartByPosition;
	}

	public void setSplitChartByPosition(boolean splitChartByPosition) {
		this.splitChartByPosition = splitChartByPosition;
	}

	public boolean isSplitChartByFocus() {
		return splitChartByFocus;
	}

	public void setSplitChartByFocus(boolean splitChartByFocus) {
		this.splitChartByFocus = splitChartByFocus;
	}

	public boolean isSplitChartByChannel() {
		return splitChartByChannel;
	}

	public void setSplitChartByChannel(boolean splitChartByChannel) {
		this.splitChartByChannel = splitChartByChannel;
	}
}
