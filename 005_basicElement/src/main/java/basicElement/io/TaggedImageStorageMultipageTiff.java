package basicElement.io;

import basicElement.displaySettings.NameGenerator;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.codec.RawCodec;
import basicElement.io.codec.TiffCodec;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.RGBImageData;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.RoiData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import loci.formats.meta.IMetadata;

import ome.xml.meta.OMEXMLMetadataImpl;
import ome.xml.meta.OMEXMLMetadataRoot;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import view.displaySettings.MdaTiffName;

/**
 * Stores the images of an acquisition as multipage TIFF files in one directory. The summary's name
 * generator names the file of each image, so images with the same name share a file; a classic
 * TIFF that would pass 2 GB goes on in a new file with a "_1", "_2" ... suffix, unless the summary
 * asks for BigTIFF when the expected size needs it.
 * <p>
 * The first directory of each file holds, as ImageDescription, an OME-XML document with the
 * regions of interest of its first image and the experiment description. Extra metadata writers
 * get every image with the file path (without extension) it went to.
 */
public class TaggedImageStorageMultipageTiff implements TaggedImageStorage {

	private static final String EXTENSION = ".tif";
	private static final String OME_NAMESPACE = "http://www.openmicroscopy.org/Schemas/OME/2016-06";

	private final String directory;
	private final boolean newDataSet;
	private final MdaSummary summary;
	private final Collection<ExtraMetadataWriter> extraMetadataWriters;
	private final TiffCodec codec;
	private final GalroliaJsonMetada metadataFile;

	/**
	 * Writer in use for each generated name.
	 */
	private final Map<String, MultipageTiffWriter> writers = new HashMap<>();
	/**
	 * Reader of the file holding each image, for images written here and for those found in the
	 * directory when the data set is reopened.
	 */
	private final Map<ImageIndex, MultipageTiffReader> readers = new ConcurrentHashMap<>();
	/**
	 * Every file of the data set, with the reader of its images.
	 */
	private final Map<File, MultipageTiffReader> files = new HashMap<>();

	private String description;
	private int lastAcquiredFrame = -1;
	private volatile boolean finished = false;

	/**
	 * @param dir                   directory of the files
	 * @param newDataSet            true to write a new data set (files of the same name are
	 *                              replaced), false to reopen the files found in dir
	 * @param separateMetadataFile  also write every image's tags to JSON files, named by the
	 *                              summary's metadata file name generator
	 * @param summary               source of the file names and of the expected image count
	 * @param extraMetadataWriters  called with each image
	 * @param codec                 compression of the pixels
	 */
	public TaggedImageStorageMultipageTiff(String dir, boolean newDataSet, boolean separateMetadataFile, MdaSummary summary,
			Collection<ExtraMetadataWriter> extraMetadataWriters, TiffCodec codec) {
		this.directory = dir;
		this.newDataSet = newDataSet;
		this.summary = summary;
		this.extraMetadataWriters = extraMetadataWriters == null ? Collections.emptyList() : extraMetadataWriters;
		this.codec = codec == null ? new RawCodec() : codec;
		this.description = summary == null ? null : summary.getDescriptionMetadata();
		this.metadataFile = separateMetadataFile
				? new GalroliaJsonMetada(dir, summary == null || summary.getSave() == null ? null : summary.getSave().getMetadataFileNameGenerator())
				: null;
		if (!newDataSet) {
			openExistingFiles();
		}
	}

	private void openExistingFiles() {
		// Only plain files ending in ".tif" or ".tiff" are taken; listFiles returns null when the
		// directory is missing or unreadable.
		File[] existing = new File(directory).listFiles(f -> f.isFile() && (f.getName().endsWith(".tif") || f.getName().endsWith(".tiff")));
		if (existing == null) {
			return;
		}
		for (File file : existing) {
			try {
				MultipageTiffReader reader = new MultipageTiffReader(file);
				for (ImageIndex index : reader.getIndexKeys()) {
					readers.put(index, reader);
					// Taken from the reopened files, so lastAcquiredFrame goes on from the highest
					// time index already stored.
					lastAcquiredFrame = Math.max(lastAcquiredFrame, index.get(IndexType.time));
				}
				// Files listed here also count as taken in nextFile, so new images never overwrite
				// them.
				files.put(file, reader);
			} catch (IOException e) {
				Logger.log(ELogLevel.LOG_ERROR, "Cannot read " + file + ": " + e.getMessage());
			}
		}
	}

	private NameGenerator getNameGenerator() {
		NameGenerator generator = summary == null ? null : summary.getEffNameGenerator();
		return generator == null ? MdaTiffName.DEFAULT_ALL_IN_ONE : generator;
	}

