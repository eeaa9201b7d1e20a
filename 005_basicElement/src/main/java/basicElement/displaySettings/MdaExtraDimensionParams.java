package basicElement.displaySettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
}
