package basicElement.io;

import basicElement.io.codec.RawCodec;
import basicElement.io.codec.TiffCodec;
import basicElement.io.ifd.IFD;
import basicElement.io.ifd.IFDEntry;
import basicElement.io.ifd.IFDEntryInt;
import basicElement.io.ifd.IFDEntryLong;
import basicElement.io.ifd.IFDTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.RGBImageData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes one multipage TIFF (classic or BigTIFF) in the layout MultipageTiffReader reads: the TIFF
 * header followed by the index map pointer (magic 54773648 and the map offset), then for each image
 * its pixels as one strip, its directory with the image tags as JSON in the MM_METADATA tag, and
 * finally, on close, the index map (magic 3453624) from image index to directory offset.
 * <p>
 * Each directory is chained to the previous one as soon as it is written, so a file left without
 * its index map (crash) is still read through the directory chain.
 */
public class MultipageTiffWriter extends MultipageTiffIo {

	/**
	 * Little endian, the order ZLibCodec hands back its inflated pixels in.
	 */
	public static final ByteOrder BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

	/**
	 * Magic value placed in the header before the index map offset.
	 */
	static final int INDEX_MAP_OFFSET_HEADER = 54773648;
	/**
	 * Magic value opening the index map. With INDEX_MAP_VERSION and the byte size of the entries,
	 * it makes the 12-byte map header.
	 */
	static final int INDEX_MAP_HEADER = 3453624;
	private static final int INDEX_MAP_VERSION = 1;

	/**
	 * Classic TIFF offsets are kept below 2^31: the reader takes the next-directory offset as a
	 * signed int when it walks the directory chain.
	 */
	static final long CLASSIC_TIFF_MAX_SIZE = Integer.MAX_VALUE;

	private final boolean bigTiff;
	private final TiffCodec codec;
	private final CachedByteBuffer cachedByteBuffer = new CachedByteBuffer(BYTE_ORDER);
	/**
	 * Concurrent, so the live map handed out by getIndexMap can be read while images are written.
	 */
	private final Map<ImageIndex, Long> indexMap = new ConcurrentHashMap<>();

	/**
	 * Next free byte of the file, always even.
	 */
	private long position;
	/**
	 * Where the offset of the next directory goes: the header for the first image, then the
	 * next-directory field of the last directory written.
	 */
	private long nextIfdPointer;
	private boolean closed = false;

	/**
	 * Creates (or empties) the file and writes its header.
	 */
	public MultipageTiffWriter(File file, boolean bigTiff, TiffCodec codec) throws IOException {
		super(file, true);
		this.bigTiff = bigTiff;
		// A null codec means raw storage.
		this.codec = codec == null ? new RawCodec() : codec;
		createFile(0);

		ByteBuffer header = ByteBuffer.allocate(getHeaderSize(bigTiff)).order(BYTE_ORDER);
		// "II" is the TIFF marker for little-endian byte order, matching BYTE_ORDER.
		header.put((byte) 0x49).put((byte) 0x49);
		if (bigTiff) {
			// BigTIFF: version 43, offsets 8 bytes wide, a reserved zero, then the first directory
			// offset, 0 until an image is written.
			header.putShort((short) 43);
			header.putShort((short) 8);
			header.putShort((short) 0);
			header.putLong(0);
			// The index map offset after the magic stays 0 until close writes the map.
			header.putInt(INDEX_MAP_OFFSET_HEADER);
			header.putLong(0);
		} else {
			// Classic TIFF: version 42, then the first directory offset, 0 until the first image
			// is written.
			header.putShort((short) 42);
			header.putInt(0);
			header.putInt(INDEX_MAP_OFFSET_HEADER);
			header.putInt(0);
		}
		header.rewind();
		// The header's first directory offset field.
		nextIfdPointer = bigTiff ? 8 : 4;
		// 16 bytes for classic TIFF, 28 for BigTIFF; both are already even.
		position = align(header.capacity());

		FileChannel channel = lockChannel();
		try {
			// Truncated so a longer file already at that path leaves no trailing bytes.
			channel.truncate(0);
			write(channel, header, 0);
		} finally {
			unlockChannel();
		}
	}

