/*
 * Opens a sample multi-channel, multi-plane TIFF written once for the class and exercises the
 * results view built on it: dimension sliders, processing steps added to the image stream (focus
 * max projection, channel ratio, dimension filter), ratio validity, a ROI chart fed two image
 * batches, sub-image choice on a display, and a channel merge missing its later channels. Steps
 * are confirmed on the FX thread through the navigation controller's processor tree, as the
 * editors do, then their output is read back by waiting for the step's stream to complete and
 * flattening its collections. Expected pixel values come from SampleAcquisition.value(channel,
 * plane), read at pixel 0 of each image.
 */
package controller.postAcquisition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.fxElement.CircularProgressBar;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.dataProcessor.StackDataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.utils.DataProcessorGroup;
import basicElement.mda.postAcquisition.dataProcessor.utils.DataProcessorGroupId;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;
import basicElement.mda.stackImage.postAcquisition.IndexesInt;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.gsi.chart.XYChart;

import testsupport.SampleAcquisition;
import testsupport.SampleMicroscope;
import view.postAcquisition.dataProcessor.ChannelRatioProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorType;
import view.postAcquisition.dataProcessor.DimensionAndIndex;
import view.postAcquisition.dataProcessor.DimensionFilterProcessorGenerator;
import view.postAcquisition.dataProcessor.RatioIndexesAndThreshold;
import view.postAcquisition.dataProcessor.ValidityStatus;

class ResultsJobsTest {

	@TempDir
	static Path dir;
	static File tiff;

	@BeforeAll
	static void writeSample() throws Exception {
		// Each test opens this same file afresh with SampleAcquisition.open.
		tiff = SampleAcquisition.write(dir);
	}

	/**
	 * Blocks until the step's stream has completed, then gathers every image of every collection
	 * in iteration order; a stream with no collections gives an empty list.
	 */
	private static List<MdaImage> imagesOf(ImageStreamStep stream) throws InterruptedException {
		stream.waitUntilCompleted();
		List<MdaImage> images = new ArrayList<>();
		for (MdaImageCollection collection : stream.getImageCollections()) {
			collection.forEach(images::add);
		}
		return images;
	}

	/** Adds the step under the source and confirms the tree with it shown, as the step editor's Confirm does; waits for its images. */
	private static void showNewStep(AcquisitionResultsCtrl results, ImageStreamStep step) throws Exception {
		SampleMicroscope.onFx(() -> {
			DatashaperNavigationCtrl nav = results.getDatashaperNavCtrl();
			nav.getImageStream().addStep(step);
			// The new tree is a copy of the current one with only the default selected stream
			// changed to the new step, so confirming it shows the step without dropping earlier
			// settings.
			DataProcessorAndCharts next = new DataProcessorAndCharts();
			next.set(nav.getSummaries().getDataProcAndCharts());
			next.setDefaultSelectedImageStream(step.getName());
			nav.confirmDataProcessorTree(next);
			return null;
		});
		// Returns once the step reports its data complete, so callers read finished images.
		SampleMicroscope.waitFor(step::isDataCompleted);
	}

	@Test
	void theDimensionSlidersShowTheChosenImage() throws Exception {
		AcquisitionResultsCtrl results = SampleAcquisition.open(tiff);
		MdaImage shown = SampleMicroscope.onFx(() -> {
			DatashaperArrayCtrl array = results.getDatashaperNavCtrl().getCurArray();
			// The opened array holds one image per channel and plane: CHANNELS times PLANES.
			assertEquals(SampleAcquisition.CHANNELS * SampleAcquisition.PLANES, array.getImages().getNbImage());
			// The sliders count from 1 while the image index counts from 0: channel 2 and plane 3
			// pick channel index 1 and focus index 2, as the asserts below confirm.
			array.getDimensioNavigation(IndexType.channel).setValue(2);
			array.getDimensioNavigation(IndexType.focus).setValue(3);
			return results.getImage();
		});
		assertEquals(1, shown.getImageIndex().get(IndexType.channel));
		assertEquals(2, shown.getImageIndex().get(IndexType.focus));
		assertEquals(SampleAcquisition.value(1, 2), shown.getData().getIntValue(0));
	}

