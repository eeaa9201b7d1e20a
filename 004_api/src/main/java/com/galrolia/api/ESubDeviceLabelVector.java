/*
 * Wraps a native vector of labels behind java.util.List so it can be iterated, indexed and edited
 * from Java, while delete, finalize and swigRelease decide whether this object frees the native
 * memory. List methods delegate to private do* methods, which pass swigCPtr and this to
 * GalroliaJNI and convert results back through ESubDeviceLabel.swigToEnum. Structural changes bump
 * modCount first so AbstractList iterators can detect them.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A java.util.List view of a native vector. Every call goes through GalroliaJNI, and elements
 * cross as their swigValue() numbers.
 */
public class ESubDeviceLabelVector extends AbstractList<ESubDeviceLabel> implements RandomAccess {
    /**
     * Native address; it is set to 0 by delete, which turns later delete calls into no-ops.
     */
    private transient long swigCPtr;
    /**
     * When true, delete frees the native vector; when false it only drops the address.
     */
    protected transient boolean swigCMemOwn;

    protected ESubDeviceLabelVector(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(ESubDeviceLabelVector obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Hands ownership to the caller: the flag is cleared before delete so the native vector is
     * kept, and its address is returned; null gives 0, and a non-owning object throws.
     */
    protected static long swigRelease(ESubDeviceLabelVector obj) {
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
                GalroliaJNI.delete_ESubDeviceLabelVector(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public ESubDeviceLabelVector(ESubDeviceLabel[] initialElements) {
        this();
        // Asks the native side for room for all elements before adding them; the Iterable
        // constructor cannot do this, as its size is not known in advance.
        reserve(initialElements.length);

        for (ESubDeviceLabel element : initialElements) {
            add(element);
        }
    }

    public ESubDeviceLabelVector(Iterable<ESubDeviceLabel> initialElements) {
        this();
        for (ESubDeviceLabel element : initialElements) {
            add(element);
        }
    }

    public ESubDeviceLabel get(int index) {
        return doGet(index);
    }

    public ESubDeviceLabel set(int index, ESubDeviceLabel e) {
        return doSet(index, e);
    }

    /**
     * Always returns true, as Collection.add requires when the list changed; a null element throws
     * NullPointerException in doAdd when it reads swigValue().
     */
    public boolean add(ESubDeviceLabel e) {
        modCount++;
        doAdd(e);
        return true;
    }

    public void add(int index, ESubDeviceLabel e) {
        modCount++;
        doAdd(index, e);
    }

    public ESubDeviceLabel remove(int index) {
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
	    return empty();
	}

	public void clear() {
	 	doClear();
	}

    public ESubDeviceLabelVector() {
        this(GalroliaJNI.new_ESubDeviceLabelVector__SWIG_0(), true);
    }

    public ESubDeviceLabelVector(ESubDeviceLabelVector other) {
        this(GalroliaJNI.new_ESubDeviceLabelVector__SWIG_1(ESubDeviceLabelVector.getCPtr(other), other), true);
    }

    public long capacity() {
        return GalroliaJNI.ESubDeviceLabelVector_capacity(swigCPtr, this);
    }

    public void reserve(long n) {
        GalroliaJNI.ESubDeviceLabelVector_reserve(swigCPtr, this, n);
    }

    public boolean empty() {
        return GalroliaJNI.ESubDeviceLabelVector_empty(swigCPtr, this);
    }

    public void doClear() {
        GalroliaJNI.ESubDeviceLabelVector_doClear(swigCPtr, this);
    }

    public ESubDeviceLabelVector(int count, ESubDeviceLabel value) {
        // The count and the label's number go straight to the native constructor; a null value
        // throws NullPointerException before any native call.
        this(GalroliaJNI.new_ESubDeviceLabelVector__SWIG_2(count, value.swigValue()), true);
    }

    private int doSize() {
        return GalroliaJNI.ESubDeviceLabelVector_doSize(swigCPtr, this);
    }

    private void doAdd(ESubDeviceLabel x) {
        GalroliaJNI.ESubDeviceLabelVector_doAdd__SWIG_0(swigCPtr, this, x.swigValue());
    }

    private void doAdd(int index, ESubDeviceLabel x) {
        GalroliaJNI.ESubDeviceLabelVector_doAdd__SWIG_1(swigCPtr, this, index, x.swigValue());
    }

    private ESubDeviceLabel doRemove(int index) {
        // A number returned by the native side that matches no label makes swigToEnum throw
        // IllegalArgumentException.
        return ESubDeviceLabel.swigToEnum(GalroliaJNI.ESubDeviceLabelVector_doRemove(swigCPtr, this, index));
    }

    private ESubDeviceLabel doGet(int index) {
        return ESubDeviceLabel.swigToEnum(GalroliaJNI.ESubDeviceLabelVector_doGet(swigCPtr, this, index));
    }

    private ESubDeviceLabel doSet(int index, ESubDeviceLabel val) {
        return ESubDeviceLabel.swigToEnum(GalroliaJNI.ESubDeviceLabelVector_doSet(swigCPtr, this, index, val.swigValue()));
    }

    private void doRemoveRange(int fromIndex, int toIndex) {
        GalroliaJNI.ESubDeviceLabelVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
    }

}
