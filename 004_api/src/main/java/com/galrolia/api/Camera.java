/*
 * Exposes a native camera as an AbstractSystem subclass, covering image geometry, exposure,
 * binning, hardware crop, trigger capabilities and sequence acquisition. The Java side keeps only
 * the camera's native address and ownership flags. Acquisition state, image buffers and trigger
 * settings live on the native side and are reached through GalroliaJNI. Images and statuses come
 * back as new proxies that own their native objects, and the image getters turn a zero address
 * into null.
 */
package com.galrolia.api;

/**
 * Camera proxy. Every call forwards to the native camera and may throw GalroliaException.
 */
public class Camera extends AbstractSystem {
	/**
	 * Address of the Camera-typed native object, kept apart from the upcast address stored in
	 * AbstractSystem.
	 */
	private transient long swigCPtr;
	/**
	 * Whether delete frees the Camera-typed object. The AbstractSystem part is built as owning
	 * regardless.
	 */
	private transient boolean swigCMemOwnDerived;

	protected Camera(long cPtr, boolean cMemoryOwn) {
		super(GalroliaJNI.Camera_SWIGSmartPtrUpcast(cPtr), true);
		swigCMemOwnDerived = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(Camera obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Keeps both ownership flags in step, so a later delete frees at both levels or at neither.
	 */
	protected void swigSetCMemOwn(boolean own) {
		swigCMemOwnDerived = own;
		super.swigSetCMemOwn(own);
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Frees the Camera-level object only while owned and zeroes its address. It then runs
	 * AbstractSystem.delete, which frees the upcast object if that part still owns it. Repeated
	 * calls do nothing further.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwnDerived) {
				swigCMemOwnDerived = false;
				GalroliaJNI.delete_Camera(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public long getImageHeight() throws GalroliaException {
		return GalroliaJNI.Camera_getImageHeight(swigCPtr, this);
	}

	public long getImageWidth() throws GalroliaException {
		return GalroliaJNI.Camera_getImageWidth(swigCPtr, this);
	}

	public long getImageBitDepth() throws GalroliaException {
		return GalroliaJNI.Camera_getImageBitDepth(swigCPtr, this);
	}

	public long getBytesPerPixel() throws GalroliaException {
		return GalroliaJNI.Camera_getBytesPerPixel(swigCPtr, this);
	}

	/**
	 * Returns an int, unlike the long geometry getters above.
	 */
	public int getImageBufferSize() throws GalroliaException {
		return GalroliaJNI.Camera_getImageBufferSize(swigCPtr, this);
	}

	public long getImageNumberPerTrigg() throws GalroliaException {
		return GalroliaJNI.Camera_getImageNumberPerTrigg(swigCPtr, this);
	}

	public long getMaxNumberOfChannel() throws GalroliaException {
		return GalroliaJNI.Camera_getMaxNumberOfChannel(swigCPtr, this);
	}

	public double getExposure() throws GalroliaException {
		return GalroliaJNI.Camera_getExposure(swigCPtr, this);
	}

	public void setExposure(double d) throws GalroliaException {
		GalroliaJNI.Camera_setExposure(swigCPtr, this, d);
	}

	public String getBinning() throws GalroliaException {
		return GalroliaJNI.Camera_getBinning(swigCPtr, this);
	}

	public void setBinning(String value) throws GalroliaException {
		GalroliaJNI.Camera_setBinning(swigCPtr, this, value);
	}

	public boolean isHardwareCropAvailable() throws GalroliaException {
		return GalroliaJNI.Camera_isHardwareCropAvailable(swigCPtr, this);
	}

	public void setHardwareCrop(RoiCropVector value) throws GalroliaException {
		GalroliaJNI.Camera_setHardwareCrop(swigCPtr, this, RoiCropVector.getCPtr(value), value);
	}

	public RoiCropVector getHardwareCrop() throws GalroliaException {
		return new RoiCropVector(GalroliaJNI.Camera_getHardwareCrop(swigCPtr, this), true);
	}

	public boolean isSequenceRunning() throws GalroliaException {
		return GalroliaJNI.Camera_isSequenceRunning(swigCPtr, this);
	}

	public void prepareSequenceAcquisition() throws GalroliaException {
		GalroliaJNI.Camera_prepareSequenceAcquisition(swigCPtr, this);
	}

	/**
	 * count is passed to native code unchanged; the Java side does no range check.
	 */
	public void startSequenceAcquisition(long count) throws GalroliaException {
		GalroliaJNI.Camera_startSequenceAcquisition(swigCPtr, this, count);
	}

	public void startContinuousSequenceAcquisition() throws GalroliaException {
		GalroliaJNI.Camera_startContinuousSequenceAcquisition(swigCPtr, this);
	}

	public void checkSequenceStarted() throws GalroliaException {
		GalroliaJNI.Camera_checkSequenceStarted(swigCPtr, this);
	}

	public void softwareTriggerImage() throws GalroliaException {
		GalroliaJNI.Camera_softwareTriggerImage(swigCPtr, this);
	}

	public boolean isSoftwareTriggerAvailable() throws GalroliaException {
		return GalroliaJNI.Camera_isSoftwareTriggerAvailable(swigCPtr, this);
	}

	public boolean isLevelTriggerAvailable() throws GalroliaException {
		return GalroliaJNI.Camera_isLevelTriggerAvailable(swigCPtr, this);
	}

	public boolean isEdgeTriggerAvailable() throws GalroliaException {
		return GalroliaJNI.Camera_isEdgeTriggerAvailable(swigCPtr, this);
	}

	/**
	 * Each status getter wraps the returned native status in a new Status that owns it, so every
	 * call yields a separate proxy.
	 */
	public Status getEdgeTriggerStatus() throws GalroliaException {
		return new Status(GalroliaJNI.Camera_getEdgeTriggerStatus(swigCPtr, this), true);
	}

	public Status getLevelTriggerStatus() throws GalroliaException {
		return new Status(GalroliaJNI.Camera_getLevelTriggerStatus(swigCPtr, this), true);
	}

	public Status getInternalTriggerStatus() throws GalroliaException {
		return new Status(GalroliaJNI.Camera_getInternalTriggerStatus(swigCPtr, this), true);
	}

	public Status getSoftwareTriggerStatus() throws GalroliaException {
		return new Status(GalroliaJNI.Camera_getSoftwareTriggerStatus(swigCPtr, this), true);
	}

	public double getPhysicalPixelSize() throws GalroliaException {
		return GalroliaJNI.Camera_getPhysicalPixelSize(swigCPtr, this);
	}

	/**
	 * A zero native address gives null; any other address becomes an Image that owns and frees its
	 * native object.
	 */
	public Image snapImage(long timeout_ms) throws GalroliaException {
		long cPtr = GalroliaJNI.Camera_snapImage(swigCPtr, this, timeout_ms);
		return (cPtr == 0) ? null : new Image(cPtr, true);
	}

	public Image popNextImage(long timeout_ms) throws GalroliaException {
		long cPtr = GalroliaJNI.Camera_popNextImage(swigCPtr, this, timeout_ms);
		return (cPtr == 0) ? null : new Image(cPtr, true);
	}

	/**
	 * Same null and ownership handling as popNextImage; only the native entry differs.
	 */
	public Image popNextImageBlocking(long timeout_ms) throws GalroliaException {
		long cPtr = GalroliaJNI.Camera_popNextImageBlocking(swigCPtr, this, timeout_ms);
		return (cPtr == 0) ? null : new Image(cPtr, true);
	}

	/**
	 * idx selects which image to fetch. This overload passes timeout_ms, while the one below calls
	 * a native entry that takes no timeout.
	 */
	public Image getLastImage(long idx, long timeout_ms) throws GalroliaException {
		long cPtr = GalroliaJNI.Camera_getLastImage__SWIG_0(swigCPtr, this, idx, timeout_ms);
		return (cPtr == 0) ? null : new Image(cPtr, true);
	}

	public Image getLastImage(long idx) throws GalroliaException {
		long cPtr = GalroliaJNI.Camera_getLastImage__SWIG_1(swigCPtr, this, idx);
		return (cPtr == 0) ? null : new Image(cPtr, true);
	}

	/**
	 * Returns an int count for the given idx, read from native code on each call.
	 */
	public int getRemainingImageCount(long idx) throws GalroliaException {
		return GalroliaJNI.Camera_getRemainingImageCount(swigCPtr, this, idx);
	}

	/**
	 * Nothing on the Java side tracks whether a sequence is running, so the checks for stopping
	 * and for clearing buffers happen only in native code, and any failure comes back as the
	 * declared exception.
	 */
	public void stopSequenceAcquisition() throws GalroliaException {
		GalroliaJNI.Camera_stopSequenceAcquisition(swigCPtr, this);
	}

	public void clearBuffers() throws GalroliaException {
		GalroliaJNI.Camera_clearBuffers(swigCPtr, this);
	}

}
