/*
 * Presents a native vector of attributes as a java.util.List by forwarding every list operation to
 * a GalroliaJNI entry point that takes the stored native pointer. The public List methods delegate
 * to private do* helpers. The add, remove and removeRange methods bump modCount so that
 * AbstractList iterators can detect structural changes. The swigCPtr and swigCMemOwn pair decides
 * whether delete, finalize or swigRelease frees the native vector. Element wrappers returned by
 * get do not own their native objects, while those returned by remove and set do.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * List view over a native vector. Every read and write goes through GalroliaJNI, and no elements
 * are held on the Java side.
 */
public class XMLAttributeVector extends AbstractList<XMLAttribute> implements RandomAccess {
  /**
   * Native address of the vector. It becomes 0 once the vector is deleted or released, and any
   * later call passes 0 to the native side.
   */
  private transient long swigCPtr;
  /**
   * When true, this wrapper is the one that frees the native vector in delete.
   */
  protected transient boolean swigCMemOwn;

  protected XMLAttributeVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps null to 0, so a missing vector is passed to native calls as a null pointer.
   */
  protected static long getCPtr(XMLAttributeVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers the native vector to the caller. The flag is cleared before delete, so delete only
   * zeroes the pointer instead of freeing it, and the old pointer is returned. A null argument
   * yields 0, and a wrapper that does not own its vector throws.
   */
  protected static long swigRelease(XMLAttributeVector obj) {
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
   * Repeat calls do nothing: the first call zeroes the pointer, so a later call, including one
   * from finalize, skips the block. The flag is cleared before the native free, so the vector is
   * freed at most once, and a non-owning wrapper only drops its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_XMLAttributeVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public XMLAttributeVector(XMLAttribute[] initialElements) {
    this();
    // Setting the capacity to the array length first lets the adds that follow append without
    // regrowing the native storage.
    reserve(initialElements.length);

    for (XMLAttribute element : initialElements) {
      add(element);
    }
  }

  /**
   * There is no reserve call here because an Iterable has no known size.
   */
  public XMLAttributeVector(Iterable<XMLAttribute> initialElements) {
    this();
    for (XMLAttribute element : initialElements) {
      add(element);
    }
  }

  public XMLAttribute get(int index) {
    return doGet(index);
  }

  public XMLAttribute set(int index, XMLAttribute e) {
    return doSet(index, e);
  }

  public boolean add(XMLAttribute e) {
    // Marks a structural change, so an iterator opened before this add throws
    // ConcurrentModificationException on its next step instead of reading shifted elements.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, XMLAttribute e) {
    modCount++;
    doAdd(index, e);
  }

  public XMLAttribute remove(int index) {
    modCount++;
    return doRemove(index);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public boolean isEmpty() {
    // Asks the native side directly rather than computing size() == 0.
    return empty();
  }

  public void clear() {
    doClear();
  }

  public XMLAttributeVector() {
    this(GalroliaJNI.new_XMLAttributeVector__SWIG_0(), true);
  }

  public XMLAttributeVector(XMLAttributeVector other) {
    this(GalroliaJNI.new_XMLAttributeVector__SWIG_1(getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.XMLAttributeVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.XMLAttributeVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.XMLAttributeVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.XMLAttributeVector_doClear(swigCPtr, this);
  }

  public XMLAttributeVector(int count, XMLAttribute value) {
    this(GalroliaJNI.new_XMLAttributeVector__SWIG_2(count, XMLAttribute.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.XMLAttributeVector_doSize(swigCPtr, this);
  }

  private void doAdd(XMLAttribute x) {
    GalroliaJNI.XMLAttributeVector_doAdd__SWIG_0(swigCPtr, this, XMLAttribute.getCPtr(x), x);
  }

  private void doAdd(int index, XMLAttribute x) {
    GalroliaJNI.XMLAttributeVector_doAdd__SWIG_1(swigCPtr, this, index, XMLAttribute.getCPtr(x), x);
  }

  private XMLAttribute doRemove(int index) {
    // The wrapper is built as owning, so the removed element is freed on the native side when this
    // Java object is deleted or finalized.
    return new XMLAttribute(GalroliaJNI.XMLAttributeVector_doRemove(swigCPtr, this, index), true);
  }

  private XMLAttribute doGet(int index) {
    // The wrapper is built with ownership false, so deleting or finalizing the returned element
    // never frees native memory.
    return new XMLAttribute(GalroliaJNI.XMLAttributeVector_doGet(swigCPtr, this, index), false);
  }

  private XMLAttribute doSet(int index, XMLAttribute val) {
    return new XMLAttribute(GalroliaJNI.XMLAttributeVector_doSet(swigCPtr, this, index, XMLAttribute.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.XMLAttributeVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
