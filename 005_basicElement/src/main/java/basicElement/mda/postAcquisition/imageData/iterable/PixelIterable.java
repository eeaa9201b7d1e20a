/*
 * Marks an iterable of integer pixel points that adds no members.
 */
package basicElement.mda.postAcquisition.imageData.iterable;

import basicElement.roi.PointInt;

public interface PixelIterable extends Iterable<PointInt> {

}
