/*
 * Computes the standard deviation of source images along the time dimension.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class TimeStandardDeviationProcessor implements StandardDeviationDataProcessor, TimeDataProcessor {
}
