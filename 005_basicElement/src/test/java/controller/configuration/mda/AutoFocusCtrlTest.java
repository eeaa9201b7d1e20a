package controller.configuration.mda;

import static controller.configuration.mda.AcquisitionTabFixture.Z;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.SampleMicroscope.onFx;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import basicElement.imageTreatment.ImageStatistic;
import basicElement.io.MMTags;
import basicElement.io.MultipageTiffReader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import com.galrolia.api.Bridge;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Image;
import com.galrolia.api.ImageListener;
import com.galrolia.api.SubDeviceIdVector;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import view.configuration.mda.AutoFocusView;

class AutoFocusCtrlTest {

	/**
	 * Behind IIS_3D (the gate that shows the autofocus): a scan of 5 planes 1 µm apart before
	 * each image of a 2-point time-lapse at 5 µm, run from Start. The planes are taken around the
	 * focus and scored as they come; the image after the scan is taken and tagged at the sharpest
	 * plane, where the next scan is centred.
	 */
	@Test
	void theImageAfterEachScanIsTakenAtTheSharpestPlane() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		// Focus at 5000 nm: the first scan is centred there.
		AcquisitionTabFixture.moveStage(0, 0, 5000);
		Path dir = AcquisitionRunTest.newFolder();
		AutoFocusCtrl autoFocus = onFx(() -> {
			MdaGlobalCtrl seq = multi.getMdaCtrlList().get(0);
			seq.timeCtrl.time.nbPoints.setValue(2);
			AcquisitionRunTest.saveRawInOneTiff(multi.view, dir);
			PresetChannel gfp = AcquisitionTabFixture.preset("GFP", "1");
			seq.getChannelsCtrl().getData().get(0).getPresetChannelCb().setValue(gfp);
			AutoFocusView view = (AutoFocusView) seq.autoFocusCtrl.getView();
			view.setNumberOfStep(5);
			view.setStep(1000);
			view.channel.getPresetChannelCb().setValue(gfp);
			return seq.autoFocusCtrl;
		});
		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> summary.setAutofocus(autoFocus.getSummary(true, false)));

		// each frame of the camera with the focus it was taken at
		Bridge bridge = GalroliaDeviceManagerV2.getBridge();
		// Written by the image listener and read by the test thread after the run.
		List<Double> takenAt = new CopyOnWriteArrayList<>();
		List<short[]> frames = new CopyOnWriteArrayList<>();
		bridge.addImageListener(new ImageListener() {
			@Override
			public void handleNewImage(Image image) {
				try {
					SubDeviceIdVector focus = new SubDeviceIdVector();
					focus.add(Z);
					// The focus is read as each frame arrives, so takenAt.get(i) is the plane of
					// frames.get(i).
					takenAt.add(bridge.getCurrentStatus(focus).getParamDoubleValue(Z));
					frames.add((short[]) image.getImageData());
				} catch (GalroliaException e) {
					throw new IllegalStateException(e);
				}
			}
		}, "Camera");
		AcquisitionRunTest.launch(summaries);
		AcquisitionRunTest.waitForResult(summaries);

		// per scan: the planes around the focus, then the image at the plane scored sharpest (the first on a tie)
		MultipageTiffReader reader = AcquisitionRunTest.onlyTiff(dir);
		List<Double> expected = new ArrayList<>();
		double focus = 5000;
		for (int time = 0; time < 2; time++) {
			int sharpest = 0;
			double best = Double.NaN;
			for (int plane = 0; plane < 5; plane++) {
				// Planes 0..4 sit at offsets -2..+2 µm; around 5000 that gives 3000, 4000, 5000,
				// 6000 and 7000.
				expected.add(focus + (plane - 2) * 1000);
				// Each time point gives 5 scan frames plus 1 image, so 6 frames; for example time
				// 1, plane 0 is frame 6.
				double score = ImageStatistic.sharpNessp(new ShortImageData(512, 512, 16, frames.get(6 * time + plane)));
				// NaN makes the first plane win at the start; the strict > keeps the first plane
				// on a tie.
				if (Double.isNaN(best) || score > best) {
					sharpest = plane;
					best = score;
				}
			}
			// For example, sharpest plane 4 from 5000 moves the focus to 7000, which is where the
			// image is taken and the next scan is centred.
			focus += (sharpest - 2) * 1000;
			expected.add(focus);
			assertEquals(focus, MMTags.getDeviceDoubleValue(reader.readTags(new ImageIndex(0, time, 0, 0)), Z));
		}
		reader.close();
		assertEquals(expected, takenAt);
	}
}
