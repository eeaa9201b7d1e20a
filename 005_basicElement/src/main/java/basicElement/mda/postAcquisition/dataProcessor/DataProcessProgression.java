/*
 * Callback a processor calls to report a message value and how far its work has progressed.
 */
package basicElement.mda.postAcquisition.dataProcessor;

public interface DataProcessProgression {
    void updateProgress(int newMessage, double progression);
}
