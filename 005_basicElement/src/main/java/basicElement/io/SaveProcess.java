/*
 * Persists a collection of RoiData; release() defaults to doing nothing.
 */
package basicElement.io;

import basicElement.roi.RoiData;

import java.util.Collection;

public interface SaveProcess {
    void save(Collection<RoiData> data);

    default void release() {
    }
}
