/*
 * Holds a driver configuration that keeps its own handle alongside the one held by DriverConfig.
 * It reads and writes the config file, module, device and parent names through GalroliaJNI. Its
 * delete frees its own handle when owned and then calls super.delete, so one call releases both
 * levels.
 */
package com.galrolia.api;

public class MicroManagerDriverConfig extends DriverConfig {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected MicroManagerDriverConfig(long cPtr, boolean cMemoryOwn) {
    // The superclass gets the handle converted by MicroManagerDriverConfig_SWIGSmartPtrUpcast and
    // always owns it, while this class's ownership follows cMemoryOwn.
    super(GalroliaJNI.MicroManagerDriverConfig_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MicroManagerDriverConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Keeps the two ownership flags in step whenever ownership changes.
   */
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  /**
   * Runs super.delete even when this level's handle is already 0, so the superclass's handle is
   * still released.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_MicroManagerDriverConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public MicroManagerDriverConfig() {
    this(GalroliaJNI.new_MicroManagerDriverConfig(), true);
  }

  /**
   * Reads the type as a number from GalroliaJNI and maps it to an EDriverType constant.
   */
  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.MicroManagerDriverConfig_getDriverType(swigCPtr, this));
  }

  public String getConfigFile() {
    return GalroliaJNI.MicroManagerDriverConfig_getConfigFile(swigCPtr, this);
  }

  public void setConfigFile(String configFile) {
    GalroliaJNI.MicroManagerDriverConfig_setConfigFile(swigCPtr, this, configFile);
  }

  public String getModuleName() {
    return GalroliaJNI.MicroManagerDriverConfig_getModuleName(swigCPtr, this);
  }

  public void setModuleName(String moduleName) {
    GalroliaJNI.MicroManagerDriverConfig_setModuleName(swigCPtr, this, moduleName);
  }

  public String getDeviceName() {
    return GalroliaJNI.MicroManagerDriverConfig_getDeviceName(swigCPtr, this);
  }

  public void setDeviceName(String deviceName) {
    GalroliaJNI.MicroManagerDriverConfig_setDeviceName(swigCPtr, this, deviceName);
  }

  public String getParentName() {
    return GalroliaJNI.MicroManagerDriverConfig_getParentName(swigCPtr, this);
  }

  public void setParentName(String parentName) {
    GalroliaJNI.MicroManagerDriverConfig_setParentName(swigCPtr, this, parentName);
  }

}
