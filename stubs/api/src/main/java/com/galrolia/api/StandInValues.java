package com.galrolia.api;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.galrolia.api.StandInHandles.Dict;
import com.galrolia.api.StandInHandles.St;
import com.galrolia.api.StandInHandles.Vec;

/**
 * Part of the pure-Java stand-in for the native device-control library (see GalroliaJNI): the
 * value model behind SubDeviceId, StatusParam and its subclasses, Status, Metadata and Image.
 */
final class StandInValues {

	private StandInValues() {
	}

	static final int UINT8 = EParamType.UINT8.swigValue(), INT8 = EParamType.INT8.swigValue(),
			UINT16 = EParamType.UINT16.swigValue(), INT16 = EParamType.INT16.swigValue(),
			UINT32 = EParamType.UINT32.swigValue(), INT32 = EParamType.INT32.swigValue(),
			FLOAT = EParamType.FLOAT.swigValue(), DOUBLE = EParamType.DOUBLE.swigValue(),
			UINT64 = EParamType.UINT64.swigValue(), INT64 = EParamType.INT64.swigValue(),
			STRING = EParamType.STRING.swigValue(), RAW = EParamType.RAW.swigValue();

	/** A device id and sub-device id; its name is "device-subdevice". */
	static final class Sid extends St {
		volatile String dev, sub;

		Sid(String dev, String sub) {
			this.dev = (dev == null) ? "" : dev;
			this.sub = (sub == null) ? "" : sub;
		}

		String name() {
			return dev + "-" + sub;
		}

		/** Key of the maps that hold sub-devices and parameters. */
		String key() {
			return dev + '\n' + sub;
		}

		Sid copy() {
			return new Sid(dev, sub);
		}
	}

	static Sid sid(long h) {
		return (Sid) StandInHandles.get(h);
	}

	static Sid copySid(long h) {
		return sid(h).copy();
	}

	/** A typed value: an EParamType number and the Java value it boxes. */
	record Val(int type, Object v) {

		static Val of(String v) {
			return new Val(STRING, v);
		}

		static Val of(char v) {
			return new Val(INT8, v);
		}

		static Val of(short v) {
			return new Val(INT16, v);
		}

		static Val of(int v) {
			return new Val(INT32, v);
		}

		static Val of(long v) {
			return new Val(INT64, v);
		}

		static Val of(BigInteger v) {
			return new Val(UINT64, v);
		}

		static Val of(float v) {
			return new Val(FLOAT, v);
		}

		static Val of(double v) {
			return new Val(DOUBLE, v);
		}

		static Val of(boolean v) {
			return new Val(UINT8, (short) (v ? 1 : 0));
		}

		boolean numeric() {
			return !(v instanceof String);
		}

		double dbl() {
			if (v instanceof Number n)
				return n.doubleValue();
			if (v instanceof Character c)
				return c;
			return big(v.toString()).doubleValue();
		}

		BigInteger big() {
			if (v instanceof BigInteger b)
				return b;
			if (v instanceof Float || v instanceof Double)
				return BigDecimal.valueOf(dbl()).setScale(0, RoundingMode.HALF_UP).toBigInteger();
			if (v instanceof Number n)
				return BigInteger.valueOf(n.longValue());
			if (v instanceof Character c)
				return BigInteger.valueOf(c);
			return big(v.toString()).setScale(0, RoundingMode.HALF_UP).toBigInteger();
		}

		/** A number, or a boolean as 1 or 0, in text. */
		private static BigDecimal big(String text) {
			String t = text.trim();
			return t.equalsIgnoreCase("true") ? BigDecimal.ONE : t.equalsIgnoreCase("false") ? BigDecimal.ZERO : new BigDecimal(t);
		}

		long lng() {
			return big().longValue();
		}

		String text() {
			return (v instanceof Float || v instanceof Double) ? BigDecimal.valueOf(dbl()).stripTrailingZeros().toPlainString()
					: v.toString();
		}

		/** This value converted to another EParamType. */
		Val to(int t) {
			if (t == type || t == RAW)
				return this;
			Object o;
			if (t == STRING)
				o = text();
			else if (t == FLOAT)
				o = (float) dbl();
			else if (t == DOUBLE)
				o = dbl();
			else if (t == UINT64)
				o = big();
			else if (t == INT8)
				o = (char) lng();
			else if (t == UINT8 || t == INT16)
				o = (short) lng();
			else if (t == UINT16 || t == INT32)
				o = (int) lng();
			else
				o = lng();
			return new Val(t, o);
		}

		boolean same(Val o) {
			if (o == null)
				return false;
			try {
				if (numeric() || o.numeric())
					return dbl() == o.dbl();
			} catch (NumberFormatException e) {
				// a text that is no number: compare the texts
			}
			return text().equals(o.text());
		}
	}

