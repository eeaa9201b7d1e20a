/*
 * Entry holding 64-bit floating values, 8 bytes each, so a single value fits inline only in
 * BigTIFF and goes out of line in classic files. getData unwraps a one-element array, and readData
 * takes exactly count values from the buffer.
 */
package basicElement.io.ifd;

import java.nio.ByteBuffer;

public class IFDEntryDouble extends IFDEntry {
    double[] data;

    public IFDEntryDouble(short id, double data) {
        this(id, new double[] {data});
    }

    public IFDEntryDouble(short id, double... data) {
        super(id, IFDEntryType.DOUBLE);
        this.data = data;
    }

    @Override
    void writeData(ByteBuffer out) {
        for(double s : data) {
            out.putDouble(s);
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
        data = new double[(int)count];
        for(int i = 0; i < count; i++) {
            data[i] = buf.getDouble();
        }
    }
}
