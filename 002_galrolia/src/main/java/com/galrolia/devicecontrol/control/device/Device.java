package com.galrolia.devicecontrol.control.device;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.DisplayLocationType;
import com.galrolia.config.iis.display.data.DeviceData;
import com.galrolia.devicecontrol.control.manager.DeviceConverterCreatorVisitor;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.utils.consumer.ListenerList;
import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.json.JSONException;

/**
 * This class represent a device in the front end side.
 * <p>
 * The device is composed of two kinds of listeners :
 * <ul>
 * <li>Value listener: {@link #addValueListener(Runnable)} : Whenever its value change, without validation. Should update the
 * display value and the appearance of the controller parts, notably for disabled devices.
 * <li>Specification listener: {@link #addSpecificationListener(Runnable)} : Whenever a property (min, max, disabled, ...)
 * has change. The value may be the same. Should update the other parts than the value (most often the localValue).
 * </ul>
 */
public abstract class Device {
	
	/**
	 * Shared fixed-size empty list; callers must not try to add to it.
	 */
	static final List<Object> NO_PARAM = Arrays.asList();

	/**
	 * The description of the device. May be null.
	 */
	private String deviceDesc;
	/**
	 * The name of the hardware containing this device. May be null.
	 */
	private String hardwareDesc;
	
	private String name;

	private List<SubDeviceId> performanceDependencies;
	
	private boolean commitValueEnabled = true;
	
	private final DeviceManager deviceManager;
	
	private boolean gettable;
	private boolean checkable;
	
	private boolean readOnlyDriver;
	private boolean readOnlyUser;

	private DisplayLocationType location;
	private boolean channelExtraParam;
	private boolean acquisitionExtraParam;
	
	private static final int COMMAND_DATA_SIZE = 1;

	/**
	 * Tell whether this Device's value has been initialized.
	 */
	private boolean valueInitialized;
	
	/**
	 * The event dispatcher to run the listeners of the device.
	 */
	private final EventDeviceDispatcher eventDispatcher;
	
	/**
	 * The specification listener(s) to notify the sub part of the device instance.
	 */
	private RunnableList specificationListener = new RunnableList();

	private String category;
	
	private String stateChangedMessage;

	/**
	 * The default value.
	 */
	private Object defaultValue;

	/**
	 * Converter used to translate device values from driver values to values understandable by the user (and IIS/Java)
	 */
	private DeviceDriverValueConverter converter;
	
	/**
	 * The ID of the device.
	 */
	private final SubDeviceId id;

	private boolean updateOnlyWhenImaging = false;
	private boolean imaging = false;
	private final Object closeValue;

	private boolean emulated;

	private final DisplayContext displayContext;

