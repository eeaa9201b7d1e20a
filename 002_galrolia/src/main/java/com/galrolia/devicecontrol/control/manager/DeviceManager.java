/*
 * Runs two background loops per manager, one that sends queued value writes to the hardware and
 * one that reads queued devices back and applies the returned values. Callers queue work through
 * commitLocalValue and updateLocalValue, which take setterLock or getterLock and wake the matching
 * loop; the waitSend methods block on the same locks until the queue is empty and the loop is
 * idle. setterGetterLock keeps a write recipe and a status read from running at the same time.
 * init starts the loops before creating devices and loading their values, and close runs the
 * "Finish" recipe and then stops the loops, clears the devices and closes the driver. Static
 * combined helpers split a device set by owning manager and queue one batch per manager.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.api.Bridge;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.SubDeviceIdVector;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.DeviceUpdateConsumer;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.utils.collection.CollectionOfCollections;
import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.MinMaxDouble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Base class to handle devices
 */
public abstract class DeviceManager implements DeviceManagerBase {

	/**
	 * Lifecycle state behind isInitialized; it is null until init runs, and the setter loop only
	 * tests for CLOSED, so null still lets parameter-change listeners fire.
	 */
	private enum DriverStatus {
		CLOSED, INITIALIZING, INITIALIZED
	}

	private final Object getterLock = new Object(); // lock for current static devices value
	private final Object setterLock = new Object(); // lock for modified static devices value
	/**
	 * Cleared by stopThreads; both loops test it in their outer loop and in their wait loop, so
	 * stopThreads must notify both locks after clearing it.
	 */
	private boolean running = false; // specify if the device loops are running
	/**
	 * Stays true from taking a read batch until the loop finds the queue empty again, so waiters
	 * do not stop early while a batch is still in progress.
	 */
	private boolean processingGet = false; // true if updating device
	private boolean processingSet = false; // true if committing device
	/**
	 * Each value is captured when commitLocalValue is called; committing the same device again
	 * replaces its pending value, so only the latest one is sent.
	 */
	private Map<Device, Object> devicesToSet = new HashMap<>(); // set of modified devices to commit
	private Set<Device> devicesSetInProcess = new HashSet<>(); // set of modified devices in commission
	private Set<Device> devicesToGet = new HashSet<>(); // set of devices to update
	private Set<Device> devicesGetInProcess = new HashSet<>(); // set of devices in update
	/**
	 * Guarded by getterLock and taken in the same batch as devicesToGet, so each callback fires
	 * after the read it was queued with.
	 */
	private Collection<DeviceUpdateConsumer> actionsAfterUpdate = new LinkedList<>();
	private Thread setterThread = null;
	private Thread getterThread = null;
	/**
	 * Keyed by identifier; adding a device whose identifier is already present replaces the
	 * earlier device.
	 */
	private Map<SubDeviceId, Device> subDevices = new HashMap<>();
	protected final EventDeviceDispatcher eventDispatcher;

	private RunnableList statusListeners = new RunnableList();

	private DriverStatus initialized;
	protected boolean enumDeviceOnly;

	/**
	 * Single-thread executors run the listener work of each loop in batch order, off the loop
	 * threads; their threads are recorded when the first task runs, so the waitSend methods can
	 * skip waiting on them.
	 */
	private ExecutorService listenerSetRunner;
	private ExecutorService listenerGetRunner;

	private final SequenceRunner sequenceRunner;
	protected final DisplayContext displayContext;

	public DeviceManager(EventDeviceDispatcher eventDispatcher, SequenceRunner sequenceRunner,
			DisplayContext displayContext) {
		this.sequenceRunner = sequenceRunner;
		this.displayContext = displayContext;
		this.eventDispatcher = eventDispatcher;
	}

