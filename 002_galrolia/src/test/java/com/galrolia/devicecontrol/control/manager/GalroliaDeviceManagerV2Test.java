/*
 * Runs one shared device-manager session for every test case: startSession reads the interface
 * file, builds the manager with an event dispatcher, the recording runner and the display context,
 * then calls init and emulateNotInitializedDevices, and closeSession closes the manager after the
 * last case. The manager sends recipes through RUNNER, which records each one in RECIPES with its
 * parameter values and then runs it on the bridge. Cases that set a value call waitSendSetCmdEnded
 * before checking what was sent, and call updateValueSync to read the device back. Cases that
 * build JavaFX fields go through onFx, which starts the toolkit on first use and runs the task on
 * the FX thread.
 */
package com.galrolia.devicecontrol.control.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrolia.api.Bridge;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.StatusVector;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.SubDeviceIdVector;
import com.galrolia.config.iis.ConfigJsonReader;
import com.galrolia.config.iis.display.NumberDeviceUnitType;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.device.StateDevice;
import com.galrolia.devicecontrol.control.device.StringDevice;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.devicecontrol.control.device.VoidDevice;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.devicecontrol.ui.javafx.devicefield.PotentiometerNumberField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.StringDeviceField;
import com.galrolia.devicecontrol.ui.javafx.joystick.DeviceJoystick;
import com.galrolia.devicecontrol.ui.javafx.joystick.JoystickNumberDeviceConsumer;
import com.galrolia.devicecontrol.ui.javafx.utils.PotentiometerField;
import com.galrolia.devicecontrol.ui.javafx.utils.SliderCustomConverter.SliderButtonGoto;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One session of the device manager on the sample microscope config (run/config) with the device
 * API stand-in: its device list has simulated devices and one (Flim) that fails to initialise and
 * is emulated.
 */
class GalroliaDeviceManagerV2Test {

	/**
	 * Relative to the working directory; the manager and the first case's readConfigFile both read
	 * this directory, so the configured sub-devices they see match.
	 */
	private static final String CONFIG_DIR = Path.of("..", "run", "config").toString();

	/** The recipes run by the manager, each with the values of its Status. */
	private static final List<Map.Entry<String, Map<SubDeviceId, Object>>> RECIPES = new CopyOnWriteArrayList<>();

	/**
	 * Assigned in startSession; RUNNER and DISPLAY look devices up through it, so they work only
	 * after startSession has run.
	 */
	private static GalroliaDeviceManagerV2 manager;

	/** Runs the recipes on the bridge as the program's runner does, and records them. */
	private static final SequenceRunner RUNNER = new SequenceRunner() {
		@Override
		public void doReceipeAndWaitFinish(String recipe, Status status) throws GalroliaException {
			// Keys the sent values by sub-device id so a case can compare a recipe with
			// Map.equals; a second param with the same id would replace the first.
			Map<SubDeviceId, Object> values = new HashMap<>();
			for (StatusParam param : status.getParamList())
				values.put(param.getSubDeviceId(), param.getValue());
			// The copy-on-write list can be added to while a case iterates or clears it, with no
			// lock.
			RECIPES.add(Map.entry(recipe, values));
			Bridge bridge = GalroliaDeviceManagerV2.getBridge();
			// Holding the bridge's monitor keeps the runs made through this runner from
			// overlapping on the bridge.
			synchronized (bridge) {
				bridge.loadAndRunSequence(0, recipe, new StatusVector(List.of(status)), new Status(), -1, false);
			}
		}

		@Override
		public Status getCurrentStatus(List<Device> devices) throws GalroliaException {
			// Asks the bridge for all requested devices in one call, built from their identifiers.
			SubDeviceIdVector ids = new SubDeviceIdVector();
			devices.forEach(d -> ids.add(d.getIdentifier()));
			Status read = GalroliaDeviceManagerV2.getBridge().getCurrentStatus(ids);
			Status status = new Status();
			// Only params that carry a value are copied, so a sub-device the bridge returned
			// without a value is absent from the result.
			for (StatusParam param : read.getParamList())
				if (param.hasValue())
					status.addParam(param.getSubDeviceId(), param.getValue());
			return status;
		}

		@Override
		public boolean isAutomaticSubdevice(SubDeviceId id) {
			// No sub-device is treated as automatic in this session.
			return false;
		}

		@Override
		public Device getDevice(SubDeviceId id) {
			return manager.getSubDevice(id);
		}
	};

