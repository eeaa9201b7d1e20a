/*
 * Deprecated functional interface returning an array of values for one image, region iterable and
 * z index.
 */
package controller.postAcquisition;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;

@Deprecated
@FunctionalInterface
public interface ChartValueCreator {

	public double[] createValues(MdaImage image, DataIterable roi, int z);
	
}
