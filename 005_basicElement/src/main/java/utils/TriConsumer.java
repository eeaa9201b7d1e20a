package utils;

/**
 * Three-argument counterpart of Consumer, usable with lambdas.
 */
@FunctionalInterface
public interface TriConsumer<T, U, V>
{
    /**
     * Performs this operation on the given arguments.
     *
     * @param t the first input argument
     * @param u the second input argument
     * @param v the third input argument
     */
    void accept(T t, U u, V v);

     
}
