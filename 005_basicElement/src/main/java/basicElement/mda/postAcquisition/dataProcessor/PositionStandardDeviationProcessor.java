/*
 * Empty class joining StandardDeviationDataProcessor behavior with the position dimension from
 * PositionDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class PositionStandardDeviationProcessor implements StandardDeviationDataProcessor, PositionDataProcessor {

}
