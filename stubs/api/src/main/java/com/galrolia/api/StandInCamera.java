package com.galrolia.api;

import static com.galrolia.api.StandInHandles.own;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.galrolia.api.StandInBridge.Device;
import com.galrolia.api.StandInBridge.Sub;
import com.galrolia.api.StandInHandles.Obj;
import com.galrolia.api.StandInHandles.St;
import com.galrolia.api.StandInValues.Img;
import com.galrolia.api.StandInValues.Val;

/**
 * Part of the pure-Java stand-in for the native device-control library (see GalroliaJNI): a
 * simulated camera. It makes synthetic GRAY16 frames (a bright spot with fine detail that follows
 * the simulated XY stage, on noise) and hands each one to the ImageListeners of its device, one
 * per exposure period while live, or one per snap or trigger.
 */
final class StandInCamera extends St {

	final String device;
	private final int sensorWidth, sensorHeight, bitDepth, bytesPerPixel;
	private final double pixelSize;
	private final Sub exposure, binning;
	private final Random random = new Random();
	private Thread live;
	private volatile boolean running;
	private volatile int remaining;

	StandInCamera(Device d) {
		device = d.id;
		Map<String, Object> c = d.camera;
		sensorWidth = number(c, "Width", 512);
		sensorHeight = number(c, "Height", 512);
		bitDepth = number(c, "BitDepth", 16);
		bytesPerPixel = number(c, "BytesPerPixel", 2);
		pixelSize = ((Number) c.getOrDefault("PixelSize", 6.5)).doubleValue();
		exposure = d.subs.stream().filter(s -> s.sid.sub.equals(c.get("Exposure"))).findFirst().orElse(null);
		binning = d.subs.stream().filter(s -> s.sid.sub.equals(c.get("Binning"))).findFirst().orElse(null);
	}

	static StandInCamera cam(long h) {
		return (StandInCamera) StandInHandles.get(h);
	}

	private static int number(Map<String, Object> c, String key, int fallback) {
		return ((Number) c.getOrDefault(key, fallback)).intValue();
	}

	// ---- settings

	double exposureMs() {
		Val v = StandInBridge.value(exposure);
		// The exposure sub-device counts in microseconds, as the program's time unit does.
		return (v == null) ? 100 : v.dbl() / 1000.;
	}

	String binning() {
		Val v = StandInBridge.value(binning);
		return (v == null) ? "1" : v.text();
	}

	private int bin() {
		try {
			return Math.max(1, Integer.parseInt(binning().replaceAll("\\D.*", "")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	long width() {
		List<Obj> crops = StandInBridge.crops(device);
		return crops.isEmpty() ? sensorWidth / bin() : ((Number) crops.get(0).props.getOrDefault("Width", sensorWidth)).longValue();
	}

	long height() {
		List<Obj> crops = StandInBridge.crops(device);
		return crops.isEmpty() ? sensorHeight / bin() : ((Number) crops.get(0).props.getOrDefault("Height", sensorHeight)).longValue();
	}

	long bytesPerPixel() {
		return bytesPerPixel;
	}

	// ---- acquisition

	/** What a sub-device labelled for the camera does when set from a recipe step or directly. */
	void act(Set<ESubDeviceLabel> labels, List<String> tags) {
		if (labels.contains(ESubDeviceLabel.CAM_STOP))
			stop();
		else if (labels.contains(ESubDeviceLabel.CAM_START) || labels.contains(ESubDeviceLabel.CAM_START_CONTINUOUS)) {
			// Started for external, snap or software triggers, the camera waits for them instead of
			// running live (only INTERNAL mode runs free).
			if (tags.stream().noneMatch(t -> t.startsWith("EXTERNAL") || t.equals("SNAP") || t.equals("SOFTWARE_TRIGGER")))
				start(-1);
		} else if (labels.stream().anyMatch(l -> List.of(StandInBridge.TRIGGERS).contains(l)))
			expose();
	}

	/** Runs live: count frames, or until stopped when count is negative. */
	void start(int count) {
		stop();
		Thread t = new Thread(() -> {
			while (running && remaining != 0) {
				if (!sleep(exposureMs()))
					break;
				deliver(frame());
				if (remaining > 0)
					remaining--;
			}
		}, "Stand-in camera " + device);
		t.setDaemon(true);
		synchronized (this) {
			running = true;
			remaining = count;
			live = t;
		}
		t.start();
	}

	void stop() {
		Thread t;
		synchronized (this) {
			running = false;
			t = live;
			live = null;
		}
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** One exposure, then the frame goes to the listeners. */
	void expose() {
		if (sleep(exposureMs()))
			deliver(frame());
	}

	private static boolean sleep(double ms) {
		try {
			Thread.sleep((long) Math.max(1, Math.min(2000, ms)));
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	Img frame() {
		int w = (int) width(), h = (int) height();
		Val x = StandInBridge.valueLabelled(ESubDeviceLabel.X_AXIS), y = StandInBridge.valueLabelled(ESubDeviceLabel.Y_AXIS);
		// Stage positions in nm move the spot by one pixel per pixel size (µm).
		double cx = w / 2. - ((x == null) ? 0 : x.dbl() / (pixelSize * 1000.)), cy = h / 2. - ((y == null) ? 0 : y.dbl() / (pixelSize * 1000.));
		double sigma = Math.max(4, w / 16.), gain = Math.min(4, exposureMs() / 100.);
		int max = (1 << bitDepth) - 1;
		short[] data = new short[w * h];
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				double r2 = (i - cx) * (i - cx) + (j - cy) * (j - cy);
				// The spot has detail of its own (up to 10 %), fixed to it, as a real sample has: the
				// frames of two stage positions then share more than a smooth spot under new noise.
				double detail = 1 + 0.1 * detail(i - (int) Math.round(cx), j - (int) Math.round(cy));
				double v = 500 + random.nextInt(200) + gain * 12000 * detail * Math.exp(-r2 / (2 * sigma * sigma));
				data[i + j * w] = (short) Math.min(max, (int) v);
			}
		Img img = new Img();
		img.width = w;
		img.height = h;
		img.bitDepth = bitDepth;
		img.bytesPerPixel = bytesPerPixel;
		img.pixelType = EPixelType.GREY_16_BITS.swigValue();
		img.data = data;
		img.meta("Width", w);
		img.meta("Height", h);
		img.meta("PixelType", "GRAY16");
		img.meta("BitDepth", bitDepth);
		img.meta("Binning", binning());
		img.meta("Exposure-ms", exposureMs());
		img.meta("Camera", device);
		// The camera key the program reads back (MMTags.getCamera).
		img.meta("Core-Camera", device);
		// The time the frame was taken (ms, the clock the program's Timestamp tag counts in).
		img.meta("Timestamp", System.currentTimeMillis());
		return img;
	}

	/** A value in [-1, 1] fixed for each pixel of the sample (a hash of its coordinates). */
	private static double detail(int x, int y) {
		int h = x * 73856093 ^ y * 19349663;
		h ^= h >>> 13;
		h *= 0x5bd1e995;
		h ^= h >>> 15;
		return Math.floorMod(h, 2001) / 1000. - 1;
	}

	/** Each listener gets the frame for the time of its call, as from the native side. */
	void deliver(Img img) {
		for (ImageListener l : StandInBridge.imageListeners(device)) {
			long h = own(img);
			try {
				l.handleNewImage(new Image(h, false));
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				StandInHandles.delete(h);
			}
		}
	}
}
