package com.galrolia.api;

import static com.galrolia.api.StandInHandles.own;
import static com.galrolia.api.StandInValues.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.galrolia.api.StandInHandles.Dict;
import com.galrolia.api.StandInHandles.Obj;
import com.galrolia.api.StandInHandles.Vec;
import com.galrolia.api.StandInValues.Param;
import com.galrolia.api.StandInValues.Sid;
import com.galrolia.api.StandInValues.StatusSt;
import com.galrolia.api.StandInValues.Val;

/**
 * Part of the pure-Java stand-in for the native device-control library (see GalroliaJNI): the
 * Bridge. It reads its device list from {@value #DEVICE_FILE} in the configuration directory.
 * Devices marked "Simulated" initialise and keep their values in memory, within their min, max,
 * step and value list; the others fail to initialise, so the program's own emulation takes them
 * over. It also holds the listeners, the sub-devices the program implements (AbstractSubDevice)
 * and the timer devices. Listeners are called outside its lock.
 */
final class StandInBridge {

	static final String DEVICE_FILE = "StandInDevices.json";

	private StandInBridge() {
	}

	/** A configured device. */
	static final class Device {
		final String id;
		final boolean simulated;
		final Map<String, Object> camera;
		final List<Sub> subs = new ArrayList<>();

		Device(String id, boolean simulated, Map<String, Object> camera) {
			this.id = id;
			this.simulated = simulated;
			this.camera = camera;
		}

		Sub labelled(ESubDeviceLabel... labels) {
			for (ESubDeviceLabel l : labels)
				for (Sub s : subs)
					if (s.labels.contains(l))
						return s;
			return null;
		}
	}

	/** A configured sub-device: its type, limits, value list and labels. */
	static final class Sub {
		final Device device;
		final Sid sid;
		final int type;
		final Double min, max, step;
		final Map<String, String> list;
		final Val initial;
		final boolean readOnly, get, set, check;
		final Set<ESubDeviceLabel> labels = new LinkedHashSet<>();

		Sub(Device device, Map<String, Object> j) {
			this.device = device;
			sid = new Sid(device.id, (String) j.get("SubDeviceId"));
			Object values = j.get("Values");
			list = (values == null) ? null : new LinkedHashMap<>();
			if (values != null)
				((Map<?, ?>) values).forEach((k, v) -> list.put(k.toString(), String.valueOf(v)));
			min = (Double) j.get("Min");
			max = (Double) j.get("Max");
			step = (Double) j.get("Step");
			String t = (String) j.get("ParamType");
			type = (t != null) ? EParamType.valueOf(t).swigValue()
					: (list != null) ? StandInValues.STRING : (min != null || max != null) ? StandInValues.DOUBLE : StandInValues.UINT8;
			Object d = j.get("Default");
			initial = (d == null) ? null : (d instanceof Double n) ? Val.of(n) : (d instanceof Boolean b) ? Val.of(b) : Val.of(d.toString());
			readOnly = Boolean.TRUE.equals(j.get("ReadOnly"));
			get = !Boolean.FALSE.equals(j.get("Get"));
			set = !Boolean.FALSE.equals(j.get("Set"));
			check = !Boolean.FALSE.equals(j.get("Check"));
			Object l = j.get("Labels");
			if (l != null)
				for (Object name : (List<?>) l)
					labels.add(ESubDeviceLabel.valueOf(name.toString()));
		}

		/** The value as stored: converted to the type, kept in the list or within min, max and step. */
		Val accept(Val v, boolean clamp) throws GalroliaException {
			Val c;
			try {
				c = v.to(type);
			} catch (NumberFormatException e) {
				throw fail("Value '" + v.text() + "' is not valid for " + sid.name());
			}
			if (list != null && !list.containsKey(c.text())) {
				String key = list.entrySet().stream().filter(e -> e.getValue().equals(v.text())).map(Map.Entry::getKey)
						.findFirst().orElseThrow(() -> fail("Value '" + v.text() + "' is not one of " + list.keySet() + " for " + sid.name()));
				c = Val.of(key).to(type);
			}
			if ((min != null || max != null) && c.numeric()) {
				double x = c.dbl(), lo = (min == null) ? -Double.MAX_VALUE : min, hi = (max == null) ? Double.MAX_VALUE : max;
				if (!clamp && (x < lo || x > hi))
					throw fail("Value " + c.text() + " is out of [" + lo + ", " + hi + "] for " + sid.name());
				if (step != null && step > 0)
					x = ((min == null) ? 0 : min) + Math.round((x - ((min == null) ? 0 : min)) / step) * step;
				c = new Val(StandInValues.DOUBLE, Math.max(lo, Math.min(hi, x))).to(type);
			}
			return c;
		}
	}

