/*
 * Empty class joining MedianDataProcessor behavior with the position dimension from
 * PositionDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class PositionMedianProcessor implements MedianDataProcessor, PositionDataProcessor {

}
