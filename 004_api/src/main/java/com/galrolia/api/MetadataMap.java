/*
 * Presents a map of String keys to Metadata values, held behind the long handle swigCPtr, as a
 * java.util.Map. Every read and write is forwarded to a static GalroliaJNI call that takes that
 * handle. Lookups, updates and removals all go through find, which returns an Iterator, and
 * compare it with end() to tell a hit from a miss. The handle and the ownership flag are shared by
 * delete, finalize and swigRelease, and once delete has run the handle is 0. The typed put methods
 * store primitives, strings, lists, nested maps or instances under a key without going through
 * put.
 */
package com.galrolia.api;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MetadataMap extends AbstractMap<String,Metadata> {
  /**
   * Handle passed to every GalroliaJNI call on this map; it is 0 after delete.
   */
  private transient long swigCPtr;
  /**
   * True when this object must free the handle in delete; it is cleared before the free call, so a
   * second delete does nothing.
   */
  protected transient boolean swigCMemOwn;

  protected MetadataMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MetadataMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the handle to the caller. It throws if this object does not own the handle, then clears
   * ownership so delete only zeroes the handle without freeing it, and returns the old value. A
   * null argument gives 0.
   */
  protected static long swigRelease(MetadataMap obj) {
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
   * Synchronized so that finalize and an explicit call cannot both free the same handle; only an
   * owning object calls delete_MetadataMap.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_MetadataMap(swigCPtr);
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

  /**
   * Non-String keys can never be stored, so they answer false without a GalroliaJNI call.
   */
  public boolean containsKey(Object obj) {
    if (!(obj instanceof String)) {
      return false;
    }
    return containsImpl((String)obj);
  }

  /**
   * Returns null both for a missing key and for a non-String key, so null alone does not show
   * which case happened.
   */
  public Metadata get(Object obj) {
    if (!(obj instanceof String)) {
      return null;
    }
    Iterator it = find((String)obj);
    if (it.isNot(end()))
      return it.getValue();
    return null;
  }

  /**
   * An existing key is overwritten in place through the iterator and its old value is returned. A
   * new key goes to putUnchecked and null is returned, as the Map.put contract requires.
   */
  public Metadata put(String key, Metadata value) {
    Iterator it = find(key);
    if (it.isNot(end())) {
      Metadata old = it.getValue();
      it.setValue(value);
      return old;
    }
    putUnchecked(key, value);
    return null;
  }

  public Metadata remove(Object obj) {
    if (!(obj instanceof String)) {
      return null;
    }
    Iterator it = find((String)obj);
    if (it.isNot(end())) {
      Metadata old = it.getValue();
      // Reuses the iterator that find already positioned, so removal needs no second lookup.
      removeUnchecked(it);
      return old;
    }
    return null;
  }

  /**
   * Builds a fresh HashSet on each call by walking from begin() to end(). Each entry keeps its own
   * Iterator, so getValue and setValue on an entry act through that iterator on the map. For a map
   * of 3 keys, the loop adds 3 entries and stops when the fourth iterator compares equal to end.
   */
  public Set<Map.Entry<String,Metadata> > entrySet() {
    Set<Map.Entry<String,Metadata> > out = new HashSet<>();
    Iterator it = begin();
    Iterator end = end();
    while (it.isNot(end)) {
      out.add(new Map.Entry<String,Metadata>() {
        private Iterator it;
        private Map.Entry<String,Metadata> init(final Iterator it) {
          this.it = it;
          return this;
        }
        public String getKey() {
          return it.getKey();
        }
        public Metadata getValue() {
          return it.getValue();
        }
        public Metadata setValue(Metadata value) {
          Metadata old = it.getValue();
          it.setValue(value);
          return old;
        }
      }.init(it));
      // getNextUnchecked returns a new Iterator and only the local variable is reassigned, so the
      // iterator kept by the entry just added stays at its own position.
      it = it.getNextUnchecked();
    }
    return out;
  }


    // Protected Iterator type for internal use
    protected static class Iterator {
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
      @SuppressWarnings({"deprecation", "removal"})
      protected void finalize() {
        delete();
      }
      public synchronized void delete() {
        if (swigCPtr != 0) {
          if (swigCMemOwn) {
            swigCMemOwn = false;
            GalroliaJNI.delete_MetadataMap_Iterator(swigCPtr);
          }
          swigCPtr = 0;
        }
      }
      /**
       * Performs no test against end, so callers check isNot(end()) first, as entrySet does.
       */
      private Iterator getNextUnchecked() {
        return new Iterator(GalroliaJNI.MetadataMap_Iterator_getNextUnchecked(swigCPtr, this), true);
      }
      private boolean isNot(Iterator toCheck) {
        return GalroliaJNI.MetadataMap_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(toCheck), toCheck);
      }
      private String getKey() {
        return GalroliaJNI.MetadataMap_Iterator_getKey(swigCPtr, this);
      }
      /**
       * Wraps the result in a new owning Metadata, so each call yields a separate Java wrapper.
       */
      private Metadata getValue() {
        return new Metadata(GalroliaJNI.MetadataMap_Iterator_getValue(swigCPtr, this), true);
      }
      private void setValue(Metadata value) {
        GalroliaJNI.MetadataMap_Iterator_setValue(swigCPtr, this, Metadata.getCPtr(value), value);
      }
    }

  private boolean empty() {
    return GalroliaJNI.MetadataMap_empty(swigCPtr, this);
  }

  private void doClear() {
    GalroliaJNI.MetadataMap_doClear(swigCPtr, this);
  }

  private Iterator find(String key) {
    return new Iterator(GalroliaJNI.MetadataMap_find(swigCPtr, this, key), true);
  }

  private Iterator begin() {
    return new Iterator(GalroliaJNI.MetadataMap_begin(swigCPtr, this), true);
  }

  private Iterator end() {
    return new Iterator(GalroliaJNI.MetadataMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return GalroliaJNI.MetadataMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(String k) {
    return GalroliaJNI.MetadataMap_containsImpl(swigCPtr, this, k);
  }

  /**
   * put calls this only after find has shown that the key is absent.
   */
  private void putUnchecked(String key, Metadata value) {
    GalroliaJNI.MetadataMap_putUnchecked(swigCPtr, this, key, Metadata.getCPtr(value), value);
  }

  private void removeUnchecked(Iterator it) {
    GalroliaJNI.MetadataMap_removeUnchecked(swigCPtr, this, Iterator.getCPtr(it), it);
  }

  public MetadataMap() {
    this(GalroliaJNI.new_MetadataMap__SWIG_0(), true);
  }

  public MetadataMap(MetadataMap arg0) {
    this(GalroliaJNI.new_MetadataMap__SWIG_1(MetadataMap.getCPtr(arg0), arg0), true);
  }

  /**
   * The typed put methods store straight through GalroliaJNI and, unlike put, return no old value.
   */
  public void putBoolean(String key, boolean val) {
    GalroliaJNI.MetadataMap_putBoolean(swigCPtr, this, key, val);
  }

  public void putShort(String key, short val) {
    GalroliaJNI.MetadataMap_putShort(swigCPtr, this, key, val);
  }

  public void putInt(String key, int val) {
    GalroliaJNI.MetadataMap_putInt(swigCPtr, this, key, val);
  }

  public void putLong(String key, long val) {
    GalroliaJNI.MetadataMap_putLong(swigCPtr, this, key, val);
  }

  public void putFloat(String key, float val) {
    GalroliaJNI.MetadataMap_putFloat(swigCPtr, this, key, val);
  }

  public void putDouble(String key, double val) {
    GalroliaJNI.MetadataMap_putDouble(swigCPtr, this, key, val);
  }

  public void putString(String key, String val) {
    GalroliaJNI.MetadataMap_putString(swigCPtr, this, key, val);
  }

  public void putList(String key, MetadataList val) {
    GalroliaJNI.MetadataMap_putList(swigCPtr, this, key, MetadataList.getCPtr(val), val);
  }

  public void putMap(String key, MetadataMap val) {
    GalroliaJNI.MetadataMap_putMap(swigCPtr, this, key, MetadataMap.getCPtr(val), val);
  }

  public void putInstance(String key, Metadata val) {
    GalroliaJNI.MetadataMap_putInstance(swigCPtr, this, key, Metadata.getCPtr(val), val);
  }

}
