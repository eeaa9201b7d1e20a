/*
 * Parameter value types coded in declaration order from UINT8 at 0 to RAW at 11; swigValue and
 * swigToEnum convert between constants and codes.
 */
package com.galrolia.api;

public enum EParamType {
  UINT8,
  INT8,
  UINT16,
  INT16,
  UINT32,
  INT32,
  FLOAT,
  DOUBLE,
  UINT64,
  INT64,
  STRING,
  RAW;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * All twelve codes match their constant's index, so 10 returns STRING at once; 12 or -1 fails
   * both the index check and the scan and throws IllegalArgumentException.
   */
  public static EParamType swigToEnum(int swigValue) {
    EParamType[] swigValues = EParamType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EParamType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EParamType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EParamType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EParamType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EParamType(EParamType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Counter held in a nested class that is set to 0 on first use, because enum constructors cannot
   * read the enum's own static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