	/** A sub-device the program implements, and the recipe step it belongs to. */
	record Abs(AbstractSubDevice device, Sid id, String recipeId) {
	}

	private record FunctionReg(FunctionListener listener, String key, String device) {
	}

	private record ImageReg(ImageListener listener, String camera) {
	}

	private static final Object LOCK = new Object();
	private static final Map<String, Device> DEVICES = new LinkedHashMap<>();
	private static final Map<String, Sub> SUBS = new HashMap<>();
	private static final Set<String> INITIALISED = new LinkedHashSet<>();
	private static final Map<String, Val> VALUES = new HashMap<>();
	private static final Map<String, Val> VIRTUALS = new HashMap<>();
	private static final Map<String, StandInCamera> CAMERAS = new HashMap<>();
	private static final Map<String, Abs> ABSTRACTS = new HashMap<>();
	private static final Map<String, Obj> CONFIGS = new HashMap<>();
	private static final Map<Integer, Sid[]> TIMERS = new TreeMap<>();
	private static final Map<String, List<Obj>> CROPS = new HashMap<>();
	static final Sid RUN_SEQUENCE = new Sid("Sequence", "RunSequence");
	private static boolean clamp;
	private static int logLevel, boxLogLevel;

	private static final List<FunctionReg> FUNCTION_LISTENERS = new CopyOnWriteArrayList<>();
	private static final List<ImageReg> IMAGE_LISTENERS = new CopyOnWriteArrayList<>();
	static final List<ErrorListener> ERROR_LISTENERS = new CopyOnWriteArrayList<>();

	// ---- device list

	private static Path deviceFile(String path) {
		Path p = Path.of((path == null || path.isEmpty()) ? "." : path);
		return Files.isDirectory(p) ? p.resolve(DEVICE_FILE) : p;
	}

	@SuppressWarnings("unchecked")
	static List<Device> readDevices(String path) throws GalroliaException {
		Path file = deviceFile(path);
		List<Device> out = new ArrayList<>();
		try {
			Map<String, Object> root = (Map<String, Object>) StandInJson.parse(Files.readString(file));
			for (Object o : (List<Object>) root.get("Devices")) {
				Map<String, Object> j = (Map<String, Object>) o;
				Device d = new Device((String) j.get("DeviceId"), Boolean.TRUE.equals(j.get("Simulated")), (Map<String, Object>) j.get("Camera"));
				for (Object s : (List<Object>) j.get("SubDevices"))
					d.subs.add(new Sub(d, (Map<String, Object>) s));
				out.add(d);
			}
		} catch (IOException e) {
			throw fail("Cannot read the device list " + file + ": " + e);
		} catch (RuntimeException e) {
			throw fail("Malformed device list " + file + ": " + e);
		}
		return out;
	}

	static void loadConfigFile(String path) throws GalroliaException {
		List<Device> list = readDevices(path);
		close();
		synchronized (LOCK) {
			DEVICES.clear();
			SUBS.clear();
			for (Device d : list) {
				DEVICES.put(d.id, d);
				for (Sub s : d.subs)
					SUBS.put(s.sid.key(), s);
			}
		}
	}

	/** The device list as the native Config structs; kept, so the lists it hands out stay valid. */
	static Obj readConfigFile(String path) throws GalroliaException {
		Obj config = new Obj("Config");
		Vec devices = new Vec();
		config.props.put("DeviceList", devices);
		for (Device d : readDevices(path)) {
			Obj dc = new Obj("DeviceConfig"), group = new Obj("SubDeviceGroupConfig");
			Vec groups = new Vec(), subs = new Vec();
			dc.props.put("Id", d.id);
			dc.props.put("SubDeviceGroupConfigList", groups);
			group.props.put("SubDeviceConfigList", subs);
			groups.list.add(group);
			for (Sub s : d.subs) {
				Obj sc = new Obj("SubDeviceConfig");
				sc.props.put("Id", s.sid.sub);
				subs.list.add(sc);
			}
			devices.list.add(dc);
		}
		synchronized (LOCK) {
			CONFIGS.put(path, config);
		}
		return config;
	}

	static List<Device> devices() {
		synchronized (LOCK) {
			return new ArrayList<>(DEVICES.values());
		}
	}

	static Vec loadedDevices() {
		synchronized (LOCK) {
			return new Vec(new ArrayList<>(DEVICES.keySet()));
		}
	}

