/*
 * Direction from one tile to its neighbour; the stitcher treats UNKNOWN as NS with full overlap.
 */
package basicElement.stitching;

public enum Position {
    NS,
    SN,
    EW,
    WE,
    UNKNOWN;
}
