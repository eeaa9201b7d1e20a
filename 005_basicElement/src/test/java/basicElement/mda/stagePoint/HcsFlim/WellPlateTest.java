/*
 * Checks how a well plate places well centres from an origin well and the gaps between wells, that
 * a grid pattern stays inside its well, and that the plate reads back what it saves to JSON.
 */
package basicElement.mda.stagePoint.HcsFlim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.calibration.stage.WellPlateCalibration;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class WellPlateTest {

	@Test
	void placesWellCentresFromTheOriginWellAndTheGaps() {
		// 96 wells, 9 mm apart, origin found on well B2.
		WellPlate plate = new WellPlate("96 wells", 12, 8, 9e6, 9e6, new CircularWellFactory(6.4e6));
		// Origin well (1, 1) sits at (23.38e6, 20.24e6), so well (0, 0) is one 9e6 gap less on
		// each axis: (14.38e6, 11.24e6).
		plate.setOrigin(1, 1, 23.38e6, 20.24e6);
		PointDouble origin = new PointDouble(plate.getxOrigin(), plate.getyOrigin());

		assertEquals(new PointDouble(14.38e6, 11.24e6), plate.generatePoint(0, 0, origin, null));
		// Well (11, 7) lies 11 and 7 gaps beyond well (0, 0). With x inverted, well (2, 1) lands
		// one gap left of the origin instead of one gap right.
		assertEquals(new PointDouble(14.38e6 + 11 * 9e6, 11.24e6 + 7 * 9e6), plate.generatePoint(11, 7, origin, null));
		// A stage moving the other way in x.
		assertEquals(new PointDouble(23.38e6 - 9e6, 20.24e6), plate.generatePoint(2, 1, origin, new WellPlateCalibration(true, false, false)));

		// A 2 by 2 grid of 1e6 fields in well (4, 2) must give four fields, each inside that
		// well's circle.
		List<PointDouble> points = plate.generatePatternPoints(4, 2, new WellPlatePattern("2x2", new WellPlateGridPattern(2, 2, 1e5, 0, 0)), origin, 1e6, 1e6, null, null);
		Well well = plate.getWellFactory().createWell(plate.generatePoint(4, 2, origin, null));
		assertEquals(4, points.size());
		for (PointDouble point : points) {
			assertTrue(well.isValid(point.x, point.y, 1e6, 1e6), point.toString());
		}
	}

	@Test
	void readsBackWhatItSaves() {
		WellPlate plate = new WellPlate("24 wells", 6, 4, 19.3e6, 19.3e6, new RectangleWellFactory(15e6, 14e6));
		plate.setOrigin(2, 3, 1.5e6, -2e6);

		// Reading through a JSON string must give an equal plate that places wells in the same
		// places.
		WellPlate read = new WellPlate(new JSONObject(plate.toJson().toString()));
		assertEquals(plate, read);
		assertEquals(PatternAreaType.RECTANGLE, read.getWellFactory().getWellType());
		assertEquals(plate.generatePoint(5, 0, new PointDouble(read.getxOrigin(), read.getyOrigin()), null),
				read.generatePoint(5, 0, new PointDouble(plate.getxOrigin(), plate.getyOrigin()), null));
		// The origin row index 3 passed to setOrigin survives the round trip.
		assertEquals(3, read.getyWellOriginIdx());

		// A plate whose origin is not found yet keeps it unknown.
		assertTrue(Double.isNaN(new WellPlate(new JSONObject(new WellPlate("new", 2, 2, 1, 1, new CircularWellFactory(1)).toJson().toString())).getxOrigin()));
	}
}
