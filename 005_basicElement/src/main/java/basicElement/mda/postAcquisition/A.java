/*
 * Holds one package-private constant whose value is taken from the constant in B.
 */
package basicElement.mda.postAcquisition;

class A {
    static final int a = B.b;
}
