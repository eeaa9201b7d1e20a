package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.roi.RoiData;

import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import org.json.JSONException;

import utils.Utilities;

/**
 * Finds a camera exposure by snapping and halving or doubling until the brightness of the
 * brightest pixels lies in a middle band, then scales the exposure linearly toward the target.
 */
public class AutoExposure {

	/**
	 * Cleared by interrupt(). The loop checks it only after each snap, so stopping takes effect
	 * after the current image.
	 */
	private boolean running = false;

	/**
	 *
	 * @param displayer       displayer receiving the snapped images
	 * @param camera          camera to adjust
	 * @param roi             region to measure, or null for the whole image
	 * @param targetIntensity wanted intensity, as a fraction of the maximum value
	 * @throws JSONException
	 * @throws GalroliaDeviceException
	 * @throws InterruptedException
	 */
	public void doAutoExposure(ImageDisplayerBaseCtrl displayer, Camera camera, RoiData roi, double targetIntensity)
			throws JSONException, GalroliaDeviceException, InterruptedException {
		running = true;
		final double minThreshold = 0.2;
		final double maxThreashold = 0.8;
		SnapAndLiveCtrl.stopAllLives();
		boolean valid = false;
		// Imaging mode is switched off in the finally block, so it is reset even when a snap or
		// device command throws.
		AllDevices.getDeviceImagingManager().setImaging(true);
		try {
			AllDevices.waitSendSetCmdEnded();
			double exposure = camera.getExposure();
			double normalizedAverage;
			int imgIdx = 0;
			do {
				camera.setExposure(exposure);
				MdaImage image = new MdaImageImpl(camera.snapImage(0));
				double average = getAverage(roi, image); //intensity level of the brightest 20% of the pixels, use to assess intensity
				int bitDepth = image.getBitDepth();
				image.setNum(imgIdx); //use to put a number at the end of the name of the snap in autoexposure
				MMTags.setImageNumber(image.getTags(), imgIdx);
				Utilities.runSafe(() -> displayer.setImage(image));
				// Scales to 0..1 against the largest pixel value. For example, with 12 bits, a
				// level of 2047 gives 2047 / 4095, about 0.5.
				normalizedAverage = average / ((1 << bitDepth) - 1);
				if (normalizedAverage > maxThreashold)
					exposure /= 2;
				else if (normalizedAverage < minThreshold)
					exposure *= 2;
				else
					valid = true;
				imgIdx++;
			} while (!valid && running);
			if (running) {
				// Assumes intensity grows linearly with exposure. For example, 100 ms at 0.4 with
				// a target of 0.5 gives 125 ms.
				exposure = exposure * targetIntensity / normalizedAverage;
				camera.setExposure(exposure);
				MdaImageImpl correctImage = new MdaImageImpl(camera.snapImage(0));
				Utilities.runSafe(() -> displayer.setImage(correctImage));
			}
		} finally {
			AllDevices.getDeviceImagingManager().setImaging(false);
		}
	}

	public double getAverage(RoiData roi, MdaImage image) {
		int pixelCount;
		if (roi == null)
			pixelCount = image.getPixelCount();
		else
			pixelCount = roi.getPoints().length;

		// Integer division: with fewer than 5 pixels the threshold is 0, the loop never runs, and
		// the top bin is returned.
		int threshold = pixelCount / 5;

		//threshold is asking the detection of the cluster on 20% of the image

		int[] histogram = image.getHistogram(roi);

		int idx = histogram.length - 1;
		int cpt = 0; //cpt is counting the number of pixels of the cluster
		// Walks down from the brightest bin until at least a fifth of the pixels have been
		// counted.
		while (idx >= 0 && cpt < threshold) {
			cpt += histogram[idx];
			idx--;
		}
		//idx is now just below the lowest intensity reached by the 20% brightest pixels in the image
		return idx;
	}

	public void interrupt() {
		running = false;
	}
}
