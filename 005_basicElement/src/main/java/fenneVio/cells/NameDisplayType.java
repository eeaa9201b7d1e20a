/*
 * Controls where a cell view places its name label, if it shows one.
 */
package fenneVio.cells;

public enum NameDisplayType {

    HIDDEN,
    TOP,
    BOTTOM
}
