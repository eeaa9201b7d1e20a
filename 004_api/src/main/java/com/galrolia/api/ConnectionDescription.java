/*
 * Keeps a tag, a connection type and a description string in a native object reached through a
 * long handle. Each getter and setter forwards that handle to GalroliaJNI. The type is sent as
 * type.swigValue() and mapped back through EConnectionTypeDesc.swigToEnum. delete() passes the
 * handle on for release only when this wrapper owns it.
 */
package com.galrolia.api;

public class ConnectionDescription {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected ConnectionDescription(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnectionDescription obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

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
        GalroliaJNI.delete_ConnectionDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ConnectionDescription() {
    this(GalroliaJNI.new_ConnectionDescription(), true);
  }

  public int getTag() {
    return GalroliaJNI.ConnectionDescription_getTag(swigCPtr, this);
  }

  public void setTag(int tag) {
    GalroliaJNI.ConnectionDescription_setTag(swigCPtr, this, tag);
  }

  public EConnectionTypeDesc getType() {
    return EConnectionTypeDesc.swigToEnum(GalroliaJNI.ConnectionDescription_getType(swigCPtr, this));
  }

  public void setType(EConnectionTypeDesc type) {
    // A null type throws NullPointerException here, before any native call is made.
    GalroliaJNI.ConnectionDescription_setType(swigCPtr, this, type.swigValue());
  }

  public String getDescription() {
    return GalroliaJNI.ConnectionDescription_getDescription(swigCPtr, this);
  }

  public void setDescription(String description) {
    GalroliaJNI.ConnectionDescription_setDescription(swigCPtr, this, description);
  }

}
