/*
 * Takes two opposite corners of a rectangular well and returns their midpoint as its center; for
 * example, (0, 0) and (4, 2) give (2, 1).
 */
package basicElement.mda.stagePoint.HcsFlim;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

/**
 * Algorithme pour trouver le centre d'une puit rectangulaire
 *
 */
public class WellCenterRectangleAlgo implements AreaCenterFinderAlgo {
    @Override
    public PointDouble findCenter(List<PointDouble> points) {
    	// A null list or fewer than two points gives null, and only the first two points are used.
    	if(points == null || points.size() < getPointNumber())
    		return null;
        PointDouble point1 = points.get(0);
        PointDouble point2 = points.get(1);
        return new PointDouble((point1.getX() + point2.getX()) / 2, (point1.getY() + point2.getY()) / 2);
    }

	@Override
	public int getPointNumber() {
		return POINT_NUMBER;
	}
	
	private static final int POINT_NUMBER = 2;
	
	public static final String RECTANGLE_DESCRIPTION = "Select 2 opposite corners of the well";

	@Override
	public String getDescription() {
		return RECTANGLE_DESCRIPTION;
	}
}