	@Override
	public synchronized void putImage(ImageData imageData, JSONObject metadata, Collection<RoiData> rois, ScaleAndLut lut) throws Exception {
		ImageIndex index = MMTags.getIndex(metadata);
		String name = getNameGenerator().generateName(index, metadata);
		String tags = metadata.toString();

		MultipageTiffWriter writer = writers.get(name);
		String omeXml = null;
		// Size estimate for the writer: raw pixels plus 4 bytes per tag character. Example: 524288
		// pixel bytes and 1000 tag characters give 528288.
		long bytes = MultipageTiffWriter.getRawSize(imageData) + 4L * tags.length();
		if (writer == null || !writer.hasSpaceFor(bytes)) {
			// The full writer is closed before its replacement opens, so its file gets its index
			// map.
			if (writer != null) {
				closeWriter(writer);
			}
			// Only the first image of each file carries OME-XML; omeXml stays null for the others.
			omeXml = createOmeXml(rois, description);
			writer = new MultipageTiffWriter(nextFile(name), useBigTiff(metadata, bytes), codec);
			writers.put(name, writer);
			// reads the images of the file as they are written
			MultipageTiffReader reader = new MultipageTiffReader(writer.getFile(), imageData instanceof RGBImageData, writer.isBigTiff());
			reader.setIndexMap(writer.getIndexMap());
			files.put(writer.getFile(), reader);
		}
		writer.writeImage(imageData, index, tags, omeXml);
		// Images are mapped to the reader of the file they went to, looked up by file.
		readers.put(index, files.get(writer.getFile()));
		lastAcquiredFrame = Math.max(lastAcquiredFrame, index.get(IndexType.time));

		// Path without extension, e.g. "dir/name_1" for "name_1.tif".
		String filePath = new File(directory, removeExtension(writer.getFile().getName())).getPath();
		for (ExtraMetadataWriter extraMetadataWriter : extraMetadataWriters) {
			extraMetadataWriter.write(filePath, imageData, metadata);
		}
		if (metadataFile != null) {
			metadataFile.add(metadata);
		}
	}

	/**
	 * The generated name, or the first free "name_n" once that file exists already (written by this
	 * storage, or kept from the data set reopened).
	 */
	private File nextFile(String name) {
		File file = new File(directory, name + EXTENSION);
		int suffix = 0;
		// A new data set only avoids files written here, so older files of the same name are
		// replaced; a reopened data set also skips every file on disk.
		while (files.containsKey(file) || (!newDataSet && file.exists())) {
			suffix++;
			file = new File(directory, name + "_" + suffix + EXTENSION);
		}
		return file;
	}

	/**
	 * BigTIFF only when the summary allows it and the images expected in this file would pass the
	 * classic limit: channels, focus planes and time points the name does not split, and positions
	 * when the name holds none.
	 */
	private boolean useBigTiff(JSONObject tags, long bytesPerImage) {
		if (summary == null || summary.getSave() == null || !summary.getSave().isSaveAsBigTiffIfNeeded()) {
			return false;
		}
		NameGenerator generator = getNameGenerator();
		// The product is done in long to avoid int overflow. Example: 2 channels, 10 planes and
		// 100 time points give 2000 images.
		long images = (long) generator.getChannelCount(tags, summary) * generator.getFocusCount(tags, summary) * generator.getTimeCount(tags, summary);
		if (!generator.isSplitByPositions() && summary.getPositions() != null) {
			images *= summary.getPositions().getImageNumber();
		}
		// The limit itself already counts as too big for a classic TIFF.
		return images * bytesPerImage >= MultipageTiffWriter.CLASSIC_TIFF_MAX_SIZE;
	}

