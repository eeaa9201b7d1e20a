/*
 * Proxies a native advanced connection configuration that is read from and written to XML nodes.
 * It carries a connection type, a provided connector type and a short connection id. It keeps its
 * own address and ownership flag beside those of ConnectionConfig, whose part is built from an
 * upcast address.
 */
package com.galrolia.api;

public class AdvancedConnectionConfig extends ConnectionConfig {
	private transient long swigCPtr;
	private transient boolean swigCMemOwnDerived;

	protected AdvancedConnectionConfig(long cPtr, boolean cMemoryOwn) {
		// The base part is always created as owning, while this class's flag follows the caller's
		// cMemoryOwn.
		super(GalroliaJNI.AdvancedConnectionConfig_SWIGSmartPtrUpcast(cPtr), true);
		swigCMemOwnDerived = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(AdvancedConnectionConfig obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void swigSetCMemOwn(boolean own) {
		swigCMemOwnDerived = own;
		super.swigSetCMemOwn(own);
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Frees the derived native object when owned and zeroes its address, then always runs the base
	 * delete.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwnDerived) {
				swigCMemOwnDerived = false;
				GalroliaJNI.delete_AdvancedConnectionConfig(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public AdvancedConnectionConfig() {
		this(GalroliaJNI.new_AdvancedConnectionConfig(), true);
	}

	public void fromXML(XMLNode node) throws GalroliaException {
		GalroliaJNI.AdvancedConnectionConfig_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
	}

	public void toXML(XMLNode node) throws GalroliaException {
		GalroliaJNI.AdvancedConnectionConfig_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
	}

	public EConnectionType getType() {
		return EConnectionType.swigToEnum(GalroliaJNI.AdvancedConnectionConfig_getType(swigCPtr, this));
	}

	public EConnectorType getTypeProvided() {
		return EConnectorType.swigToEnum(GalroliaJNI.AdvancedConnectionConfig_getTypeProvided(swigCPtr, this));
	}

	/**
	 * A null type throws NullPointerException at swigValue before any native call.
	 */
	public void setTypeProvided(EConnectorType type) {
		GalroliaJNI.AdvancedConnectionConfig_setTypeProvided(swigCPtr, this, type.swigValue());
	}

	public short getConnectionId() {
		return GalroliaJNI.AdvancedConnectionConfig_getConnectionId(swigCPtr, this);
	}

	public void setConnectionId(short connectionId) {
		GalroliaJNI.AdvancedConnectionConfig_setConnectionId(swigCPtr, this, connectionId);
	}

}
