/*
 * Converts between the library's enum types and their string names, and decodes byte vectors into
 * strings, ints and doubles. Each enum is passed to a static GalroliaJNI function as its
 * swigValue() integer. Any integer that comes back is turned into a constant by the target enum's
 * swigToEnum. The conversions are static and keep no state, so a Utils instance and its ownership
 * plumbing come into play only if something constructs one.
 */
package com.galrolia.api;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.nbo.ENBOType;

public class Utils {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Utils(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Utils obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(Utils obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_Utils(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The enum-to-string methods all follow this pattern. Only the integer from swigValue() crosses
   * to native code, so a null argument throws NullPointerException in Java before any native call.
   */
  public static String deviceTypeToString(EDeviceType deviceType) {
    return GalroliaJNI.Utils_deviceTypeToString(deviceType.swigValue());
  }

  /**
   * Maps by integer only: the native side returns an NBO type integer and ENBOType.swigToEnum
   * turns it into a constant. The result is therefore whatever swigToEnum yields for that integer.
   */
  public static ENBOType deviceTypeToNBOType(EDeviceType device) {
    return ENBOType.swigToEnum(GalroliaJNI.Utils_deviceTypeToNBOType(device.swigValue()));
  }

  /**
   * This shows the reverse direction. The string goes to native code unchanged, and
   * EDeviceType.swigToEnum maps the returned integer. The outcome depends on both the native
   * parser and that enum's mapping.
   */
  public static EDeviceType stringToDeviceType(String string) {
    return EDeviceType.swigToEnum(GalroliaJNI.Utils_stringToDeviceType(string));
  }

  public static String driverTypeToString(EDriverType driverType) {
    return GalroliaJNI.Utils_driverTypeToString(driverType.swigValue());
  }

  public static EDriverType stringToDriverType(String string) {
    return EDriverType.swigToEnum(GalroliaJNI.Utils_stringToDriverType(string));
  }

  public static String functionTypeToString(EFunctionType functionType) {
    return GalroliaJNI.Utils_functionTypeToString(functionType.swigValue());
  }

  public static EFunctionType stringToFunctionType(String string) {
    return EFunctionType.swigToEnum(GalroliaJNI.Utils_stringToFunctionType(string));
  }

  public static String paramTypeToString(EParamType paramType) {
    return GalroliaJNI.Utils_paramTypeToString(paramType.swigValue());
  }

  public static EParamType stringToParamType(String string) {
    return EParamType.swigToEnum(GalroliaJNI.Utils_stringToParamType(string));
  }

  public static String subDeviceLabelToString(ESubDeviceLabel subDeviceLabel) {
    return GalroliaJNI.Utils_subDeviceLabelToString(subDeviceLabel.swigValue());
  }

  public static ESubDeviceLabel stringToSubDeviceLabel(String string) {
    return ESubDeviceLabel.swigToEnum(GalroliaJNI.Utils_stringToSubDeviceLabel(string));
  }

  public static String subDeviceStatusToString(ESubDeviceStatus subDeviceStatus) {
    return GalroliaJNI.Utils_subDeviceStatusToString(subDeviceStatus.swigValue());
  }

  public static ESubDeviceStatus stringToSubDeviceStatus(String string) {
    return ESubDeviceStatus.swigToEnum(GalroliaJNI.Utils_stringToSubDeviceStatus(string));
  }

  public static String functionStatusToString(EFunctionStatus functionStatus) {
    return GalroliaJNI.Utils_functionStatusToString(functionStatus.swigValue());
  }

  public static EFunctionStatus stringToFunctionStatus(String string) {
    return EFunctionStatus.swigToEnum(GalroliaJNI.Utils_stringToFunctionStatus(string));
  }

  public static String connectionTypeDescToString(EConnectionTypeDesc connectionTypeDesc) {
    return GalroliaJNI.Utils_connectionTypeDescToString(connectionTypeDesc.swigValue());
  }

  public static EConnectionTypeDesc stringToConnectionTypeDesc(String string) {
    return EConnectionTypeDesc.swigToEnum(GalroliaJNI.Utils_stringToConnectionTypeDesc(string));
  }

  /**
   * The log level enum comes from the logging package, but it crosses to native code as an integer
   * in the same way as the enums above.
   */
  public static String logLevelToString(ELogLevel logLevel) {
    return GalroliaJNI.Utils_logLevelToString(logLevel.swigValue());
  }

  public static ELogLevel stringToLogLevel(String str) {
    return ELogLevel.swigToEnum(GalroliaJNI.Utils_stringToLogLevel(str));
  }

  /**
   * The bytes are decoded on the native side from the vector's address, and a null data passes
   * address zero.
   */
  public static String dataToString(UCharVector data) {
    return GalroliaJNI.Utils_dataToString(UCharVector.getCPtr(data), data);
  }

  /**
   * Reads the same kind of byte vector as dataToString, but the native code decodes it as an int.
   */
  public static int dataToInt(UCharVector data) {
    return GalroliaJNI.Utils_dataToInt(UCharVector.getCPtr(data), data);
  }

  /**
   * Reads the same kind of byte vector as dataToString, but the native code decodes it as a
   * double.
   */
  public static double dataToDouble(UCharVector data) {
    return GalroliaJNI.Utils_dataToDouble(UCharVector.getCPtr(data), data);
  }

  public static String boxTypeToString(EBoxType boxType) {
    return GalroliaJNI.Utils_boxTypeToString(boxType.swigValue());
  }

  public static EBoxType stringToBoxType(String string) {
    return EBoxType.swigToEnum(GalroliaJNI.Utils_stringToBoxType(string));
  }

  /**
   * Returns a new string from native code, and the Java argument stays unchanged because Java
   * strings are immutable.
   */
  public static String stripAsTag(String line) {
    return GalroliaJNI.Utils_stripAsTag(line);
  }

  /**
   * Allocates a native Utils object owned by this wrapper, even though every conversion in this
   * class is static.
   */
  public Utils() {
    this(GalroliaJNI.new_Utils(), true);
  }

}
