/*
 * Event kind of recipe element, built on top of RecipeElement. The superclass holds the pointer
 * converted by RecipeElementEvent_SWIGSmartPtrUpcast, while this class keeps its own pointer for
 * the event's native calls. fromXML, toXML and getType override the base versions so they reach
 * the event's own native functions.
 */
package com.galrolia.api;

public class RecipeElementEvent extends RecipeElement {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  /**
   * The base part always owns the upcast pointer; cMemoryOwn affects only this class's pointer.
   */
  protected RecipeElementEvent(long cPtr, boolean cMemoryOwn) {
    super(GalroliaJNI.RecipeElementEvent_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecipeElementEvent obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Keeps both ownership flags in step so a transfer covers the event pointer and the base pointer
   * alike.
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
   * Releases the event pointer only if swigCMemOwnDerived is set, then always calls
   * RecipeElement.delete for the upcast pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_RecipeElementEvent(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public RecipeElementEvent() {
    this(GalroliaJNI.new_RecipeElementEvent(), true);
  }

  public void fromXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.RecipeElementEvent_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.RecipeElementEvent_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public ERecipeElementType getType() {
    return ERecipeElementType.swigToEnum(GalroliaJNI.RecipeElementEvent_getType(swigCPtr, this));
  }

}
