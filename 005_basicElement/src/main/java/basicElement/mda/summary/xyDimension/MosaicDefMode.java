package basicElement.mda.summary.xyDimension;

/**
 * Defines the different modes used for computing :<br>
 *     {@link #CONTROL_EDGES} : Use the 4 edges to generate the position <br>
 *     {@link #CONTROL_RECTANGLE} : Use the a rectangle and compute the position depending on the view overlap<br>
 *     {@link #CENTER_CIRCLE} : Keep the center and generate position inside the circle<br>
 *     {@link #CENTER_RECTANGLE} : Keep the center and generate position inside the rectangle<br>
 *     {@link #PREVIEW} : Mode used to generate a preview<br>
 */
public enum MosaicDefMode {
    CONTROL_EDGES,
    CONTROL_RECTANGLE,
    CENTER_RECTANGLE,
    CENTER_CIRCLE,
    PREVIEW
}
