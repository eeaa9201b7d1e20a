package controller.configuration.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

/** The rendered formula of the formula calibration (table column and edit dialog). */
class FormulaViewerTest {

	@Test
	void aDecimalConstantShowsAllItsDigits() throws Exception {
		SampleMicroscope.startFx();
		List<String> texts = SampleMicroscope.onFx(() -> {
			FormulaViewer viewer = new FormulaViewer();
			viewer.setFormula("x * 2.25");
			return SampleMicroscope.texts(viewer);
		});
		assertEquals(List.of("x", "*", "2.25"), texts);
	}
}
