/*
 * Wraps one native sub-device group configuration: a name, a tag, an optional NBO type and a list
 * of sub-device configs, plus XML load and save. Every accessor forwards to GalroliaJNI with the
 * stored address. The native object is freed by delete or on finalization only while swigCMemOwn
 * is set.
 */
package com.galrolia.api;

import com.galrolia.nbo.ENBOType;

public class SubDeviceGroupConfig {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected SubDeviceGroupConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SubDeviceGroupConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets other wrappers in the package take over or hand back ownership of the native object,
   * which decides what delete frees.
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
        GalroliaJNI.delete_SubDeviceGroupConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SubDeviceGroupConfig() {
    this(GalroliaJNI.new_SubDeviceGroupConfig(), true);
  }

  /**
   * Native failures surface as the checked GalroliaException. The same holds for toXML.
   */
  public void fromXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.SubDeviceGroupConfig_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.SubDeviceGroupConfig_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public String getName() {
    return GalroliaJNI.SubDeviceGroupConfig_getName(swigCPtr, this);
  }

  public void setName(String name) {
    GalroliaJNI.SubDeviceGroupConfig_setName(swigCPtr, this, name);
  }

  public int getTag() {
    return GalroliaJNI.SubDeviceGroupConfig_getTag(swigCPtr, this);
  }

  public void setTag(int t) {
    GalroliaJNI.SubDeviceGroupConfig_setTag(swigCPtr, this, t);
  }

  public ENBOType getNBOType() {
    // The native int is turned back into an ENBOType with swigToEnum. hasNBOType and unsetNBOType
    // test and clear the optional type.
    return ENBOType.swigToEnum(GalroliaJNI.SubDeviceGroupConfig_getNBOType(swigCPtr, this));
  }

  public boolean hasNBOType() {
    return GalroliaJNI.SubDeviceGroupConfig_hasNBOType(swigCPtr, this);
  }

  public void setNBOType(ENBOType type) {
    // type.swigValue() dereferences type, so a null argument throws NullPointerException before
    // any native call.
    GalroliaJNI.SubDeviceGroupConfig_setNBOType(swigCPtr, this, type.swigValue());
  }

  public void unsetNBOType() {
    GalroliaJNI.SubDeviceGroupConfig_unsetNBOType(swigCPtr, this);
  }

  public SubDeviceConfigVector getSubDeviceConfigList() {
    // Returns a non-owning view: its delete frees nothing. Use setSubDeviceConfigList to pass a
    // whole replacement list.
    return new SubDeviceConfigVector(GalroliaJNI.SubDeviceGroupConfig_getSubDeviceConfigList(swigCPtr, this), false);
  }

  public void setSubDeviceConfigList(SubDeviceConfigVector dc) {
    // getCPtr maps a null dc to address 0, which is passed to the native side unchecked.
    GalroliaJNI.SubDeviceGroupConfig_setSubDeviceConfigList(swigCPtr, this, SubDeviceConfigVector.getCPtr(dc), dc);
  }

  public void addSubDeviceConfig(SubDeviceConfig dc) {
    GalroliaJNI.SubDeviceGroupConfig_addSubDeviceConfig(swigCPtr, this, SubDeviceConfig.getCPtr(dc), dc);
  }

}
