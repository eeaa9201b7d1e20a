/*
 * Maps log severity levels to integer codes and back: LOG_ALL is 0, and each later level counts up
 * by one, ending with LOG_OFF at 7.
 */
package com.galrolia.api.logging;

public enum ELogLevel {
  LOG_ALL(0x0000),
  LOG_TRACE,
  LOG_DEBUG,
  LOG_INFO,
  LOG_WARN,
  LOG_ERROR,
  LOG_FATAL,
  LOG_OFF;

  public final int swigValue() {
    return swigValue;
  }

  public static ELogLevel swigToEnum(int swigValue) {
    ELogLevel[] swigValues = ELogLevel.class.getEnumConstants();
    // Codes equal ordinals here, so code 3 indexes LOG_INFO directly; any other code falls through
    // to the scan and then the exception.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ELogLevel swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ELogLevel.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ELogLevel() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ELogLevel(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ELogLevel(ELogLevel swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a holder class because enum constructors cannot read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
