/*
 * Checks the tick spacing picked for a range: 0 to 1 gives 0.1 and 0 to 150 gives 20, each 1, 2 or
 * 5 times a power of ten.
 */
package basicElement.fxElement.chart.chartfxlib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NiceScaleTest {

	@Test
	void tickSpacingIsOneTwoOrFiveTimesAPowerOfTen() {
		// phasor lifetime range at 10 MHz: 3 / (2 pi 1e7) = 47.7 ns
		assertEquals(5e-9, new NiceScale(0, 3 / (2 * Math.PI * 1e7)).getTickSpacing(), 1e-18);
		assertEquals(0.1, new NiceScale(0, 1).getTickSpacing(), 1e-12);
		assertEquals(20, new NiceScale(0, 150).getTickSpacing(), 1e-9);
	}
}
