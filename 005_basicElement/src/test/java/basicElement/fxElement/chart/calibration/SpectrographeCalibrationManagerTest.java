/*
 * Writes a spectrograph calibration file with two entries, one per filter-wheel position, and
 * builds a manager whose discriminant is FilterWheel Position. The first entry lacks
 * SpectrographeLambdaMax and the second is complete, so only position "2" may end up calibrated.
 * The file is deleted in finally whatever the outcome.
 */
package basicElement.fxElement.chart.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.receipe.ParamData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.calibration.SpectrographeCalibrationManagerData;
import com.galrolia.utils.file.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import main.application.Resources;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

/** The spectrograph calibrations, one per filter wheel position, as Resources.initialize loads them. */
class SpectrographeCalibrationManagerTest {

	/**
	 * First %s takes the calibration fields, second the FilterWheel position value, written as a
	 * JSON string.
	 */
	private static final String ENTRY = "{\"Calib\": {%s}, \"Discriminants\": [{\"DeviceId\": {\"DeviceId\": \"FilterWheel\", \"SubDeviceId\": \"Position\"}, \"Value\": \"%s\"}]}";

	/** A calibration that lacks its maximum wavelength is skipped; the one after it is still loaded. */
	@Test
	void aBadEntryDoesNotStopTheOthersLoading() throws Exception {
		SampleMicroscope.start();
		File file = new File(Resources.CHART_CALIB_DIR, "Spectrographe.json");
		// Creates the calibration directory if missing, so saving the file does not fail.
		file.getParentFile().mkdirs();
		try {
			FileUtils.saveFile(file, "[" + String.format(ENTRY, "\"SpectrographeLambdaMin\": 400, \"SpectrographePixelMin\": 0, \"SpectrographePixelMax\": 1340", "1") + ", "
					+ String.format(ENTRY, "\"SpectrographeLambdaMin\": 400, \"SpectrographeLambdaMax\": 700, \"SpectrographePixelMin\": 0, \"SpectrographePixelMax\": 1340", "2") + "]");
			SpectrographeCalibrationManager manager = new SpectrographeCalibrationManager(new SpectrographeCalibrationManagerData(
					new JSONObject("{\"Discriminants\": [{\"DeviceId\": \"FilterWheel\", \"SubDeviceId\": \"Position\"}]}")));
			// Exactly one calibrated channel, position "2"; entry "1" was skipped without stopping
			// the load of entry "2".
			assertEquals(List.of(Map.of(new SubDeviceId("FilterWheel", "Position"), new ParamData("2"))), List.copyOf(manager.getCalibratedChannel()));
		} finally {
			// Deleting in finally keeps the file from being loaded by other cases.
			file.delete();
		}
	}
}
