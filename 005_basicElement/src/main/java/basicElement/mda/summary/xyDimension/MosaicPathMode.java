/*
 * Enumerates four named orders, SNAKE, READ, SPIRAL_IN and SPIRAL_OUT, with no behaviour attached
 * here.
 */
package basicElement.mda.summary.xyDimension;

public enum MosaicPathMode 
{
	SNAKE,
	READ,
	SPIRAL_IN,
	SPIRAL_OUT;
}