	@Test
	void aFocusMaxProjectionGivesOneImagePerChannelAndIsShown() throws Exception {
		AcquisitionResultsCtrl results = SampleAcquisition.open(tiff);
		// the "new simple processor" dialog: the offered FOCUS_MAX group, confirmed on the shown stream
		DataProcessorAndCharts processed = SampleMicroscope.onFx(() -> {
			DatashaperNavigationCtrl nav = results.getDatashaperNavCtrl();
			// Picks the FOCUS_MAX group among those the navigation offers; orElseThrow fails the
			// test if it is absent.
			DataProcessorGroup focusMax = nav.getDataProcessorGroup().stream()
					.filter(group -> group.getIdentifier() == DataProcessorGroupId.FOCUS_MAX).findFirst().orElseThrow();
			focusMax.initParameters();
			// confirmModification builds the new tree from the current one and the shown stream;
			// its default selected stream is the one read below.
			DataProcessorAndCharts next = focusMax.confirmModification(nav.getSummaries().getDataProcAndCharts(), nav.getImageStream());
			nav.confirmDataProcessorTree(next);
			return next;
		});
		List<MdaImage> images = imagesOf(processed.getDefaultSelectedImageStreamObj());
		assertEquals(SampleAcquisition.CHANNELS, images.size());
		for (MdaImage image : images) {
			int channel = image.getImageIndex().get(IndexType.channel);
			// The check relies on the sample's last plane carrying the largest value at pixel 0,
			// so the projection equals value(channel, PLANES - 1).
			assertEquals(SampleAcquisition.value(channel, SampleAcquisition.PLANES - 1), image.getData().getIntValue(0));
		}
		// The displayed array follows the confirmed tree later, so it is polled until it shows one
		// image per channel.
		assertTrue(SampleMicroscope.waitFor(() -> results.getDatashaperNavCtrl().getCurArray().getImages().getNbImage() == SampleAcquisition.CHANNELS));
	}

	@Test
	void aChannelRatioStepDividesTheChosenChannels() throws Exception {
		AcquisitionResultsCtrl results = SampleAcquisition.open(tiff);
		// behind the Ratiometric gate: the ratio step built as the advanced editor does
		ImageStreamStep ratio = new ImageStreamStep();
		ChannelRatioProcessorGenerator generator = (ChannelRatioProcessorGenerator) DataProcessorType.CHANNEL_RATIO.getDataProcessorGenerator();
		// One ratio of channel index 1 over channel index 0, matching the expected value below,
		// value(1, f) divided by value(0, f).
		generator.setParam(new RatioIndexesAndThreshold(new IndexesInt[][] { { new IndexesInt(1, 0) } }, null, 0));
		ratio.setDataProcessorGenerator(generator);
		SampleMicroscope.onFx(() -> {
			DatashaperNavigationCtrl nav = results.getDatashaperNavCtrl();
			nav.getImageStream().addStep(ratio);
			DataProcessorAndCharts next = new DataProcessorAndCharts();
			next.set(nav.getSummaries().getDataProcAndCharts());
			// The step's name is added to the selectable streams as well as set as the default
			// one.
			List<String> selectable = new ArrayList<>(next.getSelectableImageStreams());
			selectable.add(ratio.getName());
			next.setSelectableImageStreams(selectable);
			next.setDefaultSelectedImageStream(ratio.getName());
			nav.confirmDataProcessorTree(next);
			return null;
		});
		List<MdaImage> images = imagesOf(ratio);
		assertEquals(SampleAcquisition.PLANES, images.size());
		for (MdaImage image : images) {
			int focus = image.getImageIndex().get(IndexType.focus);
			// One ratio image per plane: at plane f the pixel is value(1, f) / value(0, f),
			// compared within 1e-5.
			assertEquals((double) SampleAcquisition.value(1, focus) / SampleAcquisition.value(0, focus), image.getData().getDoubleValue(0), 1e-5);
		}
	}

