/*
 * Pairs MinDataProcessor's stack reduction with the focus collapsing of FocusDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class FocusMinProcessor implements MinDataProcessor, FocusDataProcessor {
}
