/*
 * Takes the maximum of source images along the time dimension.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class TimeMaxProcessor implements MaxDataProcessor, TimeDataProcessor {
}
