package controller.postAcquisition;

/**
 * Functional interface to be able to specify a method
 * which takes one of the point as argument to give a value.
 * 
 * This value will be used as X in the dataset.
 *  
 *
 */
@FunctionalInterface
public interface XIndexAdjuster<P> {
	/**
	 * Computes the x axes value of a given point.
	 * @param point point for which X is computed
	 * @param index index of point in the dataset.
	 * @return value of x at that point
	 */
	public double adjust(P point, int index);

}
