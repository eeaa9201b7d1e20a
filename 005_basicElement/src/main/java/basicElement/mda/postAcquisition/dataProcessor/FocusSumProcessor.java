/*
 * Pairs SumDataProcessor's stack reduction with the focus collapsing of FocusDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class FocusSumProcessor implements SumDataProcessor, FocusDataProcessor {
}
