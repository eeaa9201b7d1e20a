/*
 * Wraps one native USB-device record so Java code can read and write its ids, descriptor strings,
 * interface count, driver name and hub and port position. Every accessor passes the stored native
 * address and this object to GalroliaJNI, so the data lives in native memory, not in Java fields.
 * The swigCMemOwn flag decides whether delete(), called directly or from finalize(), frees that
 * memory.
 */
package com.galrolia.api;

public class UsbInfo {
  /**
   * Native address of the record; it is zero after delete() or swigRelease(), and accessors then
   * pass zero to native code.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native record, as for objects made by the public
   * no-argument constructor.
   */
  protected transient boolean swigCMemOwn;

  protected UsbInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UsbInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands native ownership to the caller: it returns the address, clears the flag so delete() only
   * zeroes the pointer without freeing, and leaves obj detached. A null obj yields 0, and a
   * non-owning obj throws.
   */
  protected static long swigRelease(UsbInfo obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Repeated calls are harmless because the flag is cleared before the native free and the pointer
   * is zeroed, so finalize() after an explicit delete() frees nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_UsbInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UsbInfo() {
    this(GalroliaJNI.new_UsbInfo(), true);
  }

  public int getVid() {
    return GalroliaJNI.UsbInfo_getVid(swigCPtr, this);
  }

  public void setVid(int vid) {
    GalroliaJNI.UsbInfo_setVid(swigCPtr, this, vid);
  }

  public int getPid() {
    return GalroliaJNI.UsbInfo_getPid(swigCPtr, this);
  }

  public void setPid(int pid) {
    GalroliaJNI.UsbInfo_setPid(swigCPtr, this, pid);
  }

  public String getManufacturer() {
    return GalroliaJNI.UsbInfo_getManufacturer(swigCPtr, this);
  }

  public void setManufacturer(String manufacturer) {
    GalroliaJNI.UsbInfo_setManufacturer(swigCPtr, this, manufacturer);
  }

  public String getProduct() {
    return GalroliaJNI.UsbInfo_getProduct(swigCPtr, this);
  }

  public void setProduct(String product) {
    GalroliaJNI.UsbInfo_setProduct(swigCPtr, this, product);
  }

  public String getSerialNumber() {
    return GalroliaJNI.UsbInfo_getSerialNumber(swigCPtr, this);
  }

  public void setSerialNumber(String serialNumber) {
    GalroliaJNI.UsbInfo_setSerialNumber(swigCPtr, this, serialNumber);
  }

  public short getNumInterface() {
    return GalroliaJNI.UsbInfo_getNumInterface(swigCPtr, this);
  }

  public void setNumInterface(short numInterface) {
    GalroliaJNI.UsbInfo_setNumInterface(swigCPtr, this, numInterface);
  }

  public String getAssociateDriver() {
    return GalroliaJNI.UsbInfo_getAssociateDriver(swigCPtr, this);
  }

  public void setAssociateDriver(String associateDriver) {
    GalroliaJNI.UsbInfo_setAssociateDriver(swigCPtr, this, associateDriver);
  }

  public short getHub() {
    return GalroliaJNI.UsbInfo_getHub(swigCPtr, this);
  }

  public void setHub(short hub) {
    GalroliaJNI.UsbInfo_setHub(swigCPtr, this, hub);
  }

  public short getPort() {
    return GalroliaJNI.UsbInfo_getPort(swigCPtr, this);
  }

  public void setPort(short port) {
    GalroliaJNI.UsbInfo_setPort(swigCPtr, this, port);
  }

}
