/*
 * Exercises the Settings tab's device fields end to end. A value set in a field is sent through
 * the device layer and read back from the device manager's bridge. A channel preset is built from
 * the channel fields, saved as a .cbc file, reloaded, applied and removed. The @BeforeAll step
 * opens the main window once and keeps the first device displayer and its controller in static
 * fields. Both tests share them, so each test relies on whatever values the devices already hold.
 */
package controller.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.device.AllDevices;
import basicElement.device.FrapScannerDevice;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.file.FileUtils;

import controller.TabSelecterCtrl;

import java.io.File;
import java.util.List;

import main.application.Resources;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

import view.TabSelecter;

/** The Settings tab's device fields and channel presets. */
class DeviceDisplayerCtrlTest {

	/**
	 * OBJECTIVE is looked up in mapFieldNotChannel and FILTER in mapFieldChannel below, so one is
	 * a plain field and the other a channel field.
	 */
	private static final SubDeviceId OBJECTIVE = new SubDeviceId("Objective", "Position");
	private static final SubDeviceId FILTER = new SubDeviceId("FilterWheel", "Position");

	private static DeviceDisplayerList list;
	private static DeviceDisplayerCtrl ctrl;

	@BeforeAll
	static void settingsTab() throws Exception {
		SampleMicroscope.startMainWindow();
		list = SampleMicroscope.onFx(() -> {
			// displayDeviceConfig builds the displayers before the first one is taken. The cast
			// assumes that first displayer is a DeviceDisplayerList.
			TabSelecter.get().getConfigTab().settings.displayDeviceConfig();
			return (DeviceDisplayerList) TabSelecter.get().getConfigTab().settings.getDeviceDisplayers().iterator().next();
		});
		ctrl = TabSelecterCtrl.getSettingsCtrl().getDeviceDisplayerCtrl();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void setField(DeviceField field, Object value) throws Exception {
		SampleMicroscope.onFx(() -> {
			field.setValue(value);
			return null;
		});
		AllDevices.waitSendSetCmdEnded();
	}

	private static String driverValue(SubDeviceId id) throws Exception {
		// Reads from the manager's bridge rather than from the field, so the check covers the
		// value that reached the device side.
		return GalroliaDeviceManagerV2.getBridge().getValue(id).toString();
	}

	/** A value set in a Settings field goes through its device and the manager to the device API. */
	@Test
	void aSettingsFieldDrivesItsDevice() throws Exception {
		setField(list.mapFieldNotChannel.get(OBJECTIVE), "2");
		assertEquals("2", driverValue(OBJECTIVE));
	}

	/**
	 * A preset added from the channel fields is listed; a saved .cbc is read back at start;
	 * choosing it sets the devices again; removing it deletes its file.
	 */
	@Test
	void aChannelPresetIsAddedReadBackAppliedAndRemoved() throws Exception {
		setField(list.mapFieldChannel.get(FILTER), "1");
		// The camera pane's channel shortcut lists the presets that are not FRAP channels.
		List<PresetChannel> shortcutList = Resources.getChannelsManager().createFilteredSortedView(FrapScannerDevice.frapChannelPredicate.negate());
		PresetChannel added = SampleMicroscope.onFx(() -> {
			list.setPresetName("GFP");
			ctrl.addPreset();
			return Resources.getChannelsManager().getElemsReadOnly().stream().filter(p -> p.getName().equals("GFP")).findFirst().orElseThrow();
		});
		// The new preset holds the filter wheel value 1 set just before it was added.
		assertEquals("1", added.getAllElements().get(FILTER).getValue());
		assertTrue(shortcutList.contains(added));

		File cbc = new File(Resources.getChannelsDirectory(), "GFP.cbc");
		// The preset is written as a .cbc file, dropped from the manager, and the resource files
		// are reloaded. The "GFP" preset found next is therefore the one read back from disk.
		FileUtils.saveFile(cbc, added.toJson().toString(1));
		SampleMicroscope.onFx(() -> {
			Resources.getChannelsManager().remove(added);
			Resources.reloadResourceFiles();
			return null;
		});
		PresetChannel loaded = Resources.getChannelsManager().getElemsReadOnly().stream().filter(p -> p.getName().equals("GFP")).findFirst().orElseThrow();

		// The filter is moved to 3 so that applying the loaded preset has to set it back to 1.
		setField(list.mapFieldChannel.get(FILTER), "3");
		SampleMicroscope.onFx(() -> {
			ctrl.onChannelSelectionChanged(loaded);
			return null;
		});
		// Waits for the commands sent by applying the preset before the driver value is read.
		AllDevices.waitSendSetCmdEnded();
		assertEquals("1", driverValue(FILTER));

		SampleMicroscope.onFx(() -> {
			ctrl.removeChannels(List.of(loaded));
			return null;
		});
		assertFalse(Resources.getChannelsManager().contains(loaded));
		// removeChannels must also delete the .cbc file saved above.
		assertFalse(cbc.exists());
	}
}
