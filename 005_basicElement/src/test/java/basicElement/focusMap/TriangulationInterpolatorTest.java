/*
 * Checks that triangulating focus points reproduces z on a plane from four points, and that it
 * gives 0 when only two points leave no triangle.
 */
package basicElement.focusMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TriangulationInterpolatorTest {

	/**
	 * The same ids go to setPoints and interpolate and tell the interpolator which entries of each
	 * position are x, y and z.
	 */
	private static final SubDeviceId X = new SubDeviceId("XYStage", "X");
	private static final SubDeviceId Y = new SubDeviceId("XYStage", "Y");
	private static final SubDeviceId Z = new SubDeviceId("Focus", "Z");

	private static PositionObj position(double x, double y) {
		PositionObj position = new PositionObj();
		position.put(X, x);
		position.put(Y, y);
		// Focus on the plane z = 2x - 3y + 500.
		position.put(Z, 2 * x - 3 * y + 500);
		return position;
	}

	@Test
	void interpolatesZInsideFourPointsAndNeedsThree() {
		List<PositionObj> points = new ArrayList<>(List.of(position(0, 0), position(1000, 0), position(0, 1000), position(1100, 900)));
		TriangulationInterpolator interpolator = new TriangulationInterpolator();

		interpolator.setPoints(X, Y, Z, points);
		// Every point lies on z = 2x - 3y + 500, so linear interpolation inside a triangle is
		// exact. At (300, 200) this gives 600 - 600 + 500 = 500, and at (900, 800) it gives 1800 -
		// 2400 + 500 = -100.
		assertEquals(2 * 300 - 3 * 200 + 500, interpolator.interpolate(300, 200, X, Y, Z), 1e-6);
		assertEquals(2 * 900 - 3 * 800 + 500, interpolator.interpolate(900, 800, X, Y, Z), 1e-6);

		// Two points give no triangle, hence no interpolation.
		interpolator.setPoints(X, Y, Z, points.subList(0, 2));
		assertEquals(0, interpolator.interpolate(300, 200, X, Y, Z));
	}
}
