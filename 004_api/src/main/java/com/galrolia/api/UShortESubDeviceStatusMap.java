/*
 * A java.util.Map over a native map from integer keys to ESubDeviceStatus values. Each operation
 * goes to GalroliaJNI through the native address. Lookups call find and compare the result with a
 * fresh end() iterator. entrySet copies the current entries into a HashSet, and each copied entry
 * keeps its own native iterator, so getValue and setValue on an entry read and write the native
 * map directly. Native memory is freed by delete or finalize, but only when this proxy owns it.
 */
package com.galrolia.api;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Set;

public class UShortESubDeviceStatusMap extends AbstractMap<Integer,ESubDeviceStatus> {
  /**
   * Native map address, or 0 once deleted.
   */
  private transient long swigCPtr;
  /**
   * True when delete must free the native map.
   */
  protected transient boolean swigCMemOwn;

  protected UShortESubDeviceStatusMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UShortESubDeviceStatusMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native pointer to the caller and detaches this proxy, leaving it with address 0. A
   * null argument yields 0. A proxy that does not own its memory causes a RuntimeException.
   */
  protected static long swigRelease(UShortESubDeviceStatusMap obj) {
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
   * Calling this again is harmless. Ownership is cleared before the native delete, so the map is
   * freed only once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_UShortESubDeviceStatusMap(swigCPtr);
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
    // A non-Integer key, such as Long 5L, returns false without reaching the native map.
    if (!(key instanceof Integer))
      return false;
    else {
      Integer castKey = (Integer) key;
      return containsImpl(castKey.intValue());
    }
  }

  public ESubDeviceStatus get(Object key) {
    if (!(key instanceof Integer))
      return null;
    Integer castKey = (Integer) key;
    // find returns a newly owned native iterator. A key that is not present compares equal to
    // end(), so get returns null.
    Iterator iter = find(castKey.intValue());
    if (iter.isNot(end()))
      return iter.getValue();
    return null;
  }

  public ESubDeviceStatus put(Integer key, ESubDeviceStatus value) {
    // A null key throws NullPointerException on unboxing. A null value throws on swigValue in
    // setValue or putUnchecked.
    Iterator iter = find(key.intValue());
    // If the key exists, the value is overwritten in place and the old value is returned.
    // Otherwise the pair is inserted and null is returned, as the Map contract requires.
    if (iter.isNot(end())) {
      ESubDeviceStatus oldValue = iter.getValue();
      iter.setValue(value);
      return oldValue;
    } else {
      putUnchecked(key.intValue(), value);
      return null;
    }
  }

  public ESubDeviceStatus remove(Object key) {
    if (!(key instanceof Integer))
      return null;
    Integer castKey = (Integer) key;
    Iterator iter = find(castKey.intValue());
    if (iter.isNot(end())) {
      // The value is read before removeUnchecked erases the entry at the iterator's position.
      ESubDeviceStatus value = iter.getValue();
      removeUnchecked(iter);
      return value;
    } else
      return null;
  }

  public Set<Entry<Integer,ESubDeviceStatus>> entrySet() {
    // A new set is built on each call. Entries added to or removed from the map afterwards do not
    // appear in it.
    Set<Entry<Integer,ESubDeviceStatus>> result = new HashSet<Entry<Integer,ESubDeviceStatus>>();
    // Walks from begin() to end(). getNextUnchecked makes a new iterator, so the one held by the
    // previous entry stays where it was.
    for (Iterator curIter = begin(), endIter = end(); curIter.isNot(endIter); curIter = curIter.getNextUnchecked()) {
      result.add(new Entry<Integer,ESubDeviceStatus>() {
        private Iterator iter;

        // curIter is reassigned by the loop, so the anonymous class cannot capture it. init stores
        // it instead.
        private Entry<Integer,ESubDeviceStatus> init(Iterator it) { iter = it; return this; }

        public Integer getKey() {
          return iter.getKey();
        }

        public ESubDeviceStatus getValue() {
          return iter.getValue();
        }

        public ESubDeviceStatus setValue(ESubDeviceStatus newValue) {
          ESubDeviceStatus oldValue = iter.getValue();
          iter.setValue(newValue);
          return oldValue;
        }
      }.init(curIter));
    }
    return result;
  }

  public UShortESubDeviceStatusMap() {
    this(GalroliaJNI.new_UShortESubDeviceStatusMap__SWIG_0(), true);
  }

  public UShortESubDeviceStatusMap(UShortESubDeviceStatusMap other) {
    // Builds an independent native copy of other and owns it.
    this(GalroliaJNI.new_UShortESubDeviceStatusMap__SWIG_1(UShortESubDeviceStatusMap.getCPtr(other), other), true);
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
          GalroliaJNI.delete_UShortESubDeviceStatusMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Does not check against end. Callers must test isNot(end) before advancing.
     */
    private Iterator getNextUnchecked() {
      return new Iterator(GalroliaJNI.UShortESubDeviceStatusMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    private boolean isNot(Iterator other) {
      return GalroliaJNI.UShortESubDeviceStatusMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(other), other);
    }

    private int getKey() {
      return GalroliaJNI.UShortESubDeviceStatusMap_Iterator_getKey(swigCPtr, this);
    }

    private ESubDeviceStatus getValue() {
      // swigToEnum maps the native integer back to its ESubDeviceStatus constant.
      return ESubDeviceStatus.swigToEnum(GalroliaJNI.UShortESubDeviceStatusMap_Iterator_getValue(swigCPtr, this));
    }

    private void setValue(ESubDeviceStatus value) {
      GalroliaJNI.UShortESubDeviceStatusMap_Iterator_setValue(swigCPtr, this, value.swigValue());
    }

  }

  private boolean empty() {
    return GalroliaJNI.UShortESubDeviceStatusMap_empty(swigCPtr, this);
  }

  private void doClear() {
    GalroliaJNI.UShortESubDeviceStatusMap_doClear(swigCPtr, this);
  }

  private Iterator find(int x) {
    // Each lookup allocates a native iterator, which is released when that proxy is deleted or
    // finalized.
    return new Iterator(GalroliaJNI.UShortESubDeviceStatusMap_find(swigCPtr, this, x), true);
  }

  private Iterator begin() {
    return new Iterator(GalroliaJNI.UShortESubDeviceStatusMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(GalroliaJNI.UShortESubDeviceStatusMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return GalroliaJNI.UShortESubDeviceStatusMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(int x) {
    return GalroliaJNI.UShortESubDeviceStatusMap_containsImpl(swigCPtr, this, x);
  }

  private void putUnchecked(int x, ESubDeviceStatus y) {
    GalroliaJNI.UShortESubDeviceStatusMap_putUnchecked(swigCPtr, this, x, y.swigValue());
  }

  private void removeUnchecked(Iterator position) {
    GalroliaJNI.UShortESubDeviceStatusMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(position), position);
  }

}
