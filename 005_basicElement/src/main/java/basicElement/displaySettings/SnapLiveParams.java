/*
 * Carries snapshot and live-view options set once through the constructor and read through
 * getters; there are no setters.
 */
package basicElement.displaySettings;

import com.galrolia.api.SubDeviceId;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SnapLiveParams implements Serializable{
	
	private static final long serialVersionUID = 6253919724383242924L;
	private boolean highestFps;
	/**
	 * Stored as given; nothing here checks it against highestFps or keeps it positive.
	 */
	private int liveMaxFps;
	private boolean saveSnap;
	private String snapPath;

	private boolean doSnapInLive;
	private Map<SubDeviceId, Object> channelLive;
	/**
	 * The stored channel map is the one passed in, so later changes by the caller show through
	 * getChannelLive; a null argument stays null.
	 */
	public SnapLiveParams(boolean highestFps, int liveMaxFps, boolean saveSnap, String snapPath, boolean doSnapInLive,
			Map<SubDeviceId, Object> channelLive) {
		super();
		this.channelLive = new HashMap<>();
		this.highestFps = highestFps;
		this.liveMaxFps = liveMaxFps;
		this.saveSnap = saveSnap;
		this.snapPath = snapPath;
		this.doSnapInLive = doSnapInLive;
		this.channelLive = channelLive;
	}
	public boolean isHighestFps() {
		return highestFps;
	}

	public int getLiveMaxFps() {
		return liveMaxFps;
	}

	public boolean isSnapSaved() {
		return saveSnap;
	}

	public String getSnapDirectory() {
		return snapPath;
	}
	
	public boolean doSnapInLive() {
		return doSnapInLive;
	}

	public Map<SubDeviceId, Object> getChannelLive() {
		return channelLive;
	}
}
