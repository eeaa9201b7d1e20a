package testsupport;

import basicElement.io.MMTags;
import basicElement.io.TaggedImageStorageMultipageTiff;
import basicElement.io.codec.RawCodec;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.MdaSummary;

import controller.TabSelecterCtrl;
import controller.postAcquisition.AcquisitionResultsCtrl;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;

import view.TabSelecter;

/**
 * A small acquisition written through the program's own TIFF storage: 2 channels x 3 focus planes
 * of WIDTH x HEIGHT pixels, every pixel of plane (c, z) holding value(c, z); opened in the Results
 * tab as File › Open image does.
 */
public final class SampleAcquisition {

	public static final int WIDTH = 16;
	public static final int HEIGHT = 8;
	public static final int CHANNELS = 2;
	public static final int PLANES = 3;

	private SampleAcquisition() { }

	public static int value(int channel, int focus) {
		// Distinct for each plane while focus stays below 10: value(0, 0) = 5, value(1, 2) = 125.
		return 100 * channel + 10 * focus + 5;
	}

	/** Writes the data set into dir and returns its TIFF file. */
	public static File write(Path dir) throws Exception {
		return write(dir, 0);
	}

	/** The same with focus indexes firstPlane .. firstPlane + PLANES - 1, as a file cut from a larger one. */
	public static File write(Path dir, int firstPlane) throws Exception {
		// dir must hold nothing else, since the first file listed there is returned.
		TaggedImageStorageMultipageTiff storage = new TaggedImageStorageMultipageTiff(dir.toString(), true, false, new MdaSummary(true),
				Collections.emptyList(), new RawCodec());
		for (int c = 0; c < CHANNELS; c++) {
			for (int z = firstPlane; z < firstPlane + PLANES; z++) {
				// 16 x 8 = 128 pixels per plane.
				short[] pixels = new short[WIDTH * HEIGHT];
				Arrays.fill(pixels, (short) value(c, z));
				JSONObject tags = new ImageIndex(c, 0, 0, z).toJson();
				MMTags.setWidth(tags, WIDTH);
				MMTags.setHeight(tags, HEIGHT);
				MMTags.setPixelType(tags, MMTags.GRAY16);
				// GRAY16 with a bit depth of 16, matching the short pixels.
				MMTags.setBitDepth(tags, 16);
				MMTags.setChannelName(tags, "Chan" + c);
				storage.putImage(new ShortImageData(WIDTH, HEIGHT, 16, pixels), tags, null, null);
			}
		}
		// finished, then close, so the file is complete before it is listed.
		storage.finished();
		storage.close();
		return dir.toFile().listFiles()[0];
	}

	/**
	 * Opens the file through TabSelecterCtrl.loadImage (main window built) and returns the result
	 * controller once the Results tab shows it with its images.
	 */
	public static AcquisitionResultsCtrl open(File tiff) throws Exception {
		SampleMicroscope.startMainWindow();
		// The result shown before, so the wait below cannot accept it again.
		AcquisitionResultsCtrl before = SampleMicroscope.onFx(() -> TabSelecter.get().getSelectedResult().get());
		SampleMicroscope.onFx(() -> {
			TabSelecterCtrl.loadImage(tiff);
			return null;
		});
		return SampleMicroscope.waitFor(() -> {
			AcquisitionResultsCtrl shown = TabSelecter.get().getSelectedResult().get();
			// Ready only once a new result is selected and its navigator has a current array.
			return shown != before && shown != null && shown.getDatashaperNavCtrl().getCurArray() != null ? shown : null;
		});
	}
}
