/*
 * Entry holding 64-bit integers, signed or unsigned by type code only, 8 bytes each, so a single
 * value fits inline only in BigTIFF. setData replaces the array, and with it the count and size
 * used by IFD's layout. getData unwraps a lone value.
 */
package basicElement.io.ifd;

import java.nio.ByteBuffer;

public class IFDEntryLong extends IFDEntry {
    long[] data;

    public IFDEntryLong(short id, boolean signed, long data) {
        this(id, signed, new long[] {data});
    }

    public IFDEntryLong(short id, boolean signed, long... data) {
        super(id, signed ? IFDEntryType.SINT_64 : IFDEntryType.INT_64);
        this.data = data;
    }

    public void setData(long... data) {
        this.data = data;
    }

    @Override
    void writeData(ByteBuffer out) {
        for(long s : data) {
            out.putLong(s);
        }
    }

    @Override
    public Object getData() {
        if(data.length == 1) {
            return data[0];
        }
        return data;
    }

    @Override
    int getElementNumber() {
        return data.length;
    }

    @Override
    void readData(ByteBuffer buf, long count) {
        data = new long[(int)count];
        for(int i = 0; i < count; i++) {
            data[i] = buf.getLong();
        }
    }
}
