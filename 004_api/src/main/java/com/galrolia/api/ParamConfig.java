/*
 * Wraps a native parameter configuration record behind a long pointer and forwards every accessor
 * to GalroliaJNI, passing the pointer together with this proxy. The record carries a tag, a fixed
 * flag, and default, minimum, maximum and step values kept as strings, and it can be read from or
 * written to an XMLNode. Cleanup depends on ownership: delete, which finalize also reaches, hands
 * the pointer to delete_ParamConfig only while the proxy owns it, then zeroes the pointer.
 */
package com.galrolia.api;

public class ParamConfig {
  /**
   * Address of the native record; zero after delete has run or when the proxy was built on a null
   * pointer.
   */
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected ParamConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other proxies pass this object to native calls; a null object maps to the zero pointer.
   */
  protected static long getCPtr(ParamConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native delete, so a repeated call, or finalize after
   * an explicit delete, reaches delete_ParamConfig at most once; a non-owning proxy only forgets
   * its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_ParamConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ParamConfig() {
    this(GalroliaJNI.new_ParamConfig(), true);
  }

  public void fromXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.ParamConfig_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.ParamConfig_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public int getTag() {
    return GalroliaJNI.ParamConfig_getTag(swigCPtr, this);
  }

  public void setTag(int type) {
    GalroliaJNI.ParamConfig_setTag(swigCPtr, this, type);
  }

  public boolean isFixed() {
    return GalroliaJNI.ParamConfig_isFixed(swigCPtr, this);
  }

  public void setFixed(boolean fixed) {
    GalroliaJNI.ParamConfig_setFixed(swigCPtr, this, fixed);
  }

  public String getDefaultValue() {
    return GalroliaJNI.ParamConfig_getDefaultValue(swigCPtr, this);
  }

  public void setDefaultValue(String defaultValue) {
    GalroliaJNI.ParamConfig_setDefaultValue(swigCPtr, this, defaultValue);
  }

  public String getMin() {
    return GalroliaJNI.ParamConfig_getMin(swigCPtr, this);
  }

  public void setMin(String min) {
    GalroliaJNI.ParamConfig_setMin(swigCPtr, this, min);
  }

  public String getMax() {
    return GalroliaJNI.ParamConfig_getMax(swigCPtr, this);
  }

  public void setMax(String max) {
    GalroliaJNI.ParamConfig_setMax(swigCPtr, this, max);
  }

  public String getStep() {
    return GalroliaJNI.ParamConfig_getStep(swigCPtr, this);
  }

  public void setStep(String step) {
    GalroliaJNI.ParamConfig_setStep(swigCPtr, this, step);
  }

}
