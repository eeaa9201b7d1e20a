/*
 * Empty class joining AverageDataProcessor behavior with the position dimension from
 * PositionDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class PositionAverageProcessor implements AverageDataProcessor, PositionDataProcessor {

}
