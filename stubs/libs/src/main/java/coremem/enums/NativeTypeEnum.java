package coremem.enums;

/**
 * Stand-in for coremem.enums.NativeTypeEnum (coremem, not available here): the pixel types a
 * volume buffer holds.
 */
public enum NativeTypeEnum {
	UnsignedByte, UnsignedShort, Int, Float
}
