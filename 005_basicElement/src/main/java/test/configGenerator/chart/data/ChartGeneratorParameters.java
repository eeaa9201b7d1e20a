/*
 * Holds the grid placement, labels, data source and value thresholds of one chart, reads them from
 * and writes them to a JSON object, and builds the chart generator that matches the chart type.
 * The type is fixed when the object is built; every other setting can be changed later through
 * setters. A live image stream can be attached directly or picked by name from a list through
 * updateStream. When saving, that stream's name takes precedence over the stored name. Equality
 * and hashing cover the stored settings but never the attached stream object.
 */
package test.configGenerator.chart.data;

import basicElement.mda.postAcquisition.ImageStreamStep;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import controller.configuration.chart.ChartGenerator;
import controller.configuration.chart.ChartPaneCtrl;
import controller.configuration.chart.ConfocalSpectrographeGenerator;
import controller.configuration.chart.DeviceValueChartGenerator;
import controller.configuration.chart.EmptyChartGenerator;
import controller.configuration.chart.FeedbackConsoleChartGenerator;
import controller.configuration.chart.HistogramChartGenerator;
import controller.configuration.chart.ImageViewChartGenerator;
import controller.configuration.chart.PhasorPlotGenerator;
import controller.configuration.chart.ProfileLineChartGenerator;
import controller.configuration.chart.SimpleSpectrographeGenerator;
import controller.configuration.chart.SrcMeanChartGenerator;
import controller.configuration.chart.StatisticChartGenerator;
import controller.configuration.chart.TweezerChartGenerator;
import controller.configuration.chart.XYGenericChartGenerator;

import java.util.List;
import java.util.Objects;

