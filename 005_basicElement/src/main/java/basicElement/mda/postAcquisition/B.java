/*
 * Holds one package-private constant whose value is taken from the constant in A.
 */
package basicElement.mda.postAcquisition;

class B {
    static final int b = A.a;
}
