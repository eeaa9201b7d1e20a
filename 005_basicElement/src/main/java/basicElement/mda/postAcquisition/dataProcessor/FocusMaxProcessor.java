/*
 * Pairs MaxDataProcessor's stack reduction with the focus collapsing of FocusDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class FocusMaxProcessor implements MaxDataProcessor, FocusDataProcessor {
}