	static GalroliaException fail(String message) {
		return new GalroliaException(message);
	}

	static GalroliaException notSupported(String name) {
		return fail(name + " is not supported by the device API stand-in");
	}

	/** A converted read; a text that is no number fails as the native conversion would. */
	static double dbl(Val v) throws GalroliaException {
		try {
			return v.dbl();
		} catch (NumberFormatException e) {
			throw fail("Value '" + v.text() + "' is not a number");
		}
	}

	static long lng(Val v) throws GalroliaException {
		try {
			return v.lng();
		} catch (NumberFormatException e) {
			throw fail("Value '" + v.text() + "' is not a number");
		}
	}

	static BigInteger big(Val v) throws GalroliaException {
		try {
			return v.big();
		} catch (NumberFormatException e) {
			throw fail("Value '" + v.text() + "' is not a number");
		}
	}

	// ---- StatusParam and its subclasses

	static final int PLAIN = 0, CHILD = 1, MODIFIABLE = 2, PARENT = 3;

	/**
	 * A status parameter. Its value may be missing (a function call without value), single, or
	 * several (index, or index and sub-index, to value). A child's value is read from its parent at
	 * each read: parent + operand (OFFSET) or parent * operand (MULTIPLICATION).
	 */
	static final class Param extends St {
		final int real;
		Sid id;
		Val value;
		final TreeMap<Integer, Object> multi = new TreeMap<>();
		Param parent;
		int operation, tag;
		double operand;
		long modifierIndex;

		Param(int real, Sid id) {
			this.real = real;
			this.id = id;
		}

		Param(Sid id, Val value) {
			this(PLAIN, id);
			this.value = value;
		}

		Val value() {
			Param p;
			Val own;
			synchronized (this) {
				p = parent;
				own = value;
				if (own == null && !multi.isEmpty()) {
					Object first = multi.firstEntry().getValue();
					own = (first instanceof Val v) ? v : (Val) ((TreeMap<?, ?>) first).firstEntry().getValue();
				}
			}
			if (real == CHILD && p != null) {
				Val pv = p.value();
				if (pv != null) {
					double r = (operation == EOperation.OFFSET.swigValue()) ? pv.dbl() + operand : pv.dbl() * operand;
					return new Val(DOUBLE, r).to(pv.type());
				}
			}
			return own;
		}

		Val need() throws GalroliaException {
			Val v = value();
			if (v == null)
				throw fail("Parameter " + id.name() + " has no value");
			return v;
		}

		synchronized void set(Val v) {
			value = v;
		}

		synchronized void addValue(int index, Val v) {
			multi.put(index, v);
		}

		@SuppressWarnings("unchecked")
		synchronized void addValue(int index, int subIndex, Val v) {
			Object cur = multi.get(index);
			TreeMap<Integer, Val> sub = (cur instanceof TreeMap) ? (TreeMap<Integer, Val>) cur : new TreeMap<>();
			sub.put(subIndex, v);
			multi.put(index, sub);
		}

		synchronized Param copy() {
			Param c = new Param(real, id.copy());
			c.value = value;
			multi.forEach((k, v) -> c.multi.put(k, (v instanceof TreeMap<?, ?> m) ? new TreeMap<>(m) : v));
			c.parent = parent;
			c.operation = operation;
			c.operand = operand;
			c.tag = tag;
			c.modifierIndex = modifierIndex;
			return c;
		}

		String print() {
			Val v = value();
			StringBuilder s = new StringBuilder(id.name()).append(" = ").append((v == null) ? "<none>" : v.text());
			synchronized (this) {
				if (!multi.isEmpty())
					s.append(' ').append(multiText());
			}
			return s.toString();
		}

		private String multiText() {
			StringBuilder s = new StringBuilder();
			multi.forEach((k, v) -> s.append('[').append(k).append(':')
					.append((v instanceof Val x) ? x.text() : ((TreeMap<?, ?>) v).values().stream().map(x -> ((Val) x).text()).toList())
					.append(']'));
			return s.toString();
		}

		boolean same(Param o) {
			if (o == null || !id.key().equals(o.id.key()))
				return false;
			Val a = value(), b = o.value();
			if ((a == null) != (b == null) || (a != null && !a.same(b)))
				return false;
			String ma, mb;
			synchronized (this) {
				ma = multiText();
			}
			synchronized (o) {
				mb = o.multiText();
			}
			return ma.equals(mb);
		}
	}

	static Param param(long h) {
		return (Param) StandInHandles.get(h);
	}

	static Param newParam(int real, long id, Val v) {
		Param p = new Param(real, copySid(id));
		p.value = v;
		return p;
	}

