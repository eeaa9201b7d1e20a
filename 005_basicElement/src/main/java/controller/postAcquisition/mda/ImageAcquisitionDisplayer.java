/*
 * Callback that receives a camera name, one image and its ROI data.
 */
package controller.postAcquisition.mda;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.RoiData;

import java.util.Collection;

@FunctionalInterface
public interface ImageAcquisitionDisplayer {
	void process(String camera,MdaImage mdaImage,Collection<RoiData> list);
}
