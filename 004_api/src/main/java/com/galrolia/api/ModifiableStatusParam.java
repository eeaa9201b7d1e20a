/*
 * Represents a status parameter tied to a SubDeviceId and an index, optionally holding an initial
 * value of one of several types. It is built on ParentStatusParam with a second handle of its own.
 * Each constructor overload passes the sub-device handle, index and value to a matching
 * GalroliaJNI constructor and takes ownership of the result. clone returns a plain StatusParam
 * that owns a new handle, and delete frees this level's handle before the superclass's.
 */
package com.galrolia.api;

import java.math.BigInteger;

public class ModifiableStatusParam extends ParentStatusParam {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  /**
   * Wraps an existing handle; cMemoryOwn decides whether delete frees this level, while the
   * superclass is always given ownership of the upcast handle.
   */
  protected ModifiableStatusParam(long cPtr, boolean cMemoryOwn) {
    super(GalroliaJNI.ModifiableStatusParam_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ModifiableStatusParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, and ownership is cleared before the free call, so repeated or concurrent calls
   * free this handle at most once; super.delete then runs in every case.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_ModifiableStatusParam(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Passes the other parameter's handle to GalroliaJNI; a null argument passes handle 0.
   */
  public ModifiableStatusParam(ModifiableStatusParam other) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_0(ModifiableStatusParam.getCPtr(other), other), true);
  }

  public ModifiableStatusParam(SubDeviceId subDeviceId, long index) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_1(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index), true);
  }

  public ModifiableStatusParam(SubDeviceId subDeviceId, long index, String value) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_2(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index, value), true);
  }

  /**
   * Java overload resolution picks the constructor from the static type of value: a char goes to
   * __SWIG_3 and an int to __SWIG_5. Cast a literal when a particular type is meant, for example
   * (short) 5 to reach __SWIG_4.
   */
  public ModifiableStatusParam(SubDeviceId subDeviceId, long index, char value) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_3(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index, value), true);
  }

  public ModifiableStatusParam(SubDeviceId subDeviceId, long index, short value) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_4(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index, value), true);
  }

  public ModifiableStatusParam(SubDeviceId subDeviceId, long index, int value) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_5(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index, value), true);
  }

  /**
   * BigInteger allows values outside the long range to reach __SWIG_6.
   */
  public ModifiableStatusParam(SubDeviceId subDeviceId, long index, BigInteger value) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_6(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index, value), true);
  }

  public ModifiableStatusParam(SubDeviceId subDeviceId, long index, long value) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_7(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index, value), true);
  }

  public ModifiableStatusParam(SubDeviceId subDeviceId, long index, float value) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_8(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index, value), true);
  }

  public ModifiableStatusParam(SubDeviceId subDeviceId, long index, double value) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_9(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index, value), true);
  }

  public ModifiableStatusParam(SubDeviceId subDeviceId, long index, boolean value) {
    this(GalroliaJNI.new_ModifiableStatusParam__SWIG_10(SubDeviceId.getCPtr(subDeviceId), subDeviceId, index, value), true);
  }

  /**
   * A zero handle from GalroliaJNI maps to null. Otherwise the result is typed as StatusParam, not
   * ModifiableStatusParam, and owns its handle.
   */
  public StatusParam clone() {
    long cPtr = GalroliaJNI.ModifiableStatusParam_clone(swigCPtr, this);
    return (cPtr == 0) ? null : new StatusParam(cPtr, true);
  }

  private boolean equals(StatusParam other) {
    return GalroliaJNI.ModifiableStatusParam_equals(swigCPtr, this, StatusParam.getCPtr(other), other);
  }

}
