/*
 * Driver kinds; swigValue gives the native code and swigToEnum turns a code back into a constant.
 */
package com.galrolia.api;

/**
 * MICRO_MANAGER is pinned to 0, then GALROLIA_BOX 1, CUSTOM_DRIVER 2, NONE 3. getDriverType
 * decodes through this enum.
 */
public enum EDriverType {
  MICRO_MANAGER(0),
  GALROLIA_BOX,
  CUSTOM_DRIVER,
  NONE;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The codes 0 to 3 equal the positions of their constants, so each is found by the index check;
   * for example, 2 returns CUSTOM_DRIVER, while 4 or -1 throws IllegalArgumentException.
   */
  public static EDriverType swigToEnum(int swigValue) {
    EDriverType[] swigValues = EDriverType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EDriverType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EDriverType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EDriverType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EDriverType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EDriverType(EDriverType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Starts at 0 the first time a constructor reads it; it sits in a nested class because enum
   * constructors cannot touch the enum's own statics.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
