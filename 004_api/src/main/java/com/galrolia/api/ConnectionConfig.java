/*
 * Wraps a native connection configuration by handle and turns a raw handle into the matching Java
 * subclass. createProxy probes the handle through a temporary non-owning ConnectionConfig and
 * reads getRealType(). For codes 1, 2 and 3 it builds an Advanced, Ethernet or USB wrapper, and
 * for any other code a plain ConnectionConfig. The castTo helpers instead ask GalroliaJNI for a
 * converted handle and return null when it yields 0. Ownership follows the same swigCMemOwn and
 * delete() rule as the other wrappers.
 */
package com.galrolia.api;

public class ConnectionConfig {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected ConnectionConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnectionConfig obj) {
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
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_ConnectionConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static ConnectionConfig createProxy(long cPtr, boolean cMemoryOwn) {
    // A 0 handle maps to null rather than to a wrapper around nothing.
    if ( cPtr == 0 ) {
      return null;
    }
    
    // The probe is built with ownership false, so discarding it never passes the handle to
    // delete_ConnectionConfig. Only the returned wrapper receives cMemoryOwn.
    ConnectionConfig connConf = new ConnectionConfig(cPtr, false);
    int type = connConf.getRealType();
    
    switch( type ) {
    case 1:
      return new AdvancedConnectionConfig(cPtr, cMemoryOwn);
    case 2:
      return new EthernetConnectionConfig(cPtr, cMemoryOwn);
    case 3:
      return new USBConnectionConfig(cPtr, cMemoryOwn);
    }
    
    // Any other code, for example 0 or 4, falls through to a base wrapper that still keeps the
    // caller's ownership flag.
    return new ConnectionConfig(cPtr, cMemoryOwn);
  }
  
  public ConnectionConfig() {
    this(GalroliaJNI.new_ConnectionConfig__SWIG_0(), true);
  }

  public ConnectionConfig(short type_) {
    this(GalroliaJNI.new_ConnectionConfig__SWIG_1(type_), true);
  }

  public void fromXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.ConnectionConfig_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.ConnectionConfig_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public EConnectionType getType() {
    return EConnectionType.swigToEnum(GalroliaJNI.ConnectionConfig_getType(swigCPtr, this));
  }

  public int getTag() {
    return GalroliaJNI.ConnectionConfig_getTag(swigCPtr, this);
  }

  public void setTag(int tag) {
    GalroliaJNI.ConnectionConfig_setTag(swigCPtr, this, tag);
  }

  public static AdvancedConnectionConfig castToAdvancedConnectionConfig(ConnectionConfig conf) {
    long cPtr = GalroliaJNI.ConnectionConfig_castToAdvancedConnectionConfig(ConnectionConfig.getCPtr(conf), conf);
    // A non-zero result is wrapped with ownership true, whatever conf's own flag is.
    return (cPtr == 0) ? null : new AdvancedConnectionConfig(cPtr, true);
  }

  public static USBConnectionConfig castToUSBConnectionConfig(ConnectionConfig conf) {
    long cPtr = GalroliaJNI.ConnectionConfig_castToUSBConnectionConfig(ConnectionConfig.getCPtr(conf), conf);
    return (cPtr == 0) ? null : new USBConnectionConfig(cPtr, true);
  }

  public static EthernetConnectionConfig castToEthernetConnectionConfig(ConnectionConfig conf) {
    long cPtr = GalroliaJNI.ConnectionConfig_castToEthernetConnectionConfig(ConnectionConfig.getCPtr(conf), conf);
    return (cPtr == 0) ? null : new EthernetConnectionConfig(cPtr, true);
  }

  public int getRealType() {
    return GalroliaJNI.ConnectionConfig_getRealType(swigCPtr, this);
  }

}
