/*
 * Wraps a native XML document that is loaded from and saved to a file path, and returns parts of
 * its tree as XMLNode wrappers. Each method forwards the stored pointer to GalroliaJNI. The
 * delete, finalize and swigRelease methods free the native document only while swigCMemOwn is
 * true.
 */
package com.galrolia.api;

public class XMLDocument {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected XMLDocument(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XMLDocument obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the pointer and leaves this wrapper empty without freeing the document. It throws if
   * this wrapper does not own the document, and returns 0 for null.
   */
  protected static long swigRelease(XMLDocument obj) {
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
   * The ownership flag is cleared before the native free, and the pointer is zeroed, so a second
   * call or a later finalize does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_XMLDocument(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public XMLDocument() {
    this(GalroliaJNI.new_XMLDocument(), true);
  }

  public void loadFile(String path) throws GalroliaException {
    GalroliaJNI.XMLDocument_loadFile(swigCPtr, this, path);
  }

  /**
   * Reports failure as a boolean, whereas loadFile declares GalroliaException.
   */
  public boolean tryLoadingFile(String path) {
    return GalroliaJNI.XMLDocument_tryLoadingFile(swigCPtr, this, path);
  }

  public void saveFile(String path) throws GalroliaException {
    GalroliaJNI.XMLDocument_saveFile(swigCPtr, this, path);
  }

  /**
   * The node wrapper is built as owning, so deleting or finalizing it frees the native node object
   * it points to.
   */
  public XMLNode getChild(String name) {
    return new XMLNode(GalroliaJNI.XMLDocument_getChild(swigCPtr, this, name), true);
  }

  public XMLNode toXMLNode() {
    return new XMLNode(GalroliaJNI.XMLDocument_toXMLNode(swigCPtr, this), true);
  }

}
