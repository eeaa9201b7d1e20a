/*
 * Standard deviation computed over a whole stack at once, along the dimension given by the index
 * type.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public class StandardDeviationAllInOne implements StandardDeviationDataProcessor, DimensionDataProcessor{

	private IndexType indexType;
	
	public StandardDeviationAllInOne(IndexType indexType) {
		this.indexType = indexType;
	}
	
	@Override
	public IndexType getIndexType() {
		return indexType;
	}
}
