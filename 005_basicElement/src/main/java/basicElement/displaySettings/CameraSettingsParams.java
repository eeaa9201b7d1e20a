/*
 * Serializable holder for a map from string keys to lists of image flipper types. The map is kept
 * as given, not copied, so changes made through the caller's reference or the getter show in this
 * object.
 */
package basicElement.displaySettings;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CameraSettingsParams implements Serializable {
	private static final long serialVersionUID = 7615422885970895426L;
	
	private final Map<String, List<ImageFlipperType>> flipperListMap;

	public CameraSettingsParams(Map<String, List<ImageFlipperType>> flipperListMap) {
		super();
		this.flipperListMap = flipperListMap;
	}

	public Map<String, List<ImageFlipperType>> getFlipperListMap() {
		return flipperListMap;
	}
}
