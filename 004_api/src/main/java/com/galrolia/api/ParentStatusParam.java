/*
 * Proxy for a native status parameter that extends StatusParam and keeps its own pointer alongside
 * the upcast pointer held by the superclass. createProxy turns a raw pointer into the most
 * specific proxy class by asking the native object for its real type. The two getters forward to
 * GalroliaJNI through the derived pointer.
 */
package com.galrolia.api;

public class ParentStatusParam extends StatusParam {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected ParentStatusParam(long cPtr, boolean cMemoryOwn) {
    // The superclass is always given ownership of the pointer converted by
    // ParentStatusParam_SWIGSmartPtrUpcast, while ownership of this class's own pointer is tracked
    // separately in swigCMemOwnDerived.
    super(GalroliaJNI.ParentStatusParam_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ParentStatusParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Sets both ownership flags together so that a change applies to the derived pointer and to the
   * superclass pointer alike.
   */
  @SuppressWarnings("deprecation")
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Releases this class's pointer first and then calls StatusParam.delete, so the superclass layer
   * is cleared even when this layer did not own memory.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_ParentStatusParam(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static ParentStatusParam createProxy(long swigCPtr, boolean swigOwn) {
	  if (swigCPtr == 0) {
		  return null;
	  }
	  // A temporary proxy built without derived ownership, used only to read getRealType. For
	  // example, a real type of 2 yields a ModifiableStatusParam on the same pointer, carrying the
	  // caller's ownership flag.
	  ParentStatusParam statusParam = new ParentStatusParam(swigCPtr, false);
	  int type = statusParam.getRealType();
	  // The native real type selects the most derived proxy class
	  switch (type) {
	  case 1: return new ChildStatusParam(swigCPtr, swigOwn);
	  case 2: return new ModifiableStatusParam(swigCPtr, swigOwn);
	  default: return new ParentStatusParam(swigCPtr, swigOwn);
	  }
  }

  public long getModifierIndex() {
    return GalroliaJNI.ParentStatusParam_getModifierIndex(swigCPtr, this);
  }

  public int getRealType() {
    return GalroliaJNI.ParentStatusParam_getRealType(swigCPtr, this);
  }

}