	static Vec initialisedDevices() {
		synchronized (LOCK) {
			return new Vec(new ArrayList<>(INITIALISED));
		}
	}

	static Vec initialisedSubDevices() {
		Vec ids = new Vec();
		synchronized (LOCK) {
			for (String name : INITIALISED)
				for (Sub s : DEVICES.get(name).subs)
					ids.list.add(s.sid.copy());
		}
		return ids;
	}

	/** Whether a set can reach the sub-device: its device is initialised, or the program implements it. */
	static boolean reachable(Sid id) {
		synchronized (LOCK) {
			return INITIALISED.contains(id.dev) || ABSTRACTS.containsKey(id.key());
		}
	}

	// ---- device life cycle

	static void initDevice(String name) throws GalroliaException {
		synchronized (LOCK) {
			Device d = DEVICES.get(name);
			if (d == null)
				throw fail("Unknown device " + name);
			if (!d.simulated)
				throw fail("Device " + name + " does not answer: no hardware behind the device API stand-in");
			if (INITIALISED.contains(name))
				return;
			for (Sub s : d.subs)
				if (s.initial != null)
					VALUES.put(s.sid.key(), s.accept(s.initial, true));
			if (d.camera != null)
				CAMERAS.put(name, new StandInCamera(d));
			INITIALISED.add(name);
		}
	}

	static boolean closeDevice(String name) {
		StandInCamera camera;
		boolean was;
		synchronized (LOCK) {
			was = INITIALISED.remove(name);
			camera = CAMERAS.remove(name);
			VALUES.keySet().removeIf(k -> k.startsWith(name + '\n'));
		}
		if (camera != null)
			camera.stop();
		return was;
	}

	/** Stops the sequences and closes the devices; the listeners and the program's helpers stay. */
	static void close() {
		StandInSequencer.stopAll();
		for (Object name : initialisedDevices().snapshot())
			closeDevice(name.toString());
		synchronized (LOCK) {
			ABSTRACTS.values().removeIf(a -> DEVICES.containsKey(a.id().dev));
		}
	}

	// ---- sub-device descriptions

	/** The configured sub-device, or null for one the program implements or a timer; else fails. */
	static Sub known(long id) throws GalroliaException {
		Sid sid = StandInValues.sid(id);
		synchronized (LOCK) {
			Sub s = SUBS.get(sid.key());
			if (s == null && !ABSTRACTS.containsKey(sid.key()) && role(sid) == Role.PLAIN && !VIRTUALS.containsKey(sid.key()))
				throw fail("Unknown sub-device " + sid.name());
			return s;
		}
	}

	static boolean hasMin(long id) throws GalroliaException {
		Sub s = known(id);
		return s != null && s.min != null;
	}

	static boolean hasMax(long id) throws GalroliaException {
		Sub s = known(id);
		return s != null && s.max != null;
	}

	static boolean hasStep(long id) throws GalroliaException {
		Sub s = known(id);
		return s != null && s.step != null;
	}

	static boolean hasList(long id) throws GalroliaException {
		Sub s = known(id);
		return s != null && s.list != null;
	}

	private static Sub with(long id, boolean present, String what) throws GalroliaException {
		Sub s = known(id);
		if (s == null || !present)
			throw fail(StandInValues.sid(id).name() + " has no " + what);
		return s;
	}

	static double min(long id) throws GalroliaException {
		return with(id, hasMin(id), "minimum").min;
	}

	static double max(long id) throws GalroliaException {
		return with(id, hasMax(id), "maximum").max;
	}

	static double step(long id) throws GalroliaException {
		return with(id, hasStep(id), "step").step;
	}

	static Dict keyValueMap(long id) throws GalroliaException {
		Dict d = new Dict();
		d.map.putAll(with(id, hasList(id), "value list").list);
		return d;
	}

	static int paramType(long id) throws GalroliaException {
		Sub s = known(id);
		if (s != null)
			return s.type;
		Val v;
		synchronized (LOCK) {
			v = VIRTUALS.get(StandInValues.sid(id).key());
		}
		return (v == null) ? StandInValues.STRING : v.type();
	}

	static boolean readOnly(long id) throws GalroliaException {
		Sub s = known(id);
		return s != null && (s.readOnly || !s.set);
	}

	static boolean hasGet(long id) throws GalroliaException {
		Sub s = known(id);
		return s == null || s.get;
	}

	static boolean hasSet(long id) throws GalroliaException {
		Sub s = known(id);
		return s == null || (s.set && !s.readOnly);
	}

	static boolean hasCheck(long id) throws GalroliaException {
		Sub s = known(id);
		return s == null || s.check;
	}

