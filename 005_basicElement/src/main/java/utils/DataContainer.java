/*
 * Contract for an object that carries one settable value of type T.
 */
package utils;

public interface DataContainer<T> {

    void setData(T data);
    T    getData();

}