	private static int getHeaderSize(boolean bigTiff) {
		// TIFF header, then the index map magic and offset
		return bigTiff ? 16 + 4 + 8 : 8 + 4 + 4;
	}

	public boolean isBigTiff() {
		return bigTiff;
	}

	/**
	 * Image index to directory offset of every image written; the map is live, so a reader given
	 * it sees images as they are written.
	 */
	public Map<ImageIndex, Long> getIndexMap() {
		return indexMap;
	}

	/**
	 * Whether an image of about that many bytes (pixels, tags and description) still fits, keeping
	 * room for the index map. A BigTIFF always has room.
	 */
	public boolean hasSpaceFor(long bytes) {
		if (bigTiff) {
			return true;
		}
		// 12 header bytes, then per entry a count byte, 5 bytes per index type (id and int value)
		// and a 4-byte offset, with one entry more for the image being added. With 3 index types
		// and 100 images: 12 + 101 * 20 = 2032.
		long indexMapSize = 12L + (indexMap.size() + 1L) * (1 + 5 * IndexType.values().length + 4);
		// 1024 bytes of margin above the estimate.
		return position + bytes + 1024 + indexMapSize <= CLASSIC_TIFF_MAX_SIZE;
	}

	/**
	 * Raw bytes of the image as stored without compression.
	 */
	public static long getRawSize(ImageData data) {
		// Computed as long, so large images do not overflow int.
		return (long) data.getFullWidth() * data.getFullHeight() * data.getPixelSizeOnDisk();
	}

