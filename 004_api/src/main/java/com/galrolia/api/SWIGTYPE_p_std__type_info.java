/*
 * Wraps an opaque native std::type_info address without owning it; there is no delete, and
 * swigRelease returns the same address as getCPtr.
 */
package com.galrolia.api;

public class SWIGTYPE_p_std__type_info {
  private transient long swigCPtr;

  protected SWIGTYPE_p_std__type_info(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__type_info() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__type_info obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(SWIGTYPE_p_std__type_info obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
