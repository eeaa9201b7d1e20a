/*
 * Sums source images along the time dimension through SumDataProcessor's computeSum.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class TimeSumProcessor implements SumDataProcessor, TimeDataProcessor {
}
