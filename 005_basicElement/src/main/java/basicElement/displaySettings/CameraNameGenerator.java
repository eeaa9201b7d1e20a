/*
 * Name element that writes the camera name found in the image tags, or nothing when none is
 * tagged. It also narrows the channel count to the channels taken by that camera.
 */
package basicElement.displaySettings;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.CameraNameGeneratorView;

public class CameraNameGenerator extends NameGeneratorElement {
	private static final long serialVersionUID = -8442862443504146516L;

	@Override
	public CameraNameGeneratorView createView() {
		return new CameraNameGeneratorView();
	}

	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tags) {
		String camera = MMTags.getCamera(tags);
		return camera == null ? "" : camera;
	}

	@Override
	public String toString() {
		return "Camera Name";
	}
	
	@Override
	public int getChannelCount(JSONObject tags, MdaSummary summary) {
		// When channels are used and the tags name a camera, this counts the summary channels with
		// that camera name. For example, channels on cameras A, B and A with camera A give 2.
		// Otherwise the base class count applies.
		if (summary.getChannels().isUsed()) {
			String camera = MMTags.getCamera(tags);
			if (camera == null) {
				return super.getChannelCount(tags, summary);
			} else {
				int res = 0;
				for (ChannelObjSummary chan : summary.getChannels().getChannelList()) {
					if (chan.getCameraName().equals(camera)) {
						res++;
					}
				}
				return res;
			}
		} else {
			return super.getChannelCount(tags, summary);
		}
	}
}
