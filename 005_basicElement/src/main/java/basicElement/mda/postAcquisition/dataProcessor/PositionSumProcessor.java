/*
 * Empty class joining SumDataProcessor behavior with the position dimension from
 * PositionDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class PositionSumProcessor implements SumDataProcessor, PositionDataProcessor {

}