	/**
	 * Appends one image: its pixels (compressed with the codec when that helps), then its
	 * directory, which the previous directory (or the header) is made to point to.
	 *
	 * @param description ImageDescription text, or null for none
	 */
	public void writeImage(ImageData data, ImageIndex index, String tags, String description) throws IOException {
		int width = data.getFullWidth();
		int height = data.getFullHeight();
		int bytesPerPixel = data.getPixelSizeOnDisk();
		int samplesPerPixel = data instanceof RGBImageData ? 3 : 1;

		ByteBuffer raw = data.getByteBuffer(cachedByteBuffer);
		ByteBuffer pixels = raw;
		// Stays raw unless compression is tried and gives fewer bytes.
		TiffCodec usedCodec = new RawCodec();
		// The codecs handle 16-bit grey pixels (Jetraw reads shorts, ZLibCodec inflates into 2 bytes
		// per pixel), so other pixel types are stored raw; so is an image that does not shrink.
		if (!(codec instanceof RawCodec) && bytesPerPixel == 2 && samplesPerPixel == 1) {
			ByteBuffer compressed = codec.compress(raw, width, height, bytesPerPixel);
			// compress may consume raw; rewinding lets both the size comparison and a raw write
			// see all of it.
			raw.rewind();
			if (compressed.remaining() < raw.remaining()) {
				pixels = compressed;
				usedCodec = codec;
			}
		}
		long pixelSize = pixels.remaining();
		long pixelSizeAligned = align(pixelSize);

		IFD ifd = new IFD();
		ifd.putIFDValueInt(IFDTags.IMAGE_WIDTH, width);
		ifd.putIFDValueInt(IFDTags.IMAGE_LENGTH, height);
		// Bits per sample, not per pixel: 3-byte RGB gives 8, 16-bit grey gives 16.
		short bitsPerSample = (short) (8 * bytesPerPixel / samplesPerPixel);
		if (samplesPerPixel == 3) {
			ifd.putIFDValueShort(IFDTags.BITS_PER_SAMPLE, new short[] { bitsPerSample, bitsPerSample, bitsPerSample });
		} else {
			ifd.putIFDValueShort(IFDTags.BITS_PER_SAMPLE, bitsPerSample);
		}
		ifd.putIFDValueShort(IFDTags.COMPRESSION, usedCodec.getCodecType());
		// TIFF photometric values: 2 is RGB, 1 is grey with zero as black.
		ifd.putIFDValueShort(IFDTags.PHOTOMETRIC_INTERPRETATION, (short) (samplesPerPixel == 3 ? 2 : 1));
		if (description != null) {
			ifd.putIFDValueString(IFDTags.IMAGE_DESCRIPTION, description, MultipageTiffReader.CHAR_SET);
		}
		ifd.putIFDValue(IFDTags.STRIP_OFFSETS, offsetEntry(IFDTags.STRIP_OFFSETS, position));
		ifd.putIFDValueShort(IFDTags.SAMPLES_PER_PIXEL, (short) samplesPerPixel);
		// One strip holds the whole image.
		ifd.putIFDValueInt(IFDTags.ROWS_PER_STRIP, height);
		ifd.putIFDValue(IFDTags.STRIP_BYTE_COUNTS, offsetEntry(IFDTags.STRIP_BYTE_COUNTS, pixelSize));
		ifd.putIFDValueShort(IFDTags.SAMPLE_FORMAT, data.isFloatingData() ? IFDTags.SAMPLE_FORMAT_FLOAT : IFDTags.SAMPLE_FORMAT_UNSIGNED);
		ifd.putIFDValueString(IFDTags.MM_METADATA, tags, MultipageTiffReader.CHAR_SET);

		// The directory follows the pixels, at an even offset.
		long ifdPosition = position + pixelSizeAligned;
		ByteBuffer[] ifdBuffers = ifd.getByteBuffer(bigTiff, position, pixelSizeAligned, BYTE_ORDER, false);
		// Rewound so write sends each buffer from its start.
		ifdBuffers[0].rewind();
		ifdBuffers[1].rewind();

		FileChannel channel = lockChannel();
		try {
			write(channel, pixels, position);
			write(channel, ifdBuffers[0], ifdPosition);
			write(channel, ifdBuffers[1], ifdPosition + ifdBuffers[0].capacity());
			// The link is written last, after the directory it points to, so the chain only
			// reaches directories whose bytes are already written.
			writeOffset(channel, nextIfdPointer, ifdPosition);
		} finally {
			unlockChannel();
		}
		// Handed back for reuse only after the write, since pixels may be this very buffer.
		cachedByteBuffer.offer(raw);

		// The next image's offset will go into this directory's next-directory field.
		nextIfdPointer = ifdPosition + ifd.getNextIFDOffsetLocation(bigTiff);
		// Moves past the directory and its extra data, keeping the position even.
		position = align(ifdPosition + ifdBuffers[0].capacity() + ifdBuffers[1].capacity());
		// Recorded last, so the map only lists fully written images. A repeated index replaces the
		// earlier offset; the earlier directory stays in the chain.
		indexMap.put(index, ifdPosition);
	}

	/**
	 * Points the ImageDescription of the first directory at a new text appended to the file. Does
	 * nothing when that directory has no ImageDescription.
	 */
	public void replaceImageDescription(String description) throws IOException {
		FileChannel channel = lockChannel();
		try {
			// The old text stays in the file, no longer referenced. The new one goes at the free
			// position, which then moves past it.
			position = align(replaceFirstImageDescription(channel, position, description));
		} finally {
			unlockChannel();
		}
	}

	/**
	 * Same for a file already closed: the text is appended at its end.
	 */
	public static void replaceImageDescription(File file, String description) throws IOException {
		try (RandomAccessFile raFile = new RandomAccessFile(file, "rw")) {
			FileChannel channel = raFile.getChannel();
			// Appended at the end of the file, made even, after the index map, so nothing already
			// written is overwritten.
			replaceFirstImageDescription(channel, align(channel.size()), description);
		}
	}

