/*
 * Which time points a channel keeps: every one, the first, the last, or every Nth.
 */
package basicElement.mda.summary;

public enum ChannelTimeFilterType {
	ALL(), FIRST(), LAST(), INTERVAL()
}
