/*
 * Maps log output targets to bit-flag codes: FILE 1, CONSOLE 2, LISTENER 4, and ALL 7, which is
 * the three flags combined.
 */
package com.galrolia.api.logging;

public enum ELogMode {
  FILE(0x0001),
  CONSOLE(0x0002),
  LISTENER(0x0004),
  ALL(0x0007);

  public final int swigValue() {
    return swigValue;
  }

  public static ELogMode swigToEnum(int swigValue) {
    ELogMode[] swigValues = ELogMode.class.getEnumConstants();
    // No constant's code equals its ordinal, so every lookup reaches the scan; for code 1 this
    // check sees CONSOLE (2), then the scan returns FILE.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ELogMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    // Combined codes such as 3 (FILE and CONSOLE) have no constant of their own and throw here, as
    // does 0.
    throw new IllegalArgumentException("No enum " + ELogMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ELogMode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ELogMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ELogMode(ELogMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
