/*
 * Applies arithmetic to two boxed Numbers in the widest type that either operand has, checked in
 * the order Double, Float, Long, Integer, Short, Byte. Each of the five operations repeats this
 * same chain of instanceof checks. When only one operand is one of these types, the other is
 * converted to it, so a BigDecimal paired with an Integer is cut to an int. The result is null
 * only when neither operand is one of the six types.
 */
package utils;

public class NumberOperator {
    
    /**
     * Example: add(1, 2.5) finds the Double on n2 and returns 3.5 as a Double.
     * add(Integer.MAX_VALUE, 1) takes the Integer branch and wraps to Integer.MIN_VALUE, because
     * the sum is computed in int.
     */
    public static Number add( Number n1, Number n2 ) {
        if (n1 instanceof Double || n2 instanceof Double)
            return n1.doubleValue() + n2.doubleValue();

        if (n1 instanceof Float || n2 instanceof Float)
            return n1.floatValue() + n2.floatValue();

        if (n1 instanceof Long || n2 instanceof Long)
            return n1.longValue() + n2.longValue();

        if (n1 instanceof Integer || n2 instanceof Integer)
            return n1.intValue() + n2.intValue();


        // Java promotes short and byte operands to int, so these branches return an Integer rather
        // than a Short or Byte: add((short) 30000, (short) 30000) gives 60000.
        if (n1 instanceof Short || n2 instanceof Short)
            return n1.shortValue() + n2.shortValue();


        if (n1 instanceof Byte || n2 instanceof Byte)
            return n1.byteValue() + n2.byteValue();

        // Reached only when neither operand is a Double, Float, Long, Integer, Short or Byte, so
        // callers must handle the null result.
        return null;
    }

    public static Number subtract(Number n1, Number n2 ) {
        if (n1 instanceof Double || n2 instanceof Double)
            return n1.doubleValue() - n2.doubleValue();

        if (n1 instanceof Float || n2 instanceof Float)
            return n1.floatValue() - n2.floatValue();

        if (n1 instanceof Long || n2 instanceof Long)
            return n1.longValue() - n2.longValue();

        if (n1 instanceof Integer || n2 instanceof Integer)
            return n1.intValue() - n2.intValue();


        if (n1 instanceof Short || n2 instanceof Short)
            return n1.shortValue() - n2.shortValue();


        if (n1 instanceof Byte || n2 instanceof Byte)
            return n1.byteValue() - n2.byteValue();

        return null;
    }

    public static Number multiply(Number n1, Number n2 ) {
        if (n1 instanceof Double || n2 instanceof Double)
            return n1.doubleValue() * n2.doubleValue();

        if (n1 instanceof Float || n2 instanceof Float)
            return n1.floatValue() * n2.floatValue();

        if (n1 instanceof Long || n2 instanceof Long)
            return n1.longValue() * n2.longValue();

        if (n1 instanceof Integer || n2 instanceof Integer)
            return n1.intValue() * n2.intValue();


        if (n1 instanceof Short || n2 instanceof Short)
            return n1.shortValue() * n2.shortValue();


        if (n1 instanceof Byte || n2 instanceof Byte)
            return n1.byteValue() * n2.byteValue();

        return null;
    }

    public static Number divide(Number n1, Number n2 ) {
        if (n1 instanceof Double || n2 instanceof Double)
            return n1.doubleValue() / n2.doubleValue();

        if (n1 instanceof Float || n2 instanceof Float)
            return n1.floatValue() / n2.floatValue();

        // Division in the integer types truncates toward zero and throws ArithmeticException on a
        // zero divisor. divide(7, 2) returns 3, while divide(7.0, 2) returns 3.5 and divide(1.0,
        // 0) returns Infinity.
        if (n1 instanceof Long || n2 instanceof Long)
            return n1.longValue() / n2.longValue();

        if (n1 instanceof Integer || n2 instanceof Integer)
            return n1.intValue() / n2.intValue();


        if (n1 instanceof Short || n2 instanceof Short)
            return n1.shortValue() / n2.shortValue();


        if (n1 instanceof Byte || n2 instanceof Byte)
            return n1.byteValue() / n2.byteValue();

        return null;
    }

    public static Number modulo(Number n1, Number n2 ) {
        // The % operator keeps the sign of the dividend in every branch: modulo(-7.5, 2) returns
        // -1.5 and modulo(-7, 3) returns -1.
        if (n1 instanceof Double || n2 instanceof Double)
            return n1.doubleValue() % n2.doubleValue();

        if (n1 instanceof Float || n2 instanceof Float)
            return n1.floatValue() % n2.floatValue();

        if (n1 instanceof Long || n2 instanceof Long)
            return n1.longValue() % n2.longValue();

        if (n1 instanceof Integer || n2 instanceof Integer)
            return n1.intValue() % n2.intValue();


        if (n1 instanceof Short || n2 instanceof Short)
            return n1.shortValue() % n2.shortValue();


        if (n1 instanceof Byte || n2 instanceof Byte)
            return n1.byteValue() % n2.byteValue();

        return null;
    }

    
}
