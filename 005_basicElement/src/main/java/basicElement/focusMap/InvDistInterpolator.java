/*
 * Estimates a value at an (x, y) position as a weighted average of sample values, where each
 * weight falls off with distance from the target. The inherited single-pass step turns each stored
 * position into a Point3 and hands them to interpolateImpl, which calls weight for every point and
 * combines the results in one loop. The exponent is the only state: it is fixed at construction,
 * written to JSON under "Exponant", and is the sole input to equality, hashing and cloning.
 */
package basicElement.focusMap;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

public class InvDistInterpolator extends SinglePassFocusMapInterpolator {

	private final double exponant;

	public InvDistInterpolator(double exponant) {
		this.exponant = exponant;
	}

	public InvDistInterpolator(JSONObject jsonObject) throws JSONException {
		exponant = jsonObject.getDouble("Exponant");
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("Exponant", exponant);
		return json;
	}

	@Override
	protected FocusMapType getType() {
		return FocusMapType.INV_DIST;
	}

	@Override
	public double interpolateImpl(double xTarget, double yTarget, Collection<Point3> points) {
		double interp = 0, totalW = 0;
		// Points with missing coordinates arrive as NaN triples, so their weight is NaN and they
		// are skipped rather than poisoning the sums.
		for (Point3 p : points) {
			double w = weight(xTarget, yTarget, p.getX(), p.getY());
			if (Double.isNaN(w)) {
				continue;
			}
			// A weight of exactly zero is the marker weight uses for a sample sitting on the
			// target, whose value is returned unchanged instead of dividing by an infinite weight.
			if (w == 0) {
				return p.getZ();
			}
			interp += w * p.getZ();
			totalW += w;
		}
		// With no usable points the total weight stays zero and the result is NaN.
		return totalW == 0 ? Double.NaN : interp / totalW;
	}

	private double weight(double x1, double y1, double x2, double y2) {
		double squareDistance = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
		if (squareDistance == 0)
			return 0;
		// The exponent applies to the squared distance, so the weight equals distance to the power
		// -2·exponant; with exponant 1, a point at distance 2 has squared distance 4 and weight
		// 0.25.
		return Math.pow(squareDistance, -exponant);
	}

	@Override
	public String toString() {
		return "Distance^(-" + exponant + ")";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(exponant);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		InvDistInterpolator other = (InvDistInterpolator) obj;
		// Comparing bit patterns makes NaN equal to NaN but 0.0 different from -0.0, which keeps
		// this consistent with hashCode.
		if (Double.doubleToLongBits(exponant) != Double.doubleToLongBits(other.exponant))
			return false;
		return true;
	}

	@Override
	public FocusMapInterpolator clone() {
		return new InvDistInterpolator(this.exponant);
	}

}
