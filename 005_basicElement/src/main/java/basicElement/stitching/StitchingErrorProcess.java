/*
 * Names three options for handling a tile pair whose stitching fails.
 */
package basicElement.stitching;

public enum StitchingErrorProcess {
    HIDE,DEFAULT_OFFSET, INTERPOLATE;
}
