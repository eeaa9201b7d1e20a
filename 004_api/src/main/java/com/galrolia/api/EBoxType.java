/*
 * Box size codes S_BOX, M_BOX, L_BOX, XL_BOX and UNKNOWN, numbered 0 to 4 in declaration order,
 * because every constant uses the no-argument constructor.
 */
package com.galrolia.api;

public enum EBoxType {
  S_BOX,
  M_BOX,
  L_BOX,
  XL_BOX,
  UNKNOWN;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an index first, so 2 returns L_BOX at once; -1 or 5 fail that test, find
   * nothing in the scan, and throw IllegalArgumentException.
   */
  public static EBoxType swigToEnum(int swigValue) {
    EBoxType[] swigValues = EBoxType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EBoxType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EBoxType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EBoxType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EBoxType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EBoxType(EBoxType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Counter kept in a nested class because an enum constructor may not read the enum's own static
   * fields; it starts at 0 when first used.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
