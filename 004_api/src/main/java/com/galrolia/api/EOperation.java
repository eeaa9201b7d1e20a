/*
 * Two operations, OFFSET coded 0 and MULTIPLICATION coded 1, converted to and from codes by
 * swigValue and swigToEnum.
 */
package com.galrolia.api;

public enum EOperation {
  OFFSET,
  MULTIPLICATION;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * 0 and 1 return through the index check; any other code, such as 2, finds no match in the scan
   * and throws IllegalArgumentException.
   */
  public static EOperation swigToEnum(int swigValue) {
    EOperation[] swigValues = EOperation.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (EOperation swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + EOperation.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private EOperation() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private EOperation(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private EOperation(EOperation swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because enum constructors may not reach the enum's own
   * statics.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