	static Param newModifiable(long id, long index, Val v) {
		Param p = newParam(MODIFIABLE, id, v);
		p.modifierIndex = index;
		return p;
	}

	static Param newChild(long id, long parent, int operation, double operand, int tag) {
		Param p = newParam(CHILD, id, null);
		p.parent = (parent == 0) ? null : param(parent);
		p.operation = operation;
		p.operand = operand;
		p.tag = tag;
		return p;
	}

	static String typeName(Param p) throws GalroliaException {
		return EParamType.swigToEnum(p.need().type()).name();
	}

	// ---- Status

	/** Parameters in insertion order (the order of execution) and tags. */
	static final class StatusSt extends St {
		final LinkedHashMap<String, Param> params = new LinkedHashMap<>();
		final Vec tags = new Vec();

		synchronized List<Param> params() {
			return new ArrayList<>(params.values());
		}

		synchronized Param param(Sid id) {
			return params.get(id.key());
		}

		synchronized void add(Param p) {
			params.put(p.id.key(), p);
		}

		/** Sets the value of the parameter in place when there is one, else adds a new one. */
		synchronized Param add(Sid id, Val v) {
			Param p = params.get(id.key());
			if (p == null) {
				p = new Param(id.copy(), v);
				params.put(id.key(), p);
			} else if (v != null) {
				p.set(v);
			}
			return p;
		}

		void addTag(String tag) {
			synchronized (tags) {
				if (!tags.list.contains(tag))
					tags.list.add(tag);
			}
		}

		List<String> tags() {
			return tags.snapshot().stream().map(Object::toString).toList();
		}

		/**
		 * Adds the parameters and tags of another status. Pointer parameters (child, parent,
		 * modifiable) are shared so later changes reach this status, unless ignorePointers asks
		 * for their current values as plain parameters.
		 */
		void overlay(StatusSt src, boolean ignorePointers) {
			for (Param p : src.params()) {
				if (p.real == PLAIN)
					add(p.copy());
				else if (ignorePointers) {
					Param flat = new Param(p.id.copy(), p.value());
					add(flat);
				} else
					add(p);
			}
			src.tags().forEach(this::addTag);
		}
	}

	static StatusSt status(long h) {
		return (StatusSt) StandInHandles.get(h);
	}

	static StatusSt copyStatus(long src, boolean ignorePointers) {
		StatusSt s = new StatusSt();
		s.overlay(status(src), ignorePointers);
		return s;
	}

	static StatusSt newStatus(long params, long tags) {
		StatusSt s = new StatusSt();
		if (params != 0)
			StandInHandles.vec(params).snapshot().forEach(p -> s.add((Param) p));
		if (tags != 0)
			StandInHandles.vec(tags).snapshot().forEach(t -> s.addTag(t.toString()));
		return s;
	}

	static void addParam(long status, long id, Val v) {
		status(status).add(sid(id), v);
	}

	static void addMulti(long status, long id, int index, Val v) {
		status(status).add(sid(id), null).addValue(index, v);
	}

	static void addMulti(long status, int group, long id, int index, Val v) {
		status(status).add(sid(id), null).addValue(group, index, v);
	}

	static Param statusParam(long status, long id) {
		return status(status).param(sid(id));
	}

	static Val statusValue(long status, long id) throws GalroliaException {
		Param p = statusParam(status, id);
		if (p == null)
			throw fail("No parameter " + sid(id).name() + " in the status");
		return p.need();
	}

	static void removeParam(long status, long id) {
		StatusSt s = status(status);
		synchronized (s) {
			s.params.remove(sid(id).key());
		}
	}

	static boolean sameStatus(long a, long b) {
		StatusSt x = status(a), y = b == 0 ? null : status(b);
		if (y == null)
			return false;
		List<Param> px = x.params(), py = y.params();
		if (px.size() != py.size() || !new java.util.HashSet<>(x.tags()).equals(new java.util.HashSet<>(y.tags())))
			return false;
		for (Param p : px)
			if (!p.same(y.param(p.id)))
				return false;
		return true;
	}

	static long statusHash(long h) {
		StatusSt s = status(h);
		long hash = new java.util.HashSet<>(s.tags()).hashCode();
		for (Param p : s.params()) {
			Val v = p.value();
			hash = hash * 31 + p.id.key().hashCode() * 17 + ((v == null) ? 0 : v.text().hashCode());
		}
		return hash;
	}

	// ---- Metadata

	/** A metadata value: a boxed value or string, a list (Vec of Meta) or a map (Dict of Meta). */
	static final class Meta extends St {
		volatile Object v;

		Meta(Object v) {
			this.v = v;
		}
	}

	static Meta meta(long h) {
		return (Meta) StandInHandles.get(h);
	}

