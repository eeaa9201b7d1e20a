package com.galrolia.api;

/**
 * brief Function listener class.
 * <p>
 * Class to be extended in order to be told when a sub-device function has been executed.
 */
public class FunctionListener {
    /**
     * Native listener address; 0 once deleted or disconnected.
     */
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected FunctionListener(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(FunctionListener obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Throws unless this wrapper owns the native object. It returns the pointer and leaves this
     * wrapper with pointer 0.
     */
    protected static long swigRelease(FunctionListener obj) {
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

    /**
     * Runs only when collected; delete() frees an owned native listener promptly.
     */
    @SuppressWarnings({"deprecation", "removal"})
    protected void finalize() {
        delete();
    }

    /**
     * The flag is cleared before the native free, so delete() and finalize release the listener at
     * most once.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                GalroliaJNI.delete_FunctionListener(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Ownership is dropped before delete so only the pointer is cleared and the native object is
     * not freed here.
     */
    protected void swigDirectorDisconnect() {
        swigCMemOwn = false;
        delete();
    }

    /**
     * After this, delete and finalize no longer free the native listener. The native side is told
     * about the change as well.
     */
    public void swigReleaseOwnership() {
        swigCMemOwn = false;
        GalroliaJNI.FunctionListener_change_ownership(this, swigCPtr, false);
    }

    /**
     * Reverses swigReleaseOwnership: delete() and finalize free the native listener again.
     */
    public void swigTakeOwnership() {
        swigCMemOwn = true;
        GalroliaJNI.FunctionListener_change_ownership(this, swigCPtr, true);
    }

    /**
     * brief Callback after a sub-device function has been executed.
     * @param subDeviceId the sub-device.
     * @param functionType the function executed (set, get or check).
     */
    public void functionExecuted(SubDeviceId subDeviceId, EFunctionType functionType) { GalroliaJNI.FunctionListener_functionExecuted(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, functionType.swigValue()); }

    /**
     * Connecting after creation lets native calls to functionExecuted reach an overriding subclass.
     */
    public FunctionListener() {
        // The owned native object must exist first, since the connect below needs its pointer.
        this(GalroliaJNI.new_FunctionListener(), true);
        GalroliaJNI.FunctionListener_director_connect(this, swigCPtr, true, true);
    }

}
