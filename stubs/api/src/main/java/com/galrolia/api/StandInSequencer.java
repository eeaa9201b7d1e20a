package com.galrolia.api;

import static com.galrolia.api.StandInHandles.own;
import static com.galrolia.api.StandInValues.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.galrolia.api.StandInBridge.Device;
import com.galrolia.api.StandInBridge.Role;
import com.galrolia.api.StandInBridge.Sub;
import com.galrolia.api.StandInValues.Param;
import com.galrolia.api.StandInValues.Sid;
import com.galrolia.api.StandInValues.StatusSt;
import com.galrolia.api.StandInValues.Val;

/**
 * Part of the pure-Java stand-in for the native device-control library (see GalroliaJNI): the
 * sequencer that runs the recipes the program loads (Init, DeviceUpdate, Snap, Live, StartCamera,
 * StopLive, Acquisition, StopAcquisition, Finish...). A recipe is a list of Status steps, run in
 * order (on a thread of its own when started asynchronously); a run can be paused, continued,
 * stopped, waited for and modified.
 * <p>
 * The native recipe files are not available, so a step runs in this order: the plain parameters in
 * insertion order (timer waits, sub-sequence runs and sets), then the ImageCounter sub-devices
 * (in Acquisition only: the program counts the images of an acquisition, no other recipe waits on
 * that count),
 * then the camera actions the recipe calls for, then the PostImage sub-devices. Camera actions:
 * StartCamera and StartSparqLive start the cameras their tags name, a recipe whose name holds
 * "Stop" stops them (all when no camera is named), Snap snaps them, DeviceUpdate runs the camera
 * functions set in the step, and other recipes take one frame from the named cameras whose trigger
 * is in the step (Live, Acquisition and any step of an image sequence, tagged SEQUENCE, take one
 * from a named camera even without it: TilingCalibration, Autofocus, FlimAutoDelay ...).
 */
final class StandInSequencer {

	private StandInSequencer() {
	}

	private record Seq(String recipe, List<StatusSt> steps) {
	}

	private static final class Run {
		final Seq seq;
		final boolean background;
		Thread thread;
		volatile boolean stopped, paused;
		volatile long t0 = System.currentTimeMillis();
		volatile Exception error;
		final CountDownLatch done = new CountDownLatch(1);

		Run(Seq seq, boolean background) {
			this.seq = seq;
			this.background = background;
		}
	}

	private static final Object LOCK = new Object();
	private static final Map<Integer, Seq> LOADED = new HashMap<>();
	private static final Map<Integer, Run> RUNS = new HashMap<>();
	private static final Map<Integer, Run> BACKGROUND = new HashMap<>();

	// ---- loading

	private static Seq copy(String recipe, long steps, SequenceHandler handler) throws GalroliaException {
		List<Object> src = StandInHandles.vec(steps).snapshot();
		List<StatusSt> copies = new ArrayList<>();
		progress(handler, ESequencePreparationStatus.CREATING, 0);
		for (Object o : src) {
			if (handler != null && handler.isCancelled()) {
				handler.onProgress(ESequencePreparationStatus.CANCELLED, copies.size() / (float) src.size());
				throw fail("Preparation of sequence " + recipe + " cancelled");
			}
			StatusSt step = new StatusSt();
			step.overlay((StatusSt) o, false);
			copies.add(step);
		}
		progress(handler, ESequencePreparationStatus.LOADING, 1);
		return new Seq(recipe, copies);
	}

	private static void progress(SequenceHandler handler, ESequencePreparationStatus status, float fraction) {
		if (handler != null)
			handler.onProgress(status, fraction);
	}

	/** The status the steps leave: setStatus overlaid with every step, last one winning. */
	private static long result(Seq seq, long setStatus) {
		StatusSt s = (setStatus == 0) ? new StatusSt() : StandInValues.copyStatus(setStatus, false);
		for (StatusSt step : seq.steps())
			s.overlay(step, false);
		return own(s);
	}

	/** The int the proxies call repeatCount is the program's print index: a label, not a count. */
	static long load(int id, String recipe, long steps, long setStatus, SequenceHandler handler) throws GalroliaException {
		Seq seq = copy(recipe, steps, handler);
		synchronized (LOCK) {
			LOADED.put(id, seq);
		}
		return result(seq, setStatus);
	}

	/** The flag the proxies call isBlocking means "start and return at once". */
	static long loadAndRun(int id, String recipe, long steps, long setStatus, boolean async) throws GalroliaException {
		long result = load(id, recipe, steps, setStatus, null);
		run(id, async);
		return result;
	}

