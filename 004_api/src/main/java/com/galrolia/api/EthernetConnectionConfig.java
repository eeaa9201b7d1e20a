/*
 * Holds Ethernet connection settings in a native object and exposes them as getters and setters
 * that forward straight to GalroliaJNI, plus XML reading and writing. Each instance carries two
 * native addresses: its own, and an upcast one handed to ConnectionConfig, each with its own
 * ownership flag. delete clears its own part first, then the base part.
 */
package com.galrolia.api;

/**
 * brief Configuration used for Ethernet connection.
 *
 * See ::ConnectionConfig
 */
public class EthernetConnectionConfig extends ConnectionConfig {
    private transient long swigCPtr;
    private transient boolean swigCMemOwnDerived;

    protected EthernetConnectionConfig(long cPtr, boolean cMemoryOwn) {
        // The base always gets its upcast address marked as owned, whatever cMemoryOwn is; only
        // the derived flag follows the argument.
        super(GalroliaJNI.EthernetConnectionConfig_SWIGSmartPtrUpcast(cPtr), true);
        swigCMemOwnDerived = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(EthernetConnectionConfig obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void swigSetCMemOwn(boolean own) {
        // Both flags must change together, or delete would free one part and keep the other.
        swigCMemOwnDerived = own;
        super.swigSetCMemOwn(own);
    }

    @SuppressWarnings({"deprecation", "removal"})
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwnDerived) {
                swigCMemOwnDerived = false;
                GalroliaJNI.delete_EthernetConnectionConfig(swigCPtr);
            }
            swigCPtr = 0;
        }
        // Runs even when swigCPtr is already 0, so the base part is handled even when the derived
        // address was cleared by an earlier call.
        super.delete();
    }

    public EthernetConnectionConfig() {
        this(GalroliaJNI.new_EthernetConnectionConfig(), true);
    }

    /**
     * Both the pointer and the node object are passed, which keeps the node reachable during the
     * call. Failures surface as GalroliaException.
     */
    public void fromXML(XMLNode node) throws GalroliaException { GalroliaJNI.EthernetConnectionConfig_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node); }

    public void toXML(XMLNode node) throws GalroliaException { GalroliaJNI.EthernetConnectionConfig_toXML(swigCPtr, this, XMLNode.getCPtr(node), node); }

    public EConnectionType getType() { return EConnectionType.swigToEnum(GalroliaJNI.EthernetConnectionConfig_getType(swigCPtr, this)); }

    /**
     * Server/client choice and address type are plain short codes; any value is passed to the
     * native side unchecked.
     */
    public short getServerClient() { return GalroliaJNI.EthernetConnectionConfig_getServerClient(swigCPtr, this); }

    public void setServerClient(short serverClient) { GalroliaJNI.EthernetConnectionConfig_setServerClient(swigCPtr, this, serverClient); }

    public short getAddressType() { return GalroliaJNI.EthernetConnectionConfig_getAddressType(swigCPtr, this); }

    public void setAddressType(short addressType) { GalroliaJNI.EthernetConnectionConfig_setAddressType(swigCPtr, this, addressType); }

    /**
     * Addresses and mask travel as Java long and are passed on unchanged; this code does no range
     * check or format conversion.
     */
    public long getIpAddress() { return GalroliaJNI.EthernetConnectionConfig_getIpAddress(swigCPtr, this); }

    public void setIpAddress(long ip0) { GalroliaJNI.EthernetConnectionConfig_setIpAddress(swigCPtr, this, ip0); }

    public long getMask() { return GalroliaJNI.EthernetConnectionConfig_getMask(swigCPtr, this); }

    public void setMask(long mask0) { GalroliaJNI.EthernetConnectionConfig_setMask(swigCPtr, this, mask0); }

    public long getGateWAddress() { return GalroliaJNI.EthernetConnectionConfig_getGateWAddress(swigCPtr, this); }

    public void setGateWAddress(long gateWAddress) { GalroliaJNI.EthernetConnectionConfig_setGateWAddress(swigCPtr, this, gateWAddress); }

    public int getPort() { return GalroliaJNI.EthernetConnectionConfig_getPort(swigCPtr, this); }

    public void setPort(int port) { GalroliaJNI.EthernetConnectionConfig_setPort(swigCPtr, this, port); }

}
