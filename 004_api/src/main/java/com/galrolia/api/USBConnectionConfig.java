/*
 * A Java proxy for a native USB connection configuration object. It holds the native address and
 * forwards each getter, setter and XML call to GalroliaJNI with that address. The base
 * ConnectionConfig proxy is given a separately upcast pointer and keeps its own ownership flag.
 * Because of this, delete releases the derived native object first and then the base.
 */
package com.galrolia.api;

public class USBConnectionConfig extends com.galrolia.api.ConnectionConfig {
  /**
   * Native address of this object. It becomes 0 after delete, and from then on every forwarded
   * call passes 0.
   */
  private transient long swigCPtr;
  /**
   * Tracks whether this proxy frees the native USB object. It is kept apart from the ownership
   * flag held by the base class.
   */
  private transient boolean swigCMemOwnDerived;

  protected USBConnectionConfig(long swigCPtr, boolean cMemoryOwn) {
    // The base always receives ownership true for the upcast pointer, while cMemoryOwn only sets
    // the derived flag below.
    super(GalroliaJNI.USBConnectionConfig_SWIGSmartPtrUpcast(swigCPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    this.swigCPtr = swigCPtr;
  }

  protected static long getCPtr(USBConnectionConfig obj) {
    // A null proxy maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    // Both flags are kept in step, so the derived and base objects agree on who frees the native
    // memory.
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  protected void finalize() {
    delete();
  }

  /**
   * Calling this more than once is harmless because the pointer is zeroed. The flag is cleared
   * before the native delete so a second call cannot free the object again. super.delete runs on
   * every call.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_USBConnectionConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public USBConnectionConfig() {
    // The native object is created here and owned by this proxy.
    this(GalroliaJNI.new_USBConnectionConfig(), true);
  }

  public void fromXML(XMLNode node) throws GalroliaException {
    // Both the address and the Java object are passed for this and for node.
    GalroliaJNI.USBConnectionConfig_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.USBConnectionConfig_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public EConnectionType getType() {
    return EConnectionType.swigToEnum(GalroliaJNI.USBConnectionConfig_getType(swigCPtr, this));
  }

  public long getMatchBitField() {
    return GalroliaJNI.USBConnectionConfig_getMatchBitField(swigCPtr, this);
  }

  public void setMatchBitField(long val) {
    GalroliaJNI.USBConnectionConfig_setMatchBitField(swigCPtr, this, val);
  }

  public int getVid() {
    return GalroliaJNI.USBConnectionConfig_getVid(swigCPtr, this);
  }

  public void setVid(int val) {
    GalroliaJNI.USBConnectionConfig_setVid(swigCPtr, this, val);
  }

  public int getPid() {
    return GalroliaJNI.USBConnectionConfig_getPid(swigCPtr, this);
  }

  public void setPid(int val) {
    GalroliaJNI.USBConnectionConfig_setPid(swigCPtr, this, val);
  }

  public String getManufacturer() {
    return GalroliaJNI.USBConnectionConfig_getManufacturer(swigCPtr, this);
  }

  public void setManufacturer(String val) {
    GalroliaJNI.USBConnectionConfig_setManufacturer(swigCPtr, this, val);
  }

  public String getProduct() {
    return GalroliaJNI.USBConnectionConfig_getProduct(swigCPtr, this);
  }

  public void setProduct(String val) {
    GalroliaJNI.USBConnectionConfig_setProduct(swigCPtr, this, val);
  }

  public String getSerialNumber() {
    return GalroliaJNI.USBConnectionConfig_getSerialNumber(swigCPtr, this);
  }

  public void setSerialNumber(String val) {
    GalroliaJNI.USBConnectionConfig_setSerialNumber(swigCPtr, this, val);
  }

  public String getWaitingAns() {
    return GalroliaJNI.USBConnectionConfig_getWaitingAns(swigCPtr, this);
  }

  public void setWaitingAns(String val) {
    GalroliaJNI.USBConnectionConfig_setWaitingAns(swigCPtr, this, val);
  }

  public short getNumInterface() {
    return GalroliaJNI.USBConnectionConfig_getNumInterface(swigCPtr, this);
  }

  public void setNumInterface(short val) {
    GalroliaJNI.USBConnectionConfig_setNumInterface(swigCPtr, this, val);
  }

  public int getSubDeviceTag() {
    return GalroliaJNI.USBConnectionConfig_getSubDeviceTag(swigCPtr, this);
  }

  public void setSubDeviceTag(int val) {
    GalroliaJNI.USBConnectionConfig_setSubDeviceTag(swigCPtr, this, val);
  }

}
