/*
 * Connector kinds whose numbers come from GalroliaJNI; swigValue returns a constant's code and
 * swigToEnum maps a code back to a constant.
 */
package com.galrolia.api;

/**
 * Each value is read through GalroliaJNI when the enum class initializes, so the numbers need not
 * follow declaration order.
 */
public enum EConnectorType {
  NONE(GalroliaJNI.NONE_get()),
  UART(GalroliaJNI.UART_get()),
  USB_DEV(GalroliaJNI.USB_DEV_get()),
  AOUT(GalroliaJNI.AOUT_get()),
  TTL_IN(GalroliaJNI.TTL_IN_get()),
  TTL_OUT(GalroliaJNI.TTL_OUT_get()),
  PWM(GalroliaJNI.PWM_get()),
  AIN(GalroliaJNI.AIN_get()),
  RJ45(GalroliaJNI.RJ45_get()),
  ILDA(GalroliaJNI.ILDA_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The index shortcut works only when a code equals its constant's position among the ten, for
   * example NONE at 0. Any other code is found by scanning, and the constant declared first wins
   * on duplicates. Codes with no match throw IllegalArgumentException.
   */
  public static EConnectorType swigToEnum(int swigValue) {
    EConnectorType[] swigValues = EConnectorType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EConnectorType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EConnectorType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EConnectorType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EConnectorType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EConnectorType(EConnectorType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Nested holder for the running counter, readable from enum constructors where the enum's own
   * statics are not.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
