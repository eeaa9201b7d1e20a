/*
 * Samples a Bezier curve of any degree with de Casteljau's method: the public method picks evenly
 * spaced parameters and the private one reduces the control points by repeated linear
 * interpolation until one point remains.
 */
package utils;

import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.List;

public class Bezier {

	public static List<PointDouble> getPoints(PointDouble[] points, int nbPoint){
		ArrayList<PointDouble> res = new ArrayList<>();
		for(int i = 0; i < nbPoint; i++) {
			// t = i/(nbPoint-1), e.g. nbPoint 5 gives 0, 0.25, 0.5, 0.75, 1, so the end samples
			// are the first and last control points; nbPoint 1 gives 0.0/0 = NaN.
			getPoints(points, ((double)i)/(nbPoint-1), res);
		}
		
		return res;
	}
	
	private static void getPoints(PointDouble[] points, double t, List<PointDouble> res) {
		if(points.length == 1) {
			res.add(points[0]);
		} else {
			// Each pass interpolates neighbouring pairs, leaving one point fewer, so n control
			// points need n-1 recursive passes.
			PointDouble[] newPoints = new PointDouble[points.length - 1];
			for(int i = 0; i < newPoints.length; i++) {
				double x = (1 - t) * points[i].x + t * points[i+1].x;
				double y = (1 - t) * points[i].y + t * points[i+1].y;
				newPoints[i] = new PointDouble(x, y);
			}
			getPoints(newPoints, t, res);
		}
	}
}
