/*
 * Describes a condition on a sub-device: a SubDeviceId, a condition string and a negation flag,
 * all held in a native object that is reached through GalroliaJNI. This class has no swigRelease.
 * Instead, swigSetCMemOwn switches whether delete() frees the native object.
 */
package com.galrolia.api;

public class ValueCondition {
  private transient long swigCPtr;
  /**
   * Private here, so ownership changes go through swigSetCMemOwn.
   */
  private transient boolean swigCMemOwn;

  protected ValueCondition(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ValueCondition obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Setting this to false makes delete() and finalize() only zero the pointer, leaving the native
   * object allocated.
   */
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_ValueCondition(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ValueCondition(SubDeviceId _subDeviceId, String _condition, boolean _negated) {
    this(GalroliaJNI.new_ValueCondition__SWIG_0(SubDeviceId.getCPtr(_subDeviceId), _subDeviceId, _condition, _negated), true);
  }

  /**
   * Omits the negation flag and calls a separate native constructor for this case.
   */
  public ValueCondition(SubDeviceId _subDeviceId, String _condition) {
    this(GalroliaJNI.new_ValueCondition__SWIG_1(SubDeviceId.getCPtr(_subDeviceId), _subDeviceId, _condition), true);
  }

  public ValueCondition() {
    this(GalroliaJNI.new_ValueCondition__SWIG_2(), true);
  }

  /**
   * The returned SubDeviceId wrapper is marked owning, so deleting or finalizing it frees the
   * native object it points to.
   */
  public SubDeviceId getSubDeviceId() {
    return new SubDeviceId(GalroliaJNI.ValueCondition_getSubDeviceId(swigCPtr, this), true);
  }

  public void setSubDeviceId(SubDeviceId subDeviceId) {
    GalroliaJNI.ValueCondition_setSubDeviceId(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public String getCondition() {
    return GalroliaJNI.ValueCondition_getCondition(swigCPtr, this);
  }

  public void setCondition(String condition) {
    GalroliaJNI.ValueCondition_setCondition(swigCPtr, this, condition);
  }

  public boolean isNegated() {
    return GalroliaJNI.ValueCondition_isNegated(swigCPtr, this);
  }

  public void setNegated(boolean negated) {
    GalroliaJNI.ValueCondition_setNegated(swigCPtr, this, negated);
  }

}
