/*
 * Checks the point factories of well plate patterns on a 20000 by 10000 rectangle centred at
 * (5000, -3000). A grid and a random pattern are each saved to JSON and read back before they are
 * asked for field positions.
 */
package basicElement.mda.stagePoint.HcsFlim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.calibration.stage.MosaicCalibration;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class WellPlatePatternTest {

	/**
	 * The area has a fixed size, centre and type; isValid, used below, comes from the PatternArea
	 * interface itself.
	 */
	private static final PatternArea AREA = new PatternArea() {
		public double getWidth() { return 20000; }
		public double getHeight() { return 10000; }
		public double getCenterX() { return 5000; }
		public double getCenterY() { return -3000; }
		public PatternAreaType getPatternType() { return PatternAreaType.RECTANGLE; }
	};

	@Test
	void gridIsCentredOnTheAreaAndTurnedByTheCalibration() {
		// The pattern goes through toJson, a string and back, so the checks run on the copy that
		// was read.
		WellPlatePattern pattern = new WellPlatePattern(new JSONObject(new WellPlatePattern("grid", new WellPlateGridPattern(2, 1, 200, 100, 0)).toJson().toString()));

		List<PointDouble> points = pattern.getPointFactory().generatePositions(AREA, 1000, 500, null);
		assertEquals(2, points.size());
		// The fields are 1200 apart, the 1000 field width plus 200, and they are centred at x =
		// 5100, which is 100 to the right of the area centre.
		assertEquals(new PointDouble(5000 + 100 - 600, -3000), points.get(0));
		assertEquals(new PointDouble(5000 + 100 + 600, -3000), points.get(1));

		// A quarter turn around the area centre.
		PointDouble turned = pattern.getPointFactory().generatePositions(AREA, 1000, 500, new MosaicCalibration(Math.PI / 2, false, 1)).get(1);
		// The second point lies 700 right of the centre; a quarter turn moves it to 700 along y.
		assertEquals(5000, turned.x, 1e-9);
		assertEquals(-3000 + 700, turned.y, 1e-9);
	}

	@Test
	void randomPointsStayInsideTheAreaAndApart() {
		WellPlatePattern pattern = new WellPlatePattern(new JSONObject(new WellPlatePattern("random", new WellPlateRandomPattern(20, 1500)).toJson().toString()));
		assertEquals(new WellPlateRandomPattern(20, 1500), pattern.getPointFactory());

		List<PointDouble> points = pattern.getPointFactory().generatePositions(AREA, 1000, 1000, null);
		assertEquals(20, points.size());
		for (PointDouble p : points) {
			assertTrue(AREA.isValid(p.x, p.y, 1000, 1000));
			for (PointDouble q : points) {
				assertTrue(p == q || Math.hypot(p.x - q.x, p.y - q.y) >= 1500);
			}
		}
		// An area too small for the fields gives no point rather than fields outside it.
		assertTrue(pattern.getPointFactory().generatePositions(AREA, 30000, 1000, null).isEmpty());
	}
}
