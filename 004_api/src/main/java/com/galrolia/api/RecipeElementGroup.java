/*
 * Wraps a native recipe element group for Java: the object holds a native pointer and its own
 * ownership flag, and every accessor hands that pointer and the object itself to the native layer.
 * The base class gets its own upcast pointer and always owns it, so delete releases this level
 * first and then the base one.
 */
package com.galrolia.api;

/**
 * Classe de manipulation d'un groupe d'éléments de recette
 */
public class RecipeElementGroup extends RecipeElement {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected RecipeElementGroup(long cPtr, boolean cMemoryOwn) {
    // Upcasting before super runs gives the base class a pointer of its own type, while the raw
    // pointer kept here serves the group's own native calls.
    super(GalroliaJNI.RecipeElementGroup_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecipeElementGroup obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        // The flag is cleared before the native delete, so a second call, from finalize or
        // elsewhere, cannot free the same object twice.
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_RecipeElementGroup(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public RecipeElementGroup() {
    this(GalroliaJNI.new_RecipeElementGroup(), true);
  }

  public void fromXML(XMLNode arg0) throws GalroliaException {
    GalroliaJNI.RecipeElementGroup_fromXML(swigCPtr, this, XMLNode.getCPtr(arg0), arg0);
  }

  public void toXML(XMLNode arg0) throws GalroliaException {
    GalroliaJNI.RecipeElementGroup_toXML(swigCPtr, this, XMLNode.getCPtr(arg0), arg0);
  }

  public ERecipeElementType getType() {
    return ERecipeElementType.swigToEnum(GalroliaJNI.RecipeElementGroup_getType(swigCPtr, this));
  }

  /**
   * Nom de la recette
   * @return nom de la recette
   */
  public String getRecipeName() {
    return GalroliaJNI.RecipeElementGroup_getRecipeName(swigCPtr, this);
  }

  /**
  * Definit le nom de la recette
   * @param val nom de la recette
   */
  public void setRecipeName(String val) {
    GalroliaJNI.RecipeElementGroup_setRecipeName(swigCPtr, this, val);
  }

}
