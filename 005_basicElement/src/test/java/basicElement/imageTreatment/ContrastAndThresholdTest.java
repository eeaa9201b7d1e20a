/*
 * Checks that contrast and threshold setters return true only when a value changes, and that the
 * values survive a JSON round trip.
 */
package basicElement.imageTreatment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ContrastAndThresholdTest {

	@Test
	void settersReportWhetherAValueChanged() {
		ContrastAndThreshold scale = new ContrastAndThreshold();
		// Setting 0 and 1 returns false because the contrast already spans 0 to 1; 0.5 then lowers
		// the maximum.
		assertFalse(scale.setContrastMinMax(0, 1));
		assertTrue(scale.setContrastMinMax(0, 0.5));
		assertFalse(scale.setContrastMax(0.5));
		assertTrue(scale.setThresholdMin(0.2));
		assertFalse(scale.setThresholdMinMax(0.2, 1));
	}

	@Test
	void savedValuesReadBackAndMissingThresholdStaysOpen() {
		ContrastAndThreshold scale = new ContrastAndThreshold();
		scale.setContrastMinMax(0.1, 0.7);
		scale.setThresholdMinMax(0.3, 0.9);
		assertEquals(scale, new ContrastAndThreshold(scale.toJson()));

		// JSON that holds only the contrast keys leaves the threshold open at 0 to 1.
		ContrastAndThreshold old = new ContrastAndThreshold(new JSONObject().put("ContrastMin", 0.1).put("ContrastMax", 0.7));
		assertEquals(0, old.getThresholdMin());
		assertEquals(1, old.getThresholdMax());
	}
}
