/*
 * Gives multi-device extra dimensions a default display setting with no stage name, all their
 * device ids, the display type and the name.
 */
package basicElement.mda.summary;

import basicElement.displaySettings.ExtraDimensionSettings;

import com.galrolia.api.SubDeviceId;

import java.util.List;

public interface ExtraDimensionMultiDeviceSummary extends ExtraDimensionSummary {
	List<SubDeviceId> getDeviceIds();
	
	@Override
	default ExtraDimensionSettings getExtraDimensionSettings() {
		return new ExtraDimensionSettings(null, getDeviceIds(), getDisplayType(), getName());
	}
}
