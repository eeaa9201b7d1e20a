/*
 * Read-only proxy for a native parameter description with a tag, name, description text, parameter
 * type and constraint. Each getter asks GalroliaJNI on every call and caches nothing. Only the
 * protected pointer constructor exists, so instances are built from an existing native pointer,
 * and delete releases that pointer only while the proxy owns it.
 */
package com.galrolia.api;

public class ParamDescription {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected ParamDescription(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ParamDescription obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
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
        GalroliaJNI.delete_ParamDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int getTag() {
    return GalroliaJNI.ParamDescription_getTag(swigCPtr, this);
  }

  public String getName() {
    return GalroliaJNI.ParamDescription_getName(swigCPtr, this);
  }

  public String getDescription() {
    return GalroliaJNI.ParamDescription_getDescription(swigCPtr, this);
  }

  public EParamType getType() {
    // The raw int returned by the native call is mapped to an EParamType constant by swigToEnum.
    return EParamType.swigToEnum(GalroliaJNI.ParamDescription_getType(swigCPtr, this));
  }

  /**
   * A zero pointer means there is no constraint and gives null; otherwise the new Constraint proxy
   * owns the pointer.
   */
  public Constraint getConstraint() {
    long cPtr = GalroliaJNI.ParamDescription_getConstraint(swigCPtr, this);
    return (cPtr == 0) ? null : new Constraint(cPtr, true);
  }

}
