/*
 * Entry holding 32-bit floating values, 4 bytes each, so one value fits in a classic entry's value
 * field and two fit in a BigTIFF one. getData returns a lone value unwrapped, and readData reads
 * exactly count values from the buffer.
 */
package basicElement.io.ifd;

import java.nio.ByteBuffer;

public class IFDEntryFloat extends IFDEntry {
    float[] data;

    public IFDEntryFloat(short id, float data) {
        this(id, new float[] {data});
    }

    public IFDEntryFloat(short id, float... data) {
        super(id, IFDEntryType.FLOAT);
        this.data = data;
    }

    @Override
    void writeData(ByteBuffer out) {
        for(float s : data) {
            out.putFloat(s);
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
        data = new float[(int)count];
        for(int i = 0; i < count; i++) {
            data[i] = buf.getFloat();
        }
    }
}