	/**
	 * Text of the ImageDescription of the first directory, or null when there is none.
	 */
	public static String readFirstImageDescription(FileChannel channel) throws IOException {
		long entry = findFirstDescriptionEntry(channel);
		if (entry < 0) {
			return null;
		}
		boolean bigTiff = isBigTiff(channel);
		// Skips the tag and type (2 bytes each) to the count and the value field.
		ByteBuffer buffer = MultipageTiffReader.readIntoBuffer(channel, entry + 4, bigTiff ? 16 : 8, BYTE_ORDER);
		long count = bigTiff ? buffer.getLong() : Integer.toUnsignedLong(buffer.getInt());
		byte[] text = new byte[(int) count];
		// Text that fits in the value field (4 bytes, 8 in BigTIFF) is stored there instead of at
		// an offset.
		if (count <= (bigTiff ? 8 : 4)) {
			buffer.get(text);
		} else {
			long offset = bigTiff ? buffer.getLong() : Integer.toUnsignedLong(buffer.getInt());
			MultipageTiffReader.readIntoBuffer(channel, offset, (int) count, BYTE_ORDER).get(text);
		}
		return new String(text, MultipageTiffReader.CHAR_SET);
	}

	/**
	 * @return the end of the appended text
	 */
	private static long replaceFirstImageDescription(FileChannel channel, long appendPosition, String description) throws IOException {
		long entry = findFirstDescriptionEntry(channel);
		if (entry < 0) {
			return appendPosition;
		}
		boolean bigTiff = isBigTiff(channel);
		byte[] text = description.getBytes(MultipageTiffReader.CHAR_SET);
		int valueSize = bigTiff ? 8 : 4;
		ByteBuffer countAndValue = ByteBuffer.allocate(bigTiff ? 16 : 8).order(BYTE_ORDER);
		if (bigTiff) {
			countAndValue.putLong(text.length);
		} else {
			countAndValue.putInt(text.length);
		}
		long end = appendPosition;
		// Same rule as when reading: short text goes inline, longer text is appended and pointed
		// to.
		if (text.length <= valueSize) {
			countAndValue.put(text);
		} else {
			write(channel, ByteBuffer.wrap(text), appendPosition);
			end += text.length;
			if (bigTiff) {
				countAndValue.putLong(appendPosition);
			} else {
				countAndValue.putInt((int) appendPosition);
			}
		}
		countAndValue.rewind();
		// Only the count and the value field are rewritten; the tag and type are kept.
		write(channel, countAndValue, entry + 4);
		return end;
	}

	private static boolean isBigTiff(FileChannel channel) throws IOException {
		// Version field at bytes 2 and 3: 43 for BigTIFF, 42 for classic TIFF.
		return MultipageTiffReader.readIntoBuffer(channel, 2, 2, BYTE_ORDER).getShort() == 43;
	}

	/**
	 * File offset of the ImageDescription entry of the first directory, or -1.
	 */
	private static long findFirstDescriptionEntry(FileChannel channel) throws IOException {
		boolean bigTiff = isBigTiff(channel);
		// First directory offset: at byte 4 in classic TIFF, at byte 8 in BigTIFF.
		ByteBuffer header = MultipageTiffReader.readIntoBuffer(channel, bigTiff ? 8 : 4, bigTiff ? 8 : 4, BYTE_ORDER);
		long firstIfd = bigTiff ? header.getLong() : Integer.toUnsignedLong(header.getInt());
		// 0 means no image has been written.
		if (firstIfd == 0) {
			return -1;
		}
		// Entry count: 2 bytes in classic TIFF, 8 in BigTIFF.
		ByteBuffer countBuffer = MultipageTiffReader.readIntoBuffer(channel, firstIfd, bigTiff ? 8 : 2, BYTE_ORDER);
		long count = bigTiff ? countBuffer.getLong() : Short.toUnsignedInt(countBuffer.getShort());
		int entrySize = IFDEntry.getNoExtraDataSize(bigTiff);
		long entries = firstIfd + (bigTiff ? 8 : 2);
		ByteBuffer entryBuffer = MultipageTiffReader.readIntoBuffer(channel, entries, (int) (count * entrySize), BYTE_ORDER);
		for (int i = 0; i < count; i++) {
			// The tag is the first 2 bytes of each entry.
			if (entryBuffer.getShort(i * entrySize) == IFDTags.IMAGE_DESCRIPTION) {
				return entries + (long) i * entrySize;
			}
		}
		return -1;
	}

