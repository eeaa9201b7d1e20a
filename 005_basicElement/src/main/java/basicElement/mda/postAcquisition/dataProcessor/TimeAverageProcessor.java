/*
 * Averages source images along the time dimension by combining the two interfaces.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class TimeAverageProcessor implements AverageDataProcessor, TimeDataProcessor {
}
