package com.aldario.rimeo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for RimJavaWrapperJNI, the JNI class of the native RIM reconstruction library, which is
 * not available here.
 *
 * Native objects are Java objects kept under a handle: named fields for a struct, values for a
 * vector (Shape). init starts a worker thread; an algorithm set under its name with setAlgo
 * collects the images pushed to it, and reconstruction r, made of the Nimg images from id
 * r * Nstep on, is computed on the worker as their pixel mean once they are all pushed. Its id is
 * reported by getFutureIdRec until it is pulled; a blocking pull waits for the computation.
 */
public class RimJavaWrapperJNI {

  private static final AtomicLong NEXT = new AtomicLong();
  private static final Map<Long, Obj> HEAP = new ConcurrentHashMap<>();

  private static final class Obj {
    final long ptr = NEXT.incrementAndGet();
    final Map<String, Object> fields = new ConcurrentHashMap<>();
    final List<Long> values = new CopyOnWriteArrayList<>();
    final boolean vector;
    /** Handles pointing to this object (a smart-pointer upcast adds one). */
    int refs = 1;

    Obj(boolean vector) {
      this.vector = vector;
      HEAP.put(ptr, this);
    }
  }

  private static Obj obj(long p) {
    Obj o = HEAP.get(p);
    if (o == null)
      throw new NullPointerException("No native object at " + p);
    return o;
  }

  @SuppressWarnings("unchecked")
  private static <T> T get(long p, String key) {
    return (T) obj(p).fields.get(key);
  }

  private static void set(long p, String key, Object value) {
    obj(p).fields.put(key, value);
  }

  /** Handle of a struct member; the caller wraps it without ownership. */
  private static long member(long p, String key) {
    return ((Obj) get(p, key)).ptr;
  }

  /** Assigning a struct member copies the value, as in C++. */
  private static void assign(long p, String key, long src) {
    copyInto(get(p, key), obj(src));
  }

  private static void copyInto(Obj to, Obj from) {
    if (to == from)
      return;
    List<Long> values = new ArrayList<>(from.values);
    to.values.clear();
    to.values.addAll(values);
    from.fields.forEach((k, v) -> {
      if (v instanceof Obj nested)
        copyInto((Obj) to.fields.get(k), nested);
      else
        to.fields.put(k, v);
    });
  }

  private static long alias(long p) {
    Obj o = obj(p);
    synchronized (o) {
      o.refs++;
    }
    long alias = NEXT.incrementAndGet();
    HEAP.put(alias, o);
    return alias;
  }

  private static void free(long p) {
    Obj o = HEAP.remove(p);
    if (o != null) {
      synchronized (o) {
        if (--o.refs > 0)
          return;
      }
      o.fields.values().forEach(v -> {
        if (v instanceof Obj nested)
          free(nested.ptr);
      });
    }
  }

  private static Obj struct(Object... keyValues) {
    Obj o = new Obj(false);
    for (int i = 0; i < keyValues.length; i += 2)
      o.fields.put((String) keyValues[i], keyValues[i + 1]);
    return o;
  }

  private static Obj fileParam() {
    return struct("filename", "", "pixSize", 0f);
  }

  private static Obj psf(float lambda) {
    return struct("name", "", "lambda", lambda, "n", 1.33f, "NA", 1f, "isFromFile", false, "fileParams", fileParam());
  }

  private static Obj imgParam() {
    return struct("shape", new Obj(true), "bitDepth", 16L, "pixSize", 0f);
  }

  private static long algo(String type, Object... keyValues) {
    Obj o = struct(keyValues);
    o.fields.put("name", "");
    o.fields.put("type", type);
    return o.ptr;
  }

  /** A number that is not finite, such as a refractive index left unknown, is written as null. */
  private static JSONObject toJson(Obj o) {
    JSONObject json = new JSONObject();
    o.fields.forEach((k, v) -> {
      if (v instanceof Obj nested)
        json.put(k, nested.vector ? new JSONArray(nested.values) : toJson(nested));
      else
        json.put(k, v instanceof Float f && !Float.isFinite(f) ? JSONObject.NULL : v);
    });
    return json;
  }