	/**
	 * Writes the index map and releases the file. Further calls do nothing.
	 */
	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		// Set before writing, so a close that fails part way is not run again with a second map.
		closed = true;
		int entrySize = 0;
		for (ImageIndex index : indexMap.keySet()) {
			// Per image: a count byte, 5 bytes per index entry (id and int value), and the
			// directory offset, 8 bytes in BigTIFF.
			entrySize += 1 + 5 * index.keySet().size() + (bigTiff ? 8 : 4);
		}
		// 12 bytes of magic, version and entry byte size come first.
		ByteBuffer map = ByteBuffer.allocate(12 + entrySize).order(BYTE_ORDER);
		map.putInt(INDEX_MAP_HEADER);
		map.putInt(INDEX_MAP_VERSION);
		map.putInt(entrySize);
		for (Map.Entry<ImageIndex, Long> entry : indexMap.entrySet()) {
			ImageIndex index = entry.getKey();
			map.put((byte) index.keySet().size());
			for (Map.Entry<IndexType, Integer> indexEntry : index.entrySet()) {
				map.put(indexEntry.getKey().getId());
				map.putInt(indexEntry.getValue());
			}
			if (bigTiff) {
				map.putLong(entry.getValue());
			} else {
				map.putInt(entry.getValue().intValue());
			}
		}
		map.rewind();

		FileChannel channel = lockChannel();
		try {
			write(channel, map, position);
			// The header slot after the index map magic: byte 12 in classic TIFF, 20 in BigTIFF.
			writeOffset(channel, bigTiff ? 20 : 12, position);
			position = align(position + map.capacity());
		} finally {
			unlockChannel();
		}
		finish();
		super.close();
	}

	private FileChannel lockChannel() throws IOException {
		FileChannel channel = getFileChannelAndLock();
		if (channel == null) {
			throw new IOException("Cannot open " + getFile());
		}
		return channel;
	}

	/**
	 * An offset or a byte count: 8 bytes in a BigTIFF, 4 in a classic TIFF.
	 */
	private IFDEntry offsetEntry(short tag, long value) {
		// Cast to int in classic TIFF, where offsets and counts stay below CLASSIC_TIFF_MAX_SIZE
		// as long as hasSpaceFor is checked.
		return bigTiff ? new IFDEntryLong(tag, false, value) : new IFDEntryInt(tag, false, (int) value);
	}

	private void writeOffset(FileChannel channel, long where, long offset) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(bigTiff ? 8 : 4).order(BYTE_ORDER);
		if (bigTiff) {
			buffer.putLong(offset);
		} else {
			buffer.putInt((int) offset);
		}
		buffer.rewind();
		write(channel, buffer, where);
	}

	private static void write(FileChannel channel, ByteBuffer buffer, long where) throws IOException {
		long pos = where;
		// FileChannel.write may write fewer bytes than remain, so this loops until the buffer is
		// empty.
		while (buffer.hasRemaining()) {
			pos += channel.write(buffer, pos);
		}
	}

	/**
	 * TIFF offsets must be even (word boundary).
	 */
	private static long align(long position) {
		// Adds 1 to odd values: 1001 gives 1002, and 1002 stays.
		return position + (position & 1);
	}
}