	private void closeWriter(MultipageTiffWriter writer) {
		try {
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String removeExtension(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	/**
	 * Reads the region of the image. A region of a compressed image is cut from the whole image,
	 * since compressed strips cannot be read in part.
	 */
	@Override
	public TaggedImage getImage(ImageIndex imageIndex, int x, int y, int width, int height) {
		MultipageTiffReader reader = readers.get(imageIndex);
		if (reader == null) {
			return null;
		}
		// Raw strips can be read in part, so only the region is read.
		if (codec instanceof RawCodec) {
			return reader.readImage(imageIndex, x, y, width, height);
		}
		TaggedImage image = reader.readImage(imageIndex);
		if (image == null) {
			return null;
		}
		int fullWidth = MMTags.getWidth(image.metadata);
		int fullHeight = MMTags.getHeight(image.metadata);
		// A request for the whole image returns it as read, without copying.
		if (x == 0 && y == 0 && width == fullWidth && height == fullHeight) {
			return image;
		}
		return new TaggedImage(crop(image.pixels, fullWidth, fullHeight, x, y, width, height), image.metadata);
	}

	/**
	 * Copies the rows of the region; works for every pixel array, whatever its values per pixel.
	 */
	private static Object crop(Object pixels, int fullWidth, int fullHeight, int x, int y, int width, int height) {
		// Example: 300 values for a 10 x 10 image give 3 values per pixel. The region must lie
		// inside the image or arraycopy throws.
		int valuesPerPixel = Array.getLength(pixels) / (fullWidth * fullHeight);
		Object res = Array.newInstance(pixels.getClass().getComponentType(), width * height * valuesPerPixel);
		for (int row = 0; row < height; row++) {
			// Row r of the region starts at ((y + r) * fullWidth + x) * valuesPerPixel in the
			// source.
			System.arraycopy(pixels, ((y + row) * fullWidth + x) * valuesPerPixel, res, row * width * valuesPerPixel, width * valuesPerPixel);
		}
		return res;
	}

	@Override
	public JSONObject getImageTags(ImageIndex imageIndex) {
		MultipageTiffReader reader = readers.get(imageIndex);
		return reader == null ? null : reader.readTags(imageIndex);
	}

	/**
	 * Writes the index map of every file and ends the extra metadata writers.
	 */
	@Override
	public synchronized void finished() {
		// Calling finished again does nothing, so close can always call it.
		if (finished) {
			return;
		}
		for (MultipageTiffWriter writer : writers.values()) {
			closeWriter(writer);
		}
		// Closed writers are dropped, so setExperimentDescription then writes into their files
		// directly.
		writers.clear();
		for (ExtraMetadataWriter extraMetadataWriter : extraMetadataWriters) {
			extraMetadataWriter.finish();
		}
		if (metadataFile != null) {
			metadataFile.finish();
		}
		finished = true;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}

	@Override
	public synchronized void close() {
		// Writers are closed first, so index maps are written before the readers close.
		finished();
		for (MultipageTiffReader reader : files.values()) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		readers.clear();
	}

	@Override
	public String getDiskLocation() {
		return directory;
	}

	@Override
	public int lastAcquiredFrame() {
		return lastAcquiredFrame;
	}

	/**
	 * Kept for the files written from now on, and put in the OME-XML of every file already written.
	 */
	@Override
	public synchronized void setExperimentDescription(String desc) {
		this.description = desc;
		// Files still open are changed through their writer, the others on disk.
		Map<File, MultipageTiffWriter> openFiles = new HashMap<>();
		for (MultipageTiffWriter writer : writers.values()) {
			openFiles.put(writer.getFile(), writer);
		}
		for (File file : files.keySet()) {
			try {
				String xml;
				// Opened read-only and closed again before the file is written.
				try (RandomAccessFile raFile = new RandomAccessFile(file, "r")) {
					xml = withDescription(MultipageTiffWriter.readFirstImageDescription(raFile.getChannel()), desc);
				}
				MultipageTiffWriter writer = openFiles.get(file);
				if (writer != null) {
					writer.replaceImageDescription(xml);
				} else {
					MultipageTiffWriter.replaceImageDescription(file, xml);
				}
			} catch (Exception e) {
				Logger.log(ELogLevel.LOG_ERROR, "Cannot write the description in " + file + ": " + e.getMessage());
			}
		}
	}

	/**
	 * The OME-XML with its experiment replaced by one holding the description (none when the
	 * description is empty); the ROIs are kept. Text that is not XML is replaced.
	 */
	static String withDescription(String omeXml, String description) throws Exception {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(omeXml)));
		} catch (Exception e) {
			return createOmeXml(null, description);
		}
		Element root = document.getDocumentElement();
		NodeList experiments = root.getElementsByTagName("Experiment");
		// getElementsByTagName returns a live list, so removing from the end keeps the indexes of
		// the items still to remove.
		for (int i = experiments.getLength() - 1; i >= 0; i--) {
			Node experiment = experiments.item(i);
			experiment.getParentNode().removeChild(experiment);
		}
		// An empty or null description leaves the document without any experiment.
		if (description != null && !description.isEmpty()) {
			Element experiment = document.createElementNS(OME_NAMESPACE, "Experiment");
			// Same ID as createOmeXml uses.
			experiment.setAttribute("ID", "Experiment:0");
			Element text = document.createElementNS(OME_NAMESPACE, "Description");
			text.setTextContent(description);
			experiment.appendChild(text);
			// the schema puts experiments before images and ROIs
			root.insertBefore(experiment, root.getFirstChild());
		}
		return toString(document);
	}

	/**
	 * OME-XML with one ROI per region of interest and, when given, the experiment description.
	 */
	static String createOmeXml(Collection<RoiData> rois, String description) throws Exception {
		OmeMetadata metadata = new OmeMetadata();
		if (rois != null) {
			// ROIs are numbered from 0 in the collection's iteration order, each under shape index
			// 0.
			int roiIndex = 0;
			for (RoiData roi : rois) {
				roi.addBioformatMetaData(metadata, roiIndex, 0);
				roiIndex++;
			}
		}
		if (description != null && !description.isEmpty()) {
			metadata.setExperimentID("Experiment:0", 0);
			metadata.setExperimentDescription(description, 0);
		}
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		document.appendChild(((OMEXMLMetadataRoot) metadata.getRoot()).asXMLElement(document));
		return toString(document);
	}

	private static String toString(Document document) throws Exception {
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * The OME metadata store under the interface the ROIs write to.
	 */
	private static class OmeMetadata extends OMEXMLMetadataImpl implements IMetadata {
	}
}
