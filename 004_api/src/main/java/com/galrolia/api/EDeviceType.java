/*
 * Device categories numbered from 0: GENERIC, CAMERA, XY_STAGE, STAGE, SHUTTER and SLM, so SLM is
 * 5.
 */
package com.galrolia.api;

public enum EDeviceType {
  GENERIC(0),
  CAMERA,
  XY_STAGE,
  STAGE,
  SHUTTER,
  SLM;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Codes 0 to 5 match their positions and return through the index check, so 4 gives SHUTTER; 6
   * throws IllegalArgumentException.
   */
  public static EDeviceType swigToEnum(int swigValue) {
    EDeviceType[] swigValues = EDeviceType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDeviceType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDeviceType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDeviceType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDeviceType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDeviceType(EDeviceType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Counter held outside the enum body because enum constructors may not read the enum's static
   * fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
