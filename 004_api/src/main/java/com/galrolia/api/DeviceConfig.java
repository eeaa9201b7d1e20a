/*
 * Holds one device's configuration in native memory and exposes it through JNI calls keyed by the
 * stored pointer. It is created publicly from a driver type and can be filled from or written to
 * an XMLNode. It also carries ids, an optional NBO type, sub-device group configs and a
 * DriverConfig. delete() and finalize() follow the same ownership rule: native memory is freed
 * once, and only when this proxy owns it.
 */
package com.galrolia.api;

import com.galrolia.nbo.ENBOType;

public class DeviceConfig {
  /**
   * Native address of the wrapped object; 0 means nothing is attached or it has already been
   * released.
   */
  private transient long swigCPtr;
  /**
   * True when this proxy is responsible for freeing the native object in delete().
   */
  private transient boolean swigCMemOwn;

  protected DeviceConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceConfig obj) {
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
      // Only owned objects are freed; a borrowed pointer is simply dropped by zeroing it, which
      // also turns later delete() calls into no-ops.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_DeviceConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DeviceConfig(EDriverType driverType) {
    this(GalroliaJNI.new_DeviceConfig(driverType.swigValue()), true);
  }

  /**
   * Native errors surface as GalroliaException; a null node is passed as pointer 0.
   */
  public void fromXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.DeviceConfig_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.DeviceConfig_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public String getId() {
    return GalroliaJNI.DeviceConfig_getId(swigCPtr, this);
  }

  public void setId(String str) {
    GalroliaJNI.DeviceConfig_setId(swigCPtr, this, str);
  }

  public String getMetaDeviceId() {
    return GalroliaJNI.DeviceConfig_getMetaDeviceId(swigCPtr, this);
  }

  public void setMetaDeviceId(String str) {
    GalroliaJNI.DeviceConfig_setMetaDeviceId(swigCPtr, this, str);
  }

  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.DeviceConfig_getDriverType(swigCPtr, this));
  }

  public void setDriverType(EDriverType value) {
    GalroliaJNI.DeviceConfig_setDriverType(swigCPtr, this, value.swigValue());
  }

  public ENBOType getNBOType() {
    return ENBOType.swigToEnum(GalroliaJNI.DeviceConfig_getNBOType(swigCPtr, this));
  }

  public boolean hasNBOType() {
    // The NBO type may be absent; this method and unsetNBOType let callers test for it and clear
    // it before reading getNBOType.
    return GalroliaJNI.DeviceConfig_hasNBOType(swigCPtr, this);
  }

  public void setNBOType(ENBOType value) {
    GalroliaJNI.DeviceConfig_setNBOType(swigCPtr, this, value.swigValue());
  }

  public void unsetNBOType() {
    GalroliaJNI.DeviceConfig_unsetNBOType(swigCPtr, this);
  }

  public SubDeviceGroupConfigVector getSubDeviceGroupConfigList() {
    // The returned vector is marked as not owning its pointer, so deleting it or letting it be
    // collected never frees the native list.
    return new SubDeviceGroupConfigVector(GalroliaJNI.DeviceConfig_getSubDeviceGroupConfigList(swigCPtr, this), false);
  }

  public void setSubDeviceGroupConfigList(SubDeviceGroupConfigVector value) {
    GalroliaJNI.DeviceConfig_setSubDeviceGroupConfigList(swigCPtr, this, SubDeviceGroupConfigVector.getCPtr(value), value);
  }

  public void addSubDeviceGroupConfig(SubDeviceGroupConfig value) {
    GalroliaJNI.DeviceConfig_addSubDeviceGroupConfig(swigCPtr, this, SubDeviceGroupConfig.getCPtr(value), value);
  }

  public DriverConfig getDriverConfig() {
    // Created as non-owning, so deleting the returned DriverConfig proxy never frees the native
    // config.
    return DriverConfig.createProxy(GalroliaJNI.DeviceConfig_getDriverConfig(swigCPtr, this), false);
  }

  public void setDriverConfig(DriverConfig value) {
    GalroliaJNI.DeviceConfig_setDriverConfig(swigCPtr, this, DriverConfig.getCPtr(value), value);
  }

}
