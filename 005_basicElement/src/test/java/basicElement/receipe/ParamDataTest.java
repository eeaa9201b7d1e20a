package basicElement.receipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class ParamDataTest {

	@Test
	void numbersCompareByValueWhateverTheirClass() {
		// a calibration key read back from JSON (Integer) matches the device's current value (Double)
		assertEquals(new ParamData(2), new ParamData(2.0));
		// Equal values must also hash equally, or hash-map lookups by such a key would miss.
		assertEquals(new ParamData(2).hashCode(), new ParamData(2.0).hashCode());
		assertNotEquals(new ParamData(2), new ParamData("2"));
		assertEquals(new ParamData(null), new ParamData(null));
	}
}
