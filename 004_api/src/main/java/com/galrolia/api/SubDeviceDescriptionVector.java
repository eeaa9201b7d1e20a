/*
 * Presents a native list of SubDeviceDescription entries as a java.util.List with random access.
 * Reads and edits go through GalroliaJNI calls keyed by the stored address. The structural methods
 * add, remove and removeRange increment modCount first, so iterators from AbstractList throw
 * ConcurrentModificationException after such a change. The native list is freed by delete or the
 * finalizer only while the wrapper owns it, and swigRelease gives that ownership away.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class SubDeviceDescriptionVector extends AbstractList<SubDeviceDescription> implements RandomAccess {
  /**
   * Native address of the list; 0 once delete has run.
   */
  private transient long swigCPtr;
  /**
   * Decides whether delete frees the native list or only forgets its address.
   */
  protected transient boolean swigCMemOwn;

  protected SubDeviceDescriptionVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SubDeviceDescriptionVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers the native list to the caller. Ownership is dropped before delete is called, so
   * delete zeroes the pointer without freeing, and the saved address is returned. It throws for a
   * wrapper that does not own its list and returns 0 for null.
   */
  protected static long swigRelease(SubDeviceDescriptionVector obj) {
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
   * Synchronized, so an explicit call and the finalizer cannot free the list twice. The zeroed
   * pointer makes every later call a no-op.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_SubDeviceDescriptionVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SubDeviceDescriptionVector(SubDeviceDescription[] initialElements) {
    this();
    // Pre-sizing to the array length means the loop below adds every element without growing the
    // native storage partway through.
    reserve(initialElements.length);

    for (SubDeviceDescription element : initialElements) {
      add(element);
    }
  }

  public SubDeviceDescriptionVector(Iterable<SubDeviceDescription> initialElements) {
    this();
    for (SubDeviceDescription element : initialElements) {
      add(element);
    }
  }

  /**
   * Wraps the native result in a fresh owning SubDeviceDescription, so deleting it frees only that
   * returned object. An address of 0 gives null.
   */
  public SubDeviceDescription get(int index) {
    return doGet(index);
  }

  public SubDeviceDescription set(int index, SubDeviceDescription e) {
    return doSet(index, e);
  }

  public boolean add(SubDeviceDescription e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, SubDeviceDescription e) {
    modCount++;
    doAdd(index, e);
  }

  public SubDeviceDescription remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Reached through subList(from, to).clear() in AbstractList, and it removes the whole range in
   * one native call.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public boolean isEmpty() {
    return empty();
  }

  public void clear() {
    doClear();
  }

  public SubDeviceDescriptionVector() {
    this(GalroliaJNI.new_SubDeviceDescriptionVector__SWIG_0(), true);
  }

  public SubDeviceDescriptionVector(SubDeviceDescriptionVector arg0) {
    // Passing the source wrapper beside its address keeps it reachable, so its finalizer cannot
    // free the list mid-copy.
    this(GalroliaJNI.new_SubDeviceDescriptionVector__SWIG_1(SubDeviceDescriptionVector.getCPtr(arg0), arg0), true);
  }

  public long capacity() {
    return GalroliaJNI.SubDeviceDescriptionVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.SubDeviceDescriptionVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.SubDeviceDescriptionVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.SubDeviceDescriptionVector_doClear(swigCPtr, this);
  }

  public SubDeviceDescriptionVector(int count, SubDeviceDescription defaultValue) {
    // Builds count entries from defaultValue in one native call. getCPtr turns a null defaultValue
    // into address 0.
    this(GalroliaJNI.new_SubDeviceDescriptionVector__SWIG_2(count, SubDeviceDescription.getCPtr(defaultValue), defaultValue), true);
  }

  private int doSize() {
    return GalroliaJNI.SubDeviceDescriptionVector_doSize(swigCPtr, this);
  }

  private void doAdd(SubDeviceDescription x) {
    GalroliaJNI.SubDeviceDescriptionVector_doAdd__SWIG_0(swigCPtr, this, SubDeviceDescription.getCPtr(x), x);
  }

  private void doAdd(int index, SubDeviceDescription x) {
    GalroliaJNI.SubDeviceDescriptionVector_doAdd__SWIG_1(swigCPtr, this, index, SubDeviceDescription.getCPtr(x), x);
  }

  private SubDeviceDescription doRemove(int index) {
    long cPtr = GalroliaJNI.SubDeviceDescriptionVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new SubDeviceDescription(cPtr, true);
  }

  private SubDeviceDescription doGet(int index) {
    long cPtr = GalroliaJNI.SubDeviceDescriptionVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new SubDeviceDescription(cPtr, true);
  }

  private SubDeviceDescription doSet(int index, SubDeviceDescription val) {
    long cPtr = GalroliaJNI.SubDeviceDescriptionVector_doSet(swigCPtr, this, index, SubDeviceDescription.getCPtr(val), val);
    return (cPtr == 0) ? null : new SubDeviceDescription(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.SubDeviceDescriptionVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
