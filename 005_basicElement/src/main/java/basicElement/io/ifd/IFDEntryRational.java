/*
 * Entry holding fractions, each written as a 32-bit numerator followed by a 32-bit denominator, 8
 * bytes per element, so even one value goes out of line in classic files. Signedness only picks
 * RATIONAL or SRATIONAL as the type code. getData returns a lone TiffRational unwrapped, else the
 * array.
 */
package basicElement.io.ifd;

import basicElement.io.TiffRational;

import java.nio.ByteBuffer;

public class IFDEntryRational extends IFDEntry {
    TiffRational[] data;

    public IFDEntryRational(short id, boolean signed, TiffRational data) {
        this(id, signed, new TiffRational[] {data});
    }

    public IFDEntryRational(short id, boolean signed, TiffRational... data) {
        super(id, signed ? IFDEntryType.SRATIONAL : IFDEntryType.RATIONAL);
        this.data = data;
    }

    @Override
    void writeData(ByteBuffer out) {
        for(TiffRational s : data) {
            out.putInt(s.getNumerator());
            out.putInt(s.getDenominator());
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
        data = new TiffRational[(int)count];
        for(int i = 0; i < count; i++) {
            data[i] = new TiffRational(buf.getInt(), buf.getInt());
        }
    }
}
