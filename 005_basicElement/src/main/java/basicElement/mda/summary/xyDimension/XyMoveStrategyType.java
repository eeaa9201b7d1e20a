/*
 * Names the two stage move strategies that XyMoveStrategy.create can build.
 */
package basicElement.mda.summary.xyDimension;

public enum XyMoveStrategyType
{
	Fastest, XYSplit
}
