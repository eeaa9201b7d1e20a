/*
 * Empty class joining MaxDataProcessor behavior with the position dimension from
 * PositionDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class PositionMaxProcessor implements MaxDataProcessor, PositionDataProcessor {

}