	/**
	 * If the config has no SubDeviceId, both descriptions stay null, yet an id is still built from
	 * the two nulls and the name falls back to the null description.
	 */
	Device(DeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager, DisplayContext displayContext) {
		if (deviceData.getSubDeviceId()!=null) {
			this.deviceDesc = deviceData.getSubDeviceId().getSubDeviceId();
			this.hardwareDesc = deviceData.getSubDeviceId().getDeviceId();
		}
		this.id = new SubDeviceId(hardwareDesc, deviceDesc);
		this.name = deviceData.getDisplayedName()!=null?deviceData.getDisplayedName():deviceDesc;
		this.eventDispatcher = eventDispatcher;
		this.deviceManager = deviceManager;
		// A null dependency list becomes an empty one, so getPerformanceDependencies never returns
		// null.
		if (deviceData.getPerformanceDependencies() != null)
			this.performanceDependencies = deviceData.getPerformanceDependencies();
		else
			this.performanceDependencies = Arrays.asList();
		
		this.channelExtraParam = deviceData.isChannelExtraParam();
		this.acquisitionExtraParam = deviceData.isAcquisitionExtraParam();
		
		this.location = deviceData.getLocationType();
		
		this.stateChangedMessage = deviceData.getStateChangedMessage();
		this.category = deviceData.getCategory();
		
		// The converter may come back null; getConverter then uses IDENTITY.
		this.converter = deviceData.visit(new DeviceConverterCreatorVisitor());
				
		// Without shutter data the device is always live and has no close value.
		if (shutterData!=null) {
			this.updateOnlyWhenImaging = shutterData.isUpdateOnlyWhenImaging();
			this.closeValue = shutterData.getCloseValue();
		} else {
			this.updateOnlyWhenImaging = false;
			this.closeValue = null;
		}
		this.displayContext= displayContext;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public boolean isValueInitialized() {
		return valueInitialized;
	}

	public void setValueInitialized(boolean b) {
		this.valueInitialized = b;
	}

	public boolean isReadable() {
		return gettable;
	}

	public boolean isWritable() {
		return !readOnlyDriver && !readOnlyUser;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public abstract DeviceField<?> createDeviceField();
	
	public DeviceField<?> createSimpleField() {
		return createDeviceField();
	}

	/**
	 * Equality and hash depend only on the identifier and the concrete class, so two instances of
	 * one device with different state are equal.
	 */
	@Override public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Device other = (Device) obj;
		if (getIdentifier() == null) {
			if (other.getIdentifier() != null)
				return false;
		} else if (!getIdentifier().equals(other.getIdentifier()))
			return false;
		return true;
	}

	@Override public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getIdentifier() == null) ? 0 : getIdentifier().hashCode());
		return result;
	}

	@Override public String toString() {
		return name!=null?name:deviceDesc;
	}

	public String getCompleteName() {
		return hardwareDesc + " " + deviceDesc;
	}

	public String getName() {
		return name;
	}

	public String getHardwareDescription() {
		return hardwareDesc;
	}

	public String getDescription() {
		return deviceDesc;
	}
	/**
	 * Obtain the {@link SubDeviceId} of this {@link Device}, that is, its hardware description and device description.
	 * @return The {@link SubDeviceId} of this {@link Device}.
	 */
	public SubDeviceId getIdentifier() {
		return id;
	}
	
	/**
	 * Return the category user-given at configuration.
	 * @return The category.
	 */
	public String getCategory() {
		return category;
	}

	public List<Device> getSubDevice() {
		return getSubDevice(false);
	}

	/**
	 * A plain device is its own only sub-device whatever leafOnly is; composites may return more.
	 */
	public List<Device> getSubDevice(boolean leafOnly) {
		List<Device> res = new ArrayList<Device>();
		res.add(this);
		return res;
	}

	public Collection<SubDeviceId> getPerformanceDependencies() {
		return performanceDependencies;
	}
	
	public boolean updateOnlyWhenImaging() {
		return updateOnlyWhenImaging;
	}
	
	/**
	 * Only has an effect for devices updated only when imaging, and only on a real change; then
	 * the value is sent to the driver and listeners run.
	 */
	public void setImaging(boolean imaging) {
		if (updateOnlyWhenImaging && this.imaging!=imaging) {
			this.imaging = imaging;
			onChanged();
		}
	}
	
	/**
	 * The driver is given the value before listeners run, so listeners see it already committed
	 * (unless commits are disabled).
	 */
	protected void onChanged() {
		commitValueToDriver();	
		runValueListeners();
	}

	public Object getValue() {
		return null;
	}

	public Number getNumberValue() {
		return null;
	}

	public String getStringValue() {
		Object value=getValue();
		if(value != null)
			return value.toString();
		return null;
	}
	
	/**
	 * Returns the current value of this device, if the device is updated only when imaging and not imaging, then this will return the
	 * close value provided.
	 */
	public final Object getEffValue() {
		// While not imaging, a device updated only when imaging reports its close value instead of
		// its real one.
		return updateOnlyWhenImaging && !imaging ? closeValue : getValue();
	}

	public void setValue(Object value) {
	}

	/**
	 * With sendCommand false, driver commits are turned off only for this call; finally turns them
	 * back on even if setValue throws. Failures are logged and shown to the user, never rethrown.
	 */
	public void setValue(Object value, boolean sendCommand) {
		try {
			Logger.log(ELogLevel.LOG_TRACE, "["+this+"] Device.setValue( (" + ( value == null ? null : value.getClass().getSimpleName() ) + ") " + value + ", " + sendCommand + ")");
			Logger.log(ELogLevel.LOG_TRACE, "\t-> " + this.getClass().getSimpleName() );
			if (!sendCommand) setCommitValueEnabled(false);
			setValue(value);
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(I18N.get(123, getCompleteName(), e.getMessage()));
			return ;
		} finally {
			if (!sendCommand) setCommitValueEnabled(true);
		}
	}

	public void updateValue(DeviceUpdateConsumer actionAfterUpdate) {
		if(deviceManager != null)
			deviceManager.updateLocalValue(getSubDevice(), actionAfterUpdate);
	}

	/**
	 * Blocks until the manager has refreshed the value; on interrupt, the thread's interrupt flag
	 * is restored.
	 */
	public void updateValueSync() {
		if(deviceManager != null)
			try {
				deviceManager.updateLocalValueAndWait(getSubDevice());
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
	}

	protected void setCommitValueEnabled(boolean commitValueEnabled) {
		this.commitValueEnabled = commitValueEnabled;
	}

	/**
	 * Skipped without a manager or while commits are disabled by setValue(value, false).
	 */
	protected void commitValueToDriver() {
		if(deviceManager != null && commitValueEnabled)
			deviceManager.commitLocalValue(getSubDevice());
	}

	public EventDeviceDispatcher getEventDispatcher() {
		return eventDispatcher;
	}
	
	public DeviceManager getDeviceManager() {
		return deviceManager;
	}

	/**
	 * Add a value listener to this device.
	 * <p>
	 * The value listener is run when the value is changed.
	 * @param r The value listener to add.
	 */
	public void addValueListener(Runnable r) {
		if(eventDispatcher != null)
			eventDispatcher.addSubDeviceListener(getIdentifier(), r);
	}

	public void addValueListener(ListenerList.ListenerReference<Runnable> r) {
		if(eventDispatcher != null)
			eventDispatcher.addSubDeviceListener(getIdentifier(), r);
	}

	public void removeValueListener(Runnable r) {
		if (eventDispatcher != null)
			eventDispatcher.removeSubDeviceListener(getIdentifier(), r);
	}

	protected final void runValueListeners() {
		if(eventDispatcher != null)
			eventDispatcher.runSubDeviceListeners(getIdentifier());
	}

	/**
	 * The list is recreated if null, so adding always works.
	 */
	public final void addSpecificationListener(Runnable r) {
		if(specificationListener == null)
			specificationListener = new RunnableList();
		specificationListener.add(r);
	}

	public final void addSpecificationListener(ListenerList.ListenerReference<Runnable> r) {
		if(specificationListener == null)
			specificationListener = new RunnableList();
		specificationListener.add(r);
	}



	public final void removeSpecificationListener(Runnable r) {
		if(specificationListener != null)
			specificationListener.remove(r);
	}

	protected final void runSpecificationListeners() {
		if(specificationListener != null)
			specificationListener.run();
	}
	
	/**
	 * Despite the names, the JSON value is treated as local and turned into a driver value, and
	 * the reverse for valueToJson.
	 */
	public Object valueFromJson(Object object) throws JSONException {
		return getConverter().convertLocalToDriver(object);
	}

	public Object valueToJson(Object object) {
		return getConverter().convertDriverToLocal(object);
	}

	/**
	 * @return The size of the command data of this device.
	 */
	public int getDataSize() {
		return COMMAND_DATA_SIZE;
	}

	/**
	 * Method returns true if this device can be modified for the current channel edition.
	 * @return true if visible.
	 */
	public boolean isChannelExtraParam() {
		return channelExtraParam;
	}

	/**
	 * Method returns true if this device is an acquisition extra parameter.
	 * @return true if acquisition extra parameter.
	 */
	public boolean isAcquisitionExtraParam() {
		return acquisitionExtraParam;
	}

	/**
	 * Method returns true if this device is a camera parameter.
	 * @return true if camera parameter.
	 */
	public boolean isCameraParam() {
		return location == DisplayLocationType.CAMERA_PARAM;
	}

	/**
	 * Method returns true if this device is a settings parameter.
	 * @return true if settings.
	 */
	public boolean isSettingsParam() {
		return location == DisplayLocationType.SETTING;
	}

	/**
	 * Method returns true if this device is visible in channels.
	 * @return true if visible in channels.
	 */
	public boolean isVisibleInChannels() {
		return location == DisplayLocationType.CHANNEL;
	}

	public DisplayLocationType getLocation() {
		return location;
	}

	protected List<Object> toCommandParams(Object obj) {
		return java.util.Collections.singletonList(getConverter().convertLocalToDriver(obj));
	}

	protected Object fromCommandParam(List<Object> obj) {
		// Only the first parameter is used; a null or empty list gives null.
		return obj == null || obj.isEmpty() ? null : getConverter().convertDriverToLocal(obj.get(0));
	}

	/**
	 * Method which return the standardized representation of the values.
	 * Only the numeric values are kept, in order.
	 * @param obj The local values to standardized.
	 * @return The standardized values.
	 */
	public List<Double> getStandardizedValues(List<Object> obj) {
		// Non-numeric and null elements are dropped, so [1, "a", 2.5] gives [1.0, 2.5].
		List<Double> result = new ArrayList<>();
		for(Object element : obj) {
			if (element instanceof Number) {
				Number val = (Number)element;
				result.add(val.doubleValue());
			}
		}
		return result;
	}

	/**
	 * Method which provide the current user parameters of the device.
	 * @return The list holding the current value of this device.
	 */
	protected List<Object> getCurrentUserParams() {
		ArrayList<Object> params = new ArrayList<>();
		params.add(getValue());
		return params;
	}

	/**
	 * Method which tell whether this device is valid according to backend constraints.
	 * This method needs the value of the device to determine whether the value is valid.
	 * 
	 * By default, this method always returns true. Overridden when required.
	 * 
	 * @return Whether this device's current value is correct.
	 */
	public final boolean isValueValid() {
		return isValueValid(getValue());
	}

	/**
	 * Method which tell whether the given value is valid according to backend constraints.
	 * 
	 * By default, this method always returns true. Overridden when required.
	 * 
	 * @return Whether the given value is valid for this device.
	 */
	public boolean isValueValid(Object value) {
		return true;
	}

	/**
	 * Driver flags are refreshed only when a manager exists; the specification listeners run in
	 * both cases.
	 */
	public void updateSpecifications() throws GalroliaDeviceException {
		if(deviceManager != null) {
			readOnlyDriver = deviceManager.isReadOnly(getIdentifier());
			gettable = deviceManager.isGettable(getIdentifier());
			checkable = deviceManager.isCheckable(getIdentifier());
		}
		
		runSpecificationListeners();
	}

	public abstract Object convertValue(Object val);
	
	/**
	 * Both sides go through convertValue first, so [x] and x compare equal for a button;
	 * deepEquals also compares arrays by content.
	 */
	public boolean compareValues(Object obj1, Object obj2) {
		Object val1 = convertValue(obj1);
		Object val2 = convertValue(obj2);
		return Objects.deepEquals(val1, val2);
	}

	public final void setReadOnlyUser(boolean b) {
		readOnlyUser = b;
		runSpecificationListeners();
	}

	public String getStateChangedMessage() {
		return stateChangedMessage;
	}
	
	public DeviceConstraint getConstraint() {
		return new DeviceConstraint(); 
	}
	
	public Object toValidValue(Object value) {
		return value;
	}
	
	public List<Object> getCurrentValueList() {
		return Collections.singletonList(getValue());
	}
	
	/**
	 * 
	 * @return The property for the unit.
	 */
	public ObjectProperty<UnitConverter> getUnitProperty() {
		// A new identity property is returned on each call, so listeners added to it are not kept.
		return new SimpleObjectProperty<>(UnitConverter.IDENTITY);
	}
	
	public UnitConverter getUnit() {
		ObjectProperty<UnitConverter> unitProperty = getUnitProperty();
		if (unitProperty != null)
			return unitProperty.get();
		return UnitConverter.IDENTITY;
	}
	
	public DeviceDriverValueConverter getConverter() {
		return converter == null ? DeviceDriverValueConverter.IDENTITY : converter;
	}
	
	public void setEmulated(boolean emulated) {
		this.emulated = emulated;
	}
	
	public boolean isEmulated() {
		return emulated;
	}
	
	public DisplayContext getDisplayContext() {
		return displayContext;
	}

}