	/**
	 * Display context with expert and admin modes off and the identity unit for every sub-device;
	 * each mode call returns a new false property, so the modes never change during a case.
	 */
	private static final DisplayContext DISPLAY = new DisplayContext() {
		@Override
		public ObservableValue<? extends Boolean> expertModeProperty() {
			return new SimpleBooleanProperty(false);
		}

		@Override
		public ObservableValue<? extends Boolean> adminModeProperty() {
			return new SimpleBooleanProperty(false);
		}

		@Override
		public ObservableList<SliderButtonGoto> getSliderCustomButton(String id, List<SubDeviceId> ids) {
			return null;
		}

		@Override
		public ObjectProperty<UnitConverter> unitProperty(SubDeviceId id, NumberDeviceUnitType unitType) {
			// With the identity converter, fields show raw device values, so FX cases can compare
			// a field with its device directly.
			return new SimpleObjectProperty<>(UnitConverter.IDENTITY);
		}

		@Override
		public <T extends Device> T getDevice(Class<T> clazz, SubDeviceId id) {
			// Class.cast throws ClassCastException when the sub-device is of another type.
			return clazz.cast(manager.getSubDevice(id));
		}

		@Override
		public Device getDevice(SubDeviceId id) {
			return manager.getSubDevice(id);
		}
	};

	@BeforeAll
	static void startSession() throws Exception {
		JSONObject json = new JSONObject(Files.readString(Path.of(CONFIG_DIR, "InterfaceFile.json")));
		manager = new GalroliaDeviceManagerV2(new EventDeviceDispatcher(), RUNNER, DISPLAY, ConfigJsonReader.createConfig(json), CONFIG_DIR);
		// init runs before emulateNotInitializedDevices; the first case expects Flim missing from
		// the initialised list and emulated.
		manager.init();
		manager.emulateNotInitializedDevices();
	}

	@AfterAll
	static void closeSession() throws Exception {
		manager.close();
	}

	private static Device device(String deviceId, String subDeviceId) {
		return manager.getSubDevice(deviceId, subDeviceId);
	}

	/** Runs the task on the FX thread (needs a display: xvfb-run), starting the toolkit once. */
	private static <T> T onFx(Callable<T> task) throws Exception {
		try {
			// Platform.startup may run only once per JVM; a later call throws
			// IllegalStateException, caught so any case can be the first to use onFx.
			Platform.startup(() -> {});
		} catch (IllegalStateException alreadyStarted) {
			// started by an earlier case
		}
		// The FutureTask carries the task's result, or its exception wrapped in
		// ExecutionException, back to the test thread.
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		// Waits at most 10 seconds; past that get throws TimeoutException and the case fails.
		return future.get(10, TimeUnit.SECONDS);
	}

	@Test
	void everySubDeviceBecomesADeviceWithTheSpecsOfTheApi() throws Exception {
		Bridge bridge = GalroliaDeviceManagerV2.getBridge();
		// The initialised devices in this order; Flim is not among them because it failed to
		// initialise.
		assertEquals(List.of("Camera", "XYStage", "Focus", "Objective", "FilterWheel", "LightSource", "Ilda"), manager.getInitializedDevices());
		assertTrue(manager.isEmulated("Flim"));
		int subDevices = 0;
		// For every configured sub-device, the device is emulated exactly when it belongs to Flim;
		// the count then shows the manager holds as many devices as there are configured
		// sub-devices.
		for (var deviceConf : bridge.readConfigFile(CONFIG_DIR).getDeviceList())
			for (var group : deviceConf.getSubDeviceGroupConfigList())
				for (var sub : group.getSubDeviceConfigList()) {
					assertEquals(deviceConf.getId().equals("Flim"), device(deviceConf.getId(), sub.getId()).isEmulated());
					subDevices++;
				}
		assertEquals(subDevices, manager.getSubDevices().size());

		NumberDevice exposure = assertInstanceOf(NumberDevice.class, device("Camera", "Exposure"));
		SubDeviceId id = exposure.getIdentifier();
		// Min, max and step are compared together as lists, in one assertion.
		assertEquals(List.of(bridge.getMinValue(id), bridge.getMaxValue(id), bridge.getStepValue(id)),
				List.of(exposure.getMin(), exposure.getMax(), exposure.getStep()));
		assertInstanceOf(SwitcherDevice.class, device("LightSource", "Shutter"));
		assertInstanceOf(VoidDevice.class, device("Camera", "Snap"));
		// Without display parameters in the interface file, a sub-device with neither limits nor
		// value list is a string device.
		assertInstanceOf(StringDevice.class, device("Ilda", "AddRoi"));
	}

	@Test
	void settingANumberDeviceSendsADeviceUpdateAndReadsBackTheClampedValue() throws Exception {
		Device intensity = device("LightSource", "Intensity");
		// Cleared first so only the recipes caused by this set are checked.
		RECIPES.clear();
		intensity.setValue(250.0);
		manager.waitSendSetCmdEnded();
		// 250.0 was set but the recorded DeviceUpdate must carry 100.0, so the value is clamped
		// before it is sent.
		assertTrue(RECIPES.contains(Map.entry("DeviceUpdate", Map.of(intensity.getIdentifier(), 100.0))), RECIPES.toString());

		// A differing local value, not sent, so the read that follows must replace 3.0 with what
		// the device holds: 100.0.
		intensity.setValue(3.0, false);
		intensity.updateValueSync();
		assertEquals(100.0, intensity.getValue());
	}

