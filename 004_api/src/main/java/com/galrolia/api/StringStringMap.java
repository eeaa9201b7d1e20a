/*
 * Exposes a native string-to-string map through the java.util.Map interface, passing swigCPtr to
 * GalroliaJNI for every read and write. get, put and remove locate a key with find() and treat a
 * position equal to end() as "not present". Each of these calls wraps a new owned native iterator.
 * The wrapper frees the native map only while swigCMemOwn is set, and delete() then clears the
 * handle. entrySet() snapshots the map's positions into entries that still read and write the
 * native values.
 */
package com.galrolia.api;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Java Map view over a native string-to-string map. All reads and writes go through GalroliaJNI
 * with swigCPtr, and nothing is cached in Java.
 */
public class StringStringMap extends AbstractMap<String, String> {
  /**
   * Handle of the native map. It becomes 0 once delete() runs, and getCPtr returns 0 for a null
   * wrapper.
   */
  private transient long swigCPtr;
  /**
   * Marks whether delete() must free the native map. It is reset before freeing, so the free
   * happens once.
   */
  protected transient boolean swigCMemOwn;

  protected StringStringMap(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(StringStringMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers the native map out of this wrapper: the pointer is returned, ownership is dropped,
   * and delete() just zeroes the field. Throws if the wrapper never owned the map; null gives 0.
   */
  protected static long swigRelease(StringStringMap obj) {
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

  /**
   * Synchronized so that finalization and an explicit delete() cannot race to free the same map.
   * Wrappers without ownership only clear their pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_StringStringMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Native iterator wrapper with its own ownership flag. Stepping forward returns a separate owned
   * Iterator and leaves this one in place.
   */
  protected static class Iterator {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Iterator(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.swigCPtr = cPtr;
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

    @SuppressWarnings({"deprecation", "removal"})
    protected void finalize() {
      delete();
    }

    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          GalroliaJNI.delete_StringStringMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Yields the next position as a new Iterator. It must not be called on an iterator that equals
     * end(); entrySet checks this before each step.
     */
    private Iterator getNextUnchecked() {
      return new Iterator(GalroliaJNI.StringStringMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    /**
     * Tests native positions, not Java identity, so separate wrappers for the same slot compare
     * equal.
     */
    private boolean isNot(StringStringMap.Iterator other) {
      return GalroliaJNI.StringStringMap_Iterator_isNot(swigCPtr, this, StringStringMap.Iterator.getCPtr(other), other);
    }

    private java.lang.String getKey() {
      return GalroliaJNI.StringStringMap_Iterator_getKey(swigCPtr, this);
    }

    private java.lang.String getValue() {
      return GalroliaJNI.StringStringMap_Iterator_getValue(swigCPtr, this);
    }

    private void setValue(java.lang.String value) {
      GalroliaJNI.StringStringMap_Iterator_setValue(swigCPtr, this, value);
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
    if (key instanceof java.lang.String)
    return containsImpl((java.lang.String)key);
    return false;
  }

  /**
   * A non-String key or a key with no match gives null. A miss shows up as find() returning a
   * position equal to end().
   */
  public java.lang.String get(Object key) {
    if (key instanceof java.lang.String) {
    StringStringMap.Iterator it = find((java.lang.String)key);
    if (it.isNot(end()))
      return it.getValue();
    }
    return null;
  }

  /**
   * When the key exists, its value is replaced through the iterator and the previous value is
   * returned; otherwise putUnchecked inserts it and null is returned. For example, with {"k"="v"},
   * put("k", "w") returns "v", while put("n", "x") returns null and grows size from 1 to 2.
   */
  public java.lang.String put(java.lang.String key, java.lang.String value) {
    StringStringMap.Iterator it = find(key);
    if (it.isNot(end())) {
      java.lang.String result = it.getValue();
      it.setValue(value);
      return result;
    }
    putUnchecked(key, value);
    return null;
  }

  /**
   * Reads the value before giving the iterator to removeUnchecked. Non-String or absent keys leave
   * the map as it was and return null.
   */
  public java.lang.String remove(Object key) {
    if (key instanceof java.lang.String) {
    StringStringMap.Iterator it = find((java.lang.String)key);
    if (it.isNot(end())) {
      java.lang.String result = it.getValue();
      removeUnchecked(it);
      return result;
    }
    }
    return null;
  }

  /**
   * Creates a fresh HashSet each time, holding one entry per native element. Writing through an
   * entry's setValue changes the native map; adding to or removing from the set does not.
   */
  public Set<Map.Entry<String, String>> entrySet() {
    Set<Map.Entry<String, String>> set = new HashSet<Map.Entry<String, String>>();
    Iterator begin = begin();
    Iterator end = end();
    while (begin.isNot(end)) {
      // init() binds the entry to the current begin iterator before begin is replaced by its
      // successor.
      Map.Entry<String, String> entry = new Map.Entry<java.lang.String, java.lang.String>() {
        private Map.Entry<java.lang.String, java.lang.String> init(StringStringMap.Iterator iter) {
          iterator = iter;
          return this;
        }
        public java.lang.String getKey() {
          return iterator.getKey();
        }

        public java.lang.String getValue() {
          return iterator.getValue();
        }

        public java.lang.String setValue(java.lang.String value) {
          java.lang.String result = iterator.getValue();
          iterator.setValue(value);
          return result;
        }

        private StringStringMap.Iterator iterator;
      }.init(begin);

      set.add(entry);
      begin = begin.getNextUnchecked();
    }
    return set;
  }

  public StringStringMap() {
    this(GalroliaJNI.new_StringStringMap__SWIG_0(), true);
  }

  /**
   * The native copy of other is owned by, and freed through, this new wrapper.
   */
  public StringStringMap(StringStringMap other) {
    this(GalroliaJNI.new_StringStringMap__SWIG_1(StringStringMap.getCPtr(other), other), true);
  }

  private boolean empty() {
    return GalroliaJNI.StringStringMap_empty(swigCPtr, this);
  }

  private void doClear() {
    GalroliaJNI.StringStringMap_doClear(swigCPtr, this);
  }

  private StringStringMap.Iterator find(java.lang.String key) {
    return new StringStringMap.Iterator(GalroliaJNI.StringStringMap_find(swigCPtr, this, key), true);
  }

  private StringStringMap.Iterator begin() {
    return new StringStringMap.Iterator(GalroliaJNI.StringStringMap_begin(swigCPtr, this), true);
  }

  private StringStringMap.Iterator end() {
    return new StringStringMap.Iterator(GalroliaJNI.StringStringMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return GalroliaJNI.StringStringMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(java.lang.String key) {
    return GalroliaJNI.StringStringMap_containsImpl(swigCPtr, this, key);
  }

  /**
   * Reached only when find() has shown the key is missing.
   */
  private void putUnchecked(java.lang.String key, java.lang.String value) {
    GalroliaJNI.StringStringMap_putUnchecked(swigCPtr, this, key, value);
  }

  private void removeUnchecked(StringStringMap.Iterator it) {
    GalroliaJNI.StringStringMap_removeUnchecked(swigCPtr, this, StringStringMap.Iterator.getCPtr(it), it);
  }

}
