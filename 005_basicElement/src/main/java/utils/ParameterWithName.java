/*
 * Contract pairing a readable name with a setter that takes a value of type T.
 */
package utils;

public interface ParameterWithName <T> {

    public String getName();

    public void set (T val);

}
