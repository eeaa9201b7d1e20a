/*
 * Holds a concrete parameter set in a native object: a PSF, an illumination, a camera, image and
 * step counts, two filter parameters and several boolean switches. Each of these is reached
 * through a getter and setter pair that forwards the handle to JNI. The constructors take fewer
 * and fewer trailing arguments, and the no-argument one also backs copy(). The class keeps its own
 * handle and ownership flag beside those of DagParam, so deletion and ownership changes must reach
 * both.
 */
package com.aldario.rimeo;

public class FastRimParam extends DagParam {
  /**
   * Handle to the derived native object, separate from the upcast handle that DagParam stores; it
   * hides the base field of the same name.
   */
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;
  
  /**
   * The base part is built over the upcast pointer with its ownership flag set to true whatever
   * cMemoryOwn is; cMemoryOwn governs only the derived handle.
   */
  protected FastRimParam(long cPtr, boolean cMemoryOwn) {
    super(RimJavaWrapperJNI.FastRimParam_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(FastRimParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Sets both flags so the derived and base handles agree on who frees native memory.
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
   * Frees the derived object first when it is owned, then lets DagParam.delete release the base
   * handle by its own flag. Repeated calls find both handles at 0 and do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        RimJavaWrapperJNI.delete_FastRimParam(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Builds a fresh default object and loads this one's JSON into it. The copy therefore owns its
   * own native memory and carries only what toJson writes out.
   */
  @Override
  public FastRimParam copy() {
    FastRimParam fp=new FastRimParam();
    fp.fromJson(toJson()); 
    return fp;
  }
  
  public void setPsf_(PSF value) {
    RimJavaWrapperJNI.FastRimParam_psf__set(swigCPtr, this, PSF.getCPtr(value), value);
  }

  /**
   * Each call wraps the native member in a new non-owning PSF, so deleting or finalizing the
   * returned object never frees the member. A null result means the native pointer was 0.
   */
  @Override
  public PSF getPsf_() {
    long cPtr = RimJavaWrapperJNI.FastRimParam_psf__get(swigCPtr, this);
    return (cPtr == 0) ? null : new PSF(cPtr, false);
  }


  public void setIllu_(Illu value) {
    RimJavaWrapperJNI.FastRimParam_illu__set(swigCPtr, this, Illu.getCPtr(value), value);
  }

  public Illu getIllu_() {
    long cPtr = RimJavaWrapperJNI.FastRimParam_illu__get(swigCPtr, this);
    return (cPtr == 0) ? null : new Illu(cPtr, false);
  }

  public void setCamera_(ImgParam value) {
    RimJavaWrapperJNI.FastRimParam_camera__set(swigCPtr, this, ImgParam.getCPtr(value), value);
  }

  @Override
  public ImgParam getCamera_() {
    long cPtr = RimJavaWrapperJNI.FastRimParam_camera__get(swigCPtr, this);
    return (cPtr == 0) ? null : new ImgParam(cPtr, false);
  }

  public void setNimg_(long value) {
    RimJavaWrapperJNI.FastRimParam_Nimg__set(swigCPtr, this, value);
  }

  @Override
  public long getNimg_() {
    return RimJavaWrapperJNI.FastRimParam_Nimg__get(swigCPtr, this);
  }

  public void setNstep_(long value) {
    RimJavaWrapperJNI.FastRimParam_Nstep__set(swigCPtr, this, value);
  }

  @Override
  public long getNstep_() {
    return RimJavaWrapperJNI.FastRimParam_Nstep__get(swigCPtr, this);
  }

  public void setPreFiltParam_(float value) {
    RimJavaWrapperJNI.FastRimParam_preFiltParam__set(swigCPtr, this, value);
  }

  public float getPreFiltParam_() {
    return RimJavaWrapperJNI.FastRimParam_preFiltParam__get(swigCPtr, this);
  }

  public void setDecFiltParam_(float value) {
    RimJavaWrapperJNI.FastRimParam_decFiltParam__set(swigCPtr, this, value);
  }

  public float getDecFiltParam_() {
    return RimJavaWrapperJNI.FastRimParam_decFiltParam__get(swigCPtr, this);
  }

  public void setRemNoiseVar_(boolean value) {
    RimJavaWrapperJNI.FastRimParam_remNoiseVar__set(swigCPtr, this, value);
  }

  public boolean getRemNoiseVar_() {
    return RimJavaWrapperJNI.FastRimParam_remNoiseVar__get(swigCPtr, this);
  }

  public void setIsAutoPixSize_(boolean value) {
    RimJavaWrapperJNI.FastRimParam_isAutoPixSize__set(swigCPtr, this, value);
  }

  public boolean getIsAutoPixSize_() {
    return RimJavaWrapperJNI.FastRimParam_isAutoPixSize__get(swigCPtr, this);
  }

  public void setOutputPixSize_(float value) {
    RimJavaWrapperJNI.FastRimParam_outputPixSize__set(swigCPtr, this, value);
  }

  public float getOutputPixSize_() {
    return RimJavaWrapperJNI.FastRimParam_outputPixSize__get(swigCPtr, this);
  }

  public void setDoNormalize_(boolean value) {
    RimJavaWrapperJNI.FastRimParam_doNormalize__set(swigCPtr, this, value);
  }

  public boolean getDoNormalize_() {
    return RimJavaWrapperJNI.FastRimParam_doNormalize__get(swigCPtr, this);
  }

  public void setIsProcFullFile_(boolean value) {
    RimJavaWrapperJNI.FastRimParam_isProcFullFile__set(swigCPtr, this, value);
  }

  public boolean getIsProcFullFile_() {
    return RimJavaWrapperJNI.FastRimParam_isProcFullFile__get(swigCPtr, this);
  }

  public void setUseGPU_(boolean value) {
    RimJavaWrapperJNI.FastRimParam_useGPU__set(swigCPtr, this, value);
  }

  public boolean getUseGPU_() {
    return RimJavaWrapperJNI.FastRimParam_useGPU__get(swigCPtr, this);
  }

  /**
   * Each following constructor drops the last argument of the one before it, down to psf, illu and
   * cam alone; the omitted values are left to the native constructor.
   */
  public FastRimParam(PSF psf, Illu illu, ImgParam cam, long Nimg, long Nstep, boolean remNoiseVar, float preFiltParam, float decFiltParam) {
    this(RimJavaWrapperJNI.new_FastRimParam__SWIG_0(PSF.getCPtr(psf), psf, Illu.getCPtr(illu), illu, ImgParam.getCPtr(cam), cam, Nimg, Nstep, remNoiseVar, preFiltParam, decFiltParam), true);
  }

  public FastRimParam(PSF psf, Illu illu, ImgParam cam, long Nimg, long Nstep, boolean remNoiseVar, float preFiltParam) {
    this(RimJavaWrapperJNI.new_FastRimParam__SWIG_1(PSF.getCPtr(psf), psf, Illu.getCPtr(illu), illu, ImgParam.getCPtr(cam), cam, Nimg, Nstep, remNoiseVar, preFiltParam), true);
  }

  public FastRimParam(PSF psf, Illu illu, ImgParam cam, long Nimg, long Nstep, boolean remNoiseVar) {
    this(RimJavaWrapperJNI.new_FastRimParam__SWIG_2(PSF.getCPtr(psf), psf, Illu.getCPtr(illu), illu, ImgParam.getCPtr(cam), cam, Nimg, Nstep, remNoiseVar), true);
  }

  public FastRimParam(PSF psf, Illu illu, ImgParam cam, long Nimg, long Nstep) {
    this(RimJavaWrapperJNI.new_FastRimParam__SWIG_3(PSF.getCPtr(psf), psf, Illu.getCPtr(illu), illu, ImgParam.getCPtr(cam), cam, Nimg, Nstep), true);
  }

  public FastRimParam(PSF psf, Illu illu, ImgParam cam, long Nimg) {
    this(RimJavaWrapperJNI.new_FastRimParam__SWIG_4(PSF.getCPtr(psf), psf, Illu.getCPtr(illu), illu, ImgParam.getCPtr(cam), cam, Nimg), true);
  }

  public FastRimParam(PSF psf, Illu illu, ImgParam cam) {
    this(RimJavaWrapperJNI.new_FastRimParam__SWIG_5(PSF.getCPtr(psf), psf, Illu.getCPtr(illu), illu, ImgParam.getCPtr(cam), cam), true);
  }

  public FastRimParam() {
    this(RimJavaWrapperJNI.new_FastRimParam__SWIG_6(), true);
  }

  /**
   * These re-declare the base methods against the derived handle, so calls on a FastRimParam reach
   * its own native functions rather than those of DagParam.
   */
  public void getRecShape(Shape s) {
    RimJavaWrapperJNI.FastRimParam_getRecShape(swigCPtr, this, Shape.getCPtr(s), s);
  }

  public void setCamera(ImgParam cam) {
    RimJavaWrapperJNI.FastRimParam_setCamera(swigCPtr, this, ImgParam.getCPtr(cam), cam);
  }

  public boolean isValid() {
    return RimJavaWrapperJNI.FastRimParam_isValid(swigCPtr, this);
  }

}
