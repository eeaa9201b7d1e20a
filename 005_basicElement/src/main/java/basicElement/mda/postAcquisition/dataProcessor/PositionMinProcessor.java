/*
 * Empty class joining MinDataProcessor behavior with the position dimension from
 * PositionDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class PositionMinProcessor implements MinDataProcessor, PositionDataProcessor {

}
