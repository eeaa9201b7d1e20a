package com.galrolia.api;

/**
 * Classe de manipulation d'un élément de recette qui n'est pas un groupe
 */
public class RecipeElementSimple extends RecipeElement {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected RecipeElementSimple(long cPtr, boolean cMemoryOwn) {
    // The base part always owns the upcast pointer, while swigCMemOwnDerived governs only this
    // derived pointer.
    super(GalroliaJNI.RecipeElementSimple_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Null maps to 0, so a null argument reaches the native side as a null pointer.
   */
  protected static long getCPtr(RecipeElementSimple obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  protected void finalize() {
    delete();
  }

  /**
   * Repeat calls free nothing: the pointer is zeroed, and the flag is cleared before the native
   * delete so this object never frees the same pointer twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_RecipeElementSimple(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public RecipeElementSimple() {
    this(GalroliaJNI.new_RecipeElementSimple(), true);
  }

  public void fromXML(XMLNode arg0) throws GalroliaException {
    // The node object travels with its pointer so it stays reachable for the whole native call.
    GalroliaJNI.RecipeElementSimple_fromXML(swigCPtr, this, XMLNode.getCPtr(arg0), arg0);
  }

  public void toXML(XMLNode arg0) throws GalroliaException {
    GalroliaJNI.RecipeElementSimple_toXML(swigCPtr, this, XMLNode.getCPtr(arg0), arg0);
  }

  public ERecipeElementType getType() {
    return ERecipeElementType.swigToEnum(GalroliaJNI.RecipeElementSimple_getType(swigCPtr, this));
  }

  /**
   * Donne la description de l'élément simple de la recette
   * @return description
   */
  public String getDescription() {
    return GalroliaJNI.RecipeElementSimple_getDescription(swigCPtr, this);
  }

  /**
   * Definit la description de l'élément simple de la recette
   * @param val description
   */
  public void setDescription(String val) {
    GalroliaJNI.RecipeElementSimple_setDescription(swigCPtr, this, val);
  }

  public SubDeviceId getSubDeviceId() {
    // Each call returns a new wrapper that is asked to free its native object.
    return new SubDeviceId(GalroliaJNI.RecipeElementSimple_getSubDeviceId(swigCPtr, this), true);
  }

  public void setSubDeviceId(SubDeviceId val) {
    GalroliaJNI.RecipeElementSimple_setSubDeviceId(swigCPtr, this, SubDeviceId.getCPtr(val), val);
  }

  public String getRecipeId() {
    return GalroliaJNI.RecipeElementSimple_getRecipeId(swigCPtr, this);
  }

  public void setRecipeId(String val) {
    GalroliaJNI.RecipeElementSimple_setRecipeId(swigCPtr, this, val);
  }

  public EFunctionType getFunction() {
    return EFunctionType.swigToEnum(GalroliaJNI.RecipeElementSimple_getFunction(swigCPtr, this));
  }

  /**
   * A null val throws NullPointerException before the native call is made.
   */
  public void setFunction(EFunctionType val) {
    GalroliaJNI.RecipeElementSimple_setFunction(swigCPtr, this, val.swigValue());
  }

  public String getValue() {
    return GalroliaJNI.RecipeElementSimple_getValue(swigCPtr, this);
  }

  public void setValue(String val) {
    GalroliaJNI.RecipeElementSimple_setValue(swigCPtr, this, val);
  }

  public boolean getImage() {
    return GalroliaJNI.RecipeElementSimple_getImage(swigCPtr, this);
  }

  public void setImage(boolean val) {
    GalroliaJNI.RecipeElementSimple_setImage(swigCPtr, this, val);
  }

  public ValueConditionVector getValueConditionList() {
    // Built with ownership false: unlike getSubDeviceId, this wrapper is not asked to free the
    // list.
    return new ValueConditionVector(GalroliaJNI.RecipeElementSimple_getValueConditionList(swigCPtr, this), false);
  }

  public void setValueConditionList(ValueConditionVector val) {
    GalroliaJNI.RecipeElementSimple_setValueConditionList(swigCPtr, this, ValueConditionVector.getCPtr(val), val);
  }

  public void addValueCondition(ValueCondition val) {
    GalroliaJNI.RecipeElementSimple_addValueCondition(swigCPtr, this, ValueCondition.getCPtr(val), val);
  }

  public String getTagCondition() {
    return GalroliaJNI.RecipeElementSimple_getTagCondition(swigCPtr, this);
  }

  public void setTagCondition(String val) {
    GalroliaJNI.RecipeElementSimple_setTagCondition(swigCPtr, this, val);
  }

  public boolean getOptimisation() {
    return GalroliaJNI.RecipeElementSimple_getOptimisation(swigCPtr, this);
  }

  public void setOptimisation(boolean val) {
    GalroliaJNI.RecipeElementSimple_setOptimisation(swigCPtr, this, val);
  }

  /**
   * Indique si l'élément simple a une condition de valeur
   * @return vrai si l'élement est associé à une condition de valeur
   */
  public boolean hasValueCondition() {
    return GalroliaJNI.RecipeElementSimple_hasValueCondition(swigCPtr, this);
  }

  /**
   * Donne l'identifiant d'appel de l'élément simple de recette
   * @return l'id d'appel
   */
  public String getCallId() {
    return GalroliaJNI.RecipeElementSimple_getCallId(swigCPtr, this);
  }

  /**
   * Definit l'identifiant d'appel de l'élément simple de recette
   * @param val le nouvel id d'appel
   */
  public void setCallId(String val) {
    GalroliaJNI.RecipeElementSimple_setCallId(swigCPtr, this, val);
  }

  /**
   * Ajoute un tableau de sous recettes a la liste des sous recettes
   * @param val tableau de sous recettes à ajouter à la liste des sous recettes
   */
  public void addOnCallSubRecipes(RecipeElementSimpleVector val) {
    GalroliaJNI.RecipeElementSimple_addOnCallSubRecipes(swigCPtr, this, RecipeElementSimpleVector.getCPtr(val), val);
  }

  /**
   * Ajoute une sous recette a la liste des sous recettes
   * @param val sous recette à ajouter à la liste
   */
  public void addOnCallSubRecipe(RecipeElementSimple val) {
    GalroliaJNI.RecipeElementSimple_addOnCallSubRecipe(swigCPtr, this, RecipeElementSimple.getCPtr(val), val);
  }

  public StringVector getDependencies() {
    // Built with ownership true: the returned vector is freed through its own delete or finalizer.
    return new StringVector(GalroliaJNI.RecipeElementSimple_getDependencies(swigCPtr, this), true);
  }

  public void setRecipeCalled(String val) {
    GalroliaJNI.RecipeElementSimple_setRecipeCalled(swigCPtr, this, val);
  }

  public String getRecipeCallCondition() {
    return GalroliaJNI.RecipeElementSimple_getRecipeCallCondition(swigCPtr, this);
  }

  public void setRecipeCallCondition(String val) {
    GalroliaJNI.RecipeElementSimple_setRecipeCallCondition(swigCPtr, this, val);
  }

  /**
   * Not owned, as with getValueConditionList; the map is not freed through this wrapper.
   */
  public StringBoolMap getRecipeCallState() {
    return new StringBoolMap(GalroliaJNI.RecipeElementSimple_getRecipeCallState(swigCPtr, this), false);
  }

  public RecipeElementSimpleVector getRecipeCallSubRecipes() {
    // Not owned either, yet each element read from it through get is wrapped as a new owning
    // object.
    return new RecipeElementSimpleVector(GalroliaJNI.RecipeElementSimple_getRecipeCallSubRecipes(swigCPtr, this), false);
  }

}
