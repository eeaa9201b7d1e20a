/*
 * Entry holding 8-bit values; signedness only changes the type code, and the bytes are stored and
 * written the same way. The one-value constructor wraps its value in an array, and getData returns
 * a lone element unwrapped, otherwise the array.
 */
package basicElement.io.ifd;

import java.nio.ByteBuffer;

public class IFDEntryByte extends IFDEntry {
    byte[] data;

    public IFDEntryByte(short id, boolean signed, byte data) {
        this(id, signed, new byte[] {data});
    }

    public IFDEntryByte(short id, boolean signed, byte... data) {
        super(id, signed ? IFDEntryType.SINT_8 : IFDEntryType.INT_8);
        this.data = data;
    }

    @Override
    void writeData(ByteBuffer out) {
        for(byte s : data) {
            out.put(s);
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
        data = new byte[(int)count];
        buf.get(data);
    }
}
