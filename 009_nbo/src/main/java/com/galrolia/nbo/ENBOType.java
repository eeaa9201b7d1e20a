package com.galrolia.nbo;

/**
 * Kind of metadata object the device api attaches to a device or sub-device group. NONE is pinned
 * to 0 and OBJECTIVE follows at 1.
 */
public enum ENBOType {
  NONE(0),
  OBJECTIVE;

  public final int swigValue() {
    return swigValue;
  }

  public static ENBOType swigToEnum(int swigValue) {
    ENBOType[] swigValues = ENBOType.class.getEnumConstants();
    // Fast path for when the value equals the constant's ordinal; otherwise every constant is
    // searched.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ENBOType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ENBOType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ENBOType() {
    // Constants without a value continue from the last one given, so OBJECTIVE is 1.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ENBOType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    /**
     * A nested class, because enum constructors cannot use the enum's own static fields.
     */
    private static int next = 0;
  }
}
