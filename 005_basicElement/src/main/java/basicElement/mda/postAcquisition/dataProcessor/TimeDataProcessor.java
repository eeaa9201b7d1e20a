/*
 * Fixes the dimension to time for any processor that mixes in this interface.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

public interface TimeDataProcessor extends DimensionDataProcessor {

    @Override
    default IndexType getIndexType(){
        return IndexType.time;
    }

}
