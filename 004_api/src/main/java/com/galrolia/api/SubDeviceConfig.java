/*
 * Wraps a native sub-device configuration, forwarding every getter and setter to GalroliaJNI with
 * swigCPtr, and loads from or saves to an XMLNode. The NBO type is an optional setting: it is read
 * with getNBOType, tested with hasNBOType and cleared with unsetNBOType. The list getters return
 * non-owning wrappers. getParam returns an owning wrapper, or null.
 */
package com.galrolia.api;

import com.galrolia.nbo.ENBOType;

public class SubDeviceConfig {
  private transient long swigCPtr;
  /**
   * Private here, so outside code changes ownership only through swigSetCMemOwn.
   */
  private transient boolean swigCMemOwn;

  protected SubDeviceConfig(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(SubDeviceConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    this.swigCMemOwn = own;
  }

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that only one caller frees the native config. Afterwards swigCPtr is 0 whether
   * or not it was owned.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_SubDeviceConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SubDeviceConfig() {
    this(GalroliaJNI.new_SubDeviceConfig(), true);
  }

  /**
   * Both XML directions can throw GalroliaException.
   */
  public void fromXML(XMLNode xml) throws GalroliaException {
    GalroliaJNI.SubDeviceConfig_fromXML(swigCPtr, this, XMLNode.getCPtr(xml), xml);
  }

  public void toXML(XMLNode xml) throws GalroliaException {
    GalroliaJNI.SubDeviceConfig_toXML(swigCPtr, this, XMLNode.getCPtr(xml), xml);
  }

  public java.lang.String getId() {
    return GalroliaJNI.SubDeviceConfig_getId(swigCPtr, this);
  }

  public void setId(java.lang.String id) {
    GalroliaJNI.SubDeviceConfig_setId(swigCPtr, this, id);
  }

  public int getTag() {
    return GalroliaJNI.SubDeviceConfig_getTag(swigCPtr, this);
  }

  public void setTag(int tag) {
    GalroliaJNI.SubDeviceConfig_setTag(swigCPtr, this, tag);
  }

  /**
   * Converts the native integer to ENBOType through swigToEnum. hasNBOType tells whether the
   * setting is currently set.
   */
  public ENBOType getNBOType() {
    return ENBOType.swigToEnum(GalroliaJNI.SubDeviceConfig_getNBOType(swigCPtr, this));
  }

  public boolean hasNBOType() {
    return GalroliaJNI.SubDeviceConfig_hasNBOType(swigCPtr, this);
  }

  public void setNBOType(ENBOType nboType) {
    GalroliaJNI.SubDeviceConfig_setNBOType(swigCPtr, this, nboType.swigValue());
  }

  public void unsetNBOType() {
    GalroliaJNI.SubDeviceConfig_unsetNBOType(swigCPtr, this);
  }

  public boolean isPostInit() {
    return GalroliaJNI.SubDeviceConfig_isPostInit(swigCPtr, this);
  }

  public void setPostInit(boolean postInit) {
    GalroliaJNI.SubDeviceConfig_setPostInit(swigCPtr, this, postInit);
  }

  public java.lang.String getRecipeId() {
    return GalroliaJNI.SubDeviceConfig_getRecipeId(swigCPtr, this);
  }

  public void setRecipeId(java.lang.String recipeId) {
    GalroliaJNI.SubDeviceConfig_setRecipeId(swigCPtr, this, recipeId);
  }

  /**
   * Created with ownership false, so deleting or finalizing the returned wrapper never frees the
   * native list.
   */
  public ParamConfigVector getParams() {
    return new ParamConfigVector(GalroliaJNI.SubDeviceConfig_getParams(swigCPtr, this), false);
  }

  /**
   * A native result of 0 comes back as null. Any other result gets a ParamConfig that owns its
   * native object and frees it on delete.
   */
  public ParamConfig getParam(int index) {
    long cPtr = GalroliaJNI.SubDeviceConfig_getParam(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ParamConfig(cPtr, true);
  }

  public void setParams(ParamConfigVector params) {
    GalroliaJNI.SubDeviceConfig_setParams(swigCPtr, this, ParamConfigVector.getCPtr(params), params);
  }

  public void addParam(ParamConfig param) {
    GalroliaJNI.SubDeviceConfig_addParam(swigCPtr, this, ParamConfig.getCPtr(param), param);
  }

  /**
   * Like getParams, the returned wrapper does not own the native list and never frees it.
   */
  public ESubDeviceLabelVector getLabelList() {
    return new ESubDeviceLabelVector(GalroliaJNI.SubDeviceConfig_getLabelList(swigCPtr, this), false);
  }

}
