/*
 * Entry holding 32-bit integers, signed or unsigned by type code only; the values are kept as Java
 * ints either way, 4 bytes each. setData replaces the array, and with it the element count that
 * sizing and layout use. getData unwraps a lone value.
 */
package basicElement.io.ifd;

import java.nio.ByteBuffer;

public class IFDEntryInt extends IFDEntry {
    int[] data;

    public IFDEntryInt(short id, boolean signed, int data) {
        this(id, signed, new int[] {data});
    }

    public IFDEntryInt(short id, boolean signed, int... data) {
        super(id, signed ? IFDEntryType.SINT_32 : IFDEntryType.INT_32);
        this.data = data;
    }

    public void setData(int... data) {
        this.data = data;
    }

    @Override
    void writeData(ByteBuffer out) {
        for(int s : data) {
            out.putInt(s);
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
        data = new int[(int)count];
        for(int i = 0; i < count; i++) {
            data[i] = buf.getInt();
        }
    }
}
