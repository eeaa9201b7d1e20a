/*
 * Java side of a native error listener meant to be subclassed: the constructor creates the native
 * object and hands this instance to GalroliaJNI through ErrorListener_director_connect, and
 * handleError forwards to GalroliaJNI unless a subclass overrides it. The ownership flag decides
 * whether delete frees the native object; swigReleaseOwnership and swigTakeOwnership change it on
 * both sides through ErrorListener_change_ownership.
 */
package com.galrolia.api;

/**
 * brief Error listener class.
 * <p>
 * Class to be extended in order to handle errors.
 */
public class ErrorListener {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ErrorListener(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(ErrorListener obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(ErrorListener obj) {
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

    @SuppressWarnings({"deprecation", "removal"})
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                GalroliaJNI.delete_ErrorListener(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    protected void swigDirectorDisconnect() {
        // Clearing the flag before delete drops the address without freeing the native object.
        swigCMemOwn = false;
        delete();
    }

    public void swigReleaseOwnership() {
        swigCMemOwn = false;
        GalroliaJNI.ErrorListener_change_ownership(this, swigCPtr, false);
    }

    public void swigTakeOwnership() {
        swigCMemOwn = true;
        GalroliaJNI.ErrorListener_change_ownership(this, swigCPtr, true);
    }

    /**
     * brief Callback for error handling.
     * @param errorCode the generated error code.
     * @param errorMessage the error message.
     */
    public void handleError(short errorCode, String errorMessage) { GalroliaJNI.ErrorListener_handleError(swigCPtr, this, errorCode, errorMessage); }

    public ErrorListener() {
        this(GalroliaJNI.new_ErrorListener(), true);
        // The connect call needs swigCPtr, so it can only run after this(...) has stored the new
        // native object.
        GalroliaJNI.ErrorListener_director_connect(this, swigCPtr, true, true);
    }

}
