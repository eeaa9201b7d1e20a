/*
 * Base for one directory entry: a tag id, a value type and the values, plus the choice of whether
 * the values fit in the entry's fixed value field or live elsewhere in the file. createEntry reads
 * the tag, type and count, picks a subclass by type code and lets it fill itself from the field or
 * from the file offset stored there. write does the reverse, and the size methods give the byte
 * counts IFD uses for layout.
 */
package basicElement.io.ifd;

import basicElement.io.MultipageTiffReader;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public abstract class IFDEntry {
    short id;
    IFDEntryType type;

    public IFDEntry(short id, IFDEntryType type) {
        this.id = id;
        this.type = type;
    }

    public void readData(long count, FileChannel in, ByteBuffer buffer, boolean bigTiff, ByteOrder byteOrder) throws IOException {
        // The cap keeps count times bytes per element within int range, which the size casts and
        // array allocations below rely on.
        if(count < 0 || count > Integer.MAX_VALUE / type.getBytesPerElem()) {
            throw new IOException("Invalid IFD entry element count: " + count);
        }
        // Values of up to 4 bytes (8 in BigTIFF) sit in the value field itself. The buffer is then
        // moved to the field's end whatever part was used, so one 2-byte short still consumes 4
        // bytes.
        if(count * type.getBytesPerElem() <= (bigTiff ? 8 : 4)) {
            int position = buffer.position();
            readData(buffer, count);
            buffer.position(position + (bigTiff ? 8 : 4));
        } else {
            // Otherwise the field holds a file offset, unsigned in classic files. The values are
            // read from there only after checking that they lie inside the file.
            long position = bigTiff ? buffer.getLong() : Integer.toUnsignedLong(buffer.getInt());
            long dataSize = count * type.getBytesPerElem();
            if(position < 0 || dataSize > in.size() - position) {
                throw new IOException("IFD entry data exceeds file size: " + dataSize + " bytes at " + position);
            }
            readData(MultipageTiffReader.readIntoBuffer(in, position, (int)dataSize, byteOrder), count);
        }
    }

    public void write(ByteBuffer buf, ByteBuffer extraDataBuff, long extraDataOffset, boolean bigTiff) {
        buf.putShort(id);
        buf.putShort(type.getCode());
        if(bigTiff) {
            buf.putLong(getElementNumber());
        } else {
            buf.putInt(getElementNumber());
        }
        // Inline values are padded by skipping to the field's end. Larger values go to
        // extraDataBuff, and the field receives their address: the base offset plus their position
        // in that buffer.
        if(valueIsData(bigTiff)) {
            int position = buf.position();
            writeData(buf);
            buf.position(position + (bigTiff ? 8 : 4));
        } else {
            long position = extraDataOffset + extraDataBuff.position();
            if(bigTiff) {
                buf.putLong(position);
            } else {
                buf.putInt((int)position);
            }
            writeData(extraDataBuff);
        }
    }

    public boolean valueIsData(boolean bigTiff) {
        return getDataSize() <= (bigTiff ? 8 : 4);
    }

    public int getExtraDataSize(boolean bigTiff) {
        int size = getDataSize();
        boolean hasSpace = size <= (bigTiff ? 8 : 4);
        return hasSpace ? 0 : size;
    }

    private int getDataSize() {
        return type.getBytesPerElem() * getElementNumber();
    }

    public int getTotalSize(boolean bigTiff) {
        return getNoExtraDataSize(bigTiff) + getExtraDataSize(bigTiff);
    }

    public static int getNoExtraDataSize(boolean bigTiff) {
        // Tag and type take 2 bytes each, then the count and the value field: 4 + 8 = 12 bytes
        // classic, 4 + 16 = 20 BigTIFF.
        return 4 + (bigTiff ? 16 : 8);
    }

    abstract int getElementNumber();

    abstract void writeData(ByteBuffer out);

    abstract void readData(ByteBuffer buf, long count);

    public abstract Object getData();

    public static IFDEntry createEntry(FileChannel in, ByteBuffer buffer, boolean bigTiff, ByteOrder order) throws IOException {
        short id = buffer.getShort();
        short type = buffer.getShort();
        long count = bigTiff ? buffer.getLong() : Integer.toUnsignedLong(buffer.getInt());
        IFDEntry entry = null;
        switch(type) {
        case IFDEntryCode.INT_8_CODE : entry = new IFDEntryByte(id, false); break;
        case IFDEntryCode.ASCII_CODE : entry = new IFDEntryString(id, MultipageTiffReader.CHAR_SET); break;
        case IFDEntryCode.INT_16_CODE : entry = new IFDEntryShort(id, false); break;
        case IFDEntryCode.INT_32_CODE : entry = new IFDEntryInt(id, false); break;
        case IFDEntryCode.RATIONAL_CODE : entry = new IFDEntryRational(id, false); break;
        case IFDEntryCode.SINT_8_CODE : entry = new IFDEntryByte(id, true); break;
        case IFDEntryCode.SINT_16_CODE : entry = new IFDEntryShort(id, true); break;
        case IFDEntryCode.SINT_32_CODE : entry = new IFDEntryInt(id, true); break;
        case IFDEntryCode.SRATIONAL_CODE : entry = new IFDEntryRational(id, true); break;
        case IFDEntryCode.FLOAT_CODE : entry = new IFDEntryFloat(id); break;
        case IFDEntryCode.DOUBLE_CODE : entry = new IFDEntryDouble(id); break;
        case IFDEntryCode.INT_64_CODE : entry = new IFDEntryLong(id, false); break;
        case IFDEntryCode.SINT_64_CODE : entry = new IFDEntryLong(id, true); break;
        }
        // Unmatched type codes, UNDEFINED among them, leave the buffer just past the count field,
        // so the caller must skip the value field.
        if(entry != null) {
            entry.readData(count, in, buffer, bigTiff, order);
        }
        return entry;
    }

    @Override
    public String toString() {
        Object data = getData();
        String dataString;
        int size = 1;
        if(data.getClass().isArray()) {
            dataString = "[";
            size = Array.getLength(data);
            for(int i = 0; i < size; i++) {
                if(i > 0) {
                    dataString += ", ";
                }
                dataString += Array.get(data, i);
            }
            dataString += "]";
        } else {
            dataString = data.toString();
        }
        // Single values print plainly, while arrays show their length in brackets, e.g. INT_16[3]
        // for three shorts.
        return IFDTags.getTagName(id) + "(" + id + ") " + type + (size == 1 ? " " : "[" + size + "] ") + dataString;
    }

}
