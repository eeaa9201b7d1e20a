/*
 * Writes small 16-bit acquisitions through TaggedImageStorageMultipageTiff with the raw or zlib
 * codec, and reads them back through MultipageTiffReader or a reopened storage. pixels and tags
 * derive data and tags from channel and focus alone, so each read can be checked against freshly
 * built expectations. writeAcquisition stores two channels times three planes, finishes and closes
 * the storage, and returns the single file it made. Other cases read pixel regions, edit the OME
 * description of a reopened data set, read a file written without close, and read a tiled file
 * written by ImageIO.
 */
package basicElement.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.io.codec.RawCodec;
import basicElement.io.codec.TiffCodec;
import basicElement.io.codec.ZLibCodec;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.RGBAMergedImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.RoiDataRectangle;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferUShort;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TaggedImageStorageMultipageTiffTest {

	/**
	 * 32 x 24 gives 768 pixels per image.
	 */
	private static final int WIDTH = 32;
	private static final int HEIGHT = 24;

	private static short[] pixels(int channel, int focus) {
		short[] pixels = new short[WIDTH * HEIGHT];
		for (int i = 0; i < pixels.length; i++) {
			// Each pixel is 1000 * channel + 100 * focus + i / 8; channel 1, focus 2, pixel 68
			// gives 1000 + 200 + 8 = 1208, and the largest is 1295, well inside a short. Each
			// value repeats over eight pixels, which leaves zlib something to compress.
			pixels[i] = (short) (1000 * channel + 100 * focus + i / 8);
		}
		return pixels;
	}

	private static JSONObject tags(int channel, int focus) {
		// Starts from the index's own JSON, so the expected tags carry the same index keys the
		// storage writes.
		JSONObject tags = new ImageIndex(channel, 0, 0, focus).toJson();
		MMTags.setWidth(tags, WIDTH);
		MMTags.setHeight(tags, HEIGHT);
		MMTags.setPixelType(tags, MMTags.GRAY16);
		MMTags.setBitDepth(tags, 16);
		MMTags.setChannelName(tags, "Chan" + channel);
		return tags;
	}

	/**
	 * Two channels times three focus planes, written through the storage, then closed.
	 */
	private static File writeAcquisition(Path dir, TiffCodec codec, RoiDataRectangle roi) throws Exception {
		// The first boolean is true when writing a new data set and false in the cases that reopen
		// one.
		TaggedImageStorageMultipageTiff storage = new TaggedImageStorageMultipageTiff(dir.toString(), true, false, new MdaSummary(true),
				Collections.emptyList(), codec);
		for (int c = 0; c < 2; c++) {
			for (int z = 0; z < 3; z++) {
				// The ROI, when given, goes in a one-element list with every image.
				storage.putImage(new ShortImageData(WIDTH, HEIGHT, 16, pixels(c, z)), tags(c, z), roi == null ? null : List.of(roi), null);
			}
		}
		// finished is called before close.
		storage.finished();
		storage.close();
		File[] files = dir.toFile().listFiles();
		// All six images must land in one file in the directory.
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	void anAcquisitionReadsBackWithTheSamePixelsAndTagsRawAndZlib(@TempDir Path rawDir, @TempDir Path zlibDir) throws Exception {
		File raw = writeAcquisition(rawDir, new RawCodec(), null);
		File zlib = writeAcquisition(zlibDir, new ZLibCodec(), null);
		// With repeated pixel values, the zlib file must be smaller than the raw one.
		assertTrue(zlib.length() < raw.length(), "the zlib file is compressed");

		for (File file : List.of(raw, zlib)) {
			MultipageTiffReader reader = new MultipageTiffReader(file);
			// 6 = 2 channels x 3 focus planes.
			assertEquals(6, reader.getIndexKeys().size());
			for (int c = 0; c < 2; c++) {
				for (int z = 0; z < 3; z++) {
					ImageIndex index = new ImageIndex(c, 0, 0, z);
					TaggedImage image = reader.readImage(index);
					assertArrayEquals(pixels(c, z), (short[]) image.pixels);
					// JSONObject.similar compares content regardless of key order.
					assertTrue(tags(c, z).similar(reader.readTags(index)));
				}
			}
			reader.close();
		}
	}

	@Test
	void aReopenedCompressedDataSetGivesRegionsAndTags(@TempDir Path dir) throws Exception {
		writeAcquisition(dir, new ZLibCodec(), null);
		TaggedImageStorageMultipageTiff reopened = new TaggedImageStorageMultipageTiff(dir.toString(), false, false, new MdaSummary(true),
				Collections.emptyList(), new ZLibCodec());
		ImageIndex index = new ImageIndex(1, 0, 0, 2);

		// The region starts at x 4, y 2 and is 3 wide and 2 high, flattened row by row: columns 4
		// to 6 of rows 2 and 3, the first being full[68] = 1208.
		short[] region = (short[]) reopened.getImage(index, 4, 2, 3, 2).pixels;
		short[] full = pixels(1, 2);
		assertArrayEquals(new short[] { full[2 * WIDTH + 4], full[2 * WIDTH + 5], full[2 * WIDTH + 6], full[3 * WIDTH + 4], full[3 * WIDTH + 5],
				full[3 * WIDTH + 6] }, region);
		assertTrue(tags(1, 2).similar(reopened.getImageTags(index)));
		reopened.close();
	}

	@Test
	void aRegionOfAColourImageReadsBackRowByRow(@TempDir Path dir) throws Exception {
		byte[] bgra = new byte[4 * WIDTH * HEIGHT];
		for (int i = 0; i < bgra.length; i++) {
			// Four bytes per pixel, with the fourth byte of each pixel zero and the others i / 4 +
			// i % 4, cut to a byte.
			bgra[i] = (byte) (i % 4 == 3 ? 0 : i / 4 + i % 4);
		}
		JSONObject tags = tags(0, 0);
		MMTags.setPixelType(tags, MMTags.RGB32);
		MMTags.setBitDepth(tags, 8);
		TaggedImageStorageMultipageTiff storage = new TaggedImageStorageMultipageTiff(dir.toString(), true, false, new MdaSummary(true),
				Collections.emptyList(), new RawCodec());
		storage.putImage(new RGBAMergedImageData(WIDTH, HEIGHT, 8, bgra), tags, null, null);
		ImageIndex index = new ImageIndex(0, 0, 0, 0);
		byte[] full = (byte[]) storage.getImage(index, 0, 0, WIDTH, HEIGHT).pixels;
		byte[] region = (byte[]) storage.getImage(index, 4, 2, 3, 2).pixels;
		for (int j = 0; j < 2; j++) {
			// Row j of the region starts in the full image at byte 4 * ((2 + j) * 32 + 4), so 272
			// for j = 0; three pixels make 12 bytes per row.
			int start = 4 * ((2 + j) * WIDTH + 4);
			assertArrayEquals(Arrays.copyOfRange(full, start, start + 12), Arrays.copyOfRange(region, 12 * j, 12 * j + 12));
		}
		storage.close();
	}

	@Test
	void theOmeDescriptionKeepsTheRoisWhenTheExperimentDescriptionChanges(@TempDir Path dir) throws Exception {
		RoiDataRectangle roi = new RoiDataRectangle();
		roi.resize(1, 2, 3, 4);
		File file = writeAcquisition(dir, new RawCodec(), roi);
		TaggedImageStorageMultipageTiff reopened = new TaggedImageStorageMultipageTiff(dir.toString(), false, false, new MdaSummary(true),
				Collections.emptyList(), new RawCodec());
		// Only the experiment description changes; after close, the first image description must
		// hold the new text and still hold the ROI rectangle.
		reopened.setExperimentDescription("Second look");
		reopened.close();

		try (RandomAccessFile raFile = new RandomAccessFile(file, "r")) {
			String xml = MultipageTiffWriter.readFirstImageDescription(raFile.getChannel());
			assertTrue(xml.contains("<Description>Second look</Description>"), xml);
			assertTrue(xml.contains("<Rectangle"), xml);
		}
		// Rewriting the description must leave all six images indexed.
		assertEquals(6, new MultipageTiffReader(file).getIndexKeys().size());
	}

	@Test
	void aFileLeftWithoutItsIndexMapIsReadThroughTheDirectoryChain(@TempDir Path dir) throws Exception {
		File file = dir.resolve("crashed.tif").toFile();
		MultipageTiffWriter writer = new MultipageTiffWriter(file, false, new RawCodec());
		// Two planes written and the writer not yet closed, so the reader must find them by
		// following the directory chain.
		writer.writeImage(new ShortImageData(WIDTH, HEIGHT, 16, pixels(0, 0)), new ImageIndex(0, 0, 0, 0), tags(0, 0).toString(), null);
		writer.writeImage(new ShortImageData(WIDTH, HEIGHT, 16, pixels(0, 1)), new ImageIndex(0, 0, 0, 1), tags(0, 1).toString(), null);

		MultipageTiffReader reader = new MultipageTiffReader(file);
		assertEquals(2, reader.getIndexKeys().size());
		assertArrayEquals(pixels(0, 1), (short[]) reader.readImage(new ImageIndex(0, 0, 0, 1)).pixels);
		reader.close();
		// Closed only after reading, so the read saw the file as it was before close.
		writer.close();
	}

	@Test
	void aTiled16BitImageReadsBackWhole(@TempDir Path dir) throws Exception {
		File file = dir.resolve("tiled.tif").toFile();
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_USHORT_GRAY);
		short[] pixels = ((DataBufferUShort) image.getRaster().getDataBuffer()).getData();
		for (int i = 0; i < pixels.length; i++) {
			// Values 1000 to 1255, one per pixel.
			pixels[i] = (short) (1000 + i);
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Explicit 16 x 16 tiling puts the whole image in one tile, so the reader must assemble
		// its pixels from tile data.
		param.setTilingMode(ImageWriteParam.MODE_EXPLICIT);
		param.setTiling(16, 16, 0, 0);
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, null), param);
		}
		MultipageTiffReader reader = new MultipageTiffReader(file);
		assertArrayEquals(pixels, (short[]) reader.readImage(new ImageIndex(0, 0, 0, 0)).pixels);
		reader.close();
	}
}
