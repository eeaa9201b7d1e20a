/*
 * Wraps a native configuration object reached through a long handle, and every accessor forwards
 * that handle plus this wrapper to a static GalroliaJNI method. The swigCMemOwn flag decides
 * whether delete() passes the handle to GalroliaJNI.delete_Config. delete() zeroes the pointer, so
 * it acts on a given handle at most once, and finalize() calls it as a fallback. After delete(),
 * the handle is 0, and any later accessor passes 0 on to GalroliaJNI.
 */
package com.galrolia.api;

public class Config {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected Config(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Config obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so an explicit call and finalize() cannot both reach delete_Config with the same
   * handle. The flag is cleared before that call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_Config(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Config() {
    this(GalroliaJNI.new_Config(), true);
  }

  public void fromXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.Config_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.Config_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public StringVector getLibraryPaths() {
    // The returned vector is built with ownership flag false, whereas Constraint's list getters
    // pass true.
    return new StringVector(GalroliaJNI.Config_getLibraryPaths(swigCPtr, this), false);
  }

  public void setLibraryPaths(StringVector libraryPaths) {
    GalroliaJNI.Config_setLibraryPaths(swigCPtr, this, StringVector.getCPtr(libraryPaths), libraryPaths);
  }

  public StringVector getDriverList() {
    return new StringVector(GalroliaJNI.Config_getDriverList(swigCPtr, this), false);
  }

  public DeviceConfigVector getDeviceList() {
    return new DeviceConfigVector(GalroliaJNI.Config_getDeviceList(swigCPtr, this), false);
  }

  public void setDeviceList(DeviceConfigVector deviceList) {
    GalroliaJNI.Config_setDeviceList(swigCPtr, this, DeviceConfigVector.getCPtr(deviceList), deviceList);
  }

  public void addDeviceConfig(DeviceConfig deviceConf) {
    GalroliaJNI.Config_addDeviceConfig(swigCPtr, this, DeviceConfig.getCPtr(deviceConf), deviceConf);
  }

  public String getConfigPath() {
    return GalroliaJNI.Config_getConfigPath(swigCPtr, this);
  }

  public void setConfigPath(String _configPath) {
    GalroliaJNI.Config_setConfigPath(swigCPtr, this, _configPath);
  }

}