  /** Reads the members this object has, each as the type it holds; other keys are ignored. */
  private static void fromJson(Obj o, JSONObject json) {
    for (String key : json.keySet()) {
      Object cur = o.fields.get(key);
      if (cur instanceof Obj nested && nested.vector) {
        nested.values.clear();
        json.getJSONArray(key).forEach(v -> nested.values.add(((Number) v).longValue()));
      } else if (cur instanceof Obj nested) {
        fromJson(nested, json.getJSONObject(key));
      } else if (cur instanceof Float) {
        o.fields.put(key, json.isNull(key) ? Float.NaN : (float) json.getDouble(key));
      } else if (cur instanceof Long) {
        o.fields.put(key, json.getLong(key));
      } else if (cur instanceof Boolean) {
        o.fields.put(key, json.getBoolean(key));
      } else if (cur instanceof String) {
        o.fields.put(key, json.getString(key));
      }
    }
  }

  /** Counts are at least 1 and a PSF read from a file names that file. */
  private static boolean isValid(Obj o) {
    for (Map.Entry<String, Object> e : o.fields.entrySet()) {
      if (e.getValue() instanceof Obj nested && !isValid(nested))
        return false;
      if ((e.getKey().equals("Nimg") || e.getKey().equals("Nstep")) && (Long) e.getValue() < 1)
        return false;
    }
    return !Boolean.TRUE.equals(o.fields.get("isFromFile"))
        || !((String) ((Obj) o.fields.get("fileParams")).fields.get("filename")).isEmpty();
  }

  /** The reconstruction keeps the camera's shape. */
  private static void getRecShape(long p, long s) {
    Obj camera = get(p, "camera");
    List<Long> shape = obj(s).values;
    shape.clear();
    if (camera != null)
      shape.addAll(((Obj) camera.fields.get("shape")).values);
  }

  private static List<Long> shapeOf(long image) {
    return ((Obj) ((Obj) get(image, "params")).fields.get("shape")).values;
  }

  private static long dim(long image, int i) {
    List<Long> shape = shapeOf(image);
    return shape.size() > i ? shape.get(i) : 0;
  }

  private static void setData(long p, List<Long> shape, Object data) {
    List<Long> copy = new ArrayList<>(shape);
    List<Long> own = shapeOf(p);
    own.clear();
    own.addAll(copy);
    set(p, "data", data);
  }

  private static Object allocate(long bitDepth, int n) {
    if (bitDepth <= 8)
      return new byte[n];
    if (bitDepth <= 16)
      return new short[n];
    return bitDepth <= 32 ? new float[n] : new double[n];
  }

  private static double[] toDoubles(Object data) {
    double[] v;
    if (data instanceof byte[] b) {
      v = new double[b.length];
      for (int i = 0; i < v.length; i++)
        v[i] = b[i] & 0xFF;
    } else if (data instanceof short[] s) {
      v = new double[s.length];
      for (int i = 0; i < v.length; i++)
        v[i] = s[i] & 0xFFFF;
    } else if (data instanceof float[] f) {
      v = new double[f.length];
      for (int i = 0; i < v.length; i++)
        v[i] = f[i];
    } else {
      v = ((double[]) data).clone();
    }
    return v;
  }

  /** Writes the values into the buffer, rounded and clamped to the range of integer types. */
  private static void write(Object data, double[] v) {
    for (int i = 0; i < v.length; i++) {
      if (data instanceof byte[] b)
        b[i] = (byte) Math.min(255, Math.max(0, Math.round(v[i])));
      else if (data instanceof short[] s)
        s[i] = (short) Math.min(65535, Math.max(0, Math.round(v[i])));
      else if (data instanceof float[] f)
        f[i] = (float) v[i];
      else
        ((double[]) data)[i] = v[i];
    }
  }

  // ---- reconstruction server ----

  private record Frame(List<Long> shape, double[] pixels) {
  }

  private static final class Algo {
    final int nImg;
    final int nStep;
    final Map<Integer, Frame> frames = new HashMap<>();
    final Set<Long> scheduled = new HashSet<>();
    /** Scheduled and not pulled yet. */
    final TreeSet<Long> pending = new TreeSet<>();
    final Map<Long, Frame> results = new HashMap<>();
    boolean closed;

    Algo(int nImg, int nStep) {
      this.nImg = nImg;
      this.nStep = nStep;
    }

    long firstWindow(int id) {
      return Math.max(0, Math.floorDiv(id - nImg + nStep, nStep));
    }

    boolean isComplete(long r) {
      for (int i = 0; i < nImg; i++)
        if (!frames.containsKey((int) (r * nStep + i)))
          return false;
      return true;
    }
  }

