/*
 * Holds assorted display and acquisition preferences as a serializable bean. Each field has a
 * plain getter and setter with no validation, so every field keeps its Java default (false, 0 or
 * null) until it is set. Which serialized streams can be read back depends on serialVersionUID and
 * on the field types staying compatible.
 */
package basicElement.displaySettings;

import com.galrolia.devicecontrol.control.unit.TimeUnit;

import java.io.Serializable;

public class OtherDisplayParams implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier unreadable; adding a field while
	 * keeping it leaves them readable, with the new field at its default.
	 */
	private static final long serialVersionUID = 2L;
	
	private boolean confirmAcq;
	/**
	 * For a non-null unit to be written by Java serialization, its type must be serializable; a
	 * null unit is written as null.
	 */
	private TimeUnit timeUnit;
	private LengthUnit distanceUnit;
	/**
	 * No default delimiter is set here; callers get null until one is stored.
	 */
	private String csvDelimiter;
	/**
	 * Stored as given; this class checks neither its sign nor its unit.
	 */
	private long delayBeforeAcq;
	private boolean timeIntervalWarningDisplayed;
	private String defaultProcessName;
	private String defaultMosaicProcessName;
	private boolean notEnoughDiskSpaceAsWarning;
	private boolean autoExposureVisible;
	private boolean cameraIncludedInChannels;
	private boolean deviceUpdateDuringTriggeredLive;

	private boolean snapSavedPopupHidden;
	
	/**
	 * Kept as a raw short code; nothing here checks which compression it names.
	 */
	private short tiffCompression;

	/**
	 * Stored as a plain path string; nothing here checks that the folder exists or can be written.
	 */
	private String tempFolder;
	
	public boolean isConfirmAcq() {
		return confirmAcq;
	}
	public void setConfirmAcq(boolean confirmAcq) {
		this.confirmAcq = confirmAcq;
	}
	public TimeUnit getTimeUnit() {
		return timeUnit;
	}
	public void setTimeUnit(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}
	public LengthUnit getDistanceUnit() {
		return distanceUnit;
	}
	public void setDistanceUnit(LengthUnit distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
	public String getCsvDelimiter() {
		return csvDelimiter;
	}
	public void setCsvDelimiter(String csvDelimiter) {
		this.csvDelimiter = csvDelimiter;
	}
	
	public long getDelayBeforeAcq() {
		return delayBeforeAcq;
	}
	public void setDelayBeforeAcq(long delayBeforeAcq) {
		this.delayBeforeAcq = delayBeforeAcq;
	}
	public boolean isTimeIntervalWarningDisplayed() {
		return timeIntervalWarningDisplayed;
	}
	public void setTimeIntervalWarningDisplayed(boolean timeIntervalWarningDisplayed) {
		this.timeIntervalWarningDisplayed = timeIntervalWarningDisplayed;
	}
	public String getDefaultProcessName() {
		return defaultProcessName;
	}
	public void setDefaultProcessName(String defaultProcessName) {
		this.defaultProcessName = defaultProcessName;
	}
	public String getDefaultMosaicProcessName() {
		return defaultMosaicProcessName;
	}
	public void setDefaultMosaicProcessName(String defaultMosaicProcessName) {
		this.defaultMosaicProcessName = defaultMosaicProcessName;
	}
	public boolean isNotEnoughDiskSpaceAsWarning() {
		return notEnoughDiskSpaceAsWarning;
	}
	public void setNotEnoughDiskSpaceAsWarning(boolean notEnoughDiskSpaceAsWarning) {
		this.notEnoughDiskSpaceAsWarning = notEnoughDiskSpaceAsWarning;
	}
	public short getTiffCompression() {
		return tiffCompression;
	}
	public void setTiffCompression(short tiffCompression) {
		this.tiffCompression = tiffCompression;
	}
	public boolean isAutoExposureVisible() {
		return autoExposureVisible;
	}
	public void setAutoExposureVisible(boolean autoExposureVisible) {
		this.autoExposureVisible = autoExposureVisible;
	}
	
	
	public boolean isCameraIncludedInChannels() {
		return cameraIncludedInChannels;
	}
	public void setCameraIncludedInChannels(boolean cameraIncludedInChannels) {
		this.cameraIncludedInChannels = cameraIncludedInChannels;
	}
	public boolean isDeviceUpdateDuringTriggeredLive() {
		return deviceUpdateDuringTriggeredLive;
	}
	public void setDeviceUpdateDuringTriggeredLive(boolean deviceUpdateDuringTriggeredLive) {
		this.deviceUpdateDuringTriggeredLive = deviceUpdateDuringTriggeredLive;
	}
	
	public boolean isSnapSavedPopupHidden() {
		return snapSavedPopupHidden;
	}
	public void setSnapSavedPopupHidden(boolean snapSavedPopupHidden) {
		this.snapSavedPopupHidden = snapSavedPopupHidden;
	}
	public void setTempFolder(String tempFolder) {
		this.tempFolder = tempFolder;
	}
	public String getTempFolder() {
		return tempFolder;
	}
	
}
