package com.galrolia.api;

/**
 * brief Description of a function.
 */
public class FunctionDescription {
    private transient long swigCPtr;
    private transient boolean swigCMemOwn;

    /**
     * cMemoryOwn decides whether delete and finalize free the native object.
     */
    protected FunctionDescription(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(FunctionDescription obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Changes only the flag and frees nothing. Setting false leaves freeing to whoever holds the
     * pointer elsewhere.
     */
    protected void swigSetCMemOwn(boolean own) {
        swigCMemOwn = own;
    }

    @SuppressWarnings({"deprecation", "removal"})
    protected void finalize() {
        delete();
    }

    /**
     * Frees native memory only when owned, then zeroes the pointer, so repeated calls are
     * harmless.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                GalroliaJNI.delete_FunctionDescription(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public FunctionDescription() {
        this(GalroliaJNI.new_FunctionDescription(), true);
    }

    public EFunctionType getType() { return EFunctionType.swigToEnum(GalroliaJNI.FunctionDescription_getType(swigCPtr, this)); }

    /**
     * A null type throws NullPointerException before any native call.
     */
    public void setType(EFunctionType type) { GalroliaJNI.FunctionDescription_setType(swigCPtr, this, type.swigValue()); }

    public String getName() { return GalroliaJNI.FunctionDescription_getName(swigCPtr, this); }

    public void setName(String name) { GalroliaJNI.FunctionDescription_setName(swigCPtr, this, name); }

    /**
     * Add function descriptions for your input parameters, with the parameter number as the key and the parameter type as the value.
     * @param key     The index of the parameter starting from 1 (param order is important !).
     * @param paramType the parameter type.
     */
    public void addInputParam(short key, int paramType) { GalroliaJNI.FunctionDescription_addInputParam(swigCPtr, this, key, paramType); }

    /**
     * The map is wrapped with ownership false, so deleting or finalizing the returned map never
     * frees the native storage behind it.
     */
    public UShortUCharMap getInputParams() { return new UShortUCharMap(GalroliaJNI.FunctionDescription_getInputParams(swigCPtr, this), false); }

    /**
     * Add function descriptions for your output parameters, with the parameter number as the key and the parameter type as the value.
     * @param key     The index of the parameter starting from 1, not required to be same as the input parameter.
     * @param paramType the parameter type.
     */
    public void addOutputParam(short key, int paramType) { GalroliaJNI.FunctionDescription_addOutputParam(swigCPtr, this, key, paramType); }

    /**
     * Same non-owning wrapper as getInputParams. Output keys are numbered independently of input
     * keys.
     */
    public UShortUCharMap getOutputParams() { return new UShortUCharMap(GalroliaJNI.FunctionDescription_getOutputParams(swigCPtr, this), false); }

    public void addConnection(int connection) { GalroliaJNI.FunctionDescription_addConnection(swigCPtr, this, connection); }

    /**
     * Returned without ownership, so the vector's delete leaves the native storage in place.
     */
    public UShortVector getConnections() { return new UShortVector(GalroliaJNI.FunctionDescription_getConnections(swigCPtr, this), false); }

}
