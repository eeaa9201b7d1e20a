/*
 * Wraps one native sub-device description: a name, a tag, function descriptions keyed by
 * EFunctionType, a label list, a parameter list and a post-init flag. Every accessor forwards to
 * GalroliaJNI with the stored address. The native object is freed by delete or on finalization
 * only while swigCMemOwn is set.
 */
package com.galrolia.api;

public class SubDeviceDescription {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected SubDeviceDescription(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SubDeviceDescription obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets other wrappers in the package switch ownership, which decides whether delete later frees
   * the native object or leaves it alone.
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
        GalroliaJNI.delete_SubDeviceDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SubDeviceDescription() {
    this(GalroliaJNI.new_SubDeviceDescription(), true);
  }

  public String getName() {
    return GalroliaJNI.SubDeviceDescription_getName(swigCPtr, this);
  }

  public void setName(String name) {
    GalroliaJNI.SubDeviceDescription_setName(swigCPtr, this, name);
  }

  public FunctionDescriptionVector getFunctions() {
    // The returned vector is built as owning, so its own delete frees the native storage it points
    // to.
    return new FunctionDescriptionVector(GalroliaJNI.SubDeviceDescription_getFunctions(swigCPtr, this), true);
  }

  public FunctionDescription getFunction(EFunctionType type) {
    // type.swigValue() is called without a null check, so a null type throws NullPointerException.
    // An address of 0 comes back as null.
    long cPtr = GalroliaJNI.SubDeviceDescription_getFunction(swigCPtr, this, type.swigValue());
    return (cPtr == 0) ? null : new FunctionDescription(cPtr, true);
  }

  public void setFunction(EFunctionType type, FunctionDescription func) {
    GalroliaJNI.SubDeviceDescription_setFunction(swigCPtr, this, type.swigValue(), FunctionDescription.getCPtr(func), func);
  }

  public int getTag() {
    return GalroliaJNI.SubDeviceDescription_getTag(swigCPtr, this);
  }

  public void setTag(int value) {
    GalroliaJNI.SubDeviceDescription_setTag(swigCPtr, this, value);
  }

  public ESubDeviceLabelVector getLabelList() {
    // Built as non-owning, unlike getFunctions and getParams: delete on the returned vector only
    // clears its pointer and frees nothing.
    return new ESubDeviceLabelVector(GalroliaJNI.SubDeviceDescription_getLabelList(swigCPtr, this), false);
  }

  public void addLabel(ESubDeviceLabel label) {
    GalroliaJNI.SubDeviceDescription_addLabel(swigCPtr, this, label.swigValue());
  }

  public boolean hasLabel(ESubDeviceLabel label) {
    return GalroliaJNI.SubDeviceDescription_hasLabel(swigCPtr, this, label.swigValue());
  }

  public UShortVector getParams() {
    return new UShortVector(GalroliaJNI.SubDeviceDescription_getParams(swigCPtr, this), true);
  }

  public boolean isPostInit() {
    return GalroliaJNI.SubDeviceDescription_isPostInit(swigCPtr, this);
  }

  public void setPostInit(boolean val) {
    GalroliaJNI.SubDeviceDescription_setPostInit(swigCPtr, this, val);
  }

}
