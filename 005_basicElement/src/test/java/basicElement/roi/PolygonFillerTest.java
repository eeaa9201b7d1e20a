/*
 * Checks that a polygon fill of a right triangle gives its pixels without the right and bottom
 * borders, and that two points give no pixels.
 */
package basicElement.roi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import org.junit.jupiter.api.Test;

class PolygonFillerTest {

	@Test
	void fillsATriangleWithoutItsRightAndBottomBorders() {
		List<PointInt> mask = new PolygonFiller(List.of(new PointDouble(0, 0), new PointDouble(10, 0), new PointDouble(0, 10))).getMask();

		// Row y holds x = 0 .. 9 - y: 10 + 9 + ... + 1 pixels.
		assertEquals(55, mask.size());
		for (PointInt point : mask) {
			assertTrue(point.x >= 0 && point.y >= 0 && point.x + point.y < 10, point.toString());
		}
		// Two points enclose no area, so the mask is empty.
		assertTrue(new PolygonFiller(List.of(new PointDouble(0, 0), new PointDouble(10, 0))).getMask().isEmpty());
	}
}
