/*
 * Presents a native map from integer keys to small numeric values as a
 * java.util.Map<Integer,Short>. Reads, writes and removals go to GalroliaJNI via the stored
 * address. Membership is decided by comparing a find iterator with a new end() iterator. entrySet
 * returns a HashSet snapshot whose entries each hold a native iterator, so setValue on an entry
 * writes straight into the native map. Ownership decides whether delete frees the native map.
 */
package com.galrolia.api;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Set;

public class UShortUCharMap extends AbstractMap<Integer,Short> {
  /**
   * Address of the native map. Zeroed by delete.
   */
  private transient long swigCPtr;
  /**
   * Controls whether delete releases the native map.
   */
  protected transient boolean swigCMemOwn;

  protected UShortUCharMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UShortUCharMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers the pointer out and leaves this proxy empty. It throws if the memory is not owned
   * here, and returns 0 for null.
   */
  protected static long swigRelease(UShortUCharMap obj) {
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
   * The flag is cleared before the native free, so repeated calls do nothing more.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_UShortUCharMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return sizeImpl();
  }

  public boolean isEmpty() {
    return empty();
  }

  public void clear() {
    doClear();
  }

  public boolean containsKey(Object key) {
    // Only Integer keys are looked up. Any other type returns false.
    if (!(key instanceof Integer))
      return false;
    else {
      Integer castKey = (Integer) key;
      return containsImpl(castKey.intValue());
    }
  }

  public Short get(Object key) {
    if (!(key instanceof Integer))
      return null;
    Integer castKey = (Integer) key;
    Iterator iter = find(castKey.intValue());
    // An iterator equal to end() means the key is missing, so the result is null.
    if (iter.isNot(end()))
      return iter.getValue();
    return null;
  }

  public Short put(Integer key, Short value) {
    // Unboxing a null key or null value throws NullPointerException.
    Iterator iter = find(key.intValue());
    // Replaces and returns the previous value for an existing key. For a new key it inserts the
    // pair and returns null.
    if (iter.isNot(end())) {
      Short oldValue = iter.getValue();
      iter.setValue(value);
      return oldValue;
    } else {
      putUnchecked(key.intValue(), value);
      return null;
    }
  }

  public Short remove(Object key) {
    if (!(key instanceof Integer))
      return null;
    Integer castKey = (Integer) key;
    Iterator iter = find(castKey.intValue());
    if (iter.isNot(end())) {
      // The value is captured before the entry is erased through the iterator.
      Short value = iter.getValue();
      removeUnchecked(iter);
      return value;
    } else
      return null;
  }

  public Set<Entry<Integer,Short>> entrySet() {
    // Snapshot set. Later inserts or removals in the native map are not reflected, while entry
    // values are.
    Set<Entry<Integer,Short>> result = new HashSet<Entry<Integer,Short>>();
    for (Iterator curIter = begin(), endIter = end(); curIter.isNot(endIter); curIter = curIter.getNextUnchecked()) {
      // Anonymous entries keep Object equality, so each iteration step adds a distinct element.
      result.add(new Entry<Integer,Short>() {
        private Iterator iter;

        // Needed because the loop variable changes, and an anonymous class can only capture
        // effectively final locals.
        private Entry<Integer,Short> init(Iterator it) { iter = it; return this; }

        public Integer getKey() {
          return iter.getKey();
        }

        public Short getValue() {
          return iter.getValue();
        }

        public Short setValue(Short newValue) {
          Short oldValue = iter.getValue();
          iter.setValue(newValue);
          return oldValue;
        }
      }.init(curIter));
    }
    return result;
  }

  public UShortUCharMap() {
    this(GalroliaJNI.new_UShortUCharMap__SWIG_0(), true);
  }

  public UShortUCharMap(UShortUCharMap other) {
    // Copy constructor. The new native map is separate from other and owned by this proxy.
    this(GalroliaJNI.new_UShortUCharMap__SWIG_1(UShortUCharMap.getCPtr(other), other), true);
  }

  // Wraps a native iterator over the map entries.
  static protected class Iterator {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Iterator(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(Iterator obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(Iterator obj) {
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

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          GalroliaJNI.delete_UShortUCharMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Advances without checking against end, so it must only be called after isNot(end) returns
     * true.
     */
    private Iterator getNextUnchecked() {
      return new Iterator(GalroliaJNI.UShortUCharMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    private boolean isNot(Iterator other) {
      return GalroliaJNI.UShortUCharMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(other), other);
    }

    private int getKey() {
      return GalroliaJNI.UShortUCharMap_Iterator_getKey(swigCPtr, this);
    }

    private short getValue() {
      // A native short is boxed into Short by the Map methods that call this.
      return GalroliaJNI.UShortUCharMap_Iterator_getValue(swigCPtr, this);
    }

    private void setValue(short value) {
      GalroliaJNI.UShortUCharMap_Iterator_setValue(swigCPtr, this, value);
    }

  }

  private boolean empty() {
    return GalroliaJNI.UShortUCharMap_empty(swigCPtr, this);
  }

  private void doClear() {
    GalroliaJNI.UShortUCharMap_doClear(swigCPtr, this);
  }

  private Iterator find(int x) {
    // Each call yields a new owned native iterator, freed on delete or finalize.
    return new Iterator(GalroliaJNI.UShortUCharMap_find(swigCPtr, this, x), true);
  }

  private Iterator begin() {
    return new Iterator(GalroliaJNI.UShortUCharMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(GalroliaJNI.UShortUCharMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return GalroliaJNI.UShortUCharMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(int x) {
    return GalroliaJNI.UShortUCharMap_containsImpl(swigCPtr, this, x);
  }

  private void putUnchecked(int x, short y) {
    GalroliaJNI.UShortUCharMap_putUnchecked(swigCPtr, this, x, y);
  }

  private void removeUnchecked(Iterator position) {
    GalroliaJNI.UShortUCharMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(position), position);
  }

}
