/*
 * Reads images and their JSON metadata back from a classic or BigTIFF multipage file. The public
 * constructors read the header, which sets the byte order and the BigTIFF flag, and then load a
 * map from ImageIndex to IFD byte offset out of an index block in the file. If either step throws,
 * they rebuild the map by walking the chain of IFDs. Each read locks the shared file channel,
 * looks up the offset, parses that IFD and decodes its strip or tile data into a typed pixel
 * array, optionally cropped to a rectangle.
 */
package basicElement.io;

import basicElement.io.codec.TiffCodec;
import basicElement.io.ifd.IFD;
import basicElement.io.ifd.IFDEntry;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.TaggedImage;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipageTiffReader extends MultipageTiffIo {
	public static final Charset CHAR_SET = StandardCharsets.UTF_8;
	/**
	 * Equals 2^31 and is added by unsignInt to restore the top bit of a negative int read as
	 * unsigned 32-bit.
	 */
	private static final long BIGGEST_INT_BIT = (long) Math.pow(2, 31);

	public static final short BITS_PER_SAMPLE = 258;
	public static final short STRIP_OFFSETS = 273;
	public static final short SAMPLES_PER_PIXEL = 277;
	public static final short STRIP_BYTE_COUNTS = 279;
	public static final short IMAGE_DESCRIPTION = 270;
    /**
     * Tag whose String value is parsed as the image's JSON metadata in readTags.
     */
    public static final short MM_METADATA = (short)0xC7B3;
    
	/**
	 * Set by readHeader from the file's first two bytes and used by every private buffer read and
	 * IFD parse, so it must be set before any of those run.
	 */
	private ByteOrder byteOrder_;
	public static boolean fixIndexMapWithoutPrompt_ = false;
	/**
	 * Maps each image's index to the file offset of its IFD; every read method looks images up
	 * here.
	 */
	private Map<ImageIndex, Long> indexMap_;
	/**
	 * When true, the header, IFD offsets and index map offsets are 8 bytes wide instead of 4, and
	 * entry sizes grow to match.
	 */
	private boolean bigTiff;
	/**
	 * Supplies an index for an IFD that has no metadata tag while fixIndexMap rebuilds the map; it
	 * gets the IFD's position in the chain.
	 */
	private IntFunction<ImageIndex> indexFixer;

    /**
     * Reads nothing from the file and keeps the writer's byte order, so setIndexMap must be called
     * before any read method, since they all dereference indexMap_.
     */
    MultipageTiffReader(File file, boolean isRgb, boolean bigTiff) {
        super(file, false);
        this.bigTiff = bigTiff;
        byteOrder_ = MultipageTiffWriter.BYTE_ORDER;
    }

    public void setIndexMap(Map<ImageIndex, Long> indexMap) {
        indexMap_ = indexMap;
    }

	/**
	 * Uses a fixer that puts the image's order in the IFD chain into the argument slot that
	 * readIndexMap fills with the frame, so untagged images come out as frames 0, 1, 2 and so on.
	 */
	public MultipageTiffReader(File file) throws IOException {
        this(file, new IntFunction<ImageIndex>() {

            @Override
            public ImageIndex apply(int imgFileIdx) {
                return new ImageIndex(0, imgFileIdx,0,0);
            }
        });
	}
	
	/**
	 * If readHeader itself throws, firstIFD stays 0, fixIndexMap's loop never runs and the map
	 * ends up empty. Any failure while reading the index map, including an unknown marker or a bad
	 * size, falls through to the rebuild.
	 */
	public MultipageTiffReader(File file, IntFunction<ImageIndex> indexFixer) throws IOException {
        super(file, false);
        this.indexFixer = indexFixer;
        long firstIFD = 0;
        FileChannel fileChannel = getFileChannelAndLock();
		try {
            // read the header
            // this must be done first to determine the byte order
            firstIFD = readHeader(fileChannel);
            // read index map from file
            readIndexMap(fileChannel);
        } catch (Exception e) {
            fixIndexMap(fileChannel, firstIFD, file.getName());
        } finally {
            unlockChannel();
        }

	}
		
	/**
	 * Returns null when the index is not in the map or an IOException occurs; the channel lock is
	 * released on every path.
	 */
	public TaggedImage readImage(ImageIndex index) {
		if (indexMap_.containsKey(index)) {
			FileChannel fileChannel = getFileChannelAndLock();
			try {
				long byteOffset = indexMap_.get(index);
				IFD data = readIFD(fileChannel,byteOffset);
				return readTaggedImage(fileChannel, data);
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
                unlockChannel();
            }
		}
		return null;
	}

    /**
     * x and y are the crop origin in full-image pixels; the crop is handled by readTaggedImage's
     * partial-read branch.
     */
    public TaggedImage readImage(ImageIndex index, int x, int y, int width, int height) {
        if (indexMap_.containsKey(index)) {
            FileChannel fileChannel = getFileChannelAndLock();
            try {
                long byteOffset = indexMap_.get(index);
                IFD data = readIFD(fileChannel, byteOffset);
                return readTaggedImage(fileChannel, data, x, y, width, height);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                unlockChannel();
            }
        }
        return null;
    }

	/**
	 * Passes true so that an image without the metadata tag still gets a JSON object built from
	 * its standard TIFF tags.
	 */
	public JSONObject readTags(ImageIndex index) {
		JSONObject tags = null;
		if (indexMap_.containsKey(index)) {
			FileChannel fileChannel = getFileChannelAndLock();
			try {
				long byteOffset = indexMap_.get(index);
				IFD data = readIFD(fileChannel,byteOffset);
                tags = readTags(data, true);
            } catch (IOException ex) {
				ex.printStackTrace();
			} finally {
                unlockChannel();
            }
		}
		return tags;
	}

    /**
     * Returns the map's live key set, so later changes to the map, including the clear in close,
     * show through it.
     */
    public Set<ImageIndex> getIndexKeys() {
        if (indexMap_ == null) {
            return Collections.emptySet();
        }
        return indexMap_.keySet();
    }

	private ByteBuffer readIntoBuffer(FileChannel fileChannel, long position, int length) throws IOException {
		return readIntoBuffer(fileChannel, position, length, byteOrder_);
	}

	/**
	 * Makes a single read call, which may fill fewer than length bytes; any bytes it does not fill
	 * stay zero. rewind puts the position back to 0 for the caller.
	 */
	public static ByteBuffer readIntoBuffer(FileChannel in, long position, int length, ByteOrder order) throws IOException {
		ByteBuffer buffer = ByteBuffer.allocate(length).order(order);
		in.read(buffer, position);
		buffer.rewind();
		return buffer;
	}
	
	/**
	 * Checks a 4-byte marker at startOffset and returns the offset stored right after it, read as
	 * unsigned 32-bit in classic TIFF or as 64-bit in BigTIFF.
	 */
	private long readOffsetHeaderAndOffset(FileChannel fileChannel, int offsetHeaderVal, int startOffset) throws IOException {
		ByteBuffer buffer = readIntoBuffer(fileChannel, startOffset, bigTiff ? 12 : 8);
		int offsetHeader = buffer.getInt(0);
		if (offsetHeader != offsetHeaderVal) {
			throw new IOException("Offset header incorrect, expected: " + offsetHeaderVal + "   found: " + offsetHeader);
		}

		if (bigTiff) {
			return buffer.getLong(4);
		} else {
			return unsignInt(buffer.getInt(4));
		}
	}

	private void readIndexMap(FileChannel fileChannel) throws Exception {
		//Get position in file of index map
		indexMap_ = new HashMap<ImageIndex, Long>();
		// The marker and offset sit right after the fixed TIFF header, which is 8 bytes long in
		// classic TIFF and 16 bytes long in BigTIFF.
		long offset = readOffsetHeaderAndOffset(fileChannel, 54773648, bigTiff ? 16: 8);

		ByteBuffer header =  readIntoBuffer(fileChannel, offset, 12);

		// The first marker value selects the fixed-size layout: an entry count at +4, then entries
		// starting at +8. Each entry holds four ints and then an offset, 20 bytes per entry in
		// classic TIFF and 24 in BigTIFF, so 3 classic entries take 60 bytes.
		if (header.getInt(0) == 3453623) {
			int numMappings = header.getInt(4);
			int entrySize = bigTiff ? 24 : 20;
			// Rejects a negative count and any count whose entries would run past the end of the
			// file; the product is taken as a long so a huge count cannot overflow.
			if (numMappings < 0 || (long) entrySize * numMappings > fileChannel.size() - (offset + 8)) {
				throw new IOException("Invalid index map entry count: " + numMappings);
			}
			ByteBuffer mapBuffer = readIntoBuffer(fileChannel, offset + 8, entrySize * numMappings );
			for (int i = 0; i < numMappings; i++) {
				int channel = mapBuffer.getInt(i * entrySize);
				int slice = mapBuffer.getInt(i * entrySize + 4);
				int frame = mapBuffer.getInt(i * entrySize + 8);
				int position = mapBuffer.getInt(i * entrySize + 12);
				long imageOffset;
				if (bigTiff) {
					imageOffset = mapBuffer.getLong(i * entrySize + 16);
				} else {
					imageOffset = unsignInt(mapBuffer.getInt(i * entrySize + 16));
				}
				// Entries are stored as channel, slice, frame, position, but the constructor
				// receives them as channel, frame, position, slice.
				indexMap_.put(new ImageIndex(channel, frame, position, slice), imageOffset);
			}
		} else if (header.getInt(0) == 3453624) {
            int version = header.getInt(4);
            Logger.log(ELogLevel.LOG_DEBUG,"Index map version "+version);
            int indexMapSize = header.getInt(8);
            // The declared size must fit between the start of the entries and the end of the file
            // before a buffer of that size is allocated.
            if (indexMapSize < 0 || indexMapSize > fileChannel.size() - (offset + 12)) {
                throw new IOException("Invalid index map size: " + indexMapSize);
            }

            ByteBuffer mapBuffer = readIntoBuffer(fileChannel, offset + 12, indexMapSize);
            while(mapBuffer.hasRemaining()){
                // Each entry is a count byte n, then n pairs of a 1-byte index type and a 4-byte
                // value, then the IFD offset; two pairs in classic TIFF take 1 + 10 + 4 = 15
                // bytes. The check below covers only the pairs, so an offset cut short throws
                // BufferUnderflowException, which the constructor turns into a rebuild.
                byte nbIndexElem = mapBuffer.get();
                // entries too short for their declared element count are skipped
                if(nbIndexElem*5 <= mapBuffer.remaining()) {
                    ImageIndex imageIndex = new ImageIndex();
                    for(int i=0;i<nbIndexElem;i++){
                        imageIndex.set(IndexType.getIndexType(mapBuffer.get()), mapBuffer.getInt());
                    }

                    long pos = 0;
                    if(bigTiff) pos = mapBuffer.getLong();
                    else pos = unsignInt(mapBuffer.getInt());

                    indexMap_.put(imageIndex, pos);
                }
            }
        } else {
			// Thrown as a plain Exception, which the constructor's catch turns into a rebuild of
			// the map.
			throw new Exception ("Error reading index map header received : "+ header.getInt(0) +", expected 3453623 or 3453624");
		}
	}
	
	private IFD readIFD(FileChannel fileChannel, long byteOffset) throws IOException {
		return new IFD(byteOffset, fileChannel, byteOrder_, bigTiff);
	}
	
	/**
	 * If the metadata tag is present but holds invalid JSON, the method returns null without
	 * building a fallback, because the else branch is skipped. With fixIfAbsent false, a missing
	 * tag also gives null, which fixIndexMap uses to choose the indexFixer.
	 */
	private static JSONObject readTags(IFD data, boolean fixIfAbsent) {
        JSONObject metadata = null;
        IFDEntry entry = data.getIFDEntry(MM_METADATA);
		if (entry != null &&  (entry.getData() instanceof String)) {
			try {
                metadata = new JSONObject((String)entry.getData());
			} catch (JSONException ex) {
				System.err.println("Error reading image metadata from file");
				ex.printStackTrace();
			}
		} else if (fixIfAbsent) {
            //Build fake JSONObject from TIFF tags and encoded information
            IFDEntry bitsPerSampleIFD = data.getIFDEntry(BITS_PER_SAMPLE);
            // Standard TIFF tags: 339 is SampleFormat, 256 is ImageWidth and 257 is ImageLength.
            IFDEntry sampleFormatIFD = data.getIFDEntry((short) 339);
            IFDEntry samplePerPixelIFD = data.getIFDEntry(SAMPLES_PER_PIXEL);
            IFDEntry widthIFD = data.getIFDEntry((short) 256);
            IFDEntry heightIFD = data.getIFDEntry((short) 257);

            boolean floatImage = false;
            boolean rgbImage = false;
            int bitdepth;
            String pixelType = null;
            metadata = new JSONObject();

            if(widthIFD!=null){
                MMTags.setWidth(metadata, ((Number)widthIFD.getData()).intValue());
            }
            if(heightIFD!=null){
                MMTags.setHeight(metadata, ((Number)heightIFD.getData()).intValue());
            }
            // A SampleFormat of 3 means IEEE floating point, and it takes priority over RGB when
            // the pixel type is chosen below.
            if(sampleFormatIFD!=null && ((Number)sampleFormatIFD.getData()).shortValue()==3){
                floatImage = true;
            }
            // With three samples per pixel, BitsPerSample holds one value per sample, so it is
            // cast to a short array here.
            if(samplePerPixelIFD!=null && ((Number)samplePerPixelIFD.getData()).shortValue()==3){
                rgbImage = true;
                //only the first channel's bit depth is used
                bitdepth = ((short[])bitsPerSampleIFD.getData())[0];
            } else{
                bitdepth = ((Number)bitsPerSampleIFD.getData()).intValue();
            }

            // Example: 3 samples at 8 bits gives RGB32, 12-bit single-sample gives GRAY16, and a
            // 32-bit float gives GRAY32Float. A depth such as 48 on a non-float gray image sets no
            // pixel type.
            if(floatImage){
                if(bitdepth==32){
                    pixelType = "GRAY32Float";
                } else if (bitdepth==64){
                    pixelType = "GRAY64Float";
                }
            } else if(rgbImage){
                if(bitdepth==8){
                    pixelType = "RGB32";
                } else if(bitdepth<=16){
                    pixelType = "RGB64";
                }
            } else{
                if(bitdepth==8){
                    pixelType = "GRAY8";
                } else if(bitdepth<=16){
                    pixelType = "GRAY16";
                } else if(bitdepth<=32){
                    pixelType = "GRAY32";
                }
            }
            // The bit depth is recorded even when no pixel type matched.
            MMTags.setBitDepth(metadata, bitdepth);
            if(pixelType != null){
                MMTags.setPixelType(metadata, pixelType);
            }


        }
		return metadata;
	}
	
	/**
	 * Requests the whole image by passing the ImageWidth and ImageLength tags as the crop size,
	 * which makes fullImage true in the method below.
	 */
	private TaggedImage readTaggedImage(FileChannel fileChannel, IFD data) throws IOException {
        return readTaggedImage(fileChannel, data, 0, 0, ((Number)data.getIFDEntry((short) 256).getData()).intValue(), ((Number)data.getIFDEntry((short) 257).getData()).intValue());
    }

    private TaggedImage readTaggedImage(FileChannel fileChannel, IFD data, int x, int y, int width, int height) throws IOException {
        JSONObject md = null;
        String pixelType = null;
        int fullWidth = 0, fullHeight = 0;
        // Any failure here leaves the sizes at 0 and pixelType null. No pixel-type branch then
        // matches, and the method returns null.
        try {
            md = readTags(data, true);
            fullWidth = MMTags.getWidth(md);
            fullHeight = MMTags.getHeight(md);
            pixelType = MMTags.getPixelType(md);
        } catch (Exception ignore) {
        }
        boolean fullImage = fullWidth == width && fullHeight == height;

		// get pixel data
		ByteBuffer pixelBuffer;
		int bytesPerImage;
		long[] tileOffsets;

		// Only the first strip's offset and byte count are read, and the classic 32-bit offset is
		// widened as unsigned.
		if (data.isStriped()) {
			bytesPerImage = ((Number) data.getIFDEntry(STRIP_BYTE_COUNTS).getData()).intValue();
			Number pixelOffsetNumber = (Number) data.getIFDEntry(STRIP_OFFSETS).getData();
			if (bigTiff) {
				tileOffsets = new long[]{pixelOffsetNumber.longValue()};
			} else {
                tileOffsets = new long[]{Integer.toUnsignedLong(pixelOffsetNumber.intValue())};
            }
		} else if (data.isTiled()) {

			// Tags 322, 323 and 324 are TileWidth, TileLength and TileOffsets. The offsets come
			// back as a single value for one tile and as an array for several.
			int tileWidth = ((Number) data.getIFDEntry((short) 322).getData()).intValue();
			int tileHeight = ((Number) data.getIFDEntry((short) 323).getData()).intValue();
            Object offsets = data.getIFDEntry((short) 324).getData();
            if(bigTiff){
                tileOffsets = offsets instanceof Long ? new long[]{(Long) offsets} : (long[]) offsets;
            }
            else{
                int[] tileOffsetsInt = offsets instanceof Integer ? new int[]{(Integer) offsets} : (int[]) offsets;
                tileOffsets = new long[tileOffsetsInt.length];
                for (int i = 0; i < tileOffsetsInt.length; i++) {
                    tileOffsets[i] = Integer.toUnsignedLong(tileOffsetsInt[i]);
                }
            }
			IFDEntry samplesPerPixel = data.getIFDEntry(SAMPLES_PER_PIXEL);
			Object bitsPerSample = data.getIFDEntry(BITS_PER_SAMPLE).getData();
			int bytesPerSample = (bitsPerSample instanceof short[] ? ((short[]) bitsPerSample)[0] : ((Number) bitsPerSample).intValue()) / 8;
			// Example: four 256×256 tiles at 16 bits with one sample give 256·256·4·2 = 524288
			// bytes. The data are then read as one run from the first tile offset.
			bytesPerImage = tileWidth * tileHeight * tileOffsets.length * bytesPerSample
					* (samplesPerPixel == null ? 1 : ((Number) samplesPerPixel.getData()).intValue());

		} else {
			System.err.println("Cannot find STRIP/TILE tags");
			return null;
		}

		// Tag 259 is Compression, and its value picks the codec used to decode the bytes read
		// below.
		short compression = ((Number) data.getIFDEntry((short) 259).getData()).shortValue();
		TiffCodec codec = TiffCodec.getCodec(compression);
        long pixelOffset = tileOffsets[0];
        if (fullImage) {
            int capacity = bytesPerImage;
            pixelBuffer = readIntoBuffer(fileChannel, pixelOffset, capacity);
            // This second read into the same buffer leaves the position at the end, which is why
            // the buffer is rewound before decompressing.
            fileChannel.read(pixelBuffer, pixelOffset);
        } else {
            // The arithmetic treats the stored bytes as rows of fullWidth pixels and reads from
            // pixel (x, y) to the end of the last cropped row. For a 100×80 GRAY16 image cropped
            // at x=10, y=5, 20 wide and 3 high: 2 bytes per pixel, start (10+500)·2 = 1020,
            // capacity 2·(2·100+20) = 440 bytes.
            long bytePerPixel = bytesPerImage / (fullWidth * fullHeight);
            int capacity = (int) (bytePerPixel * ((height - 1) * fullWidth + width));
            pixelBuffer = readIntoBuffer(fileChannel, (x + y * fullWidth) * bytePerPixel + pixelOffset, capacity);
        }
        pixelBuffer.rewind();
        // The bytes per pixel passed to the codec come from the full image's byte count, even for
        // a crop.
        pixelBuffer = codec.decompress(pixelBuffer, width, height, bytesPerImage / (fullWidth * fullHeight));
        pixelBuffer.rewind();

        TaggedImage taggedImage = null;

        if ("RGB32".equals(pixelType)) {
            byte[] pixels;
            if (fullImage) {
                // The source has 3 bytes per pixel and the output has 4, so the output length is
                // 4·w·h. The bytes go into slots 2, 1 and 0 in reversed order, and slot 3 stays
                // zero.
                pixels = new byte[4 * bytesPerImage / (3 * 1)];
                int buffIndex = 0;
                byte[] pixelsRaw = pixelBuffer.array();
                for (int i = 0; i < width * height; ++i) {
                    //reverse order
                    pixels[i * 4 + 2] = pixelsRaw[buffIndex + 0];
                    pixels[i * 4 + 1] = pixelsRaw[buffIndex + 1];
                    pixels[i * 4 + 0] = pixelsRaw[buffIndex + 2];
                    buffIndex += 3;
                }
            } else {
                int offset = 0;
                pixels = new byte[width * height * 4];
                for (int j = 0; j < height; j++) {
                    // Rows in the cropped buffer are still fullWidth pixels apart, so each output
                    // row starts at a multiple of that stride rather than of width.
                    pixelBuffer.position(j * fullWidth * 3);
                    for (int i = 0; i < width; ++i) {
                        //reverse order
                        pixels[4 * i + offset + 2] = pixelBuffer.get();
                        pixels[4 * i + offset + 1] = pixelBuffer.get();
                        pixels[4 * i + offset + 0] = pixelBuffer.get();
                    }
                    offset += 4 * width;
                }
            }
            taggedImage = new TaggedImage(pixels, md);
        } else if ("RGB64".equals(pixelType)) {
            short[] pixels;
            if (fullImage) {
                // 16-bit RGB uses 6 bytes per source pixel, so 4·bytesPerImage/6 gives four shorts
                // per pixel.
                pixels = new short[4 * bytesPerImage / (3 * 2)];
                pixelBuffer.rewind();
                for (int i = 0; i < width * height; ++i) {
                    //reverse order
                    pixels[i * 4 + 2] = pixelBuffer.getShort();
                    pixels[i * 4 + 1] = pixelBuffer.getShort();
                    pixels[i * 4 + 0] = pixelBuffer.getShort();
                }
            } else {
                int offset = 0;
                pixels = new short[width * height * 4];
                for (int j = 0; j < height; j++) {
                    pixelBuffer.position(j * fullWidth * 3 * 2);
                    for (int i = 0; i < width; ++i) {
                        //reverse order
                        pixels[4 * i + offset + 2] = pixelBuffer.getShort();
                        pixels[4 * i + offset + 1] = pixelBuffer.getShort();
                        pixels[4 * i + offset + 0] = pixelBuffer.getShort();
                    }
                    offset += 4 * width;
                }
            }
            taggedImage = new TaggedImage(pixels, md);
        } else if ("GRAY8".equals(pixelType)) {
            byte pix[];
            if (fullImage) {
                // Hands over the buffer's backing array itself, so its length is the buffer
                // capacity.
                pix = pixelBuffer.array();
            } else {
                pix = new byte[width * height];
                int offset = 0;
                for (int j = 0; j < height; j++) {
                    pixelBuffer.position(j * fullWidth);
                    for (int i = 0; i < width; ++i) {
                        pix[i + offset] = pixelBuffer.get();
                    }
                    offset += width;
                }
            }
            taggedImage = new TaggedImage(pix, md);
        } else if (MMTags.isGRAY16(pixelType)) {
            short[] pix;
            if (fullImage) {
                // Uses absolute reads at i·2, so the buffer position left by earlier steps has no
                // effect.
                pix = new short[pixelBuffer.capacity() / 2];
                for (int i = 0; i < pix.length; i++) {
                    pix[i] = pixelBuffer.getShort(i * 2);
                }
            } else {
                pix = new short[width * height];
                int offset = 0;
                for (int j = 0; j < height; j++) {
                    pixelBuffer.position(j * fullWidth * 2);
                    for (int i = 0; i < width; ++i) {
                        pix[i + offset] = pixelBuffer.getShort();
                    }
                    offset += width;
                }
            }
            taggedImage = new TaggedImage(pix, md);
        } else if ("GRAY32Float".equals(pixelType)) {
            float[] pix;
            if (fullImage) {
                pix = new float[pixelBuffer.capacity() / 4];
                for (int i = 0; i < pix.length; i++) {
                    pix[i] = pixelBuffer.getFloat(i * 4);
                }
            } else {
                pix = new float[width * height];
                int offset = 0;
                for (int j = 0; j < height; j++) {
                    pixelBuffer.position(j * fullWidth * 4);
                    for (int i = 0; i < width; ++i) {
                        pix[i + offset] = pixelBuffer.getFloat();
                    }
                    offset += width;
                }
            }
            taggedImage = new TaggedImage(pix, md);
        } else if ("GRAY64Float".equals(pixelType)) {
            double[] pix;
            if (fullImage) {
                pix = new double[pixelBuffer.capacity() / 8];
                for (int i = 0; i < pix.length; i++) {
                    pix[i] = pixelBuffer.getDouble(i * 8);
                }
            } else {
                pix = new double[width * height];
                int offset = 0;
                for (int j = 0; j < height; j++) {
                    pixelBuffer.position(j * fullWidth * 8);
                    for (int i = 0; i < width; ++i) {
                        pix[i + offset] = pixelBuffer.getDouble();
                    }
                    offset += width;
                }
            }
            taggedImage = new TaggedImage(pix, md);
        }
        return taggedImage;
	}

	/**
	 * Must run before any other read, because it sets byteOrder_ and bigTiff, which all later
	 * parsing uses.
	 */
	private long readHeader(FileChannel fileChannel) throws IOException {
		ByteBuffer tiffHeader = ByteBuffer.allocate(16);
		fileChannel.read(tiffHeader, 0);
		// Both marker values have identical high and low bytes, so reading them with the buffer's
		// default order gives the same result in either byte order.
		char zeroOne = tiffHeader.getChar(0);
		if (zeroOne == 0x4949) {
			byteOrder_ = ByteOrder.LITTLE_ENDIAN;
		} else if (zeroOne == 0x4d4d) {
			byteOrder_ = ByteOrder.BIG_ENDIAN;
		} else {
			throw new IOException("Error reading Tiff header");
		}
		tiffHeader.order(byteOrder_);
		// The version 42 marks classic TIFF and 43 marks BigTIFF.
		short twoThree = tiffHeader.getShort(2);
		if (twoThree == 42) {
			bigTiff = false;
		} else if (twoThree == 43) {
			bigTiff = true;
		} else {
			throw new IOException("Tiff identifier code incorrect");
		}
		// The first IFD offset sits at byte 4 as unsigned 32-bit in classic TIFF, or at byte 8 as
		// 64-bit in BigTIFF.
		return bigTiff ? tiffHeader.getLong(8) : unsignInt(tiffHeader.getInt(4));
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		indexMap_.clear();
	}
	
    /**
     * Example: -1 masks to 0x7fffffff, and adding 2^31 gives 4294967295.
     */
    private static long unsignInt(int i) {
        long val = 0x7fffffff & (long) i;
        if (i < 0) {
            val += BIGGEST_INT_BIT;
        }
        return val;
    }

    /**
     * Rebuilds the map by following the chain of IFDs from firstIFD until a next offset of 0 or
     * any exception, keeping the entries found up to that point.
     */
    private void fixIndexMap(FileChannel fileChannel, long firstIFD, String fileName) {
        long filePosition = firstIFD;
        indexMap_ = new HashMap<ImageIndex, Long>();
        IFD data  = null;
        int imgFileIdx = 0;
        while (filePosition > 0) {
            try {
                data = readIFD(fileChannel, filePosition);
                // With fixIfAbsent false, a null result means the IFD has no usable metadata tag,
                // and the index then comes from indexFixer.
                JSONObject tags = readTags(data, false);
                ImageIndex index = null;
                if (tags != null) {
                    index = new ImageIndex(tags);
                } else if (indexFixer != null) {
                    index = indexFixer.apply(imgFileIdx);
                }
                if (index != null) {
                    // If two IFDs produce the same index, the later offset replaces the earlier
                    // one.
                    indexMap_.put(index, filePosition);
                }
                filePosition = data.getNextIfd();
                // The counter advances for every IFD visited, tagged or not, so the fixer receives
                // the image's position in the chain.
                imgFileIdx++;
            } catch (Exception e) {
                break;
            }
        }
    }
}
