/*
 * Chooses a background image for each incoming image from the shading correction calibrations held
 * by the device manager. The camera named in the image tags and the tagged values of the manager's
 * discriminant devices select the calibration; channels switched off in the map get none.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.device.AllDevices;
import basicElement.device.calibration.shadingcorrection.ShadingCorrectionCalibration;
import basicElement.device.calibration.shadingcorrection.ShadingCorrectionManager;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;

import org.json.JSONException;

import view.postAcquisition.dataProcessor.ShadingCorrectionChannels;

public class ShadingCorrectionProcessor2 extends AbstractShadingCorrectionProcessor {

	private ShadingCorrectionChannels shadingCorrectionChannels;
	public static final boolean CHANNEL_INCLUDED_DEFAULT_VALUE = true;

	public ShadingCorrectionProcessor2(ShadingCorrectionChannels shadingCorrectionChannels) {
		this.shadingCorrectionChannels = shadingCorrectionChannels;
	}


	@Override
	protected MdaImage getBackgroundImage(MdaImage image) {
		// Channels absent from the map, or a missing map altogether, count as included.
		boolean containsKey = shadingCorrectionChannels != null ? shadingCorrectionChannels.getIncludedChannelsMap()
				.getOrDefault(ShadingCorrectionChannels.createKey(image.getTags()), CHANNEL_INCLUDED_DEFAULT_VALUE)
				: CHANNEL_INCLUDED_DEFAULT_VALUE;
		ShadingCorrectionManager shadingCorrectionManager = AllDevices.getShadingCorrectionManager();
		MdaImage backgroundImage = null;
		// Null is returned when no manager exists or the channel is excluded.
		if (shadingCorrectionManager != null && containsKey) {
			try {
				// Builds a channel status from each discriminant device and its value in the tags,
				// which serves as the key for the calibration lookup.
				PresetChannel chan = new PresetChannel("");
				for (SubDeviceId id : shadingCorrectionManager.getCalibDiscriminantDevices()) {
					chan.put(new ChannelElement(id, MMTags.getDeviceValue(image.getTags(), id), true));
				}
				ShadingCorrectionCalibration calibration = null;
				try {
					calibration = shadingCorrectionManager
							.getCalibration(AllDevices.getCamera(MMTags.getCamera(image.getTags())), chan.generateStatus());
				} catch (GalroliaException e) {
					e.printStackTrace();
				}
				if (calibration != null)
					backgroundImage = calibration.getBackgroundImage();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return backgroundImage;
	}

	
}
