/*
 * Models a closed, irregular outline as radius versus angle around the points' centroid, fitted
 * with a periodic interpolator that is a cubic spline unless another is passed in. computeModel
 * sets the centre and the curve; getPoint then moves out from the centre along theta by ratio
 * times the interpolated radius. If the fit throws, model is null, and getPoint throws
 * NullPointerException until a later computeModel succeeds.
 */
package basicElement.device.calibration.tirf;

import com.galrolia.utils.math.PointDouble;

import java.util.Collection;
import java.util.List;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariatePeriodicInterpolator;

public class TirfCalibrationPotatoidModel implements TirfCalibrationModel{

	private UnivariateInterpolator interpolator;
	private UnivariateFunction model;
	private double xCenter;
	private double yCenter;
	
	public TirfCalibrationPotatoidModel() {
		this(new SplineInterpolator());
	}
	
	public TirfCalibrationPotatoidModel(UnivariateInterpolator interpolator) {
		this.interpolator = interpolator;
	}
	
	@Override
	public void computeModel(Collection<PointDouble> points) {
		double xCenterOpti = 0;
		double yCenterOpti = 0;
		// With no points, the centre defaults to (0.5, 0.5) and the arrays below are empty.
		if(points.isEmpty()) {
			xCenter = 0.5;
			yCenter = 0.5;
		} else {
			for(PointDouble p : points) {
				xCenterOpti += p.x;
				yCenterOpti += p.y;
			}
			xCenter = xCenterOpti/ points.size();
			yCenter = yCenterOpti/ points.size();
		}
		
		// polar coordinates (theta, radius) around the center, sorted by theta
		List<double[]> tmp = points.stream()
				.map(p -> new double[] {Math.atan2(p.y-yCenter, p.x-xCenter),
						Math.sqrt(((p.x-xCenter)*(p.x-xCenter)+ (p.y-yCenter)*(p.y-yCenter)))}) //atan2 range is [-PI,PI] 
				.sorted((p1,p2) -> Double.compare(p1[0],p2[0]))
				.toList();
		// Sorting by angle gives the interpolator ascending abscissas; two points at the same
		// angle cannot both be used and make interpolation throw.
		double[] thetaValues = tmp.stream().mapToDouble(e -> e[0]).toArray();
		double[] radiusValues = tmp.stream().mapToDouble(e -> e[1]).toArray();
		
		// A period of 2π joins the curve across the atan2 seam at ±π; the samples are extended on
		// each side by min(n/2, 5) points, e.g. 4 points extend by 2 and 20 points by 5.
		UnivariateInterpolator interP = new UnivariatePeriodicInterpolator(interpolator, 2*Math.PI, Math.min(points.size()/2, 5));
		try {
			model = interP.interpolate(thetaValues, radiusValues);
		} catch(Exception ex) {
			// No valid fit for these points: drop any previous fit so it is not used with the new center.
			model = null;
		}
	}
	
	@Override
	public PointDouble getPoint(double theta, double ratio) {
		// Ratio scales the interpolated radius, so 1 traces the fitted outline and 0 returns the
		// centre.
		double r = ratio*model.value(theta);
		double x = xCenter + r*Math.cos(theta);
		double y = yCenter + r*Math.sin(theta);
		return new PointDouble(x,y);
	}
}