	@Test
	void aRatioWithNoPairForTheSequenceIsSkipped() throws Exception {
		AcquisitionResultsCtrl results = SampleAcquisition.open(tiff);
		// the first ratio has no pair for this sequence, as one chosen for another sequence
		ImageStreamStep ratio = new ImageStreamStep();
		ChannelRatioProcessorGenerator generator = (ChannelRatioProcessorGenerator) DataProcessorType.CHANNEL_RATIO.getDataProcessorGenerator();
		// The first row holds only null, so this sequence's pair comes from the second row and the
		// output still has one image per plane.
		generator.setParam(new RatioIndexesAndThreshold(new IndexesInt[][] { { null }, { new IndexesInt(1, 0) } }, null, 0));
		ratio.setDataProcessorGenerator(generator);
		showNewStep(results, ratio);
		List<MdaImage> images = imagesOf(ratio);
		assertEquals(SampleAcquisition.PLANES, images.size());
		for (MdaImage image : images) {
			int focus = image.getImageIndex().get(IndexType.focus);
			// The single ratio output carries channel index 0.
			assertEquals(0, image.getImageIndex().get(IndexType.channel));
			assertEquals((double) SampleAcquisition.value(1, focus) / SampleAcquisition.value(0, focus), image.getData().getDoubleValue(0), 1e-5);
		}
	}

	@Test
	void aChartKeepsItsProgressBarUntilTheLastBatchIsShown() throws Exception {
		AcquisitionResultsCtrl results = SampleAcquisition.open(tiff);
		List<MdaImage> images = imagesOf(results.getDatashaperNavCtrl().getImageStream());
		// Kept closed so each chart computation blocks until the test releases it after the FX
		// call below.
		CountDownLatch computing = new CountDownLatch(1);
		XYChart chart = SampleMicroscope.onFx(XYChart::new);
		RoiChartsManager manager = new RoiChartsManager(chart, new ChartDataCreator2(2) {
			@Override
			protected List<double[]> createDataImpl(MdaImage image, DataIterable roi, int z) {
				try {
					computing.await();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the thread still sees it after the catch.
					Thread.currentThread().interrupt();
				}
				return List.of(new double[] { 0, image.getData().getIntValue(0) });
			}
		}, "Mean");
		// a first batch still computing when the second one comes
		boolean barShown = SampleMicroscope.onFx(() -> {
			// The second batch is set while the first is still blocked, and the bar must be on the
			// plot foreground at that moment.
			manager.setImages(images.subList(0, 3));
			manager.setImages(images.subList(3, 6));
			return chart.getPlotForeground().getChildren().stream().anyMatch(CircularProgressBar.class::isInstance);
		});
		// Released only after the bar was checked, so both batches were still blocked when it was
		// seen.
		computing.countDown();
		assertTrue(barShown);
		// In the end the bar is gone and a single dataset holds the three points of the second
		// batch: its first y value is image 3's pixel, not image 0's.
		assertTrue(SampleMicroscope.waitFor(() -> chart.getPlotForeground().getChildren().stream().noneMatch(CircularProgressBar.class::isInstance)
				&& chart.getDatasets().size() == 1 && chart.getDatasets().get(0).getDataCount() == 3
				&& chart.getDatasets().get(0).get(1, 0) == images.get(3).getData().getIntValue(0)));
	}

	@Test
	void oneChosenRatioOfTwoChannelsIsValid() throws Exception {
		AcquisitionResultsCtrl results = SampleAcquisition.open(tiff);
		ChannelRatioProcessorGenerator generator = (ChannelRatioProcessorGenerator) DataProcessorType.CHANNEL_RATIO.getDataProcessorGenerator();
		SampleMicroscope.onFx(() -> {
			MultiMdaSummary summaries = results.getDatashaperNavCtrl().getSummaries();
			generator.setParam(new RatioIndexesAndThreshold(new IndexesInt[][] { { new IndexesInt(1, 0) } }, null, 0));
			// Validity is worked out against the opened project's summaries, then read back from
			// the generator.
			generator.updateValidity(summaries);
			assertEquals(ValidityStatus.VALID, generator.getParamValidity());
			// a ratio with no pair for this sequence is skipped, not an error
			generator.setParam(new RatioIndexesAndThreshold(new IndexesInt[][] { { null }, { new IndexesInt(1, 0) } }, null, 0));
			generator.updateValidity(summaries);
			assertEquals(ValidityStatus.VALID, generator.getParamValidity());
			return null;
		});
	}

