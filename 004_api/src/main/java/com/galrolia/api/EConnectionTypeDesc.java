/*
 * Connection descriptor codes, one enum constant per code. swigValue returns the code, and
 * swigToEnum maps a code back to its constant. Because the first use of the enum runs every
 * initializer, each GalroliaJNI getter is called once at that point.
 */
package com.galrolia.api;

/**
 * Most values are read through GalroliaJNI when the enum class initializes. Only the three
 * USB_*_DRIVER constants are fixed here.
 */
public enum EConnectionTypeDesc {
  NONE(GalroliaJNI.EConnectionTypeDesc_NONE_get()),
  UART(GalroliaJNI.EConnectionTypeDesc_UART_get()),
  USB_DEV(GalroliaJNI.EConnectionTypeDesc_USB_DEV_get()),
  AOUT(GalroliaJNI.EConnectionTypeDesc_AOUT_get()),
  TTL_IN(GalroliaJNI.EConnectionTypeDesc_TTL_IN_get()),
  TTL_OUT(GalroliaJNI.EConnectionTypeDesc_TTL_OUT_get()),
  PWM(GalroliaJNI.EConnectionTypeDesc_PWM_get()),
  AIN(GalroliaJNI.EConnectionTypeDesc_AIN_get()),
  RJ45(GalroliaJNI.EConnectionTypeDesc_RJ45_get()),
  /**
   * The fixed values use the int constructor, which also moves the counter to 257; no later
   * constant uses the counter.
   */
  USB_SERIAL_DRIVER(256),
  USB_GENERIC_DRIVER(512),
  USB_HID_DRIVER(1024),
  ILDA(GalroliaJNI.EConnectionTypeDesc_ILDA_get()),
  USB_SERIAL(GalroliaJNI.EConnectionTypeDesc_USB_SERIAL_get()),
  USB_GENERIC(GalroliaJNI.EConnectionTypeDesc_USB_GENERIC_get()),
  USB_HID(GalroliaJNI.EConnectionTypeDesc_USB_HID_get()),
  USB_DRIVER_MASK(GalroliaJNI.EConnectionTypeDesc_USB_DRIVER_MASK_get()),
  AOUT_GEN(GalroliaJNI.EConnectionTypeDesc_AOUT_GEN_get()),
  SERIAL(GalroliaJNI.EConnectionTypeDesc_SERIAL_get()),
  TTL_IN_GEN(GalroliaJNI.EConnectionTypeDesc_TTL_IN_GEN_get()),
  TTL_OUT_GEN(GalroliaJNI.EConnectionTypeDesc_TTL_OUT_GEN_get()),
  SERIAL_AND_USB_GENERIC(GalroliaJNI.EConnectionTypeDesc_SERIAL_AND_USB_GENERIC_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * With 22 constants, any code of 22 or more, such as 256, fails the index test and is found by
   * the linear scan. If two constants carry the same code, the one declared first is returned.
   */
  public static EConnectionTypeDesc swigToEnum(int swigValue) {
    EConnectionTypeDesc[] swigValues = EConnectionTypeDesc.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EConnectionTypeDesc swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EConnectionTypeDesc.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EConnectionTypeDesc() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EConnectionTypeDesc(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EConnectionTypeDesc(EConnectionTypeDesc swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Counter that only the no-argument constructor reads; it lives in a nested class because enum
   * constructors may not read the enum's static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
