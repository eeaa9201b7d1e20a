package basicElement.mda.stagePoint.HcsFlim;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

/**
 * This interface represents an algorithm to calculate the center of a pattern
 * area, used for pattern calibration. Depending on the algo, it allows to
 * calculate the center of a circle, square, etc.
 *
 */
public interface AreaCenterFinderAlgo {
    
    /**
     * Calculate the center of the pattern area.
     * 
     * @param points The list of points to use for the calculation.
     * @return The center of the pattern area, or null if the list is empty or does not contain enough points.
     */
    public PointDouble findCenter(List<PointDouble> points);

    /**
     * Get the number of points needed for the center calculation.
     * 
     * @return the number of points needed for the center calculation.
     */
    public int getPointNumber();
    
    /**
     * Get the description of the algorithm, to help the user know what to do.
     * 
     * @return the description of the algorithm.
     */
    public String getDescription();
}
