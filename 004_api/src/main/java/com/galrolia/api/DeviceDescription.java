/*
 * Describes a device in native memory: text metadata, driver and NBO types, an initialized flag,
 * parameter descriptions, sub-device descriptions, sub-device group descriptions and a driver
 * description. Each accessor is a single JNI call on the stored pointer, and delete() frees the
 * native object only when this proxy owns it. List getters and single-item getters differ in
 * ownership. Some returned proxies free their native object when deleted or finalized, while
 * others never do, and the flag passed to each constructor decides which.
 */
package com.galrolia.api;

import com.galrolia.nbo.ENBOType;

public class DeviceDescription {
  /**
   * Native address of the description; after delete() it is 0, and any later accessor call passes
   * 0 to the native side.
   */
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected DeviceDescription(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceDescription obj) {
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
    // The zero check makes repeated delete() calls, including the one from finalize(), do nothing
    // after the first.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_DeviceDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DeviceDescription() {
    this(GalroliaJNI.new_DeviceDescription(), true);
  }

  public String getDescription() {
    return GalroliaJNI.DeviceDescription_getDescription(swigCPtr, this);
  }

  public void setDescription(String str) {
    GalroliaJNI.DeviceDescription_setDescription(swigCPtr, this, str);
  }

  public String getVersion() {
    return GalroliaJNI.DeviceDescription_getVersion(swigCPtr, this);
  }

  public void setVersion(String str) {
    GalroliaJNI.DeviceDescription_setVersion(swigCPtr, this, str);
  }

  public String getBrand() {
    return GalroliaJNI.DeviceDescription_getBrand(swigCPtr, this);
  }

  public void setBrand(String str) {
    GalroliaJNI.DeviceDescription_setBrand(swigCPtr, this, str);
  }

  public String getModel() {
    return GalroliaJNI.DeviceDescription_getModel(swigCPtr, this);
  }

  public void setModel(String str) {
    GalroliaJNI.DeviceDescription_setModel(swigCPtr, this, str);
  }

  public String getReleaseDate() {
    return GalroliaJNI.DeviceDescription_getReleaseDate(swigCPtr, this);
  }

  public void setReleaseDate(String str) {
    GalroliaJNI.DeviceDescription_setReleaseDate(swigCPtr, this, str);
  }

  public String getAuthor() {
    return GalroliaJNI.DeviceDescription_getAuthor(swigCPtr, this);
  }

  public void setAuthor(String str) {
    GalroliaJNI.DeviceDescription_setAuthor(swigCPtr, this, str);
  }

  public String getChangeLog() {
    return GalroliaJNI.DeviceDescription_getChangeLog(swigCPtr, this);
  }

  public void setChangeLog(String str) {
    GalroliaJNI.DeviceDescription_setChangeLog(swigCPtr, this, str);
  }

  public String getFxmlContent() {
    return GalroliaJNI.DeviceDescription_getFxmlContent(swigCPtr, this);
  }

  public void setFxmlContent(String str) {
    GalroliaJNI.DeviceDescription_setFxmlContent(swigCPtr, this, str);
  }

  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.DeviceDescription_getDriverType(swigCPtr, this));
  }

  public ENBOType getNBOType() {
    return ENBOType.swigToEnum(GalroliaJNI.DeviceDescription_getNBOType(swigCPtr, this));
  }

  public void setNBOType(ENBOType nboType) {
    // swigValue() turns the enum into the integer the native side stores, and getNBOType maps it
    // back with swigToEnum.
    GalroliaJNI.DeviceDescription_setNBOType(swigCPtr, this, nboType.swigValue());
  }

  public boolean isInitialized() {
    return GalroliaJNI.DeviceDescription_isInitialized(swigCPtr, this);
  }

  public void setInitialized(boolean init) {
    GalroliaJNI.DeviceDescription_setInitialized(swigCPtr, this, init);
  }

  public void addSubDeviceDescription(SubDeviceDescription value) {
    GalroliaJNI.DeviceDescription_addSubDeviceDescription(swigCPtr, this, SubDeviceDescription.getCPtr(value), value);
  }

  public SubDeviceDescriptionVector getSubDeviceDescriptionList() {
    // This list proxy is created as owner, so deleting it or letting it be collected frees the
    // native vector it wraps. The parameter and group lists below are created as non-owning.
    return new SubDeviceDescriptionVector(GalroliaJNI.DeviceDescription_getSubDeviceDescriptionList(swigCPtr, this), true);
  }

  public SubDeviceDescription getSubDeviceDescription(int index) {
    long cPtr = GalroliaJNI.DeviceDescription_getSubDeviceDescription(swigCPtr, this, index);
    // A 0 pointer from the native side becomes null; otherwise the returned proxy owns the pointer
    // and frees it on delete().
    return (cPtr == 0) ? null : new SubDeviceDescription(cPtr, true);
  }

  public void addParamsDescription(ParamDescription description) {
    GalroliaJNI.DeviceDescription_addParamsDescription(swigCPtr, this, ParamDescription.getCPtr(description), description);
  }

  public ParamDescription getParamsDescription(int index) {
    long cPtr = GalroliaJNI.DeviceDescription_getParamsDescription(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ParamDescription(cPtr, true);
  }

  public ParamDescriptionVector getParamsDescriptionList() {
    // Created as non-owning, so deleting the returned vector proxy never frees the native list.
    return new ParamDescriptionVector(GalroliaJNI.DeviceDescription_getParamsDescriptionList(swigCPtr, this), false);
  }

  public void setParamDescriptionList(ParamDescriptionVector value) {
    // Passes the vector's pointer, or 0 for null, together with the Java reference.
    GalroliaJNI.DeviceDescription_setParamDescriptionList(swigCPtr, this, ParamDescriptionVector.getCPtr(value), value);
  }

  public DriverDescription getDriverDescription() {
    // createProxy with false gives a proxy that never frees the native driver description.
    return DriverDescription.createProxy(GalroliaJNI.DeviceDescription_getDriverDescription(swigCPtr, this), false);
  }

  public void setDriverDescription(DriverDescription value) {
    GalroliaJNI.DeviceDescription_setDriverDescription(swigCPtr, this, DriverDescription.getCPtr(value), value);
  }

  public void addSubDeviceGroupDescription(SubDeviceGroupDescription value) {
    GalroliaJNI.DeviceDescription_addSubDeviceGroupDescription(swigCPtr, this, SubDeviceGroupDescription.getCPtr(value), value);
  }

  public SubDeviceGroupDescriptionVector getSubDeviceGroupDescriptionList() {
    return new SubDeviceGroupDescriptionVector(GalroliaJNI.DeviceDescription_getSubDeviceGroupDescriptionList(swigCPtr, this), false);
  }

  public void setSubDeviceGroupDescriptionList(SubDeviceGroupDescriptionVector vect) {
    GalroliaJNI.DeviceDescription_setSubDeviceGroupDescriptionList(swigCPtr, this, SubDeviceGroupDescriptionVector.getCPtr(vect), vect);
  }

  public SubDeviceGroupDescription getSubDeviceGroupDescription(int index) {
    long cPtr = GalroliaJNI.DeviceDescription_getSubDeviceGroupDescription(swigCPtr, this, index);
    // Follows the same rule as the sub-device getter: null for a 0 pointer, otherwise an owning
    // proxy.
    return (cPtr == 0) ? null : new SubDeviceGroupDescription(cPtr, true);
  }

}
