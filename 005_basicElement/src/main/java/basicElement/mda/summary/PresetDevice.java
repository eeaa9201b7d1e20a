package basicElement.mda.summary;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.json.JsonConvertible;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ParameterWithName;

/**
 * A named set of device values, one ChannelElement per sub-device, kept in insertion order. Base
 * of the channel presets and of the stage positions.
 *
 * JSON: "Name" (left out when null) and "Elements", the array of the elements' own JSON.
 */
public abstract class PresetDevice<T extends PresetDevice<T>> implements ParameterWithName<T>, JsonConvertible {

	private static final String NAME = "Name";
	private static final String ELEMENTS = "Elements";

	private final StringProperty name = new SimpleStringProperty();

	private final Map<SubDeviceId, ChannelElement> allElements = new LinkedHashMap<>();

	/**
	 * Constructors must not call onChanged, because subclass fields such as the listeners of
	 * PresetChannel are not yet set while this runs.
	 */
	protected PresetDevice(String name) {
		this.name.set(name);
	}

	/**
	 * The map is copied; a null map gives no element.
	 */
	protected PresetDevice(String name, Map<SubDeviceId, ChannelElement> allElements) {
		this.name.set(name);
		if (allElements != null) {
			this.allElements.putAll(allElements);
		}
	}

	/**
	 * Copies the name and the element map. Elements hold no state of their own to change, so they
	 * are shared.
	 */
	protected PresetDevice(T preset) {
		this.name.set(preset.getName());
		this.allElements.putAll(preset.getAllElements());
	}

	/**
	 * Missing keys give a null name and no element.
	 */
	protected PresetDevice(JSONObject json) throws JSONException {
		this.name.set(json.optString(NAME, null));
		JSONArray elements = json.optJSONArray(ELEMENTS);
		if (elements != null) {
			for (int i = 0; i < elements.length(); i++) {
				ChannelElement elem = new ChannelElement(elements.getJSONObject(i));
				// A repeated id replaces the earlier element but keeps the earlier element's
				// position in the order.
				this.allElements.put(elem.getId(), elem);
			}
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// A null name is left out, because put with a null value removes the key.
		json.put(NAME, name.get());
		JSONArray elements = new JSONArray();
		for (ChannelElement elem : allElements.values()) {
			elements.put(elem.toJson());
		}
		json.put(ELEMENTS, elements);
		return json;
	}

	/**
	 * Called after every change of the name or the elements.
	 */
	protected void onChanged() {
	}

	@Override
	public String getName() {
		return name.get();
	}

	public void setName(String name) {
		this.name.set(name);
		onChanged();
	}

	/**
	 * Changed by setName and set; a binding on it would make them fail.
	 */
	protected StringProperty nameProperty() {
		return name;
	}

	/**
	 * Null when the sub-device has no element.
	 */
	public ChannelElement get(SubDeviceId id) {
		return allElements.get(id);
	}

	/**
	 * Replaces the element of the same sub-device, if any.
	 */
	public void put(ChannelElement elem) {
		allElements.put(elem.getId(), elem);
		onChanged();
	}

	/**
	 * Puts a used element with this value.
	 */
	public void put(SubDeviceId id, Object value) {
		put(new ChannelElement(id, value, true));
	}

	public void put(Collection<ChannelElement> elems) {
		for (ChannelElement elem : elems) {
			// onChanged runs once for the whole batch, even when the collection is empty.
			allElements.put(elem.getId(), elem);
		}
		onChanged();
	}

	public void remove(SubDeviceId id) {
		// onChanged runs only when an element was actually removed.
		if (allElements.remove(id) != null) {
			onChanged();
		}
	}

	/**
	 * Read-only view, in insertion order.
	 */
	public Collection<ChannelElement> values() {
		return Collections.unmodifiableCollection(allElements.values());
	}

	/**
	 * Read-only view, in insertion order.
	 */
	public Map<SubDeviceId, ChannelElement> getAllElements() {
		return Collections.unmodifiableMap(allElements);
	}

	/**
	 * Takes the name and the elements of the preset; the elements held before are dropped.
	 */
	@Override
	public void set(T preset) {
		this.name.set(preset.getName());
		// Cleared first so that ids absent from the preset do not survive.
		this.allElements.clear();
		this.allElements.putAll(preset.getAllElements());
		onChanged();
	}

	/**
	 * The status that sets these values: one parameter per used element with a value, as sent by
	 * the device recipes.
	 */
	public Status generateStatus() throws GalroliaException {
		Status status = new Status();
		for (ChannelElement elem : allElements.values()) {
			// Unused elements and elements without a value add no parameter.
			if (elem.isUsed() && elem.getValue() != null) {
				status.addParam(elem.getId(), elem.getValue());
			}
		}
		return status;
	}
}
