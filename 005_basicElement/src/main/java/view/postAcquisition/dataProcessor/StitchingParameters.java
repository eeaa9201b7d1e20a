/*
 * Holds the stitching settings: correlation threshold in percent, focus and channel reference
 * indices with -1 meaning none, and how invalid tiles are handled. The fields are set only in the
 * constructors and are written to, and read back from, the same four JSON keys.
 */
package view.postAcquisition.dataProcessor;

import basicElement.stitching.StitchingErrorProcess;

import org.json.JSONException;
import org.json.JSONObject;

public final class StitchingParameters
{
	private static final String INVALID_TILE_PROCESS = "InvalidTileProcess";
	private static final String CHANNEL_REF_IDX = "ChannelRefIdx";
	private static final String FOCUS_REF_IDX = "FocusRefIdx";
	private static final String CORRELATION_THRESHOLD = "CorrelationThreshold";
	/**
	 * Sentinel for both focus and channel index: no reference plane or channel is used.
	 */
	public static final int NO_REFERENCE_IDX = -1;

	private int correlationThreshold;
	private int channelRefIdx = -1;
	private int focusRefIdx = NO_REFERENCE_IDX;
	private StitchingErrorProcess invalidTileProcess;

	public StitchingParameters(int correlationThreshold, int focusRefIdx, int channelRefIdx, StitchingErrorProcess invalidTileProcess)
	{
		super();
		this.correlationThreshold = correlationThreshold;
		this.focusRefIdx = focusRefIdx;
		this.channelRefIdx = channelRefIdx;
		this.invalidTileProcess = invalidTileProcess;
	}

	public StitchingParameters(JSONObject json)
	{
		// Missing keys fall back to a threshold of 70 and no focus or channel reference.
		correlationThreshold = json.optInt(CORRELATION_THRESHOLD, 70);
		channelRefIdx = json.optInt(CHANNEL_REF_IDX, NO_REFERENCE_IDX);
		focusRefIdx = json.optInt(FOCUS_REF_IDX, NO_REFERENCE_IDX);
		try {
			// A missing key, or a name that is not a StitchingErrorProcess constant, makes valueOf
			// throw, so HIDE is used instead.
			invalidTileProcess = StitchingErrorProcess.valueOf(json.optString(INVALID_TILE_PROCESS));
		} catch (Exception e) {
			invalidTileProcess = StitchingErrorProcess.HIDE;
		}
	}
	
	public int getCorrelationThreshold()
	{
		return correlationThreshold;
	}
	public int getChannelRefIdx()
	{
		return channelRefIdx;
	}
	public int getFocusRefIdx()
	{
		return focusRefIdx;
	}
	public StitchingErrorProcess getInvalidTileProcess()
	{
		return invalidTileProcess;
	}
	
	/**
	 * These keys match the ones the JSONObject constructor reads, so the output can be read back.
	 */
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put(CORRELATION_THRESHOLD, correlationThreshold);
		json.put(FOCUS_REF_IDX, focusRefIdx);
		json.put(CHANNEL_REF_IDX, channelRefIdx);
		json.put(INVALID_TILE_PROCESS, invalidTileProcess);
		return json;
	}

	
}
