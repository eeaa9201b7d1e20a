package com.galrolia.api;

/**
 * \ingroup Controller
 *
 * \brief Type of recipe element.
 *
 * This enum describes the different types of elements that can be added to a recipe.
 */
public enum ERecipeElementType {

    /**
     * Simple step
     */
    SIMPLE,
    /**
     * Nesting element
     */
    GROUP,
    /**
     * Contains a dialog box event
     */
    EVENT;

    /**
     * Values count from 0 in declaration order: SIMPLE is 0, GROUP is 1 and EVENT is 2.
     */
    public final int swigValue() {
        return swigValue;
    }

    /**
     * Direct index lookup first, then a full scan. An unmatched number throws
     * IllegalArgumentException.
     */
    public static ERecipeElementType swigToEnum(int swigValue) {
        ERecipeElementType[] swigValues = ERecipeElementType.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (ERecipeElementType swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + ERecipeElementType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ERecipeElementType() {
        // Each constant without an argument gets the previous value plus one, so inserting a
        // constant renumbers the ones after it.
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ERecipeElementType(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ERecipeElementType(ERecipeElementType swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
        private static int next = 0;
    }
}