	static Object metaGet(long h) {
		Object v = meta(h).v;
		if (v instanceof Vec)
			return new MetadataList(StandInHandles.own(v), true);
		if (v instanceof Dict)
			return new MetadataMap(StandInHandles.own(v), true);
		if (v instanceof Meta m)
			return m.v;
		return v;
	}

	static Object metaAs(long h, Class<?> kind) throws GalroliaException {
		Object v = meta(h).v;
		if (!kind.isInstance(v))
			throw fail("Metadata is not a " + kind.getSimpleName());
		return v;
	}

	/** A number per kind of value, as the native variant's index. */
	static long metaIndex(long h) {
		Object v = meta(h).v;
		List<Class<?>> kinds = List.of(Boolean.class, Character.class, Short.class, Integer.class, Long.class, Float.class,
				Double.class, String.class, Vec.class, Dict.class, Meta.class);
		return (v == null) ? 0 : kinds.indexOf(v.getClass()) + 1;
	}

	/** Reads the text metaText writes (JSON-like) back into a metadata value. */
	static Object metaParse(String text) throws GalroliaException {
		try {
			return metaOf(StandInJson.parse(text));
		} catch (IllegalArgumentException e) {
			throw fail("Malformed metadata: " + e.getMessage());
		}
	}

	private static Object metaOf(Object json) {
		if (json instanceof List<?> l) {
			Vec v = new Vec();
			l.forEach(e -> v.list.add(new Meta(metaOf(e))));
			return v;
		}
		if (json instanceof Map<?, ?> m) {
			Dict d = new Dict();
			m.forEach((k, e) -> d.map.put(k.toString(), new Meta(metaOf(e))));
			return d;
		}
		return json;
	}

	static String metaText(long h) {
		return metaText(meta(h).v);
	}

	private static String metaText(Object v) {
		if (v instanceof Vec l)
			return l.snapshot().stream().map(m -> metaText(((Meta) m).v)).toList().toString();
		if (v instanceof Dict d) {
			StringBuilder s = new StringBuilder("{");
			synchronized (d) {
				d.map.forEach((k, m) -> s.append(s.length() > 1 ? ", " : "").append('"').append(k).append("\": ")
						.append(metaText(((Meta) m).v)));
			}
			return s.append('}').toString();
		}
		if (v instanceof Meta m)
			return metaText(m.v);
		return (v instanceof String || v instanceof Character) ? '"' + v.toString() + '"' : String.valueOf(v);
	}

	// ---- values of the sub-devices the application implements (AbstractSubDevice)

	/** The state of an AbstractSubDevice: its id and the recipe step it belongs to. */
	static StandInHandles.Obj abstractState(long id, String recipeId) {
		StandInHandles.Obj o = new StandInHandles.Obj("AbstractSubDevice");
		o.props.put("SubDeviceId", copySid(id));
		o.props.put("RecipeId", (recipeId == null) ? "" : recipeId);
		return o;
	}

	/** "TYPE:text" in UTF-8, one byte per element; an empty vector means no value. */
	static Vec encode(Val v) {
		Vec out = new Vec();
		if (v != null)
			for (byte b : (EParamType.swigToEnum(v.type()).name() + ':' + v.text()).getBytes(StandardCharsets.UTF_8))
				out.list.add((short) (b & 0xFF));
		return out;
	}

	static Val decode(Iterable<?> data) {
		List<Byte> bytes = new ArrayList<>();
		for (Object o : data)
			bytes.add((byte) ((Number) o).intValue());
		if (bytes.isEmpty())
			return null;
		byte[] b = new byte[bytes.size()];
		for (int i = 0; i < b.length; i++)
			b[i] = bytes.get(i);
		String text = new String(b, StandardCharsets.UTF_8);
		int colon = text.indexOf(':');
		if (colon > 0) {
			try {
				int type = EParamType.valueOf(text.substring(0, colon)).swigValue();
				return Val.of(text.substring(colon + 1)).to(type);
			} catch (IllegalArgumentException e) {
				// no type prefix: plain text
			}
		}
		return Val.of(text);
	}

	static Val decode(long data) {
		return decode(StandInHandles.vec(data).snapshot());
	}

	// ---- Image

	/** A camera frame: pixels as a Java array, with the metadata the driver adds. */
	static final class Img extends St {
		int width, height, bitDepth, bytesPerPixel, pixelType = EPixelType.UNKNOWN.swigValue();
		Object data;
		final Dict metadata = new Dict();

		void meta(String key, Object value) {
			synchronized (metadata) {
				metadata.map.put(key, new Meta(value));
			}
		}
	}

	static Img img(long h) {
		return (Img) StandInHandles.get(h);
	}
}
