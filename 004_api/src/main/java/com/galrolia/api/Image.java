package com.galrolia.api;

/**
 * Java handle for a native camera frame. swigCPtr is the native address and swigCMemOwn says
 * whether this wrapper frees it.
 */
public class Image {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Image(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Image obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(Image obj) {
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
   * Clearing the flag before the native free means a repeated delete() or finalize frees the frame
   * at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_Image(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Image() {
    this(GalroliaJNI.new_Image(), true);
  }

  /**
   * Read from native code on each call; nothing is cached in Java.
   */
  public long getWidth() throws GalroliaException {
    return GalroliaJNI.Image_getWidth(swigCPtr, this);
  }

  public long getHeight() throws GalroliaException {
    return GalroliaJNI.Image_getHeight(swigCPtr, this);
  }

  /**
   * Bits per pixel, while getPixelSize gives bytes per pixel.
   */
  public long getBitDepth() throws GalroliaException {
    return GalroliaJNI.Image_getBitDepth(swigCPtr, this);
  }

  /**
   * Bytes per pixel.
   */
  public long getPixelSize() throws GalroliaException {
    return GalroliaJNI.Image_getPixelSize(swigCPtr, this);
  }

  public EPixelType getPixelType() throws GalroliaException {
    return EPixelType.swigToEnum(GalroliaJNI.Image_getPixelType(swigCPtr, this));
  }

  /**
   * The pixels as a Java primitive array whose type follows the pixel type: byte[], short[],
   * int[], float[] or double[].
   */
  public Object getImageData() throws GalroliaException {
    // Returned as Object because the element type varies; cast according to getPixelType().
    return GalroliaJNI.Image_getImageData(swigCPtr, this);
  }

  /**
   * A view of the frame's own metadata, valid while this image is.
   */
  public MetadataMap getMetadata() throws GalroliaException {
    // false: the map does not own the metadata, which stays with this frame.
    return new MetadataMap(GalroliaJNI.Image_getMetadata(swigCPtr, this), false);
  }

}