	@Test
	void aStateDeviceOffersTheValueIdsOfItsList() {
		StateDevice objective = assertInstanceOf(StateDevice.class, device("Objective", "Position"));
		// The api hands the list as a map, whose entries come in no fixed order.
		assertEquals(Set.of("0", "1", "2"), Set.copyOf(objective.getValues()));
		// "2" is one of the list's value ids; "60" is not.
		assertTrue(objective.isValueValid("2"));
		assertFalse(objective.isValueValid("60"));
	}

	@Test
	void anEmulatedDeviceKeepsWhatIsSet() throws Exception {
		Device gateWidth = device("Flim", "GateWidth");
		assertTrue(gateWidth.isEmulated());
		// The emulated device must keep 5000.0 itself, since no hardware stores it.
		gateWidth.setValue(5000.0);
		manager.waitSendSetCmdEnded();

		// The local 300.0 must be replaced by the emulated 5000.0 on read.
		gateWidth.setValue(300.0, false);
		gateWidth.updateValueSync();
		assertEquals(5000.0, gateWidth.getValue());
	}

	@Test
	void joystickStepsInBothDirectionsAddUp() throws Exception {
		NumberDevice x = assertInstanceOf(NumberDevice.class, device("XYStage", "X"));
		// Start position 10000; the sends finish before the joystick is made.
		x.setValue(10000.0);
		manager.waitSendSetCmdEnded();

		// Steps 500 and -200 must add to 10000 + 500 - 200 = 10300; if the second step started
		// from the unchanged 10000, the result would be 9800.
		JoystickNumberDeviceConsumer joystick = new JoystickNumberDeviceConsumer(x);
		// The second step comes before the update the first one schedules has run.
		joystick.accept(new double[] {500});
		joystick.accept(new double[] {-200});
		CountDownLatch updated = new CountDownLatch(1);
		// The latch opens when the manager has updated X's local value; only then are the pending
		// sends awaited and the device read.
		manager.updateLocalValue(List.of(x), updated::countDown);
		updated.await();
		manager.waitSendSetCmdEnded();
		x.updateValueSync();
		assertEquals(10300.0, x.getValue());
	}

	@Test
	void aJoystickKeepsItsStepWhileTheStepTextIsNotYetANumber() throws Exception {
		double step = onFx(() -> {
			DeviceJoystick joystick = new DeviceJoystick(1, 5.0);
			// "-" can start a negative number but is not one yet, so the joystick must keep its
			// step of 5.0.
			joystick.getStepNumberField().setText("-");
			return joystick.getStep();
		});
		assertEquals(5.0, step);
	}

	@Test
	void aPotentiometerDialFollowsItsRadiusDeviceOnTheFxThread() throws Exception {
		NumberDevice radius = assertInstanceOf(NumberDevice.class, device("LightSource", "Intensity"));
		NumberDevice angle = assertInstanceOf(NumberDevice.class, device("Ilda", "TirfAngle"));
		List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
		PotentiometerNumberField field = onFx(() -> {
			// Angle field over TirfAngle, range 0 to 360 in steps of 1, with Intensity as the
			// radius device.
			PotentiometerNumberField dialField = new PotentiometerNumberField(angle, 0, 360, 1, "%.0f", radius, null);
			dialField.synchronizeWithDevice();
			// The cast relies on the dial being the first child of the field's HBox.
			PotentiometerField dial = (PotentiometerField) ((HBox) dialField.getFieldNodeImpl()).getChildren().get(0);
			// Added after synchronizeWithDevice, so only later position changes are recorded, each
			// with whether it ran on the FX thread.
			dial.trackPositionProperty().addListener((obs, ov, nv) -> onFxThread.add(Platform.isFxApplicationThread()));
			return dialField;
		});

		// The device runs its value listeners on the thread that sets it, here not the FX thread.
		radius.setValue(40.0);
		manager.waitSendSetCmdEnded();
		// Running one more task on the FX thread lets the FX work queued before it run first, so
		// the list is complete when it is checked.
		onFx(() -> {
			field.clear();
			return null;
		});
		// Exactly one position change, and it ran on the FX thread.
		assertEquals(List.of(true), onFxThread);
	}

	@Test
	void aStringFieldTellsItsValueListenersWhenTheTextIsEdited() throws Exception {
		StringDevice addRoi = assertInstanceOf(StringDevice.class, device("Ilda", "AddRoi"));
		List<Object> seen = onFx(() -> {
			StringDeviceField field = addRoi.createDeviceField();
			List<Object> values = new ArrayList<>();
			// Records the field's value at each notification.
			field.addValueListener(() -> values.add(field.getValue()));
			((TextField) field.getFieldNode()).setText("roi 1");
			return values;
		});
		// One edit gives exactly one notification carrying the new text.
		assertEquals(List.of("roi 1"), seen);
	}
}
