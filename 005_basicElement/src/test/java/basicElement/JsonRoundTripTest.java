/*
 * Checks that persisted value classes read back the value they wrote: each value is written with
 * toJson, turned into JSON text and parsed again, then read through its JSON constructor or parse
 * method. Values that implement equals are compared whole; for the others only the getters that
 * matter are compared. Several cases build a value in a state reached after construction, such as
 * a rename, a binning set later or a key removed, and check that this state survives.
 */
package basicElement;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.device.calibration.frap.FrapCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.ExtraDimensionSettings;
import basicElement.device.calibration.frap.LinearCalib;
import basicElement.mda.stackImage.postAcquisition.IndexesInt;
import basicElement.mda.summary.DeviceMinMaxSummary;
import basicElement.mda.summary.ExtraDimensionType;
import basicElement.mda.summary.FrapTimestamp;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointInt;
import basicElement.roi.RoiDataRectangle;

import com.galrolia.api.SubDeviceId;

import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.mda.MdaDimensionConfigurationCtrl.DimensionConfig;
import controller.configuration.mda.MdaDimensionConfigurationCtrl.MdaDimensionConfiguration;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import utils.RectangleInt;
import view.configuration.mda.StackOrderMode;
import view.configuration.mda.StackReferenceMode;

/**
 * What the persisted value classes write, read back through the JSON text, gives the same value.
 */
class JsonRoundTripTest {

	/**
	 * Only what the JSON text holds survives the reparse, so a value that works only while a Java
	 * object sits inside the JSONObject fails here.
	 */
	private static JSONObject throughText(JSONObject json) {
		return new JSONObject(json.toString());
	}

	@Test
	void persistedValuesReadBackWhatTheyWrite() {
		PointInt point = new PointInt(-3, 7);
		assertEquals(point, new PointInt(throughText(point.toJson())));

		RectangleInt rect = new RectangleInt(1, 2, 30, 40);
		assertEquals(rect, new RectangleInt(throughText(rect.toJson())));

		IndexesInt indexes = new IndexesInt(2, 0);
		assertEquals(indexes, new IndexesInt(throughText(indexes.toJson())));

		// Built from "Start" and "End"; both 1.5 and 4.25 are exact in binary, so the doubles can
		// be compared with no tolerance.
		FrapTimestamp timestamp = new FrapTimestamp(new JSONObject().put("Start", 1.5).put("End", 4.25));
		FrapTimestamp read = new FrapTimestamp(throughText(timestamp.toJson()));
		assertEquals(1.5, read.getStart());
		assertEquals(4.25, read.getEnd());
	}

	/** A FRAP calibration made at camera binning 2 reads back with binning 2. */
	@Test
	void aFrapCalibrationKeepsItsBinning() {
		// A 2 x 2 grid of corner pixels, 0 and 512 on each axis, used for both point sets.
		PointInt[][] pixels = { { new PointInt(0, 0), new PointInt(0, 512) }, { new PointInt(512, 0), new PointInt(512, 512) } };
		LinearCalib calib = new LinearCalib(2, 2, pixels, pixels);
		calib.setCameraBinning(2);
		// Read through the general FrapCalibration.parseJson, not the LinearCalib constructor, and
		// the binning set after construction must be 2.
		assertEquals(2, FrapCalibration.parseJson(throughText(calib.toJson())).getCameraBinning());
	}

	/** A dimension configuration saved before the channel parameter visibility existed keeps its names. */
	@Test
	void anOlderDimensionConfigurationReadsBack() {
		// One DimensionConfig named "Days" fills all nine dimension slots, so the time slot read
		// back must be "Days".
		DimensionConfig days = new DimensionConfig("Days", true);
		AxisEditorParams axis = new AxisEditorParams(new SubDeviceId("XYStage", "X"), new SubDeviceId("XYStage", "Y"), new SubDeviceId("Focus", "Z"), null);
		JSONObject saved = new MdaDimensionConfiguration(axis, List.of(), days, days, days, days, days, days, days, days, days, null).toJson();
		// Removing the key gives the JSON as it was before channel parameter visibility was saved;
		// reading must still succeed.
		saved.remove("ChannelParamVisibility");
		assertEquals("Days", new MdaDimensionConfiguration(throughText(saved)).getTime().getName());
	}

	/** A device min/max dimension renamed after it was built reads back with its new name. */
	@Test
	void aRenamedDeviceDimensionKeepsItsName() {
		DeviceMinMaxSummary piezo = new DeviceMinMaxSummary("Piezo", new SubDeviceId("Focus", "Z"), 0, 0, 3, 1, true, StackReferenceMode.TOP_AND_BOTTOM, false,
				StackOrderMode.BOTTOM_TO_TOP);
		// The rename happens after construction, so toJson must write the current name, "Height",
		// not "Piezo".
		piezo.setName("Height");
		assertEquals("Height", new DeviceMinMaxSummary(throughText(piezo.toJson())).getName());
	}

	/** A position extra dimension keeps its stage through the saved dimension configuration. */
	@Test
	void aPositionExtraDimensionKeepsItsStage() {
		DimensionConfig days = new DimensionConfig("Days", true);
		AxisEditorParams axis = new AxisEditorParams(new SubDeviceId("XYStage", "X"), new SubDeviceId("XYStage", "Y"), new SubDeviceId("Focus", "Z"), null);
		// A position extra dimension named "Wells" on stage "XYStage"; the stage name must come
		// back from the first extra dimension.
		ExtraDimensionSettings wells = new ExtraDimensionSettings("XYStage", List.of(), ExtraDimensionType.PositionDimension, "Wells");
		JSONObject saved = new MdaDimensionConfiguration(axis, List.of(wells), days, days, days, days, days, days, days, days, days, null).toJson();
		assertEquals("XYStage", new MdaDimensionConfiguration(throughText(saved)).getExtraDimensions().get(0).getStageName());
	}

	/** A ROI drawn at a stage position (as a FRAP channel saves it) reads back tied to that position. */
	@Test
	void aRoiKeepsItsStagePosition() {
		SubDeviceId x = new SubDeviceId("XYStage", "X");
		PositionObj position = new PositionObj();
		// The position holds X = 1000.0, which must be read back through the saved ROI.
		position.put(x, 1000.0);
		RoiDataRectangle roi = new RoiDataRectangle();
		roi.set(10, 20, 30, 40);
		RoiCameraPosition read = new RoiCameraPosition(throughText(new RoiCameraPosition("Camera", roi, position).toJson()));
		assertEquals(1000.0, read.getPosition().getNumberValue(x).doubleValue());
	}
}
