package com.galrolia.api;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

/**
 * Part of the pure-Java stand-in for the native device-control library (see GalroliaJNI): the
 * table that turns the proxies' native addresses into Java objects, and the generic objects behind
 * the plain structs and containers.
 * <p>
 * A handle works like a shared pointer. An owning handle keeps its object alive until the proxy
 * deletes it; a borrowed handle (a reference into another object, such as a Status parameter) is
 * weak, one per object, and stays valid while its owner is reachable.
 */
final class StandInHandles {

	private StandInHandles() {
	}

	/** Base of every object a borrowed handle can point to. */
	static class St {
		long borrowed;
	}

	/** A native struct without behaviour: its fields by accessor name (getId/setId give "Id"). */
	static final class Obj extends St {
		final String type;
		final Map<String, Object> props = new HashMap<>();

		Obj(String type) {
			this.type = type;
		}
	}

	/** A std::vector. Every access synchronizes on the Vec. */
	static final class Vec extends St {
		final List<Object> list = new ArrayList<>();

		Vec() {
		}

		Vec(List<?> elements) {
			list.addAll(elements);
		}

		synchronized List<Object> snapshot() {
			return new ArrayList<>(list);
		}
	}

	/** A std::map, ordered by key. Every access synchronizes on the Dict. */
	static final class Dict extends St {
		final TreeMap<Object, Object> map = new TreeMap<>();
	}

	/** A map iterator: a key of its map, or null at the end. */
	private static final class DictIt extends St {
		final Dict dict;
		final Object key;

		DictIt(Dict dict, Object key) {
			this.dict = dict;
			this.key = key;
		}
	}

	private static final class Ref extends WeakReference<Object> {
		final long handle;

		Ref(Object o, long handle) {
			super(o, QUEUE);
			this.handle = handle;
		}
	}

	private static final AtomicLong NEXT = new AtomicLong();
	private static final Map<Long, Object> OWNED = new ConcurrentHashMap<>();
	private static final Map<Long, Ref> BORROWED = new ConcurrentHashMap<>();
	private static final ReferenceQueue<Object> QUEUE = new ReferenceQueue<>();

	static long own(Object o) {
		if (o == null)
			return 0;
		long h = NEXT.incrementAndGet();
		OWNED.put(h, o);
		return h;
	}

	static long borrow(Object o) {
		if (o == null)
			return 0;
		for (Ref r; (r = (Ref) QUEUE.poll()) != null;)
			BORROWED.remove(r.handle);
		St st = (St) o;
		synchronized (st) {
			if (st.borrowed == 0) {
				st.borrowed = NEXT.incrementAndGet();
				BORROWED.put(st.borrowed, new Ref(st, st.borrowed));
			}
			return st.borrowed;
		}
	}

	static Object get(long h) {
		if (h == 0)
			return null;
		Object o = OWNED.get(h);
		if (o == null) {
			Ref r = BORROWED.get(h);
			o = (r == null) ? null : r.get();
		}
		if (o == null)
			throw new IllegalStateException("Stale or unknown handle " + h);
		return o;
	}

	static void delete(long h) {
		OWNED.remove(h);
	}

	static RuntimeException unsupported(String name) {
		return new UnsupportedOperationException(name + " is not supported by the device API stand-in");
	}

	// ---- plain structs

	static Obj obj(long p) {
		return (Obj) get(p);
	}

	static Object prop(long p, String key) {
		Obj o = obj(p);
		synchronized (o) {
			return o.props.get(key);
		}
	}

	static void put(long p, String key, Object value) {
		Obj o = obj(p);
		synchronized (o) {
			o.props.put(key, value);
		}
	}

	static boolean has(long p, String key) {
		return prop(p, key) != null;
	}

	static void unset(long p, String key) {
		put(p, key, null);
	}

	static String str(long p, String key) {
		Object v = prop(p, key);
		return (v == null) ? "" : v.toString();
	}

	static Number num(long p, String key) {
		Object v = prop(p, key);
		if (v instanceof Number n)
			return n;
		if (v instanceof Boolean b)
			return b ? 1 : 0;
		if (v instanceof Character c)
			return (int) c;
		return 0;
	}

	static boolean bool(long p, String key) {
		Object v = prop(p, key);
		return (v instanceof Boolean b) ? b : num(p, key).doubleValue() != 0;
	}

	static BigInteger big(long p, String key) {
		Object v = prop(p, key);
		return (v instanceof BigInteger b) ? b : BigInteger.valueOf(num(p, key).longValue());
	}

	/** The struct-valued field, created empty on first read as the native struct would hold it. */
	static Object child(long p, String key, String kind) {
		Obj o = obj(p);
		synchronized (o) {
			return o.props.computeIfAbsent(key, k -> switch (kind) {
				case "Vec" -> new Vec();
				case "Dict" -> new Dict();
				case "Status" -> new StandInValues.StatusSt();
				case "SubDeviceId" -> new StandInValues.Sid("", "");
				default -> new Obj(kind);
			});
		}
	}

	/** Appends to the list-valued field. */
	static void addTo(long p, String key, Object element) {
		Vec v = (Vec) child(p, key, "Vec");
		synchronized (v) {
			v.list.add(element);
		}
	}

