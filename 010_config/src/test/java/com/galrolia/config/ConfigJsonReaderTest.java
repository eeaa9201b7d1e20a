/*
 * Integration tests of ConfigJsonReader.createConfig. Three tests parse the sample file afresh
 * through readSample and check the sections the rest of the program reads: devices, device data,
 * ILDA, layout and dependencies. The last test feeds small inline JSON documents to check how
 * errors are reported. The assertions pin the sample's own values, so editing the sample file
 * means updating them.
 */
package com.galrolia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.ConfigJsonReader;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.devices.StageData;
import com.galrolia.config.iis.devices.camera.CameraData;
import com.galrolia.config.iis.display.data.ButtonDeviceData;
import com.galrolia.config.iis.display.data.DeviceData;
import com.galrolia.config.iis.display.data.DeviceDataVisitor;
import com.galrolia.config.iis.display.data.NumberDeviceData;
import com.galrolia.config.iis.display.data.StateDeviceData;
import com.galrolia.config.iis.display.data.StringDeviceData;
import com.galrolia.config.iis.display.data.SwitcherDeviceData;
import com.galrolia.config.iis.display.data.VoidDeviceData;
import com.galrolia.config.iis.layout.GlobalLayoutData;
import com.galrolia.config.iis.layout.LayoutCategoryData;
import com.galrolia.config.iis.layout.LayoutGroupData;
import com.galrolia.config.iis.layout.StageLayoutParameterData;
import com.galrolia.config.iis.layout.SubDeviceLayoutParameterData;
import com.galrolia.config.iis.param.DeviceDependencyParamVisitor;
import com.galrolia.config.iis.param.DeviceDependencyParameters;
import com.galrolia.config.iis.param.LinearDependencyParameter;
import com.galrolia.config.ilda.IldaData;
import com.galrolia.config.ilda.IldaFunctionData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * Reads the shipped sample configuration (run/config/InterfaceFile.json) the way the program does
 * and checks what the program then reads from it.
 */
class ConfigJsonReaderTest {

	/**
	 * The path is relative and resolves against the working directory, so the tests expect to run
	 * from a directory whose parent holds run/config.
	 */
	private static final Path SAMPLE = Path.of("..", "run", "config", "InterfaceFile.json");

	private static MicroscopeConfigData readSample() throws Exception {
		// Reads the whole file as text on each call, so no test shares another test's parsed
		// objects.
		return ConfigJsonReader.createConfig(new JSONObject(Files.readString(SAMPLE)));
	}

	private static SubDeviceId id(String deviceId, String subDeviceId) {
		return new SubDeviceId(deviceId, subDeviceId);
	}

	@Test
	void sampleDescribesTheMicroscope() throws Exception {
		MicroscopeConfigData config = readSample();

		CameraData camera = config.getCameras().get(0);
		assertEquals(1, config.getCameras().size());
		assertEquals("Camera", camera.getName());
		assertEquals("Camera", camera.getDriverDeviceId());
		assertEquals(id("Camera", "Snap"), camera.getSnapDeviceId());
		assertEquals(id("Camera", "StartAcquisition"), camera.getStartAcquisitionDeviceId());
		assertTrue(camera.isCameraVisible());
		// The sample camera declares no internal stream, which reads back as an empty collection
		// rather than null.
		assertTrue(camera.getInternalStream().isEmpty());

		StageData stage = config.getStages().get(0);
		assertEquals("Stage", stage.getName());
		assertEquals(id("XYStage", "X"), stage.getXAxisDeviceId());
		assertEquals(id("Focus", "Z"), stage.getZAxisDeviceId());
		// The focus is the stage's Z-axis sub-device, so the same id appears in two sections.
		assertEquals(id("Focus", "Z"), config.getFocus());
		assertEquals(id("Objective", "Position"), config.getObjectives());

		ShutterData shutter = config.getShutters().get(0);
		assertEquals(id("LightSource", "Shutter"), shutter.getShutterDeviceId());
		assertEquals(0, shutter.getCloseValue());
		assertTrue(shutter.isUpdateOnlyWhenImaging());

		assertTrue(config.isEmulationAvailable());
		assertEquals(id("Flim", "DelayGenerator"), config.getFlim().getDelayGeneratorSubDeviceId());
		assertFalse(config.getFlim().getScanModeOffValue());
		assertNull(config.getSparqData());
	}

	@Test
	void sampleDeviceDataCoverEveryDevice() throws Exception {
		// Collectors.toMap throws IllegalStateException on a repeated key, so this also fails if
		// two default device data share a sub-device id.
		Map<SubDeviceId, DeviceData> devices = readSample().getApiParameters().getDefaultDeviceParameters().stream()
				.collect(Collectors.toMap(DeviceData::getSubDeviceId, d -> d));
		// The visitor maps each device data class to a short kind name, so one assertion checks
		// which class the reader built, without instanceof chains.
		DeviceDataVisitor<String> kind = new DeviceDataVisitor<>() {
			public String visit(NumberDeviceData data) { return "number"; }
			public String visit(StateDeviceData data) { return "state"; }
			public String visit(StringDeviceData data) { return "string"; }
			public String visit(SwitcherDeviceData data) { return "switcher"; }
			public String visit(ButtonDeviceData data) { return "button"; }
			public String visit(VoidDeviceData data) { return "void"; }
		};
		assertEquals("number", devices.get(id("Camera", "Exposure")).visit(kind));
		assertEquals("void", devices.get(id("Camera", "Snap")).visit(kind));
		assertEquals("switcher", devices.get(id("LightSource", "Shutter")).visit(kind));
		// These casts throw ClassCastException if the reader built another kind, which fails the
		// test before the assertions run.
		StateDeviceData objective = (StateDeviceData) devices.get(id("Objective", "Position"));
		// The instance value ids come back as strings and must match in the file's order.
		assertEquals(List.of("0", "1", "2"), objective.getInstances().stream().map(i -> i.getValueId()).toList());
		NumberDeviceData intensity = (NumberDeviceData) devices.get(id("LightSource", "Intensity"));
		assertEquals(100.0, intensity.getMax());
		assertEquals(1.0, intensity.getConversionFactor());
		// The emulated FLIM box keeps its types through these data.
		assertEquals("void", devices.get(id("Flim", "ResetDelay")).visit(kind));
	}