	/**
	 * Commit thread loop
	 */
	private void doDeviceSetterLoop() {
		while (running) {
			Map<Device, Object> devices = new HashMap<>();

			// getting devices to commit
			synchronized (setterLock) {
				// Cleared on every pass, so a finished batch no longer counts as in progress once
				// the loop is back here.
				devicesSetInProcess.clear();
				while (devicesToSet.isEmpty() && running) {
					// to update the status
					processingSet = false;
					setterLock.notifyAll();
					try {
						setterLock.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}

				// The queue can still be empty here when stopThreads wakes the loop.
				if (!devicesToSet.isEmpty()) {
					// Takes the whole queue as one batch; commits made while this batch is sent go
					// into the now-empty devicesToSet and are sent on the next pass.
					devices.putAll(devicesToSet);
					devicesSetInProcess.addAll(devicesToSet.keySet());
					// reset modified device value
					devicesToSet.clear();
					processingSet = true;
					setterLock.notifyAll(); // to update the status
				}
			}

			// commit if there are devices

			if (!devices.isEmpty()) {

				// Committed devices plus devices linked to them by value or call conditions, each
				// linked one at its current effective value. putIfAbsent and the later put keep
				// the committed value: committing A=5 and B=7 with B a sibling of A ends with B=7
				// whichever device is visited first.
				Map<Device, Object> deviceToSet = new HashMap<>();

				Set<String> hardwares = new HashSet<>();
				// One recipe name is used both for the condition queries and for the run below.
				String receipe = "DeviceUpdate";
				for (Entry<Device, Object> entry : devices.entrySet()) {
					Device device = entry.getKey();
					deviceToSet.put(device, entry.getValue());
					try {
						Bridge bridge = GalroliaDeviceManagerV2.getBridge();
						SubDeviceId id = device.getIdentifier();
						SubDeviceIdVector children = bridge.getValueConditionChildren(id, receipe);
						SubDeviceIdVector parents = bridge.getValueConditionParents(id, receipe);
						SubDeviceIdVector siblings = bridge.getValueConditionSiblings(id, receipe);
						SubDeviceIdVector callConditions = bridge.getCallConditionSubDeviceIdList(id, receipe);

						addDeviceToSetMap(deviceToSet, children);
						addDeviceToSetMap(deviceToSet, parents);
						addDeviceToSetMap(deviceToSet, siblings);
						addDeviceToSetMap(deviceToSet, callConditions);
					} catch (GalroliaException e) {
						// Not an issue if no condition is found
					}

					hardwares.add(device.getHardwareDescription());
				}

				// Only committed writable devices are reported, not the condition-linked ones; the
				// list is a snapshot that the later listener task reuses.
				Iterable<SubDeviceId> subDeviceIds = devices.keySet().stream().filter(Device::isWritable)
						.map(Device::getIdentifier).toList();
				if (initialized != DriverStatus.CLOSED) {
					eventDispatcher.runBeforeDeviceParamChangeListeners(subDeviceIds);
				}

				// Groups writable non-null values into one Status per getDeviceId(), so two
				// sub-devices sharing a device id go out in one recipe run; a parameter that fails
				// to add is shown as an error and only that parameter is left out.
				Map<String, Status> channelMap = new HashMap<>();
				// group writable values by device id
				for (Entry<Device, Object> entry : deviceToSet.entrySet()) {
					if (entry.getKey().isWritable()) {

						SubDeviceId id = entry.getKey().getIdentifier();
						if (entry.getValue() != null) {
							try {
								channelMap.computeIfAbsent(id.getDeviceId(), deviceId -> new Status()).addParam(id,
										entry.getValue());
							} catch (GalroliaException e) {
								DisplayError.display(e);
							}
						}
					}
				}
				// Hook for subclasses; it runs before setterGetterLock is taken.
				doPreReceipeActions();
				// Holding setterGetterLock across every run keeps the getter loop's status read
				// out of the middle of a write; an exception in one run skips the remaining runs
				// of this batch.
				synchronized (setterGetterLock) { // wait for getter actions
					try {
						for (Status channel : channelMap.values()) {
							sequenceRunner.doReceipeAndWaitFinish(receipe, channel);
						}
					} catch (Exception e) {
						DisplayError.display(e);
					}
				}

				// Runs after the lock is released, so the reads it queues can proceed once the
				// getter loop picks them up.
				doPostReceipeActions(hardwares);

				// remove devices
				synchronized (setterLock) {
					// The batch leaves the in-progress set here, but waiters stay blocked until
					// the loop goes back to the wait and clears processingSet.
					devicesSetInProcess.clear();
				}

				Logger.log(ELogLevel.LOG_INFO, "Set done " + deviceToSet);
				if (initialized != DriverStatus.CLOSED) {
					// Runs on the set-listener thread so the next batch can start while listeners
					// run.
					listenerSetRunner.execute(() -> eventDispatcher.runAfterDeviceParamChangeListeners(subDeviceIds));
				}
			}
		}
	}

	/**
	 * Ids that this manager does not own resolve to null and are skipped.
	 */
	private void addDeviceToSetMap(Map<Device, Object> deviceToSet, SubDeviceIdVector valueConditionSubDevices) {
		for (SubDeviceId id : valueConditionSubDevices) {
			Device subDevice = getSubDevice(id);
			if (subDevice != null) {
				deviceToSet.putIfAbsent(subDevice, subDevice.getEffValue());
			}
		}
	}

	/**
	 * Empty by default.
	 */
	protected void doPreReceipeActions() {

	}

	/**
	 * Asks the bridge which sub-devices each touched hardware reports as modified, resolves them
	 * through sequenceRunner, so they may belong to other managers, refreshes their specifications
	 * and queues a combined read. That read only enqueues and does not block the setter loop; a
	 * failed specification refresh is printed and the device is still read.
	 */
	protected void doPostReceipeActions(Collection<String> hardwares) {
		// get updated devices
		List<Device> devicesToGetLoc = new ArrayList<>();
		for (String hardware : hardwares) {
			SubDeviceIdVector modifiedDevices = GalroliaDeviceManagerV2.getBridge().getModifiedSubDevices(hardware);
			for (SubDeviceId deviceId : modifiedDevices) {
				Device device = sequenceRunner.getDevice(deviceId);
				if (device != null) {
					devicesToGetLoc.add(device);
					try {
						device.updateSpecifications();
					} catch (GalroliaDeviceException e) {
						e.printStackTrace();
					}
				}
			}
		}
		combinedUpdateLocalValue(devicesToGetLoc, null);
	}

	/**
	 * Shared by both loops so that a write recipe and a status read never overlap.
	 */
	private final Object setterGetterLock = new Object();
	private Thread listenerSetThread;
	private Thread listenerGetThread;

	/**
	 * update thread loop
	 */
	private void doDeviceGetterLoop() {

		Status status;
		while (running) {
			// New lists on every pass, because the listener task below captures them after the
			// lock is released.
			List<Device> devicesToGetTmp = new ArrayList<>();
			List<DeviceUpdateConsumer> listeners = new ArrayList<DeviceUpdateConsumer>();
			// getting devices to update
			synchronized (getterLock) {

				devicesGetInProcess.clear();
				while (devicesToGet.isEmpty() && running) {
					// to update the status
					processingGet = false;
					getterLock.notifyAll();
					try {
						getterLock.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}

				// Devices and callbacks are taken together, so callbacks queued with a later batch
				// wait for that batch's read.
				if (!devicesToGet.isEmpty()) {
					processingGet = true;
					devicesToGetTmp.addAll(devicesToGet);
					devicesGetInProcess.addAll(devicesToGet);
					listeners.addAll(actionsAfterUpdate);

					devicesToGet.clear();
					actionsAfterUpdate.clear();
					getterLock.notifyAll(); // to update the status
				}
			}

			// update if there are devices

			status = null;
			if (!devicesToGetTmp.isEmpty()) {
				synchronized (setterGetterLock) { // wait for setter actions
					try {
						status = sequenceRunner.getCurrentStatus(devicesToGetTmp);
					} catch (GalroliaException e) {
						e.printStackTrace();
					}
				}

			}
			Status statusLoc = status;
			// Values are applied, with false passed to setValue, and callbacks run on the
			// get-listener thread; devices missing from the status keep their value.
			// waitSendGetCmdEnded can return before this task runs, while the callbacks always run
			// after it.
			listenerGetRunner.execute(() -> {
				if (statusLoc != null) {
					for (Device device : devicesToGetTmp) {
						if (statusLoc.containsParam(device.getIdentifier())) {
							try {
								device.setValue(statusLoc.getValue(device.getIdentifier()), false);
							} catch (GalroliaException e1) {
								e1.printStackTrace();
							}
						}
					}
				}
				for (DeviceUpdateConsumer listener : listeners) {
					try {
						listener.onUpdateSucceded();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public boolean isInitialized() {
		// True only after init has finished successfully.
		return initialized == DriverStatus.INITIALIZED;
	}

	@Override
	public final void init() throws GalroliaDeviceException {
		try {
			// The loops must run first, because initLocalValues queues reads and writes and waits
			// for them.
			startThreads(); // running devices loop
			initDriver();
			createDevices(); // generate devices
			// Set before the init listeners and the first status notification, so they see a
			// driver that exists but is not ready.
			initialized = DriverStatus.INITIALIZING;
			eventDispatcher.runDeviceInitListeners(this.getInitializedDevices());
			statusListeners.run();

			// When only enumerating devices, specifications and starting values are skipped.
			if (!enumDeviceOnly) {
				updateAllDeviceSpecifications(); // update devices specifications
				initLocalValues(); // FIXME combined init local values
			}
			try {
				// A failing "Init" recipe is only logged and does not fail initialization.
				sequenceRunner.doReceipeAndWaitFinish("Init", new Status());
			} catch (GalroliaException e) {
				Logger.log(ELogLevel.LOG_ERROR, e.getMessage());
			}

			initialized = DriverStatus.INITIALIZED;
			statusListeners.run();
		} catch (Throwable e) {
			close();
			initialized = DriverStatus.CLOSED;
			statusListeners.run();
			throw new GalroliaDeviceException("[" + getName() + "] Initialization failed : " + e.getMessage(), e);
		}
	}

	private void initLocalValues() throws InterruptedException {
		initLocalValues(subDevices.values());
	}

	/**
	 * Sub-devices with a default value get it locally and are committed; the others are read from
	 * hardware. It waits for the reads, then commits the defaults and waits for the setter queue
	 * to drain.
	 */
	private void initLocalValues(Iterable<Device> subdevicesToUpdate) throws InterruptedException {
		List<Device> devicesToCommit = new ArrayList<>();
		List<Device> devicesToUpdate = new ArrayList<>();
		for (Device device : subdevicesToUpdate) {
			for (Device subDevice : device.getSubDevice()) {
				Object defaultValue = subDevice.getDefaultValue();
				if (defaultValue != null) {
					subDevice.setValue(defaultValue, false); // FIXME : cast to correct type
					devicesToCommit.add(subDevice);
				} else {
					devicesToUpdate.add(subDevice);
				}
			}
		}

		updateLocalValueAndWait(devicesToUpdate);
		commitLocalValue(devicesToCommit);
		waitSendSetCmdEnded();
	}

	/**
	 * Stops at the first device whose refresh throws.
	 */
	protected void updateAllDeviceSpecifications() throws GalroliaDeviceException {
		for (Device device : subDevices.values()) {
			device.updateSpecifications();
		}
	}

	/**
	 * add sub device to this manager
	 *
	 * @param device : device
	 */
	protected void addSubDevice(Device device) {
		Logger.log(ELogLevel.LOG_INFO, "Add sub device : " + device.getIdentifier());
		subDevices.put(device.getIdentifier(), device);
	}

	/**
	 * remove sub device from this manager
	 *
	 * @param device : device
	 */
	protected void removeSubDevice(Device device) {
		Logger.log(ELogLevel.LOG_INFO, "remove sub device : " + device.getIdentifier());
		subDevices.remove(device.getIdentifier());
	}

	/**
	 * @return devices list of this manager
	 */
	@Override
	public Collection<Device> getSubDevices() {
		// Returns the map's own values collection, not a copy.
		return subDevices.values();
	}

	/**
	 * get device by identifier
	 *
	 * @param id : identifer
	 * @return device or null
	 */
	@Override
	public Device getSubDevice(SubDeviceId id) {
		return subDevices.get(id);
	}

	/**
	 * Create java Device object according to Model
	 *
	 * @throws GalroliaDeviceException
	 */
	protected abstract void createDevices() throws GalroliaDeviceException;

	/**
	 * init driver
	 *
	 * @throws GalroliaDeviceException
	 */

	protected abstract void initDriver() throws GalroliaDeviceException;

	/**
	 * Does nothing when the loops are already running; the listener threads are only created when
	 * their executor runs its first task.
	 */
	private void startThreads() {
		if (!running) {
			running = true;
			setterThread = new Thread(this::doDeviceSetterLoop, getName() + " Device Value Setter");
			getterThread = new Thread(this::doDeviceGetterLoop, getName() + " Device Value Getter");
			setterThread.start();
			getterThread.start();
			listenerSetRunner = Executors.newSingleThreadExecutor(e -> listenerSetThread = new Thread(e,
					getName() + " Set Listener"));
			listenerGetRunner = Executors.newSingleThreadExecutor(e -> listenerGetThread = new Thread(e,
					getName() + " Get Listener"));
		}
	}

	@Override
	public final void close() throws GalroliaDeviceException {
		try {
			// Runs while the loops are still alive, before anything is torn down.
			sequenceRunner.doReceipeAndWaitFinish("Finish", new Status());
		} catch (GalroliaException e) {
			Logger.log(ELogLevel.LOG_ERROR, e.getMessage());
		}

		// Copied before the devices are cleared, so the close listeners still receive the list.
		Collection<String> hardwares = new ArrayList<>(this.getInitializedDevices());
		// Set before stopping the loops, so a batch still in flight skips its after-change
		// listeners.
		initialized = DriverStatus.CLOSED;
		stopThreads();
		clearDevices();
		closeDriver();

		statusListeners.run();

		eventDispatcher.runDeviceCloseListeners(hardwares);
	}

	protected void clearDevices() {
		subDevices.clear(); // FIXME : remove for remove action
	}

	/**
	 * close driver
	 *
	 * @throws GalroliaDeviceException
	 */
	protected abstract void closeDriver() throws GalroliaDeviceException;

	@Override
	public void addStatusListener(Runnable listener) {
		statusListeners.add(listener);
	}

	@Override
	public void removeStatusListener(Runnable listener) {
		statusListeners.remove(listener);
	}

	private void stopThreads() {

		// Both locks are notified next, so loops sleeping in wait see the flag and exit.
		running = false;

		synchronized (setterLock) {
			setterLock.notifyAll();
		}
		synchronized (getterLock) {
			getterLock.notifyAll();
		}

		if (setterThread != null) {
			try {
				setterThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		setterThread = null;
		if (getterThread != null) {
			try {
				getterThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		getterThread = null;
		// Pending callbacks are run as successful rather than dropped, so callers blocked in
		// combinedUpdateLocalValueAndWait are released on close.
		synchronized (getterLock) {
			devicesToGet.clear();
			for (DeviceUpdateConsumer listener : actionsAfterUpdate) {
				try {
					listener.onUpdateSucceded();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			actionsAfterUpdate.clear();
			getterLock.notifyAll();
		}
		// Empties the write queue and wakes waitSendSetCmdEnded callers, so they return instead of
		// hanging after stop.
		synchronized (setterLock) {
			devicesSetInProcess.clear();
			devicesToSet.clear();
			setterLock.notifyAll();
		}

		listenerSetRunner.shutdown();
		listenerGetRunner.shutdown();
		try {
			// The timeout is effectively unbounded, so close waits for every queued listener task.
			listenerGetRunner.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			listenerSetRunner.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * commit values this call will not wait for the commit
	 *
	 * @param devices to commit modified value
	 */
	@Override
	public final void commitLocalValue(Collection<Device> devices) {
		// Each device is expanded through getSubDevice() and each entry stores its effective value
		// at call time; null devices are skipped and the call returns without waiting.
		synchronized (setterLock) {
			Logger.log(ELogLevel.LOG_DEBUG, this + " Commit : " + devices);
			for (Device device : devices) {
				if (device != null) {
					for (Device subDevice : device.getSubDevice()) {
						devicesToSet.put(subDevice, subDevice.getEffValue());
					}
				}
			}
			setterLock.notifyAll();
		}
	}

	/**
	 * True for every device unless a subclass overrides it.
	 */
	protected boolean hasSetterMethod(Device device) {
		return true;
	}

	/**
	 * update local value of device
	 *
	 * @param devices : devices to update
	 */
	@Override
	public final void updateLocalValue(Collection<Device> devices, DeviceUpdateConsumer actionAfterUpdate) {
		// Devices that the sequence runner marks as automatic are not queued; if nothing is
		// queued, the callback runs at once on the caller's thread while getterLock is still held.
		synchronized (getterLock) {
			boolean deviceAdded = false;
			for (Device device : devices) {
				if (device != null && !sequenceRunner.isAutomaticSubdevice(device.getIdentifier())) {
					devicesToGet.add(device);
					deviceAdded = true;
				}
			}
			if (deviceAdded) {
				if (actionAfterUpdate != null) {
					this.actionsAfterUpdate.add(actionAfterUpdate);
				}
				getterLock.notifyAll();
			} else {
				if (actionAfterUpdate != null) {
					actionAfterUpdate.onUpdateSucceded();
				}
			}
		}
	}

	/**
	 * blocking call waiting for end of commit operation the commit operation can be
	 * a bunch of requested state change
	 *
	 * If called from the UI thread this call will block the UI thread
	 *
	 */
	@Override
	public final void waitSendSetCmdEnded(Predicate<Collection<Device>> userPredicate) {
		// Skipped on the setter loop and set-listener threads, which would otherwise wait for work
		// that only they can finish.
		if (Thread.currentThread() != setterThread && Thread.currentThread() != listenerSetThread) {
			wait(setterLock, new CollectionOfCollections<Device>(devicesToSet.keySet(), devicesSetInProcess),
					() -> processingSet, userPredicate);
		}
	}

	@Override
	public final void waitSendGetCmdEnded(Predicate<Collection<Device>> userPredicate) {
		if (Thread.currentThread() != getterThread && Thread.currentThread() != listenerGetThread) {
			// Only the queue is passed; processingGet covers the batch the loop is currently
			// reading.
			wait(getterLock, devicesToGet, () -> processingGet, userPredicate);
		}
	}

	/**
	 * test if a device is commited
	 *
	 * @param device
	 */
	@Override
	public final boolean isSetInProgress(Device device) {
		synchronized (setterLock) {
			// A device counts as in progress while it is queued or in the batch being sent.
			boolean pending = devicesToSet.containsKey(device);
			boolean doing = devicesSetInProcess.contains(device);
			return doing || pending;
		}
	}

	/**
	 * test if a device is updated
	 *
	 * @param device
	 */
	@Override
	public final boolean isGetInProgress(Device device) {
		synchronized (getterLock) {
			boolean pending = devicesToGet.contains(device);
			boolean doing = devicesGetInProcess.contains(device);
			return doing || pending;
		}
	}

	@Override
	public List<Device> getDeviceInSetProcess() {
		List<Device> devices = new ArrayList<>();
		synchronized (setterLock) {
			devices.addAll(devicesToSet.keySet());
			devices.addAll(devicesSetInProcess);
		}
		return devices;
	}

	@Override
	public List<Device> getDeviceInGetProcess() {
		List<Device> devices = new ArrayList<>();
		synchronized (getterLock) {
			devices.addAll(devicesToGet);
			devices.addAll(devicesGetInProcess);
		}
		return devices;
	}

	private static final void wait(Object lock, Collection<Device> devices, BooleanSupplier processing,
			Predicate<Collection<Device>> userPredicate) {
		try {
			synchronized (lock) {
				// With no predicate the wait ends only when the queue is empty and the loop is
				// idle; with a predicate such as "device X absent", it can end while other devices
				// are still queued.
				if (userPredicate == null) {
					while (!devices.isEmpty() || processing.getAsBoolean()) {
						lock.wait();
					}
				} else {
					// With a predicate, the wait also ends once nothing is queued and the loop
					// has gone idle, even if the predicate never holds, so it cannot hang after stop.
					while (!userPredicate.test(devices) && (processing.getAsBoolean() || !devices.isEmpty())) {
						lock.wait();
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Groups devices by owning manager, dropping devices without one, and sends one commit per
	 * manager without waiting.
	 */
	public static void combinedCommitLocalValue(Iterable<Device> devices) {
		Map<DeviceManager, List<Device>> map = new HashMap<DeviceManager, List<Device>>();
		for (Device device : devices) {
			DeviceManager manager = device.getDeviceManager();
			if (manager != null) {
				map.computeIfAbsent(manager, k -> new ArrayList<>()).add(device);
			}
		}
		for (Entry<DeviceManager, List<Device>> entry : map.entrySet()) {
			DeviceManager manager = entry.getKey();

			manager.commitLocalValue(entry.getValue());
		}

	}

	public static void combinedCommitLocalValueAndWait(Iterable<Device> devices) {
		Map<DeviceManager, List<Device>> map = new HashMap<DeviceManager, List<Device>>();
		for (Device device : devices) {
			DeviceManager manager = device.getDeviceManager();
			if (manager != null) {
				map.computeIfAbsent(manager, k -> new ArrayList<>()).add(device);
			}
		}
		// Every manager is committed before any wait, so managers send their batches in parallel.
		for (Entry<DeviceManager, List<Device>> entry : map.entrySet()) {
			DeviceManager manager = entry.getKey();
			manager.commitLocalValue(entry.getValue());

		}
		for (DeviceManager manager : map.keySet()) {
			manager.waitSendSetCmdEnded();
		}
	}

	public static void combinedUpdateLocalValue(Iterable<Device> devices, DeviceUpdateConsumer actionAfterUpdate) {
		Map<DeviceManager, List<Device>> map = new HashMap<DeviceManager, List<Device>>();
		for (Device device : devices) {
			DeviceManager manager = device.getDeviceManager();
			if (manager != null) {
				map.computeIfAbsent(manager, k -> new ArrayList<>()).add(device);
			}
		}

		// Starts at the manager count, and each manager's callback decrements it, so with three
		// managers the action runs after the third read. With no devices the map is empty and the
		// action never runs.
		AtomicInteger count = new AtomicInteger(map.size());
		for (Entry<DeviceManager, List<Device>> entry : map.entrySet()) {
			DeviceManager manager = entry.getKey();
			manager.updateLocalValue(entry.getValue(), () -> {
				if (count.decrementAndGet() == 0) {
					if (actionAfterUpdate != null) {
						actionAfterUpdate.onUpdateSucceded();
					}
				}
			});
		}
	}

	public static void combinedUpdateLocalValueAndWait(Iterable<Device> devices) {
		Map<DeviceManager, List<Device>> map = new HashMap<DeviceManager, List<Device>>();
		for (Device device : devices) {
			DeviceManager manager = device.getDeviceManager();
			if (manager != null) {
				map.computeIfAbsent(manager, k -> new ArrayList<>()).add(device);
			}
		}

		// With no devices the latch starts at zero and await returns at once; stopThreads also
		// runs pending callbacks, so a close releases the wait.
		CountDownLatch countDown = new CountDownLatch(map.size());
		for (Entry<DeviceManager, List<Device>> entry : map.entrySet()) {
			DeviceManager manager = entry.getKey();
			manager.updateLocalValue(entry.getValue(), countDown::countDown);
		}

		try {
			countDown.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}

	public abstract boolean isReadOnly(SubDeviceId id) throws GalroliaDeviceException;

	/**
	 * False unless a subclass overrides it.
	 */
	public boolean isCheckable(SubDeviceId id) throws GalroliaDeviceException {
		return false;
	}

	/**
	 * True unless a subclass overrides it.
	 */
	public boolean isGettable(SubDeviceId id) throws GalroliaDeviceException {
		return true;
	}

	public abstract MinMaxDouble getMinMax(SubDeviceId id) throws GalroliaDeviceException;

	public abstract double getStep(SubDeviceId id) throws GalroliaDeviceException;

	public abstract List<String> getAvailableValues(SubDeviceId id) throws GalroliaDeviceException;

	@Override
	public void setEnumDeviceOnly(boolean enumDeviceOnly) {
		// Only takes effect if set before init, which reads it to skip specifications and starting
		// values.
		this.enumDeviceOnly = enumDeviceOnly;

	}

}
