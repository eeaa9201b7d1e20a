/*
 * Entry holding text under the ASCII type code, encoded with the given charset; its element count
 * is the encoded byte length, recomputed on each call. Bytes read from a file are kept raw in
 * encoded until getData first decodes them into string and drops the raw copy.
 */
package basicElement.io.ifd;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class IFDEntryString extends IFDEntry {
    String string;
    Charset charSet;
    byte[] encoded;

    public IFDEntryString(short id, Charset charSet) {
        this(id, null, charSet);
    }

    public IFDEntryString(short id, String string, Charset charSet) {
        super(id, IFDEntryType.ASCII);
        this.string = string;
        this.charSet = charSet;
    }

    @Override
    void writeData(ByteBuffer out) {
        out.put(string.getBytes(charSet));
    }

    // Decodes the raw bytes lazily on first access
    @Override
    public String getData() {
        if(string == null) {
            string = new String(encoded, charSet);
            encoded = null;
        }
        return string;
    }

    @Override
    int getElementNumber() {
        return string.getBytes(charSet).length;
    }

    @Override
    void readData(ByteBuffer buf, long count) {
        encoded = new byte[(int)count];
        buf.get(encoded);
    }
}
