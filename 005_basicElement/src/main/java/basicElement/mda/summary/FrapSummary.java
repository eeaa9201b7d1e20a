/*
 * Describes the FRAP step of a multi-dimensional acquisition as a list of FrapChannelSummary
 * entries plus an individual-loop flag. It is not an image dimension, and its image count comes
 * from getRoiFrapped. getNextImageParams asks each channel for its FRAP Status and tags it with
 * the channel's position in the list. toJson and update store and read the channels under
 * "frapChannel" and the flag under "IndividualLoop".
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrapSummary extends DimensionSummary {
	private static final String INDIVIDUAL_LOOP = "IndividualLoop";
	private static final String FRAP_CHANNEL = "frapChannel";
	/**
	 * Channel order matters: getNextImageParams numbers its results by position in this list.
	 */
	List<FrapChannelSummary> list = new ArrayList<>();
	private boolean individualLoop;

	public FrapSummary(){}

	public FrapSummary(String name, int index, boolean time, List<FrapChannelSummary> list, boolean individualLoop) {
		super(name,index, time);
		// Keeps the caller's list object itself, so later changes made through either reference
		// are seen by both.
		this.list=list;
		this.individualLoop = individualLoop;
	}

	public FrapSummary(FrapSummary frapSummary) {
		super(frapSummary);
		// The list is new but the FrapChannelSummary objects are shared with the source, so a
		// clone and its source see the same channel objects.
		list.addAll(frapSummary.list);
		individualLoop = frapSummary.individualLoop;
	}

	@Override
	protected int getImageNumberImpl() {
		return getRoiFrapped();
	}

	@Override
	public IndexType getImageIndex() {
		return IndexType.frap;
	}

	@Override
	public String getIJName(){ return "";}


	@Override
	public boolean isImageDimension() {
		return false;
	}

	@Override
	public FrapSummary clone() {
		return new FrapSummary(this);
	}

	@Override
	public String getDefaultName() {
		return I18N.get(343);
	}

	@Override
	public boolean isTimeLapse() {
		// A FRAP summary counts as time-lapse only while it is not in use.
		return !isUsed();
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json= super.toJson();
		JSONArray chanJson= new JSONArray();
		for(FrapChannelSummary chan: list)
			chanJson.put(chan.toJson());
		json.put(FRAP_CHANNEL, chanJson);
		json.put(INDIVIDUAL_LOOP, individualLoop);
		return json;
	}
	@Override
	public void update(JSONObject jsonObject) throws JSONException {
		super.update(jsonObject);
		// Channels are appended to any already in the list; update does not clear the list first.
		if(jsonObject.has(FRAP_CHANNEL)) {
			final JSONArray frapChanArray = jsonObject.getJSONArray(FRAP_CHANNEL);
			for(int i = 0; i < frapChanArray.length(); i++) {
				list.add(new FrapChannelSummary(frapChanArray.getJSONObject(i)));
			}
		}
		// optBoolean yields false when the key is absent, so older JSON without the flag reads as
		// not individual.
		individualLoop = jsonObject.optBoolean(INDIVIDUAL_LOOP);
	}


	/**
	 * With individualLoop each channel counts once: 3 channels give 3. Otherwise each channel adds
	 * frapNb times its ROI count: channel A with frapNb 2 and 3 ROIs plus channel B with frapNb 1
	 * and 1 ROI give 2*3 + 1*1 = 7. An empty list gives 0 either way.
	 */
	private int getRoiFrapped() {
		if(individualLoop)
			return list.size();
		else {
			int totalFrapNb = 0;
			for(FrapChannelSummary frapChan: list) {
				totalFrapNb += frapChan.frapNb * frapChan.getRois().size();
			}
			return totalFrapNb;
		}
	}

	public List<FrapChannelSummary> getChannels() {
		return list;
	}

	public boolean isIndividualLoop() {
		return individualLoop;
	}

	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex index, BooleanSupplier interrupt) throws GalroliaException {
		// Returns one map per channel, numbered 0 to n-1 in list order; each call builds a new
		// Status through createFrapStatus.
		List<DimensionDeviceParameterMap> res = new ArrayList<>();
		int idx = 0;
		for(FrapChannelSummary chan: list) {
			res.add(new DimensionDeviceParameterMap(idx, chan.createFrapStatus()));
			idx++;
		}
		return res;
	}


	@Override
	public List<SubDeviceId> getDeviceIds() {
		// FRAP reports no device ids of its own.
		return Collections.emptyList();
	}
}
