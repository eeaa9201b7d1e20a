/*
 * Supplies an image on demand, used as a chart point's extra value.
 */
package basicElement.fxElement.chart;

import basicElement.mda.postAcquisition.MdaImage;

@FunctionalInterface
public interface ImageGetter {

    MdaImage getImage();

}
