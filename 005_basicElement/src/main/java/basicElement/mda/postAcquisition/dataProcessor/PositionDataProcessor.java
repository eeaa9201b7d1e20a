/*
 * The default getIndexType selects the position dimension, so implementers operate along
 * positions.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public interface PositionDataProcessor extends DimensionDataProcessor {

	@Override
	default IndexType getIndexType() {
		return IndexType.position;
	}
	
}
