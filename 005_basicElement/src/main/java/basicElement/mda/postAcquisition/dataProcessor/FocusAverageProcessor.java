/*
 * Pairs AverageDataProcessor's stack reduction with the focus collapsing of FocusDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class FocusAverageProcessor implements AverageDataProcessor, FocusDataProcessor {
}