	/**
	 * The program changes the parameters of a loaded sequence in place and names the modifiable
	 * ones behind its changes by their modifier index. Modifiable parameters are shared with the
	 * steps, so a change made on one reaches the steps not run yet as it is; a value set on a child
	 * of one (the chosen plane of an autofocus scan) is handed on to its parents, so that the child
	 * and its siblings read from the changed parameter.
	 */
	static void modify(int id, long indices) throws GalroliaException {
		Seq seq;
		synchronized (LOCK) {
			seq = LOADED.get(id);
		}
		if (seq == null)
			throw fail("No sequence " + id + " is loaded");
		List<Object> named = StandInHandles.vec(indices).snapshot();
		for (StatusSt step : seq.steps())
			for (Param p : step.params()) {
				Param root = p;
				while (root.real == StandInValues.CHILD && root.parent != null)
					root = root.parent;
				if (root != p && root.real == StandInValues.MODIFIABLE && named.contains(root.modifierIndex))
					handOn(p);
			}
	}

	private static void handOn(Param child) {
		Val v;
		synchronized (child) {
			v = child.value;
			child.value = null;
		}
		if (v == null)
			return;
		double x = v.dbl();
		Param p = child;
		for (; p.real == StandInValues.CHILD && p.parent != null; p = p.parent)
			x = (p.operation == EOperation.OFFSET.swigValue()) ? x - p.operand : x / p.operand;
		p.set(new Val(StandInValues.DOUBLE, x));
	}

	// ---- running

	/** An asynchronous run has a thread of its own; a synchronous one runs on the caller's thread. */
	static void run(int id, boolean async) throws GalroliaException {
		Run r;
		synchronized (LOCK) {
			Seq seq = LOADED.get(id);
			if (seq == null)
				throw fail("No sequence " + id + " is loaded");
			Run cur = RUNS.get(id);
			if (cur != null && cur.done.getCount() > 0)
				throw fail("Sequence " + id + " is already running");
			r = new Run(seq, false);
			r.thread = async ? new Thread(() -> execute(r, true), "Stand-in sequence " + seq.recipe() + " " + id) : Thread.currentThread();
			RUNS.put(id, r);
		}
		if (async) {
			r.thread.setDaemon(true);
			r.thread.start();
			return;
		}
		execute(r, false);
		if (r.stopped)
			Thread.interrupted();
		if (r.error instanceof GalroliaException e)
			throw e;
		if (r.error != null)
			throw fail("Sequence " + r.seq.recipe() + " failed: " + r.error);
	}

	private static void execute(Run r, boolean report) {
		try {
			if (r.seq.steps().stream().anyMatch(s -> s.params().stream().anyMatch(p -> StandInBridge.role(p.id) == Role.WAIT_TIMER)))
				for (Sid start : StandInBridge.startTimers())
					StandInBridge.fire(start);
			do {
				long pass = System.currentTimeMillis();
				for (StatusSt step : r.seq.steps()) {
					checkpoint(r);
					step(r, r.seq.recipe(), step);
				}
				// A background loop without camera or timer waits still lets the program breathe.
				if (r.background)
					Thread.sleep(Math.max(0, 20 - (System.currentTimeMillis() - pass)));
			} while (r.background && !r.stopped);
		} catch (InterruptedException e) {
			// stopped
		} catch (Exception e) {
			r.error = e;
			if (report && !r.stopped)
				StandInBridge.error("Sequence " + r.seq.recipe() + " failed: " + e.getMessage());
		} finally {
			r.done.countDown();
		}
	}

	private static void checkpoint(Run r) throws InterruptedException {
		synchronized (r) {
			while (r.paused && !r.stopped)
				r.wait();
		}
		if (r.stopped || Thread.currentThread().isInterrupted())
			throw new InterruptedException();
	}

	private static void step(Run r, String recipe, StatusSt step) throws GalroliaException, InterruptedException {
		List<String> tags = step.tags();
		List<Param> counters = new ArrayList<>(), posts = new ArrayList<>();
		for (Param p : step.params()) {
			checkpoint(r);
			Val v = p.value();
			switch (StandInBridge.role(p.id)) {
			case WAIT_TIMER -> {
				// Waits the value in µs (the program's time unit) after the previous timer start, then starts again.
				long wait = r.t0 + ((v == null) ? 0 : v.lng() / 1000) - System.currentTimeMillis();
				if (wait > 0)
					Thread.sleep(wait);
				r.t0 = System.currentTimeMillis();
			}
			case START_TIMER -> {
				r.t0 = System.currentTimeMillis();
				StandInBridge.fire(p.id);
			}
			case RUN_SEQUENCE -> {
				Seq sub;
				synchronized (LOCK) {
					sub = LOADED.get((int) ((v == null) ? -1 : v.lng()));
				}
				if (sub == null)
					throw fail("No sequence " + ((v == null) ? "" : v.text()) + " to run");
				for (StatusSt s : sub.steps()) {
					checkpoint(r);
					step(r, sub.recipe(), s);
				}
			}
			case IMAGE_COUNTER -> {
				if (recipe.equals("Acquisition"))
					counters.add(p);
			}
			case POST_IMAGE -> posts.add(p);
			case CAMERA -> {
				// run below, as the recipe calls for
			}
			default -> StandInBridge.set(p.id, v, tags);
			}
		}
		for (Param p : counters)
			StandInBridge.set(p.id, p.value(), tags);
		checkpoint(r);
		for (Device d : StandInBridge.devices())
			for (Sub s : cameraActions(recipe, step, tags, d)) {
				Param p = step.param(s.sid);
				StandInBridge.set(s.sid, (p == null) ? null : p.value(), tags);
			}
		for (Param p : posts)
			StandInBridge.set(p.id, p.value(), tags);
	}

