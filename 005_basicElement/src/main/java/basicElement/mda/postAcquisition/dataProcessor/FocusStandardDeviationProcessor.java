/*
 * Pairs StandardDeviationDataProcessor's stack reduction with the focus collapsing of
 * FocusDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class FocusStandardDeviationProcessor implements StandardDeviationDataProcessor, FocusDataProcessor {
}
