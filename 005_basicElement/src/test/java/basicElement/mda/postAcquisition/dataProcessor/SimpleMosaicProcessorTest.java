/*
 * Builds constant-valued 4 x 3 tiles and lays them into a 2 x 1 mosaic with SimpleMosaicProcessor,
 * checking the mosaic's index, its size, one pixel from each tile and the maximum over all tiles.
 * The order of calls is processIndex for the mosaic index, createImage from the first tile, then
 * processImage once per tile into that mosaic. A second case checks that a mosaic marked saved
 * does not reach its saver.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.io.MMTags;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.xyDimension.VirtualMosaicElem;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import utils.BackgroundExecutor;

class SimpleMosaicProcessorTest {

	/**
	 * Every pixel equals value, so any pixel read from the mosaic shows which tile it came from.
	 */
	private static MdaImage tile(int position, int value) throws Exception {
		short[] pixels = new short[4 * 3];
		Arrays.fill(pixels, (short) value);
		ImageIndex index = new ImageIndex(0, 0, position, 0);
		JSONObject tags = index.toJson();
		MMTags.setWidth(tags, 4);
		MMTags.setHeight(tags, 3);
		MMTags.setPixelType(tags, MMTags.GRAY16);
		MMTags.setBitDepth(tags, 16);
		return new MdaImageImpl(new TaggedImage(pixels, tags), index);
	}

	/** Behind the Tiling gate: the tiling step puts the tiles of a 2 x 1 mosaic side by side. */
	@Test
	void theTilesOfAMosaicAreLaidAtTheirGridSlots() throws Exception {
		MdaSummary summary = new MdaSummary(true);
		// Two columns by one row, with the grid slots (0, 0) and (1, 0) for the two tile
		// positions.
		summary.getMosaic().addMosaic(new VirtualMosaicElem(2, 1, new PointInt[] { new PointInt(0, 0), new PointInt(1, 0) }, 4, 3, 4, 3));
		summary.getMosaic().setUsed(true);
		SimpleMosaicProcessor processor = new SimpleMosaicProcessor();
		List<MdaImage> tiles = List.of(tile(0, 10), tile(1, 20));

		// The second tile's index must map to the mosaic at position 0, the same mosaic image that
		// holds the first tile.
		ImageIndex mosaicIndex = processor.processIndex(summary, tiles.get(1).getImageIndex(), null).get(0);
		assertEquals(0, mosaicIndex.get(IndexType.position));
		MdaImage mosaic = processor.createImage(summary, tiles.get(0), mosaicIndex, null, true);
		for (MdaImage tile : tiles) {
			// Each tile is copied into the single mosaic image.
			processor.processImage(summary, tile, null, List.of(mosaic), true, BackgroundExecutor.getImageProcessingExecutor(), null);
		}
		// Width 8 = 2 tiles x 4 columns; the height stays 3.
		assertEquals(8, mosaic.getWidth());
		assertEquals(3, mosaic.getHeight());
		assertEquals(10, mosaic.getData().getIntValue(1, 1));
		// x = 5 is column 1 of the second tile (5 - 4), so the value is 20; x = 1 falls in the
		// first tile, giving 10.
		assertEquals(20, mosaic.getData().getIntValue(5, 1));
		// the statistics run over every tile, not only the first one
		assertEquals(20, mosaic.getMax());
	}

	/** A mosaic marked saved, as the step marks a reopened result's, is not written again when the step saves it. */
	@Test
	void aMosaicMarkedSavedIsNotWrittenAgain() {
		MosaicAlignedImage mosaic = new MosaicAlignedImage(2, 16, 2, 1, 4, 3, 0, 0, new ImageIndex());
		AtomicInteger writes = new AtomicInteger();
		// The counting saver replaces the image's saver, so any write would show in writes.
		mosaic.setImageLoaderSaver(new TmpDataOnlySaverLoader() {
			@Override
			public void saveImage(MdaImage image, Collection<RoiData> rois) {
				writes.incrementAndGet();
			}
		});
		mosaic.setSaved(true);
		// Marked saved, the mosaic must skip saveImage, leaving the count at 0.
		mosaic.save(List.of());
		assertEquals(0, writes.get());
	}
}