	@Test
	void sampleIldaModesLayoutAndDependency() throws Exception {
		MicroscopeConfigData config = readSample();

		IldaData ilda = config.getIlda();
		assertEquals("Ilda", ilda.getIldaDeviceName());
		assertEquals(id("Ilda", "FirePreview"), ilda.getFrapData().getFirePreviewId());
		// ChannelElement equality lets a whole list be compared: TIRF mode is switched on when the
		// Ilda Mode sub-device holds the string TIRF.
		assertEquals(List.of(new ChannelElement(id("Ilda", "Mode"), "TIRF", true)), ilda.getTirfData().getActiveModeChannel());
		assertEquals(id("Ilda", "PenetrationDepth"), ilda.getTirfData().getPenetrationDepthDeviceId());
		// The sample has FRAP and TIRF modes but no illumination mode, so this getter returns
		// null.
		assertNull(ilda.getIlluminationData());
		// findFirst().get() throws NoSuchElementException if the sample lacks an AddManipRoi
		// function.
		IldaFunctionData addManipRoi = ilda.getFunctionDataList().stream().filter(f -> f.getName().equals("AddManipRoi")).findFirst().get();
		// Map equality ignores the map class and the key order, so the reader's HashMap equals
		// this Map.of holding the same two tags.
		assertEquals(Map.of("manipRoiIndex", 1, "roiIndex", 2), addManipRoi.getParamMap());
		assertEquals(id("LightSource", "Intensity"), ilda.getLaserPowerMap().get("Laser"));

		GlobalLayoutData layout = config.getDeviceLayout();
		assertFalse(layout.isEmpty());
		// Relies on the order of the sample's categories and elements: the first settings category
		// starts with the stage entry.
		LayoutCategoryData stageCategory = layout.getSettingsLayout().getCategories().get(0);
		assertEquals("Stage", ((StageLayoutParameterData) stageCategory.getElements().get(0)).getStageName());
		// The first channels element is a group whose first parameter is the light source shutter.
		LayoutGroupData illumination = (LayoutGroupData) layout.getChannelsLayout().getCategories().get(0).getElements().get(0);
		assertEquals(id("LightSource", "Shutter"), ((SubDeviceLayoutParameterData) illumination.getParameters().get(0)).getSubDeviceId());
		// Shortcut groups are keyed by camera name.
		assertEquals(id("Camera", "Exposure"),
				((SubDeviceLayoutParameterData) layout.getCameraShortcutGroups().get("Camera").get(0)).getSubDeviceId());

		DeviceDependencyParameters dependency = config.getDeviceDependencies().get(0);
		// Only visitLinear is overridden here. A LinearDeltaDependencyParameter, though a
		// subclass, dispatches to visitLinearDelta instead, so this visitor extracts the plain
		// linear kind only.
		LinearDependencyParameter linear = dependency.visit(new DeviceDependencyParamVisitor<LinearDependencyParameter>() {
			@Override
			public LinearDependencyParameter visitLinear(LinearDependencyParameter param) {
				return param;
			}
		});
		assertEquals(id("Camera", "Exposure"), linear.getInterpolator());
		// A one-dimension dependency reports its interpolator as its only dependency, here the
		// camera exposure.
		assertEquals(List.of(id("Camera", "Exposure")), linear.getDependencies());
		assertEquals(List.of(id("LightSource", "Intensity")), linear.getTargets());
		assertEquals(List.of(id("Objective", "Position")), linear.getDiscriminantDevices());
	}

	@Test
	void malformedNodeIsReportedWithItsSection() {
		// The camera entry lacks DriverDeviceId. The reader must name both the section, as a
		// Cameras: prefix, and the missing key.
		JSONException missingKey = assertThrows(JSONException.class,
				() -> ConfigJsonReader.createConfig(new JSONObject("{\"Cameras\": [{\"Name\": \"Camera\"}]}")));
		assertTrue(missingKey.getMessage().startsWith("Cameras: "), missingKey.getMessage());
		assertTrue(missingKey.getMessage().contains("DriverDeviceId"), missingKey.getMessage());

		// An unknown dependency Type must be reported with the offending type name in the message.
		JSONException unknownType = assertThrows(JSONException.class, () -> ConfigJsonReader.createConfig(new JSONObject(
				"{\"DeviceDependencies\": [{\"Type\": \"CUBIC\", \"Name\": \"n\", \"Targets\": []}]}")));
		assertTrue(unknownType.getMessage().contains("CUBIC"), unknownType.getMessage());
	}
}
