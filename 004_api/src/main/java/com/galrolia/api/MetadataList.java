/*
 * A java.util.List of Metadata backed by a native sequence. AbstractList builds iteration,
 * indexOf, equals and its other list methods on top of get, set, add, remove, removeRange and
 * size. Each of those forwards to a private do method that calls native code. RandomAccess tells
 * generic algorithms that indexed access is cheap. The typed add methods append primitives,
 * strings, lists, maps and instances directly, without a Metadata built first.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class MetadataList extends AbstractList<Metadata> implements RandomAccess {
  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected MetadataList(long cPtr, boolean cMemoryOwn) {
    
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MetadataList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(MetadataList obj) {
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
        GalroliaJNI.delete_MetadataList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Room for every element is reserved on the native side first, and then the loop appends them
   * one at a time in array order.
   */
  public MetadataList(Metadata[] initialElements) {
    this();
    reserve(initialElements.length);

    for (Metadata element : initialElements) {
      add(element);
    }
  }

  /**
   * An Iterable reports no size, so nothing is reserved and each element is appended as it is
   * reached.
   */
  public MetadataList(Iterable<Metadata> initialElements) {
    this();
    for (Metadata element : initialElements) {
      add(element);
    }
  }

  public Metadata get(int index) {
    return doGet(index);
  }

  public Metadata set(int index, Metadata e) {
    return doSet(index, e);
  }

  /**
   * The List contract expects true when the element was added.
   */
  public boolean add(Metadata e) {
    // modCount rises on each add, insert or removal, so an iterator from AbstractList that is
    // opened before the change throws ConcurrentModificationException on its next step.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, Metadata e) {
    modCount++;
    doAdd(index, e);
  }

  public Metadata remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList calls this for subList(a, b).clear(). By the List contract fromIndex is inclusive
   * and toIndex exclusive, so (1, 3) names two elements.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  /**
   * Asks native code through empty() rather than comparing size() to zero.
   */
  public boolean isEmpty() {
    return empty();
  }

  /**
   * Overrides AbstractList.clear, which would loop through removeRange, and empties the native
   * sequence in one call.
   */
  public void clear() {
	doClear();
  }

  public MetadataList() {
    this(GalroliaJNI.new_MetadataList__SWIG_0(), true);
  }

  public MetadataList(MetadataList other) {
    this(GalroliaJNI.new_MetadataList__SWIG_1(MetadataList.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.MetadataList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.MetadataList_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.MetadataList_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.MetadataList_doClear(swigCPtr, this);
  }

  /**
   * Builds a list of count elements from the given value in a single native call.
   */
  public MetadataList(int count, Metadata value) {
    this(GalroliaJNI.new_MetadataList__SWIG_2(count, Metadata.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.MetadataList_doSize(swigCPtr, this);
  }

  private void doAdd(Metadata x) {
    GalroliaJNI.MetadataList_doAdd__SWIG_0(swigCPtr, this, Metadata.getCPtr(x), x);
  }

  private void doAdd(int index, Metadata x) {
    GalroliaJNI.MetadataList_doAdd__SWIG_1(swigCPtr, this, index, Metadata.getCPtr(x), x);
  }

  private Metadata doRemove(int index) {
    // doRemove, doGet and doSet each wrap the native result in a new owning Metadata, so calling
    // get(0) twice returns two distinct objects that are not == to each other.
    return new Metadata(GalroliaJNI.MetadataList_doRemove(swigCPtr, this, index), true);
  }

  private Metadata doGet(int index) {
    return new Metadata(GalroliaJNI.MetadataList_doGet(swigCPtr, this, index), true);
  }

  private Metadata doSet(int index, Metadata val) {
    return new Metadata(GalroliaJNI.MetadataList_doSet(swigCPtr, this, index, Metadata.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.MetadataList_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  /**
   * Each typed add passes the raw value, and the native side builds and appends the element.
   */
  public void addBoolean(boolean val) {
    GalroliaJNI.MetadataList_addBoolean(swigCPtr, this, val);
  }

  public void addShort(short val) {
    GalroliaJNI.MetadataList_addShort(swigCPtr, this, val);
  }

  public void addInt(int val) {
    GalroliaJNI.MetadataList_addInt(swigCPtr, this, val);
  }

  public void addLong(long val) {
    GalroliaJNI.MetadataList_addLong(swigCPtr, this, val);
  }

  public void addFloat(float val) {
    GalroliaJNI.MetadataList_addFloat(swigCPtr, this, val);
  }

  public void addDouble(double val) {
    GalroliaJNI.MetadataList_addDouble(swigCPtr, this, val);
  }

  public void addString(String val) {
    GalroliaJNI.MetadataList_addString(swigCPtr, this, val);
  }

  /**
   * Lists, maps and instances are passed as their native pointers through getCPtr.
   */
  public void addList(MetadataList val) {
    GalroliaJNI.MetadataList_addList(swigCPtr, this, MetadataList.getCPtr(val), val);
  }

  public void addMap(MetadataMap val) {
    GalroliaJNI.MetadataList_addMap(swigCPtr, this, MetadataMap.getCPtr(val), val);
  }

  public void addInstance(Metadata val) {
    GalroliaJNI.MetadataList_addInstance(swigCPtr, this, Metadata.getCPtr(val), val);
  }

}