	private static List<Sub> cameraActions(String recipe, StatusSt step, List<String> tags, Device d) {
		List<Sub> out = new ArrayList<>();
		boolean named = tags.contains(d.id);
		boolean anyNamed = StandInBridge.devices().stream().anyMatch(o -> tags.contains(o.id) && o.labelled(ESubDeviceLabel.CAM_SNAP,
				ESubDeviceLabel.CAM_START, ESubDeviceLabel.CAM_STOP) != null);
		Sub action = null;
		if (recipe.equals("DeviceUpdate")) {
			for (Sub s : d.subs)
				if (step.param(s.sid) != null && StandInBridge.role(s.sid) == Role.CAMERA)
					out.add(s);
		} else if (recipe.equals("StartCamera") || recipe.equals("StartSparqLive")) {
			if (named)
				action = d.labelled(ESubDeviceLabel.CAM_START, ESubDeviceLabel.CAM_START_CONTINUOUS);
		} else if (recipe.contains("Stop")) {
			if (named || !anyNamed)
				action = d.labelled(ESubDeviceLabel.CAM_STOP);
		} else if (recipe.equals("Snap")) {
			if (named)
				action = d.labelled(ESubDeviceLabel.CAM_SNAP);
		} else if (named || !anyNamed) {
			for (ESubDeviceLabel l : StandInBridge.TRIGGERS) {
				Sub s = d.labelled(l);
				if (action == null && s != null && step.param(s.sid) != null)
					action = s;
			}
			if (action == null && named && (recipe.equals("Live") || recipe.equals("Acquisition") || tags.contains("SEQUENCE")))
				action = d.labelled(StandInBridge.TRIGGERS);
		}
		// A camera neither initialised nor emulated is left out, as the recipe would not reach it.
		if (action != null && StandInBridge.reachable(action.sid))
			out.add(action);
		return out;
	}

	private static Run running(int id) {
		synchronized (LOCK) {
			return RUNS.get(id);
		}
	}

	private static void join(Run r) {
		if (r == null || r.thread == Thread.currentThread())
			return;
		try {
			r.done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static void waitUntilFinished(int id) {
		join(running(id));
	}

	/** Stops a run; the interrupt also ends a program sub-device waiting inside its set. */
	static void stop(int id) {
		stop(running(id));
	}

	private static void stop(Run r) {
		if (r == null)
			return;
		synchronized (r) {
			r.stopped = true;
			r.notifyAll();
		}
		if (r.done.getCount() > 0)
			r.thread.interrupt();
	}

	static void pause(int id, boolean paused) {
		Run r = running(id);
		if (r != null)
			synchronized (r) {
				r.paused = paused;
				r.notifyAll();
			}
	}

	/** A background sequence runs its steps again and again until removed. */
	static long addBackground(int id, String recipe, long steps) throws GalroliaException {
		removeBackground(id);
		Seq seq = copy(recipe, steps, null);
		Run r = new Run(seq, true);
		r.thread = new Thread(() -> execute(r, true), "Stand-in background sequence " + recipe + " " + id);
		r.thread.setDaemon(true);
		synchronized (LOCK) {
			BACKGROUND.put(id, r);
		}
		r.thread.start();
		return result(seq, 0);
	}

	static void removeBackground(int id) {
		Run r;
		synchronized (LOCK) {
			r = BACKGROUND.remove(id);
		}
		stop(r);
		join(r);
	}

	static void stopAll() {
		List<Run> all;
		synchronized (LOCK) {
			all = new ArrayList<>(RUNS.values());
			all.addAll(BACKGROUND.values());
			BACKGROUND.clear();
		}
		all.forEach(StandInSequencer::stop);
		all.forEach(StandInSequencer::join);
	}
}