	static void setClampMode(boolean on) {
		synchronized (LOCK) {
			clamp = on;
		}
	}

	// ---- values

	enum Role {
		PLAIN, START_TIMER, WAIT_TIMER, RUN_SEQUENCE, CAMERA, IMAGE_COUNTER, POST_IMAGE
	}

	private static final Set<ESubDeviceLabel> CAMERA_LABELS = Set.of(ESubDeviceLabel.CAM_START, ESubDeviceLabel.CAM_START_CONTINUOUS,
			ESubDeviceLabel.CAM_STOP, ESubDeviceLabel.CAM_SNAP, ESubDeviceLabel.CAM_SOFTWARE_TRIG, ESubDeviceLabel.TRIG_EDGE,
			ESubDeviceLabel.TRIG_LEVEL);
	static final ESubDeviceLabel[] TRIGGERS = { ESubDeviceLabel.TRIG_EDGE, ESubDeviceLabel.TRIG_LEVEL, ESubDeviceLabel.CAM_SOFTWARE_TRIG,
			ESubDeviceLabel.CAM_SNAP };

	/** What a parameter of a recipe step does: see StandInSequencer. */
	static Role role(Sid id) {
		String key = id.key();
		synchronized (LOCK) {
			if (key.equals(RUN_SEQUENCE.key()))
				return Role.RUN_SEQUENCE;
			for (Sid[] t : TIMERS.values()) {
				if (t[0].key().equals(key))
					return Role.START_TIMER;
				if (t[1].key().equals(key))
					return Role.WAIT_TIMER;
			}
			Abs a = ABSTRACTS.get(key);
			if (a != null)
				return a.recipeId().equals("ImageCounterRecipeId") ? Role.IMAGE_COUNTER
						: a.recipeId().equals("PostImageRecipeId") ? Role.POST_IMAGE : isCameraAction(key) ? Role.CAMERA : Role.PLAIN;
			return isCameraAction(key) ? Role.CAMERA : Role.PLAIN;
		}
	}

	private static boolean isCameraAction(String key) {
		Sub s = SUBS.get(key);
		return s != null && s.labels.stream().anyMatch(CAMERA_LABELS::contains);
	}

	/**
	 * Sets a sub-device: through the program's own implementation when it registered one (which
	 * may block), in the store for an initialised simulated device (a camera action label drives
	 * the simulated camera), or in a register of free values for ids nobody declared. A null value
	 * calls a function that takes none. Listeners hear of it afterwards.
	 */
	static void set(Sid id, Val v, List<String> tags) throws GalroliaException {
		String key = id.key();
		Abs a;
		Sub s;
		StandInCamera camera = null;
		synchronized (LOCK) {
			a = ABSTRACTS.get(key);
			s = SUBS.get(key);
			if (a == null && s != null) {
				if (!INITIALISED.contains(s.device.id))
					throw fail("Device " + s.device.id + " is not initialised");
				if (s.readOnly || !s.set)
					throw fail(id.name() + " cannot be set");
				if (v != null)
					VALUES.put(key, s.accept(v, clamp));
				camera = CAMERAS.get(s.device.id);
			} else if (a == null && v != null)
				VIRTUALS.put(key, v);
		}
		if (a != null)
			a.device().setValue(new UCharVector(own(StandInValues.encode(v)), true));
		else if (camera != null)
			camera.act(s.labels, tags);
		fire(id);
	}

	/** The current value: null when the sub-device has none or cannot be read. */
	static Val read(Sid id) throws GalroliaException {
		String key = id.key();
		Abs a;
		Val v;
		synchronized (LOCK) {
			a = ABSTRACTS.get(key);
			Sub s = SUBS.get(key);
			if (a == null && s != null && !INITIALISED.contains(s.device.id))
				throw fail("Device " + s.device.id + " is not initialised");
			if (a == null && s == null && !VIRTUALS.containsKey(key))
				throw fail("Unknown sub-device " + id.name());
			v = (s != null) ? (s.get ? VALUES.get(key) : null) : VIRTUALS.get(key);
		}
		if (a != null)
			v = StandInValues.decode(a.device().getValue());
		return v;
	}

	static Val need(long id) throws GalroliaException {
		Val v = read(StandInValues.sid(id));
		if (v == null)
			throw fail(StandInValues.sid(id).name() + " has no value");
		return v;
	}

	/** One parameter per id, without value when it has none or cannot be read. */
	static StatusSt currentStatus(List<?> ids) {
		StatusSt status = new StatusSt();
		for (Object o : ids) {
			Sid id = (Sid) o;
			Val v = null;
			try {
				v = read(id);
			} catch (GalroliaException e) {
				// reported as a parameter without value
			}
			status.add(new Param(id.copy(), v));
		}
		return status;
	}

