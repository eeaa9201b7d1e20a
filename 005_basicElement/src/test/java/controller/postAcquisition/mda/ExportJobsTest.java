/*
 * Tests the three post-acquisition export paths (images to TIFF, video to AVI, metadata to CSV)
 * against one sample acquisition that is written into a class-wide temporary folder and opened
 * once. The dialog tests build the real dialog on the FX thread through SampleMicroscope.onFx.
 * They queue the user's input with Platform.runLater so that it runs while showAndWait blocks, and
 * they close the stage when the job ends so that showAndWait returns. Each result is then read
 * back with the project's TIFF reader, ImageJ's AVI reader or plain file reads, and compared with
 * the constants of SampleAcquisition. All tests share the static results controller, so the test
 * that blanks an image puts it back in a finally block.
 */
package controller.postAcquisition.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.io.AVI_Writer;
import basicElement.io.MultipageTiffReader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;

import com.galrolia.utils.fx.pane.FileChooserPane;

import controller.postAcquisition.AcquisitionResultsCtrl;
import controller.postAcquisition.DatashaperArrayCtrl;
import controller.postAcquisition.DatashaperNavigationCtrl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.Parent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ij.ImageStack;
import ij.plugin.AVI_Reader;

import testsupport.SampleAcquisition;
import testsupport.SampleMicroscope;
import view.postAcquisition.mda.ExportImages;
import view.postAcquisition.mda.ExportVideo;
import view.postAcquisition.mda.MetadataPane;

class ExportJobsTest {

	@TempDir
	static Path data;
	/**
	 * Opened once and shared by every test, including the image collection that one test changes
	 * and then restores.
	 */
	static AcquisitionResultsCtrl results;

	/**
	 * Runs once before any test: the sample acquisition is written into data, and the controller
	 * is opened on what was written.
	 */
	@BeforeAll
	static void openSample() throws Exception {
		results = SampleAcquisition.open(SampleAcquisition.write(data));
	}

