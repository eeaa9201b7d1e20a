package basicElement.mda.summary.xyDimension;

/**
 * All types of tiling objects
 */
public enum TilingType
{
	/** Rectangular or orthogonal with vertex shifting tiles for each line */
	RECTANGLE,
	/** Rectangular or orthogonal with static vertex tiles for each line */
	RECTANGLE2,
	/** Circular or elliptic tiling */
	CIRCLE, 
	/** Virtual tiling (used to store HCS object with many FOV) */
	VIRTUAL
}
