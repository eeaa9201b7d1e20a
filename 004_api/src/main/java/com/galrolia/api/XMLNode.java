/*
 * Wraps one native XML element, covering its name, child elements, typed attributes, CDATA content
 * and text, all read and changed through GalroliaJNI calls on the stored pointer. Lookups return
 * new wrappers that own their native results: XMLNode for a child, XMLNodeVector for a child list,
 * and XMLAttribute or XMLAttributeVector for attributes. The same ownership pair as in the other
 * wrappers decides whether delete and finalize free the native node.
 */
package com.galrolia.api;

public class XMLNode {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected XMLNode(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XMLNode obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native pointer to the caller. The flag is cleared first, so the delete call only
   * zeroes the pointer, and a wrapper that does not own its node throws.
   */
  protected static long swigRelease(XMLNode obj) {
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
   * A second call finds the pointer already zero and returns. A non-owning wrapper only zeroes its
   * pointer and frees nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_XMLNode(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public XMLNode() {
    this(GalroliaJNI.new_XMLNode__SWIG_0(), true);
  }

  public XMLNode(XMLNode source) {
    // The source wrapper is passed alongside its pointer, which keeps it reachable for the
    // duration of the native call. A null source passes pointer 0.
    this(GalroliaJNI.new_XMLNode__SWIG_1(getCPtr(source), source), true);
  }

  public XMLNode addChild(String name) {
    return new XMLNode(GalroliaJNI.XMLNode_addChild__SWIG_0(swigCPtr, this, name), true);
  }

  public XMLNode addChild() {
    return new XMLNode(GalroliaJNI.XMLNode_addChild__SWIG_1(swigCPtr, this), true);
  }

  public void removeChild(String name) {
    GalroliaJNI.XMLNode_removeChild(swigCPtr, this, name);
  }

  public XMLNode getChild(String name) {
    return new XMLNode(GalroliaJNI.XMLNode_getChild(swigCPtr, this, name), true);
  }

  /**
   * Filters the children by name, whereas getChildren() takes no filter. In both cases the
   * returned list wrapper owns its native vector.
   */
  public XMLNodeVector getChildren(String name) {
    return new XMLNodeVector(GalroliaJNI.XMLNode_getChildren__SWIG_0(swigCPtr, this, name), true);
  }

  public XMLNodeVector getChildren() {
    return new XMLNodeVector(GalroliaJNI.XMLNode_getChildren__SWIG_1(swigCPtr, this), true);
  }

  public void setName(String newName) {
    GalroliaJNI.XMLNode_setName(swigCPtr, this, newName);
  }

  public String getName() {
    return GalroliaJNI.XMLNode_getName(swigCPtr, this);
  }

  public boolean isEmpty() {
    return GalroliaJNI.XMLNode_isEmpty(swigCPtr, this);
  }

  /**
   * Java overload resolution picks the native entry from the static type of val. For example,
   * addAttribute("n", 5) calls the int variant, 5L the long variant, (short) 5 the short variant,
   * 'a' the char variant and 5.0 the double variant.
   */
  public void addAttribute(String name, String val) {
    GalroliaJNI.XMLNode_addAttribute__SWIG_0(swigCPtr, this, name, val);
  }

  public void addAttribute(String name, boolean val) {
    GalroliaJNI.XMLNode_addAttribute__SWIG_1(swigCPtr, this, name, val);
  }

  public void addAttribute(String name, long val) {
    GalroliaJNI.XMLNode_addAttribute__SWIG_2(swigCPtr, this, name, val);
  }

  public void addAttribute(String name, int val) {
    GalroliaJNI.XMLNode_addAttribute__SWIG_3(swigCPtr, this, name, val);
  }

  public void addAttribute(String name, short val) {
    GalroliaJNI.XMLNode_addAttribute__SWIG_4(swigCPtr, this, name, val);
  }

  public void addAttribute(String name, char val) {
    GalroliaJNI.XMLNode_addAttribute__SWIG_5(swigCPtr, this, name, val);
  }

  public void addAttribute(String name, double val) {
    GalroliaJNI.XMLNode_addAttribute__SWIG_6(swigCPtr, this, name, val);
  }

  /**
   * The attribute wrapper is built as owning, so the native attribute is freed when this wrapper
   * is deleted or finalized.
   */
  public XMLAttribute getAttribute(String name) {
    return new XMLAttribute(GalroliaJNI.XMLNode_getAttribute(swigCPtr, this, name), true);
  }

  /**
   * The returned list owns its native vector, and get on that list yields non-owning attribute
   * wrappers.
   */
  public XMLAttributeVector getAttributes() {
    return new XMLAttributeVector(GalroliaJNI.XMLNode_getAttributes(swigCPtr, this), true);
  }

  public void addCDATA(String content) {
    GalroliaJNI.XMLNode_addCDATA(swigCPtr, this, content);
  }

  public String getText() {
    return GalroliaJNI.XMLNode_getText(swigCPtr, this);
  }

}
