package com.aldario.rimeo;

/**
 * Parameters of the widefield algorithm; like the other parameter types it keeps its own native
 * pointer next to the upcast one held by DagParam.
 */
public class WidefieldParam extends DagParam {
  /**
   * Kept apart from DagParam's pointer; getCPtr returns this one.
   */
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected WidefieldParam(long cPtr, boolean cMemoryOwn) {
    // The base always owns the upcast pointer; this level's ownership follows cMemoryOwn.
    super(RimJavaWrapperJNI.WidefieldParam_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WidefieldParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * A change of ownership applies to both this level and the base.
   */
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The derived native object is released first, then super.delete handles the upcast pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        RimJavaWrapperJNI.delete_WidefieldParam(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when this level's pointer is already 0, so the base pointer is always handled.
    super.delete();
  }

  @Override
  public WidefieldParam copy() {
    // Copies by a JSON round trip into a new owning instance.
    WidefieldParam newParam = new WidefieldParam();
    // The copy shares no native object with the original, so deleting one leaves the other usable.
    newParam.fromJson(toJson());
    return newParam;
  }

  @Override
  public ImgParam getCamera_() {
    long cPtr = RimJavaWrapperJNI.WidefieldParam_camera__get(swigCPtr, this);
    // Non-owning view; the camera stays owned by this parameter object.
    return (cPtr == 0) ? null : new ImgParam(cPtr, false);
  }

  public void setNimg_(long value) {
    RimJavaWrapperJNI.WidefieldParam_Nimg__set(swigCPtr, this, value);
  }

  @Override
  public long getNimg_() {
    return RimJavaWrapperJNI.WidefieldParam_Nimg__get(swigCPtr, this);
  }

  public void setNstep_(long value) {
    RimJavaWrapperJNI.WidefieldParam_Nstep__set(swigCPtr, this, value);
  }

  @Override
  public long getNstep_() {
    return RimJavaWrapperJNI.WidefieldParam_Nstep__get(swigCPtr, this);
  }

  public void setIsAutoPixSize_(boolean value) {
    RimJavaWrapperJNI.WidefieldParam_isAutoPixSize__set(swigCPtr, this, value);
  }

  public WidefieldParam() {
    this(RimJavaWrapperJNI.new_WidefieldParam(), true);
  }

  public void getRecShape(Shape recShape) {
    // Fills the caller's Shape. Shape.getCPtr passes 0 for a null Shape.
    RimJavaWrapperJNI.WidefieldParam_getRecShape(swigCPtr, this, Shape.getCPtr(recShape), recShape);
  }

  public boolean isValid() {
    return RimJavaWrapperJNI.WidefieldParam_isValid(swigCPtr, this);
  }

}
