package basicElement.mda.postAcquisition;

import java.util.Arrays;
import java.util.List;

/**
 * The ids, not the ordinals, are the serialized codes. nullType uses -1 and the others run 0 to 7.
 */
public enum IndexType {
    /** <b>channel</b> : Usually different wavelength in epi-fluorescence */
    channel(IndexTypeConstants.CHANNEL_TYPE_ID),
    /** <b>time</b> : Time point */
    time(IndexTypeConstants.TIME_TYPE_ID),
    /** <b>focus</b> : Position on the z axis */
    focus(IndexTypeConstants.FOCUS_TYPE_ID),
    /** <b>position</b> : Stage position on the field plane */
    position(IndexTypeConstants.POSITION_TYPE_ID),
    /** <b>flim</b> : FLIM indexType */
    flim(IndexTypeConstants.FLIM_TYPE_ID),
    /** <b>frap</b> : FRAP indexType */
    frap(IndexTypeConstants.FRAP_TYPE_ID),
    
    /** <b>nullType</b> : Null index type, used if no classic index type is present */
    nullType(IndexTypeConstants.NULL_TYPE_ID),
    
    
    /** <b>extraIndex0</b> : Extra index type 0 */
    extraIndex0(IndexTypeConstants.EXTRA_INDEX0_TYPE_ID),
    /** <b>extraIndex1</b> : Extra index type 1 */
    extraIndex1(IndexTypeConstants.EXTRA_INDEX1_TYPE_ID),

    ;
    /**
     * Declared after the constants, because enum constants must be initialized before static
     * fields can refer to them.
     */
    private static final IndexType[] EXTRA_INDEXES = new IndexType[] { extraIndex0, extraIndex1 };

    public static class IndexTypeConstants {
        public static final byte NULL_TYPE_ID = -1;
        public static final byte CHANNEL_TYPE_ID = 0;
        public static final byte TIME_TYPE_ID = 1;
        public static final byte FOCUS_TYPE_ID = 2;
        public static final byte POSITION_TYPE_ID = 3;
        public static final byte FLIM_TYPE_ID = 4;
        public static final byte FRAP_TYPE_ID = 5;
        public static final byte EXTRA_INDEX0_TYPE_ID = 6;
        public static final byte EXTRA_INDEX1_TYPE_ID = 7;
    }

    public static List<IndexType> getExtraIndexes() {
        return Arrays.asList(EXTRA_INDEXES);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when i is outside 0 to getExtraIndexNb()-1.
     */
    public static IndexType getExtraIndex(int i) {
        return EXTRA_INDEXES[i];
    }

    public static int getExtraIndexNb() {
        return EXTRA_INDEXES.length;
    }

    private final byte id;

    private IndexType(byte id) {
        this.id = id;
    }

    /**
     * Return the internal type code that can be used to serialize the type of Index
     */
    public byte getId() {
        return id;
    }

    /**
     * Return the matching IndexType according to the internal type code
     */
    public static IndexType getIndexType(byte id) {
        // An unknown id maps back to null.
        switch (id) {
            case IndexTypeConstants.NULL_TYPE_ID: return IndexType.nullType;
            case IndexTypeConstants.CHANNEL_TYPE_ID: return IndexType.channel;
            case IndexTypeConstants.FOCUS_TYPE_ID: return IndexType.focus;
            case IndexTypeConstants.POSITION_TYPE_ID: return IndexType.position;
            case IndexTypeConstants.FLIM_TYPE_ID: return IndexType.flim;
            case IndexTypeConstants.FRAP_TYPE_ID: return IndexType.frap;
            case IndexTypeConstants.TIME_TYPE_ID: return IndexType.time;
            case IndexTypeConstants.EXTRA_INDEX0_TYPE_ID: return IndexType.extraIndex0;
            case IndexTypeConstants.EXTRA_INDEX1_TYPE_ID: return IndexType.extraIndex1;
            default: return null;
        }
    }
}