	@Test
	void aDimensionFilterKeepsTheImagesOfTheChosenChannel() throws Exception {
		AcquisitionResultsCtrl results = SampleAcquisition.open(tiff);
		// the second channel (shown as 2 in the editor)
		ImageStreamStep filter = new ImageStreamStep();
		DimensionFilterProcessorGenerator generator = (DimensionFilterProcessorGenerator) DataProcessorType.DIMENSION_FILTER.getDataProcessorGenerator();
		// Index 1 of the channel dimension keeps only that channel's images: PLANES of them, each
		// with value(1, plane).
		generator.setParam(new DimensionAndIndex(IndexType.channel, 1));
		filter.setDataProcessorGenerator(generator);
		showNewStep(results, filter);
		List<MdaImage> images = imagesOf(filter);
		assertEquals(SampleAcquisition.PLANES, images.size());
		for (MdaImage image : images) {
			assertEquals(SampleAcquisition.value(1, image.getImageIndex().get(IndexType.focus)), image.getData().getIntValue(0));
		}
	}

	@Test
	void anImageWithoutTheChosenPlaneIsShownItself() throws Exception {
		AcquisitionResultsCtrl results = SampleAcquisition.open(tiff);
		MdaImage plain = imagesOf(results.getDatashaperNavCtrl().getImageStream()).get(0);
		ImageStreamStep max = new ImageStreamStep();
		max.setDataProcessorGenerator(DataProcessorType.FOCUS_MAX.getDataProcessorGenerator());
		showNewStep(results, max);
		MdaImage projection = imagesOf(max).get(0);
		// a display with no stack thumbnails (as the 3D one): the projection's last plane chosen, then an acquired image
		MdaImage shown = SampleMicroscope.onFx(() -> {
			ImageDisplayerBaseCtrl displayer = new ImageDisplayerBaseCtrl() { };
			displayer.setImage(projection);
			// The last plane, PLANES - 1, is chosen on the projection first; the plain image set
			// next does not have that plane, so the sub-image falls back to the image itself.
			displayer.setSubImageIndex(SampleAcquisition.PLANES - 1);
			displayer.setImage(plain);
			return displayer.getSubImage();
		});
		// Compared by equals against the very image handed to the displayer.
		assertEquals(plain, shown);
	}

	@Test
	void aMergedImageHasNoDataUntilItsLastChannelCame() throws Exception {
		AcquisitionResultsCtrl results = SampleAcquisition.open(tiff);
		List<MdaImage> images = imagesOf(results.getDatashaperNavCtrl().getImageStream());
		MdaSummary summary = SampleMicroscope.onFx(() -> results.getDatashaperNavCtrl().getSummaries().getSum(0));
		StackDataProcessor merge = (StackDataProcessor) DataProcessorType.CHANNEL_MULTICOLOR.getDataProcessorGenerator().generateDataProcessor();
		// The image at index (0, 0, 0, 0) serves as the first channel; orElseThrow fails if the
		// sample lacks it.
		MdaImage firstChannel = images.stream().filter(image -> image.getImageIndex().equals(new ImageIndex(0, 0, 0, 0))).findFirst().orElseThrow();
		// The merged image is created for the first index the merge processor derives from that
		// channel's index, then fed only that channel.
		MdaImage merged = merge.createImage(summary, firstChannel, merge.processIndex(summary, firstChannel.getImageIndex(), summary).get(0), summary, false);
		// Runnable::run does the work on the calling thread and the progress callback ignores
		// updates, so the check right after sees the finished result.
		merge.processImage(summary, firstChannel, summary, List.of(merged), true, Runnable::run, (idx, progress) -> { });
		// With only the first channel processed, the merge leaves the data null.
		assertNull(merged.getData());
	}
}
