/*
 * Function kinds SET, GET and CHECK, coded 0, 1 and 2 in declaration order; swigValue and
 * swigToEnum convert between constants and codes.
 */
package com.galrolia.api;

public enum EFunctionType {
  SET,
  GET,
  CHECK;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Each valid code matches its constant's index, so 1 returns GET directly; 3 or a negative code
   * throws IllegalArgumentException.
   */
  public static EFunctionType swigToEnum(int swigValue) {
    EFunctionType[] swigValues = EFunctionType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EFunctionType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EFunctionType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EFunctionType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EFunctionType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EFunctionType(EFunctionType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Counter in a nested class, which enum constructors may read although they cannot read the
   * enum's own static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
