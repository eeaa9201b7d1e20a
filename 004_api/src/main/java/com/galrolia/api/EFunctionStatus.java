/*
 * Function availability states numbered by declaration order: AVAILABLE 0, UNAVAILABLE 1, UNKNOWN
 * 2. swigValue and swigToEnum convert between constants and codes.
 */
package com.galrolia.api;

public enum EFunctionStatus {
  AVAILABLE,
  UNAVAILABLE,
  UNKNOWN;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Index check first, so 2 gives UNKNOWN without a scan; a code outside 0 to 2 also fails the
   * scan and throws IllegalArgumentException.
   */
  public static EFunctionStatus swigToEnum(int swigValue) {
    EFunctionStatus[] swigValues = EFunctionStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EFunctionStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EFunctionStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EFunctionStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EFunctionStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EFunctionStatus(EFunctionStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Counter in a nested class, since enum constructors cannot read the enum's own static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
