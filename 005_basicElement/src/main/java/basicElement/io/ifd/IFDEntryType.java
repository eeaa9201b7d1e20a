/*
 * Pairs each entry type with its numeric code and the bytes one element takes. IFDEntry multiplies
 * that size by the element count to choose inline or out-of-line storage, so three INT_16 values
 * make 6 bytes, which go out of line in classic files.
 */
package basicElement.io.ifd;

public enum IFDEntryType {
    INT_8(IFDEntryCode.INT_8_CODE, 1),
    ASCII(IFDEntryCode.ASCII_CODE, 1),
    INT_16(IFDEntryCode.INT_16_CODE, 2),
    INT_32(IFDEntryCode.INT_32_CODE, 4),
    RATIONAL(IFDEntryCode.RATIONAL_CODE, 8),
    SINT_8(IFDEntryCode.SINT_8_CODE, 1),
    UNDEFINED(IFDEntryCode.UNDEFINED_CODE, 1),
    SINT_16(IFDEntryCode.SINT_16_CODE, 2),
    SINT_32(IFDEntryCode.SINT_32_CODE, 4),
    SRATIONAL(IFDEntryCode.SRATIONAL_CODE, 8),
    FLOAT(IFDEntryCode.FLOAT_CODE, 4),
    DOUBLE(IFDEntryCode.DOUBLE_CODE, 8),
    INT_64(IFDEntryCode.INT_64_CODE, 8),
    SINT_64(IFDEntryCode.SINT_64_CODE, 8);

    private short code;
    private int bytesPerElem;

    private IFDEntryType(short code, int bytesPerElem) {
        this.code = code;
        this.bytesPerElem = bytesPerElem;
    }

    public short getCode() {
        return code;
    }

    public int getBytesPerElem() {
        return bytesPerElem;
    }
}