  private static ExecutorService worker;
  private static final Map<String, Algo> ALGOS = new ConcurrentHashMap<>();

  private static synchronized boolean init() {
    if (worker == null) {
      worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Rim reconstruction");
        thread.setDaemon(true);
        return thread;
      });
    }
    return true;
  }

  private static Frame mean(Frame[] window) {
    double[] sum = new double[window[0].pixels.length];
    for (Frame frame : window)
      for (int i = 0; i < sum.length; i++)
        sum[i] += frame.pixels[i];
    for (int i = 0; i < sum.length; i++)
      sum[i] /= window.length;
    return new Frame(window[0].shape, sum);
  }

  private static void schedule(Algo algo, long r) {
    Frame[] window = new Frame[algo.nImg];
    for (int i = 0; i < algo.nImg; i++)
      window[i] = algo.frames.get((int) (r * algo.nStep + i));
    algo.scheduled.add(r);
    algo.pending.add(r);
    // Frames whose windows are all scheduled are no longer needed.
    for (int i = 0; i < algo.nImg; i++) {
      int id = (int) (r * algo.nStep + i);
      boolean needed = false;
      for (long w = algo.firstWindow(id); w * algo.nStep <= id; w++)
        needed |= !algo.scheduled.contains(w);
      if (!needed)
        algo.frames.remove(id);
    }
    worker.execute(() -> {
      Frame result = mean(window);
      synchronized (algo) {
        algo.results.put(r, result);
        algo.notifyAll();
      }
    });
  }

  private static boolean pull(long p, String algoName, long id, boolean block) {
    Algo algo = ALGOS.get(algoName);
    if (algo == null)
      return false;
    Frame result;
    synchronized (algo) {
      while (!algo.results.containsKey(id)) {
        if (!block || algo.closed || !algo.pending.contains(id))
          return false;
        try {
          algo.wait();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          return false;
        }
      }
      result = algo.results.remove(id);
      algo.pending.remove(id);
      algo.notifyAll();
    }
    Object data = get(p, "data");
    if (data == null || java.lang.reflect.Array.getLength(data) != result.pixels.length)
      data = allocate(get(member(p, "params"), "bitDepth"), result.pixels.length);
    write(data, result.pixels);
    setData(p, result.shape, data);
    return true;
  }

  // ---- entry points of RimJavaWrapper ----

  public static synchronized boolean setAlgo(long p, DagParam param) {
    if (worker == null || param == null || !param.isValid())
      return false;
    closeAlgo(param.getName_());
    ALGOS.put(param.getName_(), new Algo((int) param.getNimg_(), (int) param.getNstep_()));
    return true;
  }

  /**
   * serverAddr, nimg, nstep and devToUse are all ignored in this stub, and every init overload
   * only starts the one local worker thread.
   */
  public static boolean init__SWIG_0(String serverAddr, long nimg, long nstep, int devToUse) {
    return init();
  }

  public static boolean init__SWIG_1(String serverAddr, long nimg, long nstep) {
    return init();
  }

  public static boolean init__SWIG_2(String serverAddr, long nimg) {
    return init();
  }

  public static boolean init__SWIG_3(String serverAddr) {
    return init();
  }

  public static boolean init__SWIG_4() {
    return init();
  }

  public static boolean closeAlgo(String algoName) {
    Algo algo = ALGOS.remove(algoName);
    if (algo == null)
      return false;
    synchronized (algo) {
      algo.closed = true;
      algo.notifyAll();
    }
    return true;
  }

  /** Pushing an image without data, or to an unknown algorithm, fails. */
  public static synchronized boolean push(long p, Image img, String algoName, int id) {
    Algo algo = ALGOS.get(algoName);
    Object data = get(p, "data");
    if (algo == null || data == null)
      return false;
    Frame frame = new Frame(List.copyOf(shapeOf(p)), toDoubles(data));
    synchronized (algo) {
      algo.frames.put(id, frame);
      for (long r = algo.firstWindow(id); r * algo.nStep <= id; r++)
        if (algo.isComplete(r))
          schedule(algo, r);
    }
    return true;
  }

  public static boolean pull__SWIG_0(long p, Image img, String algoName, int id, boolean block) {
    return pull(p, algoName, id, block);
  }

  /** Without the flag the pull waits. */
  public static boolean pull__SWIG_1(long p, Image img, String algoName, int id) {
    return pull(p, algoName, id, true);
  }

  public static boolean getFutureIdRec(long s, Shape recShape, String algoName) {
    List<Long> ids = obj(s).values;
    ids.clear();
    Algo algo = ALGOS.get(algoName);
    if (algo == null)
      return false;
    synchronized (algo) {
      ids.addAll(algo.pending);
    }
    return true;
  }

  public static synchronized boolean close() {
    new ArrayList<>(ALGOS.keySet()).forEach(RimJavaWrapperJNI::closeAlgo);
    if (worker != null)
      worker.shutdownNow();
    worker = null;
    return true;
  }

  // ---- Shape ----

  public static long new_Shape__SWIG_0() { return new Obj(true).ptr; }
  public static void delete_Shape(long p) { free(p); }
  public static int Shape_doSize(long p, Shape self) { return obj(p).values.size(); }
  public static void Shape_doAdd__SWIG_0(long p, Shape self, long x) { obj(p).values.add(x); }
  public static long Shape_doGet(long p, Shape self, int index) { return obj(p).values.get(index); }
  public static boolean Shape_isEmpty(long p, Shape self) { return obj(p).values.isEmpty(); }

  // ---- Image ----

  public static long new_Image() { return struct("params", imgParam()).ptr; }
  public static void delete_Image(long p) { free(p); }
  public static Object Image_data__get(long p, Image self) { return get(p, "data"); }
  public static void Image_params__set(long p, Image self, long v, ImgParam value) { assign(p, "params", v); }
  public static long Image_params__get(long p, Image self) { return member(p, "params"); }
  public static long Image_getNpix(long p, Image self) { return dim(p, 0) * dim(p, 1); }
  public static long Image_getWidth(long p, Image self) { return dim(p, 0); }
  public static long Image_getHeight(long p, Image self) { return dim(p, 1); }

  public static void Image_initData(long p, Image self, long s, Shape shape, long bitDepth) {
    set(member(p, "params"), "bitDepth", bitDepth);
    List<Long> values = obj(s).values;
    long npix = values.isEmpty() ? 0 : 1;
    for (long v : values)
      npix *= v;
    setData(p, values, allocate(bitDepth, (int) npix));
  }

  public static void Image_setData__SWIG_0(long p, Image self, long nx, long ny, short[] data) { setData(p, List.of(nx, ny), data.clone()); }
  public static void Image_setData__SWIG_1(long p, Image self, long s, Shape shape, short[] data) { setData(p, obj(s).values, data.clone()); }
  public static void Image_setData__SWIG_2(long p, Image self, long nx, long ny, float[] data) { setData(p, List.of(nx, ny), data.clone()); }
  public static void Image_setData__SWIG_3(long p, Image self, long s, Shape shape, float[] data) { setData(p, obj(s).values, data.clone()); }
  public static void Image_setData__SWIG_4(long p, Image self, long nx, long ny, double[] data) { setData(p, List.of(nx, ny), data.clone()); }
  public static void Image_setData__SWIG_5(long p, Image self, long s, Shape shape, double[] data) { setData(p, obj(s).values, data.clone()); }

  public static void Image_clear(long p, Image self) {
    obj(p).fields.remove("data");
    shapeOf(p).clear();
  }

  // ---- ImgParam, ImgFileParam ----

  public static long new_ImgParam() { return imgParam().ptr; }
  public static void delete_ImgParam(long p) { free(p); }
  public static void ImgParam_shape__set(long p, ImgParam self, long v, Shape value) { assign(p, "shape", v); }
  public static long ImgParam_shape__get(long p, ImgParam self) { return member(p, "shape"); }
  public static void ImgParam_bitDepth__set(long p, ImgParam self, long value) { set(p, "bitDepth", value); }
  public static long ImgParam_bitDepth__get(long p, ImgParam self) { return get(p, "bitDepth"); }
  public static void ImgParam_pixSize__set(long p, ImgParam self, float value) { set(p, "pixSize", value); }
  public static float ImgParam_pixSize__get(long p, ImgParam self) { return get(p, "pixSize"); }
  public static long new_ImgFileParam() { return fileParam().ptr; }
  public static void delete_ImgFileParam(long p) { free(p); }
  public static void ImgFileParam_filename__set(long p, ImgFileParam self, String value) { set(p, "filename", value); }
  public static String ImgFileParam_filename__get(long p, ImgFileParam self) { return get(p, "filename"); }
  public static void ImgFileParam_pixSize__set(long p, ImgFileParam self, float value) { set(p, "pixSize", value); }
  public static float ImgFileParam_pixSize__get(long p, ImgFileParam self) { return get(p, "pixSize"); }

  // ---- PSF, Illu ----

  public static long new_PSF() { return psf(520f).ptr; }
  public static void delete_PSF(long p) { free(p); }
  public static void PSF_name__set(long p, PSF self, String value) { set(p, "name", value); }
  public static String PSF_name__get(long p, PSF self) { return get(p, "name"); }
  public static void PSF_lambda__set(long p, PSF self, float value) { set(p, "lambda", value); }
  public static float PSF_lambda__get(long p, PSF self) { return get(p, "lambda"); }
  public static void PSF_n__set(long p, PSF self, float value) { set(p, "n", value); }
  public static float PSF_n__get(long p, PSF self) { return get(p, "n"); }
  public static void PSF_NA__set(long p, PSF self, float value) { set(p, "NA", value); }
  public static float PSF_NA__get(long p, PSF self) { return get(p, "NA"); }
  public static void PSF_isFromFile__set(long p, PSF self, boolean value) { set(p, "isFromFile", value); }
  public static boolean PSF_isFromFile__get(long p, PSF self) { return get(p, "isFromFile"); }
  public static void PSF_fileParams__set(long p, PSF self, long v, ImgFileParam value) { assign(p, "fileParams", v); }
  public static long PSF_fileParams__get(long p, PSF self) { return member(p, "fileParams"); }

  private static Obj illu() {
    Obj illu = psf(488f);
    illu.fields.put("isSpeckle", true);
    return illu;
  }

  public static long new_Illu() { return illu().ptr; }

  /** An Illu starts with its PSF part, so the upcast pointer is the same. */
  public static long Illu_SWIGUpcast(long p) { return p; }
  public static void delete_Illu(long p) { free(p); }
  public static void Illu_isSpeckle__set(long p, Illu self, boolean value) { set(p, "isSpeckle", value); }
  public static boolean Illu_isSpeckle__get(long p, Illu self) { return get(p, "isSpeckle"); }

  // ---- DagParam ----

  public static void delete_DagParam(long p) { free(p); }
  public static void DagParam_name__set(long p, DagParam self, String value) { set(p, "name", value); }
  public static String DagParam_name__get(long p, DagParam self) { return get(p, "name"); }
  public static void DagParam_type__set(long p, DagParam self, String value) { set(p, "type", value); }
  public static String DagParam_type__get(long p, DagParam self) { return get(p, "type"); }
  public static void DagParam_getRecShape(long p, DagParam self, long s, Shape shape) { getRecShape(p, s); }
  public static void DagParam_setCamera(long p, DagParam self, long v, ImgParam cam) { assign(p, "camera", v); }
  public static boolean DagParam_isValid(long p, DagParam self) { return isValid(obj(p)); }
  public static String DagParam_toJson(long p, DagParam self) { return toJson(obj(p)).toString(); }
  public static void DagParam_fromJson(long p, DagParam self, String json) { fromJson(obj(p), new JSONObject(json)); }
  public static boolean DagParam_equals(long p, DagParam self, long rhs, DagParam rhsParam) { return toJson(obj(p)).similar(toJson(obj(rhs))); }

  // ---- FastRimParam ----

  private static long newFastRim(long psf, long illu, long cam, Object... more) {
    long p = algo("FastRim", "psf", psf(520f), "illu", illu(), "camera", imgParam(), "Nimg", 20L, "Nstep", 20L,
        "remNoiseVar", false, "preFiltParam", 1f, "decFiltParam", 1f, "isAutoPixSize", true, "outputPixSize", 0f,
        "doNormalize", true, "isProcFullFile", false, "useGPU", false);
    if (psf != 0 || illu != 0 || cam != 0) {
      assign(p, "psf", psf);
      assign(p, "illu", illu);
      assign(p, "camera", cam);
    }
    String[] keys = { "Nimg", "Nstep", "remNoiseVar", "preFiltParam", "decFiltParam" };
    for (int i = 0; i < more.length; i++)
      set(p, keys[i], more[i]);
    return p;
  }

  public static long new_FastRimParam__SWIG_0(long psf, PSF psf_, long illu, Illu illu_, long cam, ImgParam cam_, long Nimg, long Nstep, boolean remNoiseVar, float preFiltParam, float decFiltParam) { return newFastRim(psf, illu, cam, Nimg, Nstep, remNoiseVar, preFiltParam, decFiltParam); }
  public static long new_FastRimParam__SWIG_1(long psf, PSF psf_, long illu, Illu illu_, long cam, ImgParam cam_, long Nimg, long Nstep, boolean remNoiseVar, float preFiltParam) { return newFastRim(psf, illu, cam, Nimg, Nstep, remNoiseVar, preFiltParam); }
  public static long new_FastRimParam__SWIG_2(long psf, PSF psf_, long illu, Illu illu_, long cam, ImgParam cam_, long Nimg, long Nstep, boolean remNoiseVar) { return newFastRim(psf, illu, cam, Nimg, Nstep, remNoiseVar); }
  public static long new_FastRimParam__SWIG_3(long psf, PSF psf_, long illu, Illu illu_, long cam, ImgParam cam_, long Nimg, long Nstep) { return newFastRim(psf, illu, cam, Nimg, Nstep); }
  public static long new_FastRimParam__SWIG_4(long psf, PSF psf_, long illu, Illu illu_, long cam, ImgParam cam_, long Nimg) { return newFastRim(psf, illu, cam, Nimg); }
  public static long new_FastRimParam__SWIG_5(long psf, PSF psf_, long illu, Illu illu_, long cam, ImgParam cam_) { return newFastRim(psf, illu, cam); }
  public static long new_FastRimParam__SWIG_6() { return newFastRim(0, 0, 0); }
  public static long FastRimParam_SWIGSmartPtrUpcast(long p) { return alias(p); }
  public static void delete_FastRimParam(long p) { free(p); }
  public static void FastRimParam_psf__set(long p, FastRimParam self, long v, PSF value) { assign(p, "psf", v); }
  public static long FastRimParam_psf__get(long p, FastRimParam self) { return member(p, "psf"); }
  public static void FastRimParam_illu__set(long p, FastRimParam self, long v, Illu value) { assign(p, "illu", v); }
  public static long FastRimParam_illu__get(long p, FastRimParam self) { return member(p, "illu"); }
  public static void FastRimParam_camera__set(long p, FastRimParam self, long v, ImgParam value) { assign(p, "camera", v); }
  public static long FastRimParam_camera__get(long p, FastRimParam self) { return member(p, "camera"); }
  public static void FastRimParam_Nimg__set(long p, FastRimParam self, long value) { set(p, "Nimg", value); }
  public static long FastRimParam_Nimg__get(long p, FastRimParam self) { return get(p, "Nimg"); }
  public static void FastRimParam_Nstep__set(long p, FastRimParam self, long value) { set(p, "Nstep", value); }
  public static long FastRimParam_Nstep__get(long p, FastRimParam self) { return get(p, "Nstep"); }
  public static void FastRimParam_preFiltParam__set(long p, FastRimParam self, float value) { set(p, "preFiltParam", value); }
  public static float FastRimParam_preFiltParam__get(long p, FastRimParam self) { return get(p, "preFiltParam"); }
  public static void FastRimParam_decFiltParam__set(long p, FastRimParam self, float value) { set(p, "decFiltParam", value); }
  public static float FastRimParam_decFiltParam__get(long p, FastRimParam self) { return get(p, "decFiltParam"); }
  public static void FastRimParam_remNoiseVar__set(long p, FastRimParam self, boolean value) { set(p, "remNoiseVar", value); }
  public static boolean FastRimParam_remNoiseVar__get(long p, FastRimParam self) { return get(p, "remNoiseVar"); }
  public static void FastRimParam_isAutoPixSize__set(long p, FastRimParam self, boolean value) { set(p, "isAutoPixSize", value); }
  public static boolean FastRimParam_isAutoPixSize__get(long p, FastRimParam self) { return get(p, "isAutoPixSize"); }
  public static void FastRimParam_outputPixSize__set(long p, FastRimParam self, float value) { set(p, "outputPixSize", value); }
  public static float FastRimParam_outputPixSize__get(long p, FastRimParam self) { return get(p, "outputPixSize"); }
  public static void FastRimParam_doNormalize__set(long p, FastRimParam self, boolean value) { set(p, "doNormalize", value); }
  public static boolean FastRimParam_doNormalize__get(long p, FastRimParam self) { return get(p, "doNormalize"); }
  public static void FastRimParam_isProcFullFile__set(long p, FastRimParam self, boolean value) { set(p, "isProcFullFile", value); }
  public static boolean FastRimParam_isProcFullFile__get(long p, FastRimParam self) { return get(p, "isProcFullFile"); }
  public static void FastRimParam_useGPU__set(long p, FastRimParam self, boolean value) { set(p, "useGPU", value); }
  public static boolean FastRimParam_useGPU__get(long p, FastRimParam self) { return get(p, "useGPU"); }
  public static void FastRimParam_getRecShape(long p, FastRimParam self, long s, Shape shape) { getRecShape(p, s); }
  public static void FastRimParam_setCamera(long p, FastRimParam self, long v, ImgParam cam) { assign(p, "camera", v); }
  public static boolean FastRimParam_isValid(long p, FastRimParam self) { return isValid(obj(p)); }

  // ---- WienerParam ----

  private static long newWiener(long psf, long cam, float wienerParam) {
    long p = algo("Wiener", "psf", psf(520f), "camera", imgParam(), "wienerParam", wienerParam);
    if (psf != 0 || cam != 0) {
      assign(p, "psf", psf);
      assign(p, "camera", cam);
    }
    return p;
  }

  public static long new_WienerParam__SWIG_0(long psf, PSF psf_, long cam, ImgParam cam_, float wienerParam) { return newWiener(psf, cam, wienerParam); }
  public static long new_WienerParam__SWIG_1(long psf, PSF psf_, long cam, ImgParam cam_) { return newWiener(psf, cam, 0.1f); }
  public static long new_WienerParam__SWIG_2() { return newWiener(0, 0, 0.1f); }
  public static long WienerParam_SWIGSmartPtrUpcast(long p) { return alias(p); }
  public static void delete_WienerParam(long p) { free(p); }
  public static void WienerParam_psf__set(long p, WienerParam self, long v, PSF value) { assign(p, "psf", v); }
  public static long WienerParam_psf__get(long p, WienerParam self) { return member(p, "psf"); }
  public static void WienerParam_camera__set(long p, WienerParam self, long v, ImgParam value) { assign(p, "camera", v); }
  public static long WienerParam_camera__get(long p, WienerParam self) { return member(p, "camera"); }
  public static void WienerParam_wienerParam__set(long p, WienerParam self, float value) { set(p, "wienerParam", value); }
  public static float WienerParam_wienerParam__get(long p, WienerParam self) { return get(p, "wienerParam"); }
  public static void WienerParam_getRecShape(long p, WienerParam self, long s, Shape shape) { getRecShape(p, s); }
  public static void WienerParam_setCamera(long p, WienerParam self, long v, ImgParam cam) { assign(p, "camera", v); }
  public static boolean WienerParam_isValid(long p, WienerParam self) { return isValid(obj(p)); }

  // ---- WidefieldParam ----

  public static long new_WidefieldParam() { return algo("Widefield", "camera", imgParam(), "Nimg", 20L, "Nstep", 20L, "isAutoPixSize", true); }
  public static long WidefieldParam_SWIGSmartPtrUpcast(long p) { return alias(p); }
  public static void delete_WidefieldParam(long p) { free(p); }
  public static long WidefieldParam_camera__get(long p, WidefieldParam self) { return member(p, "camera"); }
  public static void WidefieldParam_Nimg__set(long p, WidefieldParam self, long value) { set(p, "Nimg", value); }
  public static long WidefieldParam_Nimg__get(long p, WidefieldParam self) { return get(p, "Nimg"); }
  public static void WidefieldParam_Nstep__set(long p, WidefieldParam self, long value) { set(p, "Nstep", value); }
  public static long WidefieldParam_Nstep__get(long p, WidefieldParam self) { return get(p, "Nstep"); }
  public static void WidefieldParam_isAutoPixSize__set(long p, WidefieldParam self, boolean value) { set(p, "isAutoPixSize", value); }
  public static void WidefieldParam_getRecShape(long p, WidefieldParam self, long s, Shape shape) { getRecShape(p, s); }
  public static boolean WidefieldParam_isValid(long p, WidefieldParam self) { return isValid(obj(p)); }

}
