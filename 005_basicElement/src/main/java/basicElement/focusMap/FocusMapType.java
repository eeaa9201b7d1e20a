/*
 * Interpolation kinds, recorded under "Type" in an interpolator's JSON.
 */
package basicElement.focusMap;

public enum FocusMapType {
    NEAREST_NEIGHBOR,
    INV_DIST,
    LINEAR,
    POLYNOMIAL;
}