	static long getValue(long paramHandle) throws GalroliaException {
		Param p = StandInValues.param(paramHandle);
		p.set(read(p.id));
		return StandInHandles.borrow(p);
	}

	// ---- program-implemented sub-devices and timers

	static void addAbstract(long handle, AbstractSubDevice device) {
		Obj state = StandInHandles.obj(handle);
		Sid id = ((Sid) state.props.get("SubDeviceId")).copy();
		synchronized (LOCK) {
			ABSTRACTS.put(id.key(), new Abs(device, id, (String) state.props.get("RecipeId")));
		}
	}

	static void removeAbstract(long id) {
		synchronized (LOCK) {
			ABSTRACTS.remove(StandInValues.sid(id).key());
		}
	}

	static void createTimer(int index) {
		synchronized (LOCK) {
			TIMERS.computeIfAbsent(index, i -> new Sid[] { new Sid("Timer" + i, "Start"), new Sid("Timer" + i, "Wait") });
		}
	}

	static Sid timer(int index, int which) throws GalroliaException {
		synchronized (LOCK) {
			Sid[] t = TIMERS.get(index);
			if (t == null)
				throw fail("No timer device " + index);
			return t[which].copy();
		}
	}

	static List<Sid> startTimers() {
		synchronized (LOCK) {
			return TIMERS.values().stream().map(t -> t[0]).toList();
		}
	}

	// ---- cameras

	static StandInCamera camera(String device) {
		synchronized (LOCK) {
			return CAMERAS.get(device);
		}
	}

	static Val value(Sub s) {
		synchronized (LOCK) {
			return (s == null) ? null : VALUES.get(s.sid.key());
		}
	}

	static Val valueLabelled(ESubDeviceLabel label) {
		synchronized (LOCK) {
			for (String name : INITIALISED)
				for (Sub s : DEVICES.get(name).subs)
					if (s.labels.contains(label))
						return VALUES.get(s.sid.key());
			return null;
		}
	}

	static boolean hardwareCrop(String device) {
		return camera(device) != null;
	}

	static Vec getHardwareCrop(String device) throws GalroliaException {
		if (camera(device) == null)
			throw fail("No camera " + device);
		synchronized (LOCK) {
			return new Vec(CROPS.getOrDefault(device, List.of()));
		}
	}

	static void setHardwareCrop(String device, long crops) throws GalroliaException {
		if (camera(device) == null)
			throw fail("No camera " + device);
		List<Obj> list = new ArrayList<>();
		for (Object o : StandInHandles.vec(crops).snapshot())
			list.add(StandInHandles.copy((Obj) o));
		synchronized (LOCK) {
			CROPS.put(device, list);
		}
	}

	static List<Obj> crops(String device) {
		synchronized (LOCK) {
			return CROPS.getOrDefault(device, List.of());
		}
	}

	// ---- listeners

	static void addFunctionListener(FunctionListener l, Sid id, String device) {
		FUNCTION_LISTENERS.add(new FunctionReg(l, (id == null) ? null : id.key(), device));
	}

	static void removeFunctionListener(FunctionListener l) {
		FUNCTION_LISTENERS.removeIf(r -> r.listener() == l);
	}

	/** Tells the listeners of a sub-device that it was set. */
	static void fire(Sid id) {
		for (FunctionReg r : FUNCTION_LISTENERS) {
			if ((r.key() == null || r.key().equals(id.key())) && (r.device() == null || r.device().equals(id.dev)))
				try {
					r.listener().functionExecuted(new SubDeviceId(own(id.copy()), true), EFunctionType.SET);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
		}
	}

	static void addImageListener(ImageListener l, String camera) {
		IMAGE_LISTENERS.add(new ImageReg(l, camera));
	}

	static List<ImageListener> imageListeners(String camera) {
		return IMAGE_LISTENERS.stream().filter(r -> r.camera().equals(camera)).map(ImageReg::listener).toList();
	}

	static void error(String message) {
		for (ErrorListener l : ERROR_LISTENERS)
			try {
				l.handleError((short) 1, message);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
	}

	// ---- logging state

	static int logLevel(Integer set) {
		synchronized (LOCK) {
			if (set != null)
				logLevel = set;
			return logLevel;
		}
	}

	static int boxLogLevel(Integer set) {
		synchronized (LOCK) {
			if (set != null)
				boxLogLevel = set;
			return boxLogLevel;
		}
	}
}
