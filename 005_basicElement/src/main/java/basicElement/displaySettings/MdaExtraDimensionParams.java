package basicElement.displaySettings;

import com.galrolia.utils.json.JsonConvertible;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Java serialization goes through the JSON form of the settings, as the dimension configuration
 * file does, since the settings and their device ids are not Serializable.
 */
public class MdaExtraDimensionParams implements Serializable {
	private static final long serialVersionUID = -2260141364285073031L;

	private List<ExtraDimensionSettings> extraDimensions;

	public MdaExtraDimensionParams() {
		this.extraDimensions = new ArrayList<>();
	}

	/**
	 * The list is stored as given, not copied.
	 */
	public MdaExtraDimensionParams(List<ExtraDimensionSettings> deviceIds) {
		this.extraDimensions = deviceIds;
	}

	public List<ExtraDimensionSettings> getExtraDimensions() {
		return extraDimensions;
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeObject(JsonConvertible.toJsonArray(extraDimensions, ExtraDimensionSettings::toJson).toString());
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		extraDimensions = JsonConvertible.getList(new JSONArray((String) ois.readObject()), ExtraDimensionSettings::new);
	}
}
