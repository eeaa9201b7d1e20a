/*
 * Fits a circle to the first two points, taken as the ends of a diameter, and returns points on it
 * with the radius scaled by a ratio.
 */
package basicElement.device.calibration.tirf;

import com.galrolia.utils.math.PointDouble;

import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.Iterator;

public class TirfCalibrationCircle2PointsModel implements TirfCalibrationModel {

    /** The circle center and radius */
    private double xCenter,yCenter, radius;

    @Override
    public void computeModel(Collection<PointDouble> points) {
        // Fewer than two points throw an exception; points after the first two are ignored.
        if(points.size() < 2)
            throw new InvalidParameterException("Expected 2 points, received "+points.size());

        Iterator<PointDouble> iterator = points.iterator();
        PointDouble p1 = iterator.next();
        PointDouble p2 = iterator.next();

        // Center
        xCenter = (p1.getX()+p2.getX())/2;
        yCenter = (p1.getY()+p2.getY())/2;
        // Radius
        radius = Math.sqrt((p1.getX()-p2.getX())*(p1.getX()-p2.getX())+(p1.getY()-p2.getY())*(p1.getY()-p2.getY()))/2;
    }

    @Override
    public PointDouble getPoint(double theta, double ratio) {
        // Ratio scales the radius, so theta 0 and ratio 0.5 on that circle give (1.5, 0).
        double x = xCenter+ratio*radius*Math.cos(theta);
        double y = yCenter+ratio*radius*Math.sin(theta);

        return new PointDouble(x,y);
    }
}
