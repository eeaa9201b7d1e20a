/*
 * Gives interpolators that only need one pass over the samples a stream of Point3 values in place
 * of raw positions. interpolate wraps the inherited point list in a collection view whose iterator
 * reads the x, y and target values of each position as it is reached and passes the view to the
 * subclass's interpolateImpl. Nothing is cached, so each call sees the current point list.
 */
package basicElement.focusMap;

import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public abstract class SinglePassFocusMapInterpolator extends FocusMapInterpolator {

	@Override
	public double interpolate(double xTarget, double yTarget, SubDeviceId xId, SubDeviceId yId, SubDeviceId targetId) {
		return interpolateImpl(xTarget, yTarget, new AbstractCollection<Point3>() {

			@Override
			public int size() {
				// The size counts every stored position, including ones that the iterator turns
				// into NaN triples.
				return points.size();
			}

			@Override
			public Iterator<Point3> iterator() {
				return new Iterator<Point3>() {

					private Iterator<PositionObj> ite = points.iterator();

					@Override
					public boolean hasNext() {
						return ite.hasNext();
					}

					@Override
					public Point3 next() {
						PositionObj next = ite.next();
						Number xPos = next.getNumberValue(xId);
						Number yPos = next.getNumberValue(yId);
						Number targetPos = next.getNumberValue(targetId);
						// An incomplete position becomes an all-NaN point rather than being
						// dropped, so subclasses must skip NaN coordinates themselves.
						if (xPos == null || yPos == null || targetPos == null) {
							return new Point3(Double.NaN, Double.NaN, Double.NaN);
						}
						return new Point3(xPos.doubleValue(), yPos.doubleValue(), targetPos.doubleValue());
					}
				};
			}
		});
	}

	protected abstract double interpolateImpl(double xTarget, double yTarget, Collection<Point3> points);

}
