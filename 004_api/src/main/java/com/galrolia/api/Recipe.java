/*
 * Proxy for a native recipe that has a name and a list of recipe elements. A recipe can be created
 * empty or with a name, and it can be loaded from or written to an XMLNode. Elements are reached
 * through RecipeElementVector: getRecipeElements returns a non-owning view, while
 * setRecipeElementList and addRecipeElement pass a vector or element pointer to the native recipe.
 */
package com.galrolia.api;

public class Recipe {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected Recipe(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Recipe obj) {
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

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_Recipe(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Recipe() {
    this(GalroliaJNI.new_Recipe__SWIG_0(), true);
  }

  public Recipe(String name) {
    this(GalroliaJNI.new_Recipe__SWIG_1(name), true);
  }

  /**
   * Both the node's pointer and the node object are passed, and native failures are declared to
   * surface as GalroliaException.
   */
  public void fromXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.Recipe_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.Recipe_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public String getName() {
    return GalroliaJNI.Recipe_getName(swigCPtr, this);
  }

  public void setName(String name) {
    GalroliaJNI.Recipe_setName(swigCPtr, this, name);
  }

  public RecipeElementVector getRecipeElements() {
    // The vector is built with ownership set to false, so deleting or finalizing it never calls
    // its native delete.
    return new RecipeElementVector(GalroliaJNI.Recipe_getRecipeElements(swigCPtr, this), false);
  }

  public void setRecipeElementList(RecipeElementVector list) {
    GalroliaJNI.Recipe_setRecipeElementList(swigCPtr, this, RecipeElementVector.getCPtr(list), list);
  }

  /**
   * A null element is sent as pointer 0.
   */
  public void addRecipeElement(RecipeElement element) {
    GalroliaJNI.Recipe_addRecipeElement(swigCPtr, this, RecipeElement.getCPtr(element), element);
  }

}
