/*
 * Entry holding 16-bit integers, signed or unsigned by type code only, 2 bytes each. Up to two
 * values fit in a classic value field and four fit in a BigTIFF one. getData unwraps a lone value,
 * and readData reads exactly count values.
 */
package basicElement.io.ifd;

import java.nio.ByteBuffer;

public class IFDEntryShort extends IFDEntry {
    short[] data;

    public IFDEntryShort(short id, boolean signed, short data) {
        this(id, signed, new short[] {data});
    }

    public IFDEntryShort(short id, boolean signed, short... data) {
        super(id, signed ? IFDEntryType.SINT_16 : IFDEntryType.INT_16);
        this.data = data;
    }

    @Override
    void writeData(ByteBuffer out) {
        for(short s : data) {
            out.putShort(s);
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
        data = new short[(int)count];
        for(int i = 0; i < count; i++) {
            data[i] = buf.getShort();
        }
    }
}