	/**
	 * Depth-first, pre-order search that returns the first node of the type, with the start node
	 * itself included, or null when the subtree holds none; the dialog tests use it to reach
	 * controls that the view does not expose.
	 */
	private static <T> T find(Node node, Class<T> type) {
		if (type.isInstance(node)) {
			return type.cast(node);
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void exportedImagesReadBackAsTheSequence(@TempDir Path out) throws Exception {
		SampleMicroscope.onFx(() -> {
			DatashaperNavigationCtrl nav = results.getDatashaperNavCtrl();
			DatashaperArrayCtrl array = nav.getCurArray();
			ExportImages view = new ExportImages(array.getSummary());
			ExportImagesCtrl ctrl = new ExportImagesCtrl(view);
			// Once exporting turns false, the stage is closed so that showAndWait below returns;
			// without this listener the test would block forever.
			ctrl.exportingProperty().addListener((obs, was, now) -> {
				if (!now) {
					ctrl.stage.close();
				}
			});
			// runs inside the dialog's showAndWait, as the user's choice of folder and click would
			Platform.runLater(() -> {
				// Stands in for the user's folder choice before export is clicked.
				find(view, FileChooserPane.class).setPath(out.toString());
				ctrl.export();
			});
			// Blocks until the stage closes; the runLater task above runs inside this nested event
			// loop.
			ctrl.showAndWait(nav.getImageStream(), nav.getDatashaperArrays(), array);
			return null;
		});
		List<File> tiffs;
		// Files.walk keeps the directory open until its stream is closed, hence the
		// try-with-resources; it recurses, so a .tif file in a subfolder is also found.
		try (var files = Files.walk(out)) {
			tiffs = files.map(Path::toFile).filter(f -> f.getName().endsWith(".tif")).collect(Collectors.toList());
		}
		// Every image goes into a single multipage file.
		assertEquals(1, tiffs.size(), tiffs.toString());
		MultipageTiffReader reader = new MultipageTiffReader(tiffs.get(0));
		// The file must hold one index key for each channel and plane pair of the sample.
		assertEquals(SampleAcquisition.CHANNELS * SampleAcquisition.PLANES, reader.getIndexKeys().size());
		// Pixels come back as short[]; the first pixel of the image at this index must equal the
		// value that SampleAcquisition.value(1, 2) gives for it.
		short[] pixels = (short[]) reader.readImage(new ImageIndex(1, 0, 0, 2)).pixels;
		assertEquals(SampleAcquisition.value(1, 2), pixels[0]);
		reader.close();
	}

	@Test
	void theVideoHasOneFramePerImageAtTheChosenSize(@TempDir Path out) throws Exception {
		File avi = out.resolve("movie.avi").toFile();
		SampleMicroscope.onFx(() -> {
			List<MdaImage> images = new ArrayList<>();
			results.getCurrentImageCollection().forEach(images::add);
			ExportVideo view = new ExportVideo();
			ExportVideoCtrl ctrl = new ExportVideoCtrl(view);
			Platform.runLater(() -> {
				view.path.setText(avi.getAbsolutePath());
				// Only the width is set; the asserts below expect a frame height of 16 when the
				// width is 32.
				view.videoWidth.setValue(32);
				view.export.fire();
				// Setting the handlers after fire() still catches the end of the job: a Service
				// reports its state changes on the FX thread, which is busy in this task until it
				// returns.
				ctrl.service.setOnSucceeded(e -> ctrl.stage.close());
				ctrl.service.setOnFailed(e -> ctrl.stage.close());
			});
			// Crop origin 0,0 and the full sample width and height, so the whole image goes into
			// the video.
			ctrl.showAndWait(images, 0, 0, SampleAcquisition.WIDTH, SampleAcquisition.HEIGHT);
			return null;
		});
		ImageStack stack = new AVI_Reader().makeStack(avi.getAbsolutePath(), 1, 0, false, false, false);
		// One frame per channel and plane image, at the chosen size.
		assertEquals(SampleAcquisition.CHANNELS * SampleAcquisition.PLANES, stack.getSize());
		assertEquals(32, stack.getWidth());
		assertEquals(16, stack.getHeight());
	}

	@Test
	void metadataExportWritesTheChosenTagsOfEveryImage(@TempDir Path out) throws Exception {
		File csv = out.resolve("meta.csv").toFile();
		SampleMicroscope.onFx(() -> {
			// NoSuchTag belongs to no image and shows how a missing tag is written.
			new MetadataPaneCtrl(results, new MetadataPane()).exportMetadata(csv, List.of("Channel", "NoSuchTag"));
			return null;
		});
		List<String> lines = Files.readAllLines(csv.toPath());
		// The header is Index followed by each tag in the given order, with a semicolon after
		// every field, the last one included.
		assertEquals("Index;Channel;NoSuchTag;", lines.get(0));
		// One header line plus one row per image.
		assertEquals(1 + SampleAcquisition.CHANNELS * SampleAcquisition.PLANES, lines.size());
		// a tag an image lacks leaves its cell empty
		assertTrue(lines.stream().skip(1).allMatch(line -> line.matches("\\d+;Chan[01];;")), lines.toString());
	}

	@Test
	void metadataExportOfARunStoppedBeforeAnImageWritesARowPerImageTaken(@TempDir Path out) throws Exception {
		File csv = out.resolve("meta.csv").toFile();
		// This collection is shared with the other tests, so the blanked slot below is put back
		// whatever happens.
		MdaImageCollection images = results.getCurrentImageCollection();
		// a run stopped early leaves the slots of the images it did not take empty
		ImageIndex notTaken = new ImageIndex(0, 0, 0, 1);
		// Kept so that the finally block can restore the slot.
		MdaImage kept = images.get(notTaken);
		SampleMicroscope.onFx(() -> {
			images.set(notTaken, null);
			try {
				new MetadataPaneCtrl(results, new MetadataPane()).exportMetadata(csv, List.of("Channel"));
			} finally {
				images.set(notTaken, kept);
			}
			return null;
		});
		List<String> lines = Files.readAllLines(csv.toPath());
		// Header plus one row fewer than the number of images: 1 + N - 1 = N lines.
		assertEquals(SampleAcquisition.CHANNELS * SampleAcquisition.PLANES, lines.size(), lines.toString());
		// Each remaining row holds an index and a channel value, with no row for the empty slot.
		assertTrue(lines.stream().skip(1).allMatch(line -> line.matches("\\d+;Chan[01];")), lines.toString());
	}

	@Test
	void anMjpgVideoIsEncodedAtTheChosenQuality(@TempDir Path out) throws Exception {
		List<MdaImage> images = new ArrayList<>();
		results.getCurrentImageCollection().forEach(images::add);
		// sizes[0] holds the file written at quality 1 and sizes[1] the file written at quality
		// 100.
		long[] sizes = new long[2];
		for (int i = 0; i < 2; i++) {
			File avi = out.resolve(i + ".avi").toFile();
			// writeImage returns a service that has not started; the same images, crop and 64 by
			// 32 output are used on both passes, and only the quality differs.
			Service<Void> service = new AVI_Writer().writeImage(images, 0, 0, SampleAcquisition.WIDTH, SampleAcquisition.HEIGHT, 64, 32, 5,
					avi.getAbsolutePath(), AVI_Writer.JPEG_COMPRESSION, i == 0 ? 1 : 100);
			SampleMicroscope.onFx(() -> {
				// A JavaFX Service must be started on the FX thread, hence onFx; the wait below
				// then polls from the test thread.
				service.start();
				return null;
			});
			SampleMicroscope.waitFor(() -> service.getState() == Worker.State.SUCCEEDED);
			sizes[i] = avi.length();
		}
		// Compression at quality 1 must give a smaller file than at quality 100.
		assertTrue(sizes[0] < sizes[1], "quality 1 gives a smaller file than quality 100: " + Arrays.toString(sizes));
	}

	@Test
	void aVideoThatCannotBeWrittenEndsFailed(@TempDir Path out) throws Exception {
		List<MdaImage> images = new ArrayList<>();
		results.getCurrentImageCollection().forEach(images::add);
		// The folder "gone" does not exist, so the writer cannot create the file.
		File avi = out.resolve("gone/movie.avi").toFile();
		Service<Void> service = new AVI_Writer().writeImage(images, 0, 0, SampleAcquisition.WIDTH, SampleAcquisition.HEIGHT, 32, 16, 5,
				avi.getAbsolutePath(), AVI_Writer.NO_COMPRESSION, 90);
		SampleMicroscope.onFx(() -> {
			service.start();
			return null;
		});
		// The lambda yields null while the service runs and its final state once it stops, so
		// waitFor returns that state.
		assertEquals(Worker.State.FAILED, SampleMicroscope.waitFor(() -> service.isRunning() ? null : service.getState()));
		SampleMicroscope.onFx(() -> {
			// The failure shows a message naming the path and the system error; clicking its OK
			// button closes it.
			SampleMicroscope.button(avi.getAbsolutePath() + " (No such file or directory)", "OK").fire();
			return null;
		});
	}
}
