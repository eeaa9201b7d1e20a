/*
 * Holds named short constants for TIFF directory tag numbers, EXIF tag numbers and the values a
 * few tags take, plus a reflective reverse lookup from number to constant name. Numbers above
 * 32767 are written in hex and cast to short, so they are stored as negative values. Callers
 * comparing a tag read from a file must therefore hold it as a short too, or mask the constant
 * with 0xFFFF before comparing as an int. getTagName scans every declared field, so a constant
 * added here becomes findable with no other change.
 */
package basicElement.io.ifd;

import java.lang.reflect.Field;

public class IFDTags
{
    /**
     * Private so the class is used only through its static members; it is never instantiated.
     */
    private IFDTags() {}
    /**
     * These are values of the SAMPLE_FORMAT tag (339), not tag numbers, and they share numbers
     * with the other value groups below, which matters for getTagName.
     */
    public static final short SAMPLE_FORMAT_UNSIGNED = 1;
    public static final short SAMPLE_FORMAT_SIGNED = 2;
    public static final short SAMPLE_FORMAT_FLOAT = 3;

    /**
     * Values of the RESOLUTION_UNIT tag (296); RESOLUTION_UNIT_NONE equals SAMPLE_FORMAT_UNSIGNED,
     * both 1.
     */
    public static final short RESOLUTION_UNIT_NONE = 1, RESOLUTION_UNIT_INCH = 2, RESOLUTION_UNIT_CENTIMETER = 3;
    /**
     * Tag numbers start here; 254 to 532 fit in a short unchanged.
     */
    public static final short NEW_SUBFILE_TYPE = 254;
    public static final short SUBFILE_TYPE = 255;
    public static final short IMAGE_WIDTH = 256;
    public static final short IMAGE_LENGTH = 257;
    public static final short BITS_PER_SAMPLE = 258;
    public static final short COMPRESSION = 259;
        /**
         * Values of the COMPRESSION tag. 0x8005 is 32773, above the short maximum of 32767, so the
         * cast stores 32773 - 65536 = -32763; the same wrap applies to 0xBBFC.
         */
        public static final short COMPRESSION_RAW = 1, COMPRESSION_HUFFMAN = 2, COMPRESSION_ZLIB = 8, COMPRESSION_PACKBIT = (short) 0x8005, COMPRESSION_JETRAW = (short)0xBBFC;
    public static final short PHOTOMETRIC_INTERPRETATION = 262;
    public static final short THRESHHOLDING = 263;
    public static final short CELL_WIDTH = 264;
    public static final short CELL_LENGTH = 265;
    public static final short FILL_ORDER = 266;
    public static final short DOCUMENT_NAME = 269;
    public static final short IMAGE_DESCRIPTION = 270;
    public static final short MAKE = 271;
    public static final short MODEL = 272;
    public static final short STRIP_OFFSETS = 273;
    public static final short ORIENTATION = 274;
    public static final short SAMPLES_PER_PIXEL = 277;
    public static final short ROWS_PER_STRIP = 278;
    public static final short STRIP_BYTE_COUNTS = 279;
    public static final short MIN_SAMPLE_VALUE = 280;
    public static final short MAX_SAMPLE_VALUE = 281;
    public static final short X_RESOLUTION = 282;
    public static final short Y_RESOLUTION = 283;
    public static final short PLANAR_CONFIGURATION = 284;
    public static final short PAGE_NAME = 285;
    public static final short X_POSITION = 286;
    public static final short Y_POSITION = 287;

    public static final short FREE_OFFSETS = 288;
    public static final short FREE_BYTE_COUNTS = 289;

    public static final short GRAY_RESPONSE_UNIT = 290;
    public static final short GRAY_RESPONSE_CURVE = 291;
    public static final short T4_OPTIONS = 292;
    public static final short T6_OPTIONS = 293;
    public static final short RESOLUTION_UNIT = 296;
    public static final short PAGE_NUMBER = 297;
    public static final short TRANSFER_FUNCTION = 301;
    public static final short SOFTWARE = 305;
    public static final short DATE_TIME = 306;
    public static final short ARTIST = 315;
    public static final short HOST_COMPUTER = 316;
    public static final short PREDICTOR = 317;
    public static final short WHITE_POINT = 318;
    public static final short PRIMARY_CHROMATICITIES = 319;
    public static final short COLOR_MAP = 320;
    public static final short HALFTONE_HINTS = 321;
    public static final short TILE_WIDTH = 322;
    public static final short TILE_LENGTH = 323;
    public static final short TILE_OFFSETS = 324;
    public static final short TILE_BYTE_COUNTS = 325;
    public static final short SUB_IFD = 330;
    public static final short INK_SET = 332;
    public static final short INK_NAMES = 333;
    public static final short NUMBER_OF_INKS = 334;
    public static final short DOT_RANGE = 336;
    public static final short TARGET_PRINTER = 337;
    public static final short EXTRA_SAMPLES = 338;
    public static final short SAMPLE_FORMAT = 339;

