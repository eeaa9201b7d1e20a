/*
 * Pairs MedianDataProcessor's stack reduction with the focus collapsing of FocusDataProcessor.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class FocusMedianProcessor  implements  MedianDataProcessor, FocusDataProcessor{
}
