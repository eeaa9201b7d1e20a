package basicElement.mda.summary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.file.FileUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import main.application.ResourcesElemManager;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PresetChannelTest {

	private static final SubDeviceId LASER = new SubDeviceId("Laser", "Power");
	private static final SubDeviceId SHUTTER = new SubDeviceId("Shutter", "State");
	private static final SubDeviceId FILTER = new SubDeviceId("Filter", "Position");

	/** What the device panel builds from its fields: one element per device, the filter unused. */
	private static PresetChannel gfp() {
		// LinkedHashMap keeps the devices in insertion order.
		Map<SubDeviceId, ChannelElement> elements = new LinkedHashMap<>();
		elements.put(LASER, new ChannelElement(LASER, 12.5, true));
		elements.put(SHUTTER, new ChannelElement(SHUTTER, "Open", true));
		elements.put(FILTER, new ChannelElement(FILTER, "GFP", false));
		return new PresetChannel("GFP", elements);
	}

	@Test
	void generatesTheStatusThatDeviceUpdateSends() throws GalroliaException {
		// DeviceManager sends the DeviceUpdate recipe one Status of the values to set; the
		// sequence runner hands it on wrapped in a preset, and the recipe reads it back.
		Status sent = new Status();
		sent.addParam(LASER, 12.5);
		sent.addParam(SHUTTER, "Open");

		// Only elements flagged true reach the status: the filter, flagged false, is absent.
		assertEquals(sent, gfp().generateStatus());
		// Wrapped in a preset and run through the recipe, the status must come back unchanged
		// except for the tag added below.
		Status run = ReceipeUtils.createImageParameters(new PresetChannel(sent)).getStatus();
		// The recipe's image parameters tag the status with their image type.
		sent.addTag(ImageType.SEQUENCE.toString());
		assertEquals(sent, run);
	}

	@Test
	void readsBackWhatItWritesInAChannelFile(@TempDir File dir) {
		PresetChannel preset = gfp();
		// One LUT without a camera name and one for "Camera"; both must survive the file round
		// trip.
		preset.setLut(new ScaleAndLut(10, 200));
		preset.setLut("Camera", new ScaleAndLut(0, 4095));
		preset.setCameras(List.of("Camera"));
		preset.setCamerasIncluded(true);
		// The .cbc suffix matches the filter given to the manager below; a file with another name
		// would not be loaded.
		FileUtils.saveFile(new File(dir, "GFP.cbc"), preset.toJson().toString(1));

		ResourcesElemManager<PresetChannel> channels = new ResourcesElemManager<>();
		channels.initilizeResources(dir, (file, content) -> new PresetChannel(new JSONObject(content)), file -> file.getName().endsWith(".cbc"));

		PresetChannel read = channels.getElemsReadOnly().get(0);
		// A distinct object shows the preset was read from the file rather than shared.
		assertNotSame(preset, read);
		assertEquals(preset, read);
		assertEquals(List.of("Camera"), read.getCameras());
		assertEquals(preset.getLut("Camera"), read.getLut("Camera"));
	}

	@Test
	void filteredPresetKeepsTheSourceValuesOfTheGivenDevices() {
		SubDeviceId unknown = new SubDeviceId("Unknown", "Device");
		// FILTER is kept though it is flagged unused in the source; the unknown device is
		// requested but is not in the source.
		PresetChannel filtered = PresetChannel.createFilteredPreset("", false, Set.of(LASER, FILTER, unknown), gfp());

		// A device neither in the source nor available is left out.
		assertEquals(Set.of(LASER, FILTER), filtered.getAllElements().keySet());
		assertEquals(gfp().get(FILTER), filtered.get(FILTER));
		// Filtered presets key the focus maps and calibrations: equal filters give equal keys.
		assertEquals(filtered, PresetChannel.createFilteredPreset("", false, Set.of(FILTER, LASER), gfp()));
		// The same devices given in another set order must give equal presets and equal hash
		// codes.
		assertEquals(filtered.hashCode(), PresetChannel.createFilteredPreset("", false, Set.of(FILTER, LASER), gfp()).hashCode());
	}
}
