/*
 * Holds a list of triples, each pairing a sub-device id and an expected value with a sample
 * wavelength, and selects the wavelengths whose expected value matches a preset channel's element
 * for that sub-device. Java serialization goes through JSON: writeObject converts the list with
 * toJson and writes only the resulting text as one string, and readObject reads that string back
 * and rebuilds the list with fromJson, so the two must stay symmetric.
 */
package basicElement.displaySettings;

import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.ObjectComparator;
import com.galrolia.utils.lang.Triple;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import test.configGenerator.device.data.SampleWavelength;

public class WavelengthSettings implements Serializable {

	private static final long serialVersionUID = 6491429149132563165L;

	private List<Triple<SubDeviceId, Object, SampleWavelength>> wavelengths = new ArrayList<>();

	public WavelengthSettings() {
	}

	public WavelengthSettings(List<Triple<SubDeviceId, Object, SampleWavelength>> wavelengths) {
		this.wavelengths = wavelengths;
	}

	public void setWavelengths(List<Triple<SubDeviceId, Object, SampleWavelength>> wavelengths) {
		this.wavelengths = wavelengths;
	}

	public List<Triple<SubDeviceId, Object, SampleWavelength>> getWavelengths() {
		return wavelengths;
	}

	/**
	 * Returns an empty list for a null channel. Otherwise a triple contributes its wavelength only
	 * when its stored value is non-null, the channel has an element for the same sub-device id,
	 * and the two values compare equal. For example, a triple (A, 3, w) with channel element A
	 * holding 3 adds w, and the result keeps list order.
	 */
	public List<SampleWavelength> getExcitationWavelengths(PresetChannel channel) {
		if (channel == null)
			return Collections.emptyList();

		List<SampleWavelength> activeWavelengths = new ArrayList<SampleWavelength>();
		for (Triple<SubDeviceId, Object, SampleWavelength> triple : wavelengths) {
			SubDeviceId id = triple.getFirst();
			Object value = triple.getSecond();

			ChannelElement channelElem = channel.get(id);

			if (value != null && channelElem != null && ObjectComparator.equals(value, channelElem.getValue()))
				activeWavelengths.add(triple.getThird());
		}

		return activeWavelengths;

	}

	/*
	 * Json IO
	 */
	

	private JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("Wavelengths", JsonConvertible.toJsonArray(wavelengths, triple -> {
			JSONObject jsonElem = new JSONObject();
			jsonElem.put("Id", ConfigJsonConverter.toJson(triple.getFirst()));
			// A null value is stored as JSONObject.NULL because putting a plain null removes the
			// key, and fromJson's get("Value") would then throw.
			jsonElem.put("Value", triple.getSecond() == null ? JSONObject.NULL : triple.getSecond());
			jsonElem.put("Wavelength", triple.getThird().toJson());
			return jsonElem;
		}));
		return json;
	}

	private void fromJson(JSONObject json) {
		wavelengths = JsonConvertible.getList(json.optJSONArray("Wavelengths"), jsonElem -> {
			SubDeviceId subDeviceId = ConfigJsonConverter.createSubDeviceId(jsonElem.getJSONObject("Id"));
			Object value = jsonElem.get("Value");
			// Turns the JSON null marker back into a Java null so that getExcitationWavelengths
			// skips the entry.
			if (value == JSONObject.NULL)
				value = null;
			SampleWavelength sampleWavelength = new SampleWavelength(jsonElem.getJSONObject("Wavelength"));
			return new Triple<>(subDeviceId, value, sampleWavelength);
		});
	}

	/*
	 * Binary IO
	 */

	private void writeObject(ObjectOutputStream oos) throws IOException {
		// defaultWriteObject is not called, so this JSON string is the entire serialized state of
		// the object.
		oos.writeObject(toJson().toString());
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		JSONObject json = new JSONObject((String) ois.readObject());
		fromJson(json);
	}

}
