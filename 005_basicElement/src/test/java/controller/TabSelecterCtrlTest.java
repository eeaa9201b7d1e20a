/*
 * Writes a sample TIFF acquisition into a temporary directory and opens it. On the FX thread, it
 * checks that the results are listed in the tab selector and the datashaper tab is visible. It
 * also checks that the summary and the first image match what was written.
 */
package controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.MdaSummary;

import controller.postAcquisition.AcquisitionResultsCtrl;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.SampleAcquisition;
import testsupport.SampleMicroscope;
import view.TabSelecter;

class TabSelecterCtrlTest {

	@Test
	void anOpenedTiffShowsItsDimensionsCountedFromItsFirstIndex(@TempDir Path dir) throws Exception {
		// focus indexes 2..4 in the file
		AcquisitionResultsCtrl results = SampleAcquisition.open(SampleAcquisition.write(dir, 2));
		SampleMicroscope.onFx(() -> {
			assertTrue(TabSelecter.get().getResultList().contains(results));
			assertTrue(TabSelecterCtrl.isDatashaperTabVisible());
			// getSum(0) is the first position's summary; its name, channel count and plane count
			// come from the opened file.
			MdaSummary summary = results.getSummary().getSum(0);
			assertEquals("image_Pos0", summary.getName());
			assertEquals(SampleAcquisition.CHANNELS, summary.getChannels().getChannelsNumber());
			assertEquals(SampleAcquisition.PLANES, summary.getFocus().getImageNumber());
			// This image's first pixel must hold SampleAcquisition.value(1, 2). So the file's
			// lowest index, 2, is shown as the first one, not as index 2.
			MdaImage first = results.getCurrentImageCollection().get(new ImageIndex(1, 0, 0, 0));
			assertEquals(SampleAcquisition.value(1, 2), first.getData().getIntValue(0));
			return null;
		});
	}
}
