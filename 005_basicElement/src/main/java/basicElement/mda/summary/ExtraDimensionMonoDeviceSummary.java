/*
 * Gives single-device extra dimensions a default display setting built from the stage name, a
 * one-element device list, the display type and the name.
 */
package basicElement.mda.summary;

import basicElement.displaySettings.ExtraDimensionSettings;

import com.galrolia.api.SubDeviceId;

import java.util.Collections;

public interface ExtraDimensionMonoDeviceSummary extends ExtraDimensionSummary {
	SubDeviceId getDeviceId();
	String getStageName();
	
	@Override
	default ExtraDimensionSettings getExtraDimensionSettings() {
		return new ExtraDimensionSettings(getStageName(), Collections.singletonList(getDeviceId()), getDisplayType(), getName());
	}
}
