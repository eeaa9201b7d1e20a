/*
 * Presents a native vector of SubDeviceId values as a java.util.List with random access, passing
 * each operation to GalroliaJNI with the stored pointer and this wrapper. Structural changes bump
 * modCount so that AbstractList iterators can detect them. The element wrappers differ by call:
 * get returns a non-owning view, while remove and set return wrappers that own what the native
 * side hands back. delete frees the vector's own native memory only while the wrapper holds
 * ownership.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SubDeviceIdVector extends AbstractList<SubDeviceId> implements RandomAccess {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	protected SubDeviceIdVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	protected static long getCPtr(SubDeviceIdVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	// Transfers ownership out: the flag is cleared first, so the following delete only zeroes the
	// pointer, and then the old pointer is returned. It throws when this wrapper does not own the
	// memory.
	protected static long swigRelease(SubDeviceIdVector obj) {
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
				GalroliaJNI.delete_SubDeviceIdVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	// Reserving initialElements.length up front lets each add append without the vector growing
	// again.
	public SubDeviceIdVector(SubDeviceId[] initialElements) {
		this();
		reserve(initialElements.length);

		for (SubDeviceId element : initialElements) {
			add(element);
		}
	}

	public SubDeviceIdVector(Iterable<SubDeviceId> initialElements) {
		this();
		for (SubDeviceId element : initialElements) {
			add(element);
		}
	}


	public SubDeviceId get(int index) {
		return doGet(index);
	}

	public SubDeviceId set(int index, SubDeviceId e) {
		return doSet(index, e);
	}

	// Incrementing modCount before the native add lets open iterators detect the change.
	public boolean add(SubDeviceId e) {
		modCount++;
		doAdd(e);
		return true;
	}

	public void add(int index, SubDeviceId e) {
		modCount++;
		doAdd(index, e);
	}

	public SubDeviceId remove(int index) {
		modCount++;
		return doRemove(index);
	}

	// AbstractList calls this for subList(from, to).clear().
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


	 public SubDeviceIdVector() {
		this(GalroliaJNI.new_SubDeviceIdVector__SWIG_0(), true);
	}

	 // Creates a new native vector from other's pointer; the new wrapper owns it, and a null other
	 // passes 0.
	 public SubDeviceIdVector(SubDeviceIdVector other) {
		this(GalroliaJNI.new_SubDeviceIdVector__SWIG_1(SubDeviceIdVector.getCPtr(other), other), true);
	}

	  public long capacity() {
		return GalroliaJNI.SubDeviceIdVector_capacity(swigCPtr, this);
	}

	  public void reserve(long n) {
		GalroliaJNI.SubDeviceIdVector_reserve(swigCPtr, this, n);
	}

	  public boolean empty() {
		return GalroliaJNI.SubDeviceIdVector_empty(swigCPtr, this);
	}

	public void doClear() {
		GalroliaJNI.SubDeviceIdVector_doClear(swigCPtr, this);
	}

	 public SubDeviceIdVector(int count, SubDeviceId value) {
		this(GalroliaJNI.new_SubDeviceIdVector__SWIG_2(count, SubDeviceId.getCPtr(value), value), true);
	}

	private int doSize() {
		return GalroliaJNI.SubDeviceIdVector_doSize(swigCPtr, this);
	}

	private void doAdd(SubDeviceId x) {
		GalroliaJNI.SubDeviceIdVector_doAdd__SWIG_0(swigCPtr, this, SubDeviceId.getCPtr(x), x);
	}

	private void doAdd(int index, SubDeviceId x) {
		GalroliaJNI.SubDeviceIdVector_doAdd__SWIG_1(swigCPtr, this, index, SubDeviceId.getCPtr(x), x);
	}

	private SubDeviceId doRemove(int index) {
		// Unlike doGet, the returned pointer is always wrapped with ownership set, with no check
		// for 0.
		return new SubDeviceId(GalroliaJNI.SubDeviceIdVector_doRemove(swigCPtr, this, index), true);
	}

	private SubDeviceId doGet(int index) {
		// Wraps with ownership false, so deleting or collecting the returned SubDeviceId never
		// frees the element, which stays with the vector.
		return new SubDeviceId(GalroliaJNI.SubDeviceIdVector_doGet(swigCPtr, this, index), false);
	}

	private SubDeviceId doSet(int index, SubDeviceId val) {
		// The returned wrapper owns the pointer that the native set call returns and frees it when
		// deleted or finalized.
		return new SubDeviceId(GalroliaJNI.SubDeviceIdVector_doSet(swigCPtr, this, index, SubDeviceId.getCPtr(val), val), true);
	}

	private void doRemoveRange(int fromIndex, int toIndex) {
		GalroliaJNI.SubDeviceIdVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
	}

}
