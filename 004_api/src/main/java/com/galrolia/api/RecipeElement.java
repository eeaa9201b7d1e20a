/*
 * Base proxy for native recipe elements, which createProxy sorts into simple, event and group
 * kinds. The static castTo helpers ask the native side to convert an element and wrap any non-zero
 * result in an owning proxy of the target class. fromXML, toXML and getType forward to GalroliaJNI
 * with this proxy's pointer.
 */
package com.galrolia.api;

public class RecipeElement {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected RecipeElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecipeElement obj) {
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
        GalroliaJNI.delete_RecipeElement(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static RecipeElement createProxy(long swigCPtr, boolean swigOwn) {
	  if (swigCPtr == 0) {
		  return null;
	  }
	  // The probe proxy is built without ownership. Real types 1, 2 and 3 map to
	  // RecipeElementSimple, RecipeElementEvent and RecipeElementGroup, and any other value, such
	  // as 0, gives a plain RecipeElement.
	  RecipeElement recipeElement = new RecipeElement(swigCPtr, false);
	  int type = recipeElement.getRealType();
	  // The native real type selects the most derived proxy class
	  switch (type) {
	  case 1: return new RecipeElementSimple(swigCPtr, swigOwn);
	  case 2: return new RecipeElementEvent(swigCPtr, swigOwn);
	  case 3: return new RecipeElementGroup(swigCPtr, swigOwn);
	  default: return new RecipeElement(swigCPtr, swigOwn);
	  }
  }

  public void fromXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.RecipeElement_fromXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.RecipeElement_toXML(swigCPtr, this, XMLNode.getCPtr(node), node);
  }

  /**
   * Gives the ERecipeElementType through swigToEnum, separate from the raw int from getRealType
   * that createProxy switches on.
   */
  public ERecipeElementType getType() {
    return ERecipeElementType.swigToEnum(GalroliaJNI.RecipeElement_getType(swigCPtr, this));
  }

  /**
   * A zero pointer from the native cast gives null; any other result becomes a RecipeElementSimple
   * that owns the pointer. A null argument is passed as pointer 0.
   */
  public static RecipeElementSimple castToRecipeElementSimple(RecipeElement recipeElement) {
    long cPtr = GalroliaJNI.RecipeElement_castToRecipeElementSimple(RecipeElement.getCPtr(recipeElement), recipeElement);
    return (cPtr == 0) ? null : new RecipeElementSimple(cPtr, true);
  }

  public static RecipeElementGroup castToRecipeElementGroup(RecipeElement recipeElement) {
    long cPtr = GalroliaJNI.RecipeElement_castToRecipeElementGroup(RecipeElement.getCPtr(recipeElement), recipeElement);
    return (cPtr == 0) ? null : new RecipeElementGroup(cPtr, true);
  }

  public static RecipeElementEvent castToRecipeElementEvent(RecipeElement recipeElement) {
    long cPtr = GalroliaJNI.RecipeElement_castToRecipeElementEvent(RecipeElement.getCPtr(recipeElement), recipeElement);
    return (cPtr == 0) ? null : new RecipeElementEvent(cPtr, true);
  }

  public int getRealType() {
    return GalroliaJNI.RecipeElement_getRealType(swigCPtr, this);
  }

}
