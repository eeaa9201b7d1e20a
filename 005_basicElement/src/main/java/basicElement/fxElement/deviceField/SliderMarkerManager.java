/*
 * Keeps slider marker buttons per channel, where the channel key is built from the current values
 * of a list of discriminating devices. currentMarks is the observable list handed out to callers:
 * it is reloaded from the map whenever a discriminant device changes, and edits to it are copied
 * back into the current channel's stored list. One shared updating flag stops each of these two
 * copies from triggering the other. toJson and the JSON constructor write and read the id, the
 * discriminants and the marker map.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.utils.SliderCustomConverter.SliderButtonGoto;
import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderMarkerManager {
	private String id;
	private List<SubDeviceId> discriminants;
	private Map<PresetChannel, List<SliderButtonGoto>> marksPerChannel = new HashMap<>();
	private ObservableList<SliderButtonGoto> currentMarks = FXCollections.observableArrayList();
	private boolean updating = false;

	public SliderMarkerManager(String id, List<SubDeviceId> discriminants) {
		this.id = id;
		this.discriminants = discriminants;
		init();
	}

	public SliderMarkerManager(JSONObject json) throws JSONException {
		id = json.getString("Id");
		discriminants = JsonConvertible.getList(json.getJSONArray("Discriminants"), ConfigJsonConverter::createSubDeviceId);
		// The parsed map replaces the empty one from the field initializer; parseSliderBtn uses
		// optString and optDouble, so a missing Text becomes an empty string and a missing
		// Position becomes NaN.
		marksPerChannel = JsonConvertible.getMapValueList(json.getJSONArray("Markers"), PresetChannel::new, this::parseSliderBtn);
		init();
	}

	/**
	 * Each call registers another list listener and another set of device listeners.
	 */
	public void init() {
		currentMarks.addListener((ListChangeListener.Change<? extends SliderButtonGoto> change) -> {
			if (!updating) {
				updating = true;
				// Replaces the stored list with the whole new content of currentMarks, so any add,
				// remove or reorder is mirrored for the current channel.
				List<SliderButtonGoto> list = getCurrentList();
				list.clear();
				list.addAll(change.getList());
				updating = false;
			}
		});
		for (SubDeviceId deviceId : discriminants) {
			// A change on any discriminant device reloads currentMarks for the channel that the
			// new device values select.
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(deviceId, this::updateCurrentMarks);
		}
		updateCurrentMarks();
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Id", id);
		json.put("Discriminants", JsonConvertible.toJsonArray(discriminants, discriminant -> ConfigJsonConverter.toJson(discriminant)));
		json.put("Markers", JsonConvertible.toJsonArray(marksPerChannel, channel -> channel.toJson(),
				markList -> JsonConvertible.toJsonArray(markList, sliderBtn -> toJson(sliderBtn))));
		return json;
	}

	private JSONObject toJson(SliderButtonGoto sliderBtn) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Text", sliderBtn.getText());
		json.put("Position", sliderBtn.getPosition());
		return json;
	}

	private SliderButtonGoto parseSliderBtn(JSONObject json) {
		return new SliderButtonGoto(json.optString("Text"), json.optDouble("Position"));
	}

	private void updateCurrentMarks() {
		if (!updating) {
			updating = true;
			// setAll fires the list listener; the raised flag keeps that listener from clearing
			// and refilling the stored list that is being copied here.
			currentMarks.setAll(getCurrentList());
			updating = false;
		}
	}

	public ObservableList<SliderButtonGoto> getCurrentMarks() {
		return currentMarks;
	}

	private List<SliderButtonGoto> getCurrentList() {
		// A channel seen for the first time gets a new empty list stored in the map, so reading
		// the current list also creates its entry.
		return marksPerChannel.computeIfAbsent(getCurrentChannel(), k -> new ArrayList<>());
	}

	private PresetChannel getCurrentChannel() {
		// Devices that AllDevices does not return are left out of the key, so the channel depends
		// only on the discriminants that can be found now.
		Map<SubDeviceId, ChannelElement> allElements = new HashMap<>();
		for (SubDeviceId id : discriminants) {
			Device device = AllDevices.getDevice(id);
			if (device != null) {
				allElements.put(device.getIdentifier(), new ChannelElement(device.getIdentifier(), device.getValue(), true));
			}
		}
		return new PresetChannel("Current Channel", allElements);
	}

	public String getId() {
		return id;
	}

	public List<SubDeviceId> getDiscriminants() {
		return discriminants;
	}
}