import javafx.scene.layout.Priority;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChartGeneratorParameters {

	/**
	 * Keys shared by the JSON constructor and toJson, so a renamed key must change in both
	 * directions at once.
	 */
	private static final String H_PRIORITY_JSON = "HPriority";
	private static final String V_PRIORITY_JSON = "VPriority";
	private static final String COLUMN_SPAN_JSON = "ColumnSpan";
	private static final String COLUMN_INDEX_JSON = "ColumnIndex";
	private static final String ROW_SPAN_JSON = "RowSpan";
	private static final String ROW_INDEX_JSON = "RowIndex";
	private static final String SHOW_PREVIEW_JSON = "ShowPreview";
	private static final String LEGEND_PREFIX_JSON = "LegendPrefix";
	private static final String NAME_JSON = "Name";
	private static final String X_AXIS_NAME = "XAxisName";
	private static final String Y_AXIS_NAME = "YAxisName";
	private static final String STREAM_NAME = "StreamName";
	private static final String TYPE_JSON = "Type";
	private static final String DEVICE_ID = "DeviceId";
	private static final String DEVICE_DELAY = "DeviceDelay";
	private static final String LEGEND_SHOWN = "LegendShown";
	private static final String THRESHOLD_MIN = "ThresholdMin";
	private static final String THRESHOLD_MAX = "ThresholdMax";

	private String name;
	private String legendPrefix;
	private boolean showPreview;
	private int rowIndex;
	private int rowSpan;
	private int columnIndex;
	private int columnSpan;
	private Priority vPriority;
	private Priority hPriority;
	private String xAxisName;
	private String yAxisName;
	private boolean legendShown;
	private final ChartType type;
	private String streamName;
	/**
	 * Attached live stream; it is not serialized itself, and only its name reaches JSON through
	 * getStreamName.
	 */
	private ImageStreamStep stream;
	private SubDeviceId deviceId;
	private int deviceDelay;
	/**
	 * These defaults apply only to the type-only constructor. They are finite, so toJson writes
	 * them, while the JSON constructor replaces them with NaN when the keys are absent.
	 */
	private double thresholdMin = -Double.MAX_VALUE;
	private double thresholdMax = Double.MAX_VALUE;

	/**
	 * Only the type is set here: strings and priorities stay null, integers are 0 and booleans
	 * false.
	 */
	public ChartGeneratorParameters(ChartType type) {
		this.type = type;
	}

	/**
	 * Absent keys fall back to org.json defaults: "" for strings, false for booleans, 0 for
	 * integers. For example, {"Type":"HISTOGRAM","RowIndex":1} yields name "", rowIndex 1 and
	 * rowSpan 0.
	 */
	public ChartGeneratorParameters(final JSONObject json) throws JSONException {
		this.name = json.optString(NAME_JSON);
		this.legendPrefix = json.optString(LEGEND_PREFIX_JSON);
		this.showPreview = json.optBoolean(SHOW_PREVIEW_JSON);
		this.rowIndex = json.optInt(ROW_INDEX_JSON);
		this.rowSpan = json.optInt(ROW_SPAN_JSON);
		this.columnIndex = json.optInt(COLUMN_INDEX_JSON);
		this.columnSpan = json.optInt(COLUMN_SPAN_JSON);
		// Priorities stay null when absent; the stored text must be a Priority constant name, or
		// valueOf throws IllegalArgumentException.
		if (json.has(V_PRIORITY_JSON))
			this.vPriority = Priority.valueOf(json.get(V_PRIORITY_JSON).toString());
		if (json.has(H_PRIORITY_JSON))
			this.hPriority = Priority.valueOf(json.get(H_PRIORITY_JSON).toString());
		this.xAxisName = json.optString(X_AXIS_NAME);
		this.yAxisName = json.optString(Y_AXIS_NAME);
		this.legendShown = json.optBoolean(LEGEND_SHOWN);
		// The type is mandatory: get throws JSONException when the key is missing, and valueOf
		// rejects any name that is not a ChartType constant.
		this.type = ChartType.valueOf(json.get(TYPE_JSON).toString());
		// The null default keeps a missing stream name null instead of "", so getStreamName and
		// equals see no name.
		this.streamName = json.optString(STREAM_NAME, null);
		var deviceIdJson = json.optJSONObject(DEVICE_ID);
		if (deviceIdJson != null)
			this.deviceId = ConfigJsonConverter.createSubDeviceId(deviceIdJson);
		this.deviceDelay = json.optInt(DEVICE_DELAY);
		// NaN marks an absent threshold; toJson skips non-finite values, so an absent threshold
		// stays absent after a save and reload.
		this.thresholdMin = json.optDouble(THRESHOLD_MIN, Double.NaN);
		this.thresholdMax = json.optDouble(THRESHOLD_MAX, Double.NaN);
	}

	public String getName() {
		return name;
	}

	public String getLegendPrefix() {
		return legendPrefix;
	}

	public boolean isShowPreview() {
		return showPreview;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public Priority getvPriority() {
		return vPriority;
	}

	public Priority gethPriority() {
		return hPriority;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLegendPrefix(String legendPrefix) {
		this.legendPrefix = legendPrefix;
	}

	public void setShowPreview(boolean showPreview) {
		this.showPreview = showPreview;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	public void setvPriority(Priority vPriority) {
		this.vPriority = vPriority;
	}

	public void sethPriority(Priority hPriority) {
		this.hPriority = hPriority;
	}

	/**
	 * Picks the generator class from the type; paired constants such as GLOBAL_STATISTIC and
	 * GLOBAL_STATISTIC_2 share one class. Every current ChartType constant has a case, so the
	 * default branch is reached only by a constant added later without a case here.
	 */
	public ChartGenerator createChartGenerator(ChartPaneCtrl chartPaneCtrl) {
		return switch (type) {
			case HISTOGRAM -> new HistogramChartGenerator(this, chartPaneCtrl, type);
			case LINE_PROFILE -> new ProfileLineChartGenerator(this, chartPaneCtrl, type);
			case GLOBAL_STATISTIC, GLOBAL_STATISTIC_2 -> new StatisticChartGenerator(this, chartPaneCtrl, type);
			case GLOBAL_MEAN, GLOBAL_MEAN_2 ->
					new XYGenericChartGenerator(this, chartPaneCtrl, type);
			case SRC_MEAN, SRC_MEAN_2 -> new SrcMeanChartGenerator(this, chartPaneCtrl, type);
			case CONFOCAL_SPECTROGRAPHE -> new ConfocalSpectrographeGenerator(this, chartPaneCtrl, type);
			case SIMPLE_SPECTROGRAPHE -> new SimpleSpectrographeGenerator(this, chartPaneCtrl, type);
			case TWEEZER -> new TweezerChartGenerator(this, chartPaneCtrl, type);
			case PHASOR_PLOT -> new PhasorPlotGenerator(this, chartPaneCtrl, type);
			case DEVICE_VALUES -> new DeviceValueChartGenerator(this, chartPaneCtrl, type);
			// Both feedback generators are built without the type argument that the other branches
			// pass.
			case FEEDBACK -> new ImageViewChartGenerator(this, chartPaneCtrl);
			case FEEDBACK_CONSOLE -> new FeedbackConsoleChartGenerator(this, chartPaneCtrl);
			case EMPTY -> new EmptyChartGenerator(this, chartPaneCtrl, type);
			default -> throw new UnsupportedOperationException("No ChartGenerator for " + this);
		};
	}

	/**
	 * With org.json, putting a null value removes the key, so a null name, priority, stream name
	 * or device id is simply left out. The reader then treats it as absent.
	 */
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		json.put(NAME_JSON, this.name);
		json.put(LEGEND_PREFIX_JSON, this.legendPrefix);
		json.put(SHOW_PREVIEW_JSON, this.showPreview);
		json.put(ROW_INDEX_JSON, this.rowIndex);
		json.put(ROW_SPAN_JSON, this.rowSpan);
		json.put(COLUMN_INDEX_JSON, this.columnIndex);
		json.put(COLUMN_SPAN_JSON, this.columnSpan);
		json.put(V_PRIORITY_JSON, this.vPriority);
		json.put(H_PRIORITY_JSON, this.hPriority);
		json.put(TYPE_JSON, this.type);
		// An attached stream's current name wins over the name read from JSON, so renaming the
		// stream changes what is saved.
		json.put(STREAM_NAME, getStreamName());
		json.put(DEVICE_ID, deviceId == null ? null : ConfigJsonConverter.toJson(deviceId));
		json.put(DEVICE_DELAY, deviceDelay);
		json.put(X_AXIS_NAME, xAxisName);
		json.put(Y_AXIS_NAME, yAxisName);
		json.put(LEGEND_SHOWN, legendShown);
		// NaN thresholds are skipped here, but the ±Double.MAX_VALUE defaults are finite and are
		// written.
		if (Double.isFinite(thresholdMin))
			json.put(THRESHOLD_MIN, thresholdMin);
		if (Double.isFinite(thresholdMax))
			json.put(THRESHOLD_MAX, thresholdMax);
		return json;
	}

	private String getStreamName() {
		return stream != null ? stream.getName() : streamName;
	}

	/**
	 * A null list detaches the stream. Otherwise the first stream whose name equals the current
	 * name is attached, and the search stops there. If nothing matches, the previous stream stays
	 * attached. For example, with stream "A" attached, a list holding a new object named "A" swaps
	 * in that new object.
	 */
	public void updateStream(List<ImageStreamStep> streams) {
		if (streams == null)
			stream = null;
		else {
			// The name is read before the loop so that it comes from the old attached stream, or
			// from the JSON name if none is attached.
			var curStreamName = getStreamName();
			for (var subStream : streams)
				if (subStream.getName().equals(curStreamName)) {
					stream = subStream;
					return;
				}
		}
	}

	/**
	 * The stored streamName is not changed here; the new stream's name is seen only through
	 * getStreamName.
	 */
	public void setStream(ImageStreamStep stream) {
		this.stream = stream;
	}

	public ChartType getType() {
		return type;
	}

	public ImageStreamStep getStream() {
		return stream;
	}

	public void setDeviceId(SubDeviceId id) {
		deviceId = id;
	}

	public SubDeviceId getDeviceId() {
		return deviceId;
	}

	public void setDeviceDelay(int deviceDelay) {
		this.deviceDelay = deviceDelay;
	}

	public int getDeviceDelay() {
		return deviceDelay;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals and leaves out the attached stream, keeping hashing
		// consistent with equality.
		return Objects.hash(columnIndex, columnSpan, deviceDelay, deviceId, hPriority, legendPrefix, legendShown, name,
				rowIndex, rowSpan, showPreview, streamName, thresholdMax, thresholdMin, type, vPriority, xAxisName,
				yAxisName);
	}

	public String getxAxisName() {
		return xAxisName;
	}

	public String getyAxisName() {
		return yAxisName;
	}

	public void setxAxisName(String xAxisName) {
		this.xAxisName = xAxisName;
	}

	public void setyAxisName(String yAxisName) {
		this.yAxisName = yAxisName;
	}

	public void setLegendShown(boolean shown) {
		legendShown = shown;
	}

	public boolean isLegendShown() {
		return legendShown;
	}

	public double getThresholdMin() {
		return thresholdMin;
	}

	public void setThresholdMin(double min) {
		thresholdMin = min;
	}

	public double getThresholdMax() {
		return thresholdMax;
	}

	public void setThresholdMax(double max) {
		thresholdMax = max;
	}

	/**
	 * Thresholds are compared by bit pattern, so two NaN thresholds count as equal, which == would
	 * not allow. streamName is compared instead of the attached stream, so parameters with
	 * different attached streams but the same stored name are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChartGeneratorParameters other = (ChartGeneratorParameters) obj;
		return columnIndex == other.columnIndex && columnSpan == other.columnSpan && deviceDelay == other.deviceDelay
				&& Objects.equals(deviceId, other.deviceId) && hPriority == other.hPriority
				&& Objects.equals(legendPrefix, other.legendPrefix) && legendShown == other.legendShown
				&& Objects.equals(name, other.name) && rowIndex == other.rowIndex && rowSpan == other.rowSpan
				&& showPreview == other.showPreview && Objects.equals(streamName, other.streamName)
				&& Double.doubleToLongBits(thresholdMax) == Double.doubleToLongBits(other.thresholdMax)
				&& Double.doubleToLongBits(thresholdMin) == Double.doubleToLongBits(other.thresholdMin)
				&& type == other.type && vPriority == other.vPriority && Objects.equals(xAxisName, other.xAxisName)
				&& Objects.equals(yAxisName, other.yAxisName);
	}

}