	/** A new handle on the same struct when it is of that type, else 0. */
	static long castTo(long p, String type) {
		Object o = get(p);
		return (o instanceof Obj x && x.type.equals(type)) ? own(o) : 0;
	}

	/** The createProxy code of a struct: 1 for the first subtype given, and so on; 0 for others. */
	static int realType(long p, String... subtypes) {
		Object o = get(p);
		for (int i = 0; i < subtypes.length; i++)
			if (o instanceof Obj x && x.type.equals(subtypes[i]))
				return i + 1;
		return 0;
	}

	static int driverType(long p) {
		String type = (get(p) instanceof Obj x) ? x.type : "";
		return (type.startsWith("GalroliaBox") ? EDriverType.GALROLIA_BOX : type.startsWith("Custom") ? EDriverType.CUSTOM_DRIVER
				: type.startsWith("MicroManager") ? EDriverType.MICRO_MANAGER : EDriverType.NONE).swigValue();
	}

	static Obj copy(Obj src) {
		Obj o = new Obj(src.type);
		synchronized (src) {
			o.props.putAll(src.props);
		}
		return o;
	}

	// ---- vectors

	static Vec vec(long p) {
		return (Vec) get(p);
	}

	static Vec copyVec(long other) {
		return new Vec(vec(other).snapshot());
	}

	static Vec fill(int count, Object element) {
		return new Vec(Collections.nCopies(count, element));
	}

	private static <T> T onList(long p, Function<List<Object>, T> f) {
		Vec v = vec(p);
		synchronized (v) {
			return f.apply(v.list);
		}
	}

	static int size(long p) {
		return onList(p, List::size);
	}

	static void clear(long p) {
		onList(p, l -> {
			l.clear();
			return null;
		});
	}

	static void add(long p, Object e) {
		onList(p, l -> l.add(e));
	}

	static void add(long p, int index, Object e) {
		onList(p, l -> {
			l.add(index, e);
			return null;
		});
	}

	static Object at(long p, int index) {
		return onList(p, l -> l.get(index));
	}

	static Object set(long p, int index, Object e) {
		return onList(p, l -> l.set(index, e));
	}

	static Object remove(long p, int index) {
		return onList(p, l -> l.remove(index));
	}

	static void removeRange(long p, int from, int to) {
		onList(p, l -> {
			l.subList(from, to).clear();
			return null;
		});
	}

	// ---- maps and their iterators

	static Dict dict(long p) {
		return (Dict) get(p);
	}

	static Dict copyDict(long other) {
		Dict src = dict(other), d = new Dict();
		synchronized (src) {
			d.map.putAll(src.map);
		}
		return d;
	}

	private static <T> T onMap(long p, Function<TreeMap<Object, Object>, T> f) {
		Dict d = dict(p);
		synchronized (d) {
			return f.apply(d.map);
		}
	}

	static int dictSize(long p) {
		return onMap(p, Map::size);
	}

	static void clearDict(long p) {
		onMap(p, m -> {
			m.clear();
			return null;
		});
	}

	static boolean containsKey(long p, Object key) {
		return onMap(p, m -> m.containsKey(key));
	}

	static void putKey(long p, Object key, Object value) {
		onMap(p, m -> m.put(key, value));
	}

	static Object begin(long p) {
		Dict d = dict(p);
		synchronized (d) {
			return new DictIt(d, d.map.isEmpty() ? null : d.map.firstKey());
		}
	}

	static Object end(long p) {
		return new DictIt(dict(p), null);
	}

	static Object find(long p, Object key) {
		Dict d = dict(p);
		synchronized (d) {
			return new DictIt(d, d.map.containsKey(key) ? key : null);
		}
	}

	/**
	 * Advancing the end iterator gives the end iterator again here; in C++, incrementing a
	 * std::map end iterator is undefined.
	 */
	static Object next(long it) {
		DictIt i = (DictIt) get(it);
		synchronized (i.dict) {
			return new DictIt(i.dict, (i.key == null) ? null : i.dict.map.higherKey(i.key));
		}
	}

	static boolean isNot(long it, long other) {
		DictIt a = (DictIt) get(it), b = (DictIt) get(other);
		return a.dict != b.dict || !Objects.equals(a.key, b.key);
	}

	/**
	 * At the end iterator this gives null; in C++, dereferencing a std::map end iterator is
	 * undefined.
	 */
	static Object key(long it) {
		return ((DictIt) get(it)).key;
	}

	/**
	 * At the end iterator the key is null, and a TreeMap without a comparator throws
	 * NullPointerException on it; in C++, dereferencing a std::map end iterator is undefined.
	 */
	static Object value(long it) {
		DictIt i = (DictIt) get(it);
		synchronized (i.dict) {
			return i.dict.map.get(i.key);
		}
	}

	static void setValue(long it, Object value) {
		DictIt i = (DictIt) get(it);
		synchronized (i.dict) {
			i.dict.map.put(i.key, value);
		}
	}

	static void removeAt(long p, long it) {
		Object key = ((DictIt) get(it)).key;
		onMap(p, m -> m.remove(key));
	}
}
