/*
 * Takes the median of source images along the time dimension.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class TimeMedianProcessor implements MedianDataProcessor, TimeDataProcessor {
}
