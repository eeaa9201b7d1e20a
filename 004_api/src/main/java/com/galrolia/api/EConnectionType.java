/*
 * Connection kinds numbered in declaration order: ADVANCED_CONNECTION 0, USB_CONNECTION 1 and
 * ETHERNET_CONNECTION 2. swigValue gives the code and swigToEnum decodes it.
 */
package com.galrolia.api;

public enum EConnectionType {
  ADVANCED_CONNECTION,
  USB_CONNECTION,
  ETHERNET_CONNECTION;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Checks the slot at index swigValue first and falls back to a linear scan; for example, 1
   * returns USB_CONNECTION directly, while 3 throws IllegalArgumentException.
   */
  public static EConnectionType swigToEnum(int swigValue) {
    EConnectionType[] swigValues = EConnectionType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EConnectionType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EConnectionType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EConnectionType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EConnectionType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EConnectionType(EConnectionType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Holder for the running counter, since enum constructors cannot touch the enum's own static
   * fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
