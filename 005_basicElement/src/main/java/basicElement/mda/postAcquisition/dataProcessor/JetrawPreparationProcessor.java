/*
 * Runs Jetraw preparation on each incoming image when a calibration exists for its camera and
 * device status; otherwise the image data passes through unchanged. processImage reads the camera
 * name and status from the image tags and asks the calibration manager for a matching calibration.
 * It then sets either the prepared 16-bit data or the original data on every image in
 * imagesToUpdate. processSummary and processIndex leave the layout as it is, with one output index
 * per source index.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.jetraw.JetrawCalib;
import basicElement.device.calibration.jetraw.JetrawCalibrationManager;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.MdaSummary;

import com.galrolia.api.Status;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import dotphoton.galrolia.JetrawCodec;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import utils.StatusUtils;

public class JetrawPreparationProcessor implements DataProcessor {

	public JetrawPreparationProcessor() {
	}
	@Override
	public MdaSummary processSummary(final MdaSummary summary, MdaImageCollection srcImgCollection) {
		return summary.clone();
	}

	@Override
	public MdaImage createImage(final MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary,
			boolean tempImage) {
		// The new image only receives the added image's tags; processImage fills in its pixel data
		// later.
		final MdaImageImpl image = new MdaImageImpl();
		image.setTags(imageAdded.getTags());
		return image;
	}

	@Override
	public void processImage(MdaSummary srcSummary, final MdaImage imageAdded, final MdaSummary curSummary, final List<MdaImage> imagesToUpdate,
			boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
		JSONObject tags = imageAdded.getTags();
		ImageData data = imageAdded.getData();
		JetrawCalibrationManager jetrawCalibrationManager = AllDevices.getJetrawCalibrationManager();
		Status status = null;
		try {
			// On failure the stack trace is printed and status stays null, and that null is still
			// passed to getCalibration below.
			status = StatusUtils.getStatusFromMetadata(tags, jetrawCalibrationManager.getCalibDiscriminantDevices());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Camera camera = AllDevices.getCamera(MMTags.getCamera(tags));
		JetrawCalib calibration = jetrawCalibrationManager == null ? null : jetrawCalibrationManager.getCalibration(camera, status);
		if (calibration == null) {
			Logger.log(ELogLevel.LOG_TRACE, "No Jetraw calibration");
			for (MdaImage image : imagesToUpdate) {
				image.setData(data);
			}
		} else {
			int width = data.getWidth();
			int height = data.getHeight();
			int pixelCount = width * height;
			short[] pixels;
			if (data instanceof ShortImageData) {
				pixels = ((ShortImageData) data).getData();
			} else {
				pixels = new short[pixelCount];
				// The cast keeps the low 16 bits, so an int value of 65535 becomes the short -1,
				// which is the same bit pattern for 16-bit data.
				for (int n = 0; n < pixelCount; ++n) pixels[n] = (short) data.getIntValue(n);
			}
			Logger.log(ELogLevel.LOG_TRACE, "Jetraw preparation : " + calibration.getCalib() + " " + pixelCount);
			JetrawCodec jetrawCodec = JetrawLibrary.getJetrawCodec();
			// The output images are built from pixels after this call, so the prepared values are
			// taken from this array; ret is only logged.
			int ret = jetrawCodec.performPreparation(pixels, pixelCount, calibration.getCalib(), 1F);
			Logger.log(ELogLevel.LOG_TRACE, "Jetraw preparation done : " + ret);
			for (MdaImage image : imagesToUpdate) {
				// Each output image wraps the same pixels array rather than a copy of its own.
				image.setData(new ShortImageData(width, height, 16, pixels));
			}
		}
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		return Collections.singletonList(srcIndex);
	}

}
