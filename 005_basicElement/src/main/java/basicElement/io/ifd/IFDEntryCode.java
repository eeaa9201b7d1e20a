/*
 * Numeric type codes as they appear in an entry's type field. IFDEntryType pairs them with element
 * sizes, and createEntry switches on them. Codes 13 to 15 have no constant here.
 */
package basicElement.io.ifd;

class IFDEntryCode {
    public static final short INT_8_CODE = 1;
    public static final short ASCII_CODE = 2;
    public static final short INT_16_CODE = 3;
    public static final short INT_32_CODE = 4;
    public static final short RATIONAL_CODE = 5;
    public static final short SINT_8_CODE = 6;
    public static final short UNDEFINED_CODE = 7;
    public static final short SINT_16_CODE = 8;
    public static final short SINT_32_CODE = 9;
    public static final short SRATIONAL_CODE = 10;
    public static final short FLOAT_CODE = 11;
    public static final short DOUBLE_CODE = 12;
    public static final short INT_64_CODE = 16;
    public static final short SINT_64_CODE = 17;

    private IFDEntryCode() {};
}
