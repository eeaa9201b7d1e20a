/*
 * Holds one image file directory of a TIFF or BigTIFF file as tag-keyed lists of entries and
 * converts it between that in-memory form and bytes. The reading constructor checks the entry
 * count against the file size, then reads the entry table and the next-directory offset in one
 * buffer. Callers add values through the put methods. getByteBuffer then lays out the entry table
 * and the out-of-line value data as two buffers, and it stores the next-directory pointer in
 * nextIfd for getNextIfd.
 */
package basicElement.io.ifd;

import basicElement.io.MultipageTiffReader;
import basicElement.io.TiffRational;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IFD {

    /**
     * Entries per tag. The linked map keeps tags in first-insertion order, which is the order
     * getByteBuffer writes them in. A tag may carry several entries, which are kept in insertion
     * order.
     */
    Map<Short, List<IFDEntry>> map = new LinkedHashMap<>();
    /**
     * Offset of the following directory. The constructor reads it from the file, and getByteBuffer
     * overwrites it, writing zero when there is no next directory.
     */
    private long nextIfd;

    public IFD() {}

    public IFD(long offset, FileChannel in, ByteOrder byteOrder, boolean bigTiff) throws IOException {
        int directoryNbSize = bigTiff ? 8 : 2;
        int nextIfdSize = bigTiff ? 8 : 4;
        ByteBuffer buff = MultipageTiffReader.readIntoBuffer(in, offset, directoryNbSize, byteOrder);
        long entryCount = bigTiff ? buff.getLong() : Short.toUnsignedInt(buff.getShort());
        long available = in.size() - offset - directoryNbSize;
        // Each entry takes a fixed-size slot, and the 4- or 8-byte next offset must follow, so the
        // count is capped by the bytes left. For a 1000-byte classic file with the directory at 8,
        // (990 - 4) / 12 = 82 entries at most.
        if(entryCount < 0 || entryCount > (available - nextIfdSize) / IFDEntry.getNoExtraDataSize(bigTiff)) {
            throw new IOException("Invalid IFD entry count: " + entryCount);
        }
        int numEntries = (int)entryCount;
        // Reads every entry slot plus the trailing next-directory offset at once. Values too large
        // for their slot are fetched from the file by the entries themselves.
        ByteBuffer entriesAndNextIfd = MultipageTiffReader.readIntoBuffer(in, offset + directoryNbSize, numEntries * IFDEntry.getNoExtraDataSize(bigTiff) + nextIfdSize, byteOrder);

        for(int i = 0; i < numEntries; i++) {
            // Entries of an unknown type code come back null and are not stored; the buffer is then
            // moved to the start of the next entry.
            int entryStart = entriesAndNextIfd.position();
            IFDEntry entry = IFDEntry.createEntry(in, entriesAndNextIfd, bigTiff, byteOrder);
            if(entry != null) {
                getEntryList(entry.id).add(entry);
            } else {
                entriesAndNextIfd.position(entryStart + IFDEntry.getNoExtraDataSize(bigTiff));
            }
        }
        if(bigTiff) {
            nextIfd = entriesAndNextIfd.getLong();
        } else {
            // Classic offsets are unsigned 32-bit values.
            nextIfd = Integer.toUnsignedLong(entriesAndNextIfd.getInt());
        }
    }

    public long getNextIfd() {
        return nextIfd;
    }

    public int getTotalSize(boolean bigTiff) {
        // Count field plus next offset: 2 + 4 bytes classic, 8 + 8 BigTIFF. Each entry then adds
        // its slot and any out-of-line data.
        int size = bigTiff ? 16 : 6;
        for(List<IFDEntry> entries : map.values()) {
            for(IFDEntry entry : entries) {
                size += entry.getTotalSize(bigTiff);
            }
        }
        return size;
    }

    /**
     * Out-of-line values are addressed as starting at filePosition + table size + imageSize, and
     * the next directory follows that data. With filePosition 1000, imageSize 5000, a 126-byte
     * table and 40 data bytes, values start at 6126 and nextIfd becomes 6166.
     */
    public ByteBuffer[] getByteBuffer(boolean bigTiff, long filePosition, long imageSize, ByteOrder order, boolean hasNextIfd) {
        int extraDataSize = 0;
        int entrySize = bigTiff ? 16 : 6;
        int noExtraDataSize = IFDEntry.getNoExtraDataSize(bigTiff);
        for(List<IFDEntry> entries : map.values()) {
            for(IFDEntry entry : entries) {
                entrySize += noExtraDataSize;
                extraDataSize += entry.getExtraDataSize(bigTiff);
            }
        }
        ByteBuffer entryBuf = ByteBuffer.allocate(entrySize).order(order);
        ByteBuffer extraDataBuf = ByteBuffer.allocate(extraDataSize).order(order);

        if(bigTiff) {
            entryBuf.putLong(getEntryNumber());
        } else {
            entryBuf.putShort((short)getEntryNumber());
        }

        for(List<IFDEntry> entries : map.values()) {
            for(IFDEntry entry : entries) {
                // entryBuf.capacity() is the whole table size, so every entry gets the same base
                // offset and adds extraDataBuf's current position to it.
                entry.write(entryBuf, extraDataBuf, filePosition + entryBuf.capacity() + imageSize, bigTiff);
            }
        }
        if(hasNextIfd) {
            nextIfd = filePosition + imageSize + entrySize + extraDataSize;
        } else {
            nextIfd = 0L;
        }
        if(bigTiff) {
            entryBuf.putLong(nextIfd);
        } else {
            entryBuf.putInt((int)nextIfd);
        }

        return new ByteBuffer[]{entryBuf, extraDataBuf};
    }

    public int getIfdOnlySize(boolean bigTiff) {
        return getIfdOnlySize(bigTiff, getEntryNumber());
    }

    public int getNextIFDOffsetLocation(boolean bigTiff) {
        // Offset of the next-directory pointer inside the directory, e.g. 2 + 12 * 10 = 122 for
        // ten classic entries.
        return IFDEntry.getNoExtraDataSize(bigTiff) * getEntryNumber() + (bigTiff ? 8 : 2);
    }

    public int getEntryNumber() {
        int size = 0;
        for(List<IFDEntry> entries : map.values()) {
            size += entries.size();
        }
        return size;
    }

    public static int getIfdOnlySize(boolean bigTiff, int entryNb) {
        // Size without out-of-line data, e.g. 20 * 3 + 16 = 76 bytes for three BigTIFF entries.
        return IFDEntry.getNoExtraDataSize(bigTiff) * entryNb + (bigTiff ? 16 : 6);
    }

    private List<IFDEntry> getEntryList(short tag) {
        if(!map.containsKey(tag)) {
            map.put(tag, new LinkedList<>());
        }
        return map.get(tag);
    }

    public IFDEntry getIFDEntry(short tag) {
        if(map.get(tag) == null || map.get(tag).isEmpty()) {
            return null;
        }
        // When a tag has several entries, only the first one added is returned.
        return map.get(tag).get(0);
    }

    public void putIFDValueRational(short tag, TiffRational ratio) {
        getEntryList(tag).add(new IFDEntryRational(tag, false, ratio));
    }

    public void putIFDValueRational(short tag, TiffRational[] ratios) {
        getEntryList(tag).add(new IFDEntryRational(tag, false, ratios));
    }

    public void putIFDValueString(short tag, String value, Charset charset) {
        getEntryList(tag).add(new IFDEntryString(tag, value, charset));
    }

    /**
     * Adds rather than replaces, so a second put under the same tag leaves two entries.
     */
    public void putIFDValue(short tag, IFDEntry value) {
        getEntryList(tag).add(value);
    }

    public void putIFDValueByte(short tag, byte value) {
        putIFDValue(tag, new IFDEntryByte(tag, false, value));
    }

    public void putIFDValueShort(short tag, short value) {
        putIFDValue(tag, new IFDEntryShort(tag, false, value));
    }

    public void putIFDValueInt(short tag, int value) {
        putIFDValue(tag, new IFDEntryInt(tag, false, value));
    }

    public void putIFDValueLong(short tag, long value) {
        putIFDValue(tag, new IFDEntryLong(tag, false, value));
    }

    public void putIFDValueByte(short tag, byte[] value) {
        putIFDValue(tag, new IFDEntryByte(tag, false, value));
    }

    public void putIFDValueShort(short tag, short[] value) {
        putIFDValue(tag, new IFDEntryShort(tag, false, value));
    }

    public void putIFDValueInt(short tag, int[] value) {
        putIFDValue(tag, new IFDEntryInt(tag, false, value));
    }

    public void putIFDValueLong(short tag, long[] value) {
        putIFDValue(tag, new IFDEntryLong(tag, false, value));
    }

    // StripByteCounts (279) and StripOffsets (273)
    public boolean isStriped() {
        return map.containsKey((short) 279) && map.containsKey((short) 273);
    }

    // TileWidth (322), TileLength (323), TileByteCounts (325) and TileOffsets (324)
    public boolean isTiled() {
        return map.containsKey((short) 322) && map.containsKey((short) 323) && map.containsKey((short) 325) && map.containsKey((short) 324);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for(Map.Entry<Short, List<IFDEntry>> entry : map.entrySet()) {
            builder.append(entry.getValue());
            builder.append("\n");
        }
        return builder.toString();
    }

    public boolean has(short id) {
        return map.containsKey(id);
    }

}
