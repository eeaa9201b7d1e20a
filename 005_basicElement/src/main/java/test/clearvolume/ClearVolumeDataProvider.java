/*
 * Declares what a volume viewer reads from its source: channel and focus indexes, images by index,
 * and z pixel size.
 */
package test.clearvolume;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;

public interface ClearVolumeDataProvider {
	int getChannelsNumber();
	Iterable<Integer> getChannelsIndexes();
	Iterable<Integer> getFocusIndexes();
	MdaImage getImage(ImageIndex index);
	double getPixelZSize();
}
