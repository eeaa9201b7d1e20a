/*
 * Represents the time dimension of an acquisition summary, reporting the time index type and the
 * axis name "t". It adds each time point's timestamp to that point's device status under a fixed
 * absolute-time sub-device id. Relative timers are added right away unless a parallel sequence is
 * in use.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeSummary extends AbstractTimeSummary {

	/**
	 * Shared static id, so every timestamp parameter is stored under the same key.
	 */
	public static final SubDeviceId ABSOLUTE_TIME_ID = new SubDeviceId("AbsoluteTime", "AbsoluteTime");
	public static final String NAME = I18N.get(823);
	public static final int TIME_DEVICE_INDEX = 0;

	public TimeSummary() {
	}

	/**
	 * @param obj Related object
	 * @throws JSONException If the retrieval fails
	 */
	public TimeSummary(JSONObject obj)
			throws JSONException {
		super(obj);
	}

	public TimeSummary(String name, int imageNumber, int index, long interval, boolean isUsed, boolean burstMode) {
		super(name, imageNumber, index, interval, isUsed, burstMode);
	}

	public TimeSummary(TimeSummary timeSummary) {
		super(timeSummary);
	}

	/**
	 * @return name
	 */
	@Override
	public String getDefaultName() {
		return NAME;
	}

	@Override
	public TimeSummary clone() {
		return new TimeSummary(this);
	}
	
	@Override
	public IndexType getImageIndex() {
		return IndexType.time;
	}

	@Override
	public String getIJName() {
		return "t";
	}

	@Override
	protected boolean areRelativeTimerAddedNow(MultiMdaSummary summaries) {
		return summaries == null || !summaries.isParallelSequenceUsed();
	}

	@Override
	protected void completeStatus(Status status, int timeIndex) throws GalroliaException {
		// The timestamp for this time index comes from getTimestamp in the superclass.
		status.addParam(ABSOLUTE_TIME_ID, getTimestamp(timeIndex));
	}

}
