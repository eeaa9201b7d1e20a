/*
 * Common contract of both extra-dimension interfaces: display type, index type setter, display
 * settings and name.
 */
package basicElement.mda.summary;

import basicElement.displaySettings.ExtraDimensionSettings;
import basicElement.mda.postAcquisition.IndexType;

public interface ExtraDimensionSummary {
	ExtraDimensionType getDisplayType();
	
	void setIndexType(IndexType indexType);
	ExtraDimensionSettings getExtraDimensionSettings();
	String getName();
}