    public static final short S_MIN_SAMPLE_VALUE = 340;
    public static final short S_MAX_SAMPLE_VALUE = 341;
    public static final short TRANSFER_RANGE = 342;
    public static final short JPEG_TABLES = 347;
    public static final short JPEG_PROC = 512;
    public static final short JPEG_INTERCHANGE_FORMAT = 513;
    public static final short JPEG_INTERCHANGE_FORMAT_LENGTH = 514;
    public static final short JPEG_RESTART_INTERVAL = 515;
    public static final short JPEG_LOSSLESS_PREDICTORS = 517;
    public static final short JPEG_POINT_TRANSFORMS = 518;
    public static final short JPEG_Q_TABLES = 519;
    public static final short JPEG_DC_TABLES = 520;
    public static final short JPEG_AC_TABLES = 521;
    public static final short Y_CB_CR_COEFFICIENTS = 529;
    public static final short Y_CB_CR_SUB_SAMPLING = 530;
    public static final short Y_CB_CR_POSITIONING = 531;
    public static final short REFERENCE_BLACK_WHITE = 532;
    /**
     * First tag number above 32767: 0x8298 is 33432, stored as 33432 - 65536 = -32104, so an int
     * tag of 33432 compared against it is unequal unless narrowed to short first.
     */
    public static final short COPYRIGHT = (short)0x8298;
    public static final short EXIF = (short)0x8769;        // EXIF FIELD INDICATING PRESENCE OF EXIF FIELDS


    public static final short MM_METADATA = (short)0xC7B3;   //micromanager metadata
    /**
     * One below IJ_METADATA (0xC697), and like every constant from 0x8000 up it needs the short
     * cast.
     */
    public static final short IJ_METADATA_BYTE_COUNTS = (short)0xC696;
    public static final short IJ_METADATA = (short)0xC697;   //imageJ metadata

    // exif
    public static final short       EXPOSURE_TIME = (short)0x829A,
                    F_NUMBER = (short)0x829D,
                    EXPOSURE_PROGRAM = (short)0x8822,
                    SPECTRAL_SENSITIVITY = (short)0x8824,
                    ISO_SPEED_RATINGS = (short)0x8827,
                    OECF = (short)0x8828,
                    EXIF_VERSION = (short)0x9000,
                    DATE_TIME_ORIGINAL = (short)0x9003,
                    DATE_TIME_DIGITIZED = (short)0x9004,
                    COMPONENTS_CONFIGURATION = (short)0x9101,
                    COMPRESSED_BITS_PER_PIXEL = (short)0x9102,
                    SHUTTER_SPEED_VALUE = (short)0x9201,
                    APERTURE_VALUE = (short)0x9202,
                    BRIGHTNESS_VALUE = (short)0x9203,
                    EXPOSURE_BIAS_VALUE = (short)0x9204,
                    MAX_APERTURE_VALUE = (short)0x9205,
                    SUBJECT_DISTANCE = (short)0x9206,
                    METERING_MODE = (short)0x9207,
                    LIGHT_SOURCE = (short)0x9208,
                    FLASH = (short)0x9209,
                    FOCAL_LENGTH = (short)0x920A,
                    MAKER_NOTE = (short)0x927C,
                    USER_COMMENT = (short)0x9286,
                    SUB_SEC_TIME = (short)0x9290,
                    SUB_SEC_TIME_ORIGINAL = (short)0x9291,
                    SUB_SEC_TIME_DIGITIZED = (short)0x9292,
                    FLASH_PIX_VERSION = (short)0xA000,
                    COLOR_SPACE = (short)0xA001,
                    PIXEL_X_DIMENSION = (short)0xA002,
                    PIXEL_Y_DIMENSION = (short)0xA003,
                    RELATED_SOUND_FILE = (short)0xA004,
                    FLASH_ENERGY = (short)0xA20B,
                    SPATIAL_FREQUENCY_RESPONSE = (short)0xA20C,
                    FOCAL_PLANE_X_RESOLUTION = (short)0xA20E,
                    FOCAL_PLANE_Y_RESOLUTION = (short)0xA20F,
                    FOCAL_PLANE_RESOLUTION_UNIT = (short)0xA210,
                    SUBJECT_LOCATION = (short)0xA214,
                    EXPOSURE_INDEX = (short)0xA215,
                    SENSING_METHOD = (short)0xA217,
                    FILE_SOURCE = (short)0xA300,
                    SCENE_TYPE = (short)0xA301,
                    CFA_PATTERN = (short)0xA302,
                    CUSTOM_RENDERED = (short)0xA401,
                    EXPOSURE_MODE = (short)0xA402,
                    WHITE_BALANCE = (short)0xA403,
                    DIGITAL_ZOOM_RATIO = (short)0xA404,
                    FOCAL_LENGTH_35MM_FILM = (short)0xA405,
                    SCENE_CAPTURE_TYPE = (short)0xA406,
                    GAIN_CONTROL = (short)0xA407,
                    CONTRAST = (short)0xA408,
                    SATURATION = (short)0xA409,
                    SHARPNESS = (short)0xA40A,
                    SUBJECT_DISTANCE_RANGE = (short)0xA40C;


    /** returns the name of the first declared constant with the given value, or null if none matches
     */
    public static String getTagName(short tag)
    {
        // getDeclaredFields also returns value constants, so a number shared by several value
        // groups maps to whichever matching field the loop reaches first; 2 may come back as
        // SAMPLE_FORMAT_SIGNED, RESOLUTION_UNIT_INCH or COMPRESSION_HUFFMAN.
        for (Field field : IFDTags.class.getDeclaredFields())
        {
            try
            {
                // getShort(null) reads the static value, since the instance argument is ignored
                // for static fields. A field that cannot be read as a short throws, and the empty
                // catch skips it so the scan goes on.
                if (field.getShort(null) == tag)
                    return field.getName();
            }
            catch (Exception e) {}
        }
        // Reached for any number not declared here, so callers must handle null.
        return null;
    }

}
