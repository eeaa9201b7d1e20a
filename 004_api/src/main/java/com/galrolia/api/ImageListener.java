package com.galrolia.api;

/**
 * brief Image listener class.
 * <p>
 * Class to be extended in order to receive the images a camera delivers.
 */
public class ImageListener {
    /**
     * Native listener address, set to 0 by delete() or swigDirectorDisconnect().
     */
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ImageListener(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(ImageListener obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Throws unless this wrapper owns the native object. It returns the pointer and leaves this
     * wrapper with pointer 0.
     */
    protected static long swigRelease(ImageListener obj) {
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
     * Collector-driven backstop; call delete() to free an owned listener at a known time.
     */
    @SuppressWarnings({"deprecation", "removal"})
    protected void finalize() {
        delete();
    }

    /**
     * Clearing the flag before the native free keeps a repeated delete() or finalize from freeing
     * twice.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                GalroliaJNI.delete_ImageListener(swigCPtr);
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
        GalroliaJNI.ImageListener_change_ownership(this, swigCPtr, false);
    }

    /**
     * Afterwards delete() and finalize free the native listener again; the native side is told
     * too.
     */
    public void swigTakeOwnership() {
        swigCMemOwn = true;
        GalroliaJNI.ImageListener_change_ownership(this, swigCPtr, true);
    }

    /**
     * brief Callback for each new image.
     * @param image the new image, valid only during the call.
     */
    public void handleNewImage(Image image) { GalroliaJNI.ImageListener_handleNewImage(swigCPtr, this, Image.getCPtr(image), image); }

    /**
     * Connecting after creation lets native calls to handleNewImage reach an overriding subclass.
     */
    public ImageListener() {
        // Creates the owned native listener first; the connect that follows needs swigCPtr.
        this(GalroliaJNI.new_ImageListener(), true);
        GalroliaJNI.ImageListener_director_connect(this, swigCPtr, true, true);
    }

}
