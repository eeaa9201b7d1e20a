/*
 * Takes the minimum of source images along the time dimension.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public class TimeMinProcessor implements MinDataProcessor, TimeDataProcessor {
}
