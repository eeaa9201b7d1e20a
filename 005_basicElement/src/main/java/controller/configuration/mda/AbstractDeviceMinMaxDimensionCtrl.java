package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.mda.summary.AbstractDeviceMinMaxSummary;
import basicElement.project.CurrentProject;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.logger.Logger;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;

import utils.Utilities;

import view.configuration.mda.DeviceMinMaxDimensionView;
import view.configuration.mda.StackReferenceMode;

/**
 * Controller for a min/max dimension of a numeric device: min, max, center, range, step and number
 * of values are kept consistent as the user edits any of them.
 */
public abstract class AbstractDeviceMinMaxDimensionCtrl<T extends AbstractDeviceMinMaxSummary> extends MdaPaneCtrl<T> {

	/**
	 * Type of value that can be directly changed by the user
	 */
	private enum FieldType {
		STEP, VOLUME, SIZE
	};

	private boolean useStep;
	DeviceMinMaxDimensionView view;
	/**
	 * Edit order of step, size and volume, most recent first; the last entry is the one
	 * recomputed.
	 */
	private LinkedList<FieldType> priority = new LinkedList<>();
	/**
	 * Re-entrancy guard: setting view fields triggers the change handlers again, and this flag
	 * stops them from recomputing while a recomputation is under way.
	 */
	private boolean isFirstModified = true;
	/**
	 * True while loading from a summary, so loading does not mark the project as modified.
	 */
	private boolean initialization = false;
	private SubDeviceId deviceId;

	public AbstractDeviceMinMaxDimensionCtrl(Class<T> clazz, SubDeviceId deviceId, DeviceMinMaxDimensionView view,
			List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
		super(clazz, view, allPaneCtrl, orderable);
		view.setCtrl(this);
		view.refreshJoystickPane(deviceId);
		priority.add(FieldType.STEP);
		priority.add(FieldType.SIZE);
		priority.add(FieldType.VOLUME);
		useStep = true;
		this.view = view;
		setDeviceId(deviceId);
		// Raw cast, because the view's number property is not typed to match imageNbProperty.
		imageNbProperty().bind((ObservableValue) view.nbValueProperty());
		view.setMinValue(0.);
		view.setMaxValue(0.);
		view.setNbValue(0);
		view.setStep(1.);
		setName(toString());
	}

	public void updateMinValue() {
		Device device = AllDevices.getDevice(deviceId);
		device.updateValue(() -> Utilities.runSafe(() -> view.setMinValue(((NumberDevice) device).getValue())));
	}

	public void updateMaxValue() {
		Device device = AllDevices.getDevice(deviceId);
		device.updateValue(() -> Utilities.runSafe(() -> view.setMaxValue(((NumberDevice) device).getValue())));
	}

	public void updateCenterValue() {
		Device device = AllDevices.getDevice(deviceId);
		device.updateValue(() -> Utilities.runSafe(() -> view.setAverage(((NumberDevice) device).getValue())));
	}

	/**
	 * One of (min / max / step / center ) values has changed.
	 */
	public void minMaxFieldsChanged() {
		if (!initialization) {
			CurrentProject.setModified(true);
		}

		try {
			if (isFirstModified) {
				isFirstModified = false;
				// Center and range come from min and max first, because the step or count
				// computation then uses them.
				computeZAv();
				computeRange();
				// Keeps whichever of step or count the user last set, and derives the other.
				if (useStep) {
					computeNStep();
				} else {
					computeStep();
				}

				isFirstModified = true;
			}
		} catch (Exception e) {
			Logger.log(ELogLevel.LOG_ERROR, e.getMessage());
		}
	}

	/**
	 * Compute min / max such that range and avZ are the updated values
	 */
	private void computeZMinMax() {
		double amplitude = view.getRange();
		double average = view.getAverageValue();
		view.setMinValue(average - amplitude / 2);
		view.setMaxValue(average + amplitude / 2);
	}

	/**
	 * Compute the range (amplitude) of Z
	 */
	private void computeRange() {
		double min = view.getMinValue();
		double max = view.getMaxValue();
		view.setRange(Math.abs(max - min));
	}

	/**
	 * Compute the the step of the Z dimension
	 */
	private void computeStep() {
		// Example: min 0, max 10, 6 values gives step 2. One value spans no interval, so the step
		// is kept.
		if (view.getNbValue() > 1) {
			double res = (view.getMaxValue() - view.getMinValue()) / (view.getNbValue() - 1);
			view.setStep(Math.abs(res));
		}
	}

	/**
	 * Compute the nbStep of the z dimension
	 */
	private void computeNStep() {
		// Example: range 10, step 3 gives 4.33, truncated to 4 values; the max is not adjusted to
		// match.
		double res = Math.abs(view.getMaxValue() - view.getMinValue()) / view.getStep() + 1;
		view.setNbValue((int) res);
	}

	/**
	 * Compute the averageZ from min and max.
	 */
	private void computeZAv() {
		double res = (view.getMaxValue() + view.getMinValue()) / 2;
		view.setAverage(res);
	}

	@Override
	public String getDefaultName() {
		Device device = AllDevices.getDevice(deviceId);
		return device == null ? null : device.getName();
	}

	/**
	 * @return the min of Z displayed on GUI
	 */
	public double getMin() {
		return view.getMinValue();
	}

	/**
	 * @return the max of Z displayed on GUI
	 */
	public double getMax() {
		return view.getMaxValue();
	}

	/**
	 * @return the av of z value
	 */
	public double getCenter() {
		return view.getAverageValue();
	}

	/**
	 * @return value of the step
	 */
	public double getStep() {
		return view.getStep();
	}
	
	@Override
	protected void updateImpl(T obj) {
		// Setting the fields here triggers the handlers; this flag keeps that from marking the
		// project modified.
		initialization = true;
		view.setMinValue(obj.getMin());
		view.setMaxValue(obj.getMax());
		view.setStep(obj.getStep());
		view.setUseMinMax(obj.getReferenceMode() == StackReferenceMode.TOP_AND_BOTTOM);
		view.setCenterFirst(obj.isCenterFirst());
		view.setStackOrderMode(obj.getStackOrderMode());
		setDeviceId(obj.getDeviceId());
		initialization = false;
	};

	/**
	 * 
	 * check if the dimension has valid parameters. If min > max then the values (min - max)
	 * are swaped.
	 */
	@Override
	public void checkDimension() {
		double min = view.getMinValue();
		double max = view.getMaxValue();
		if (min > max) {
			// The guard stops the swap from triggering a recomputation halfway, when min and max
			// are equal.
			isFirstModified = false;
			view.setMinValue(max);
			view.setMaxValue(min);
			isFirstModified = true;
		}
	}

	@Override
	public String getErrorMessage() {
		if (dimensionUsed.get()) {
			if (view.getStep() == 0) {
				return this + " dimension : the step is null.";
			} else {
				double min = getMin();
				double max = getMax();
				Device device = AllDevices.getDevice(deviceId);
				if (device instanceof NumberDevice nd) {
					double allowedMin = nd.getMin();
					double allowedMax = nd.getMax();
					// Both ends must lie within the device's own allowed limits.
					if (max < allowedMin || max > allowedMax || min < allowedMin || min > allowedMax) {
						return this + " dimension : values must be in the range [" + allowedMin + ", " + allowedMax
								+ "] ";
					}
				} else {
					return this + " : unsupported device";
				}
			}
		}
		return null;
	}

	/**
	 * Reset GUI field
	 */
	@Override
	public void reset() {
		view.setMinValue(0.);
		view.setMaxValue(0.);
		view.setStep(1.);
	}

	public void nbValueChanged() {
		if (isFirstModified) {
			isFirstModified = false;
			useStep = false;
			// In min/max mode the ends stay fixed and only the step changes; otherwise the center
			// is kept and min and max move.
			if (view.useMinMax()) {
				// just to recompute step
				computeStep();
			} else {
				updateOldestCenterField(FieldType.SIZE);
				// Only in this case the av center is changed.
				computeZMinMax();				
			}
			isFirstModified = true;
		}
		if (!initialization) {
			CurrentProject.setModified(true);
		}
	}

	/**
	 * The step of sampling in Z has changed
	 **/
	public void stepChanged() {
		if (isFirstModified) {
			isFirstModified = false;
			useStep = true;
			if (view.useMinMax()) {
				computeNStep();
			} else {
				updateOldestCenterField(FieldType.STEP);
				computeZMinMax();

			}
			isFirstModified = true;
		}
		if (!initialization) {
			CurrentProject.setModified(true);
		}

	}

	public SubDeviceId getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(SubDeviceId deviceId) {
		this.deviceId = deviceId;
		view.refreshJoystickPane(deviceId);
		Device device = AllDevices.getDevice(deviceId);
		if (device instanceof NumberDevice) {
			ObjectProperty<UnitConverter> unit = device.getUnitProperty();
			if (unit != null) {
				view.unitProperty().bind(unit);
			} else {
				view.unitProperty().unbind();
				view.setUnit(null);
			}
		} else {
			view.unitProperty().unbind();
			view.setUnit(null);
		}
	}

	public void averageChanged() {
		if (isFirstModified) {
			isFirstModified = false;
			computeZMinMax();
			isFirstModified = true;
		}
		if (!initialization) {
			CurrentProject.setModified(true);
		}
	}

	public void rangeChanged() {
		if (isFirstModified) {
			isFirstModified = false;
			updateOldestCenterField(FieldType.VOLUME);
			computeZMinMax();
			// Unlike the other handlers, a range edit does not mark the project as modified.
			isFirstModified = true;
		}
	}

	/**
	 * Method called whenever the user is modifying GUI fields for Z. When a value has been changed by the user, this method
	 * will ensure the other two displayed fields will be recomputed automatically by changing the oldest value that was
	 * modified.
	 * 
	 * @param newestModification
	 *                               modified value
	 */
	private void updateOldestCenterField(FieldType newestModification) {
		// Moves the edited field to the front, so the least recently edited field is recomputed
		// from the other two.
		priority.remove(newestModification);
		priority.addFirst(newestModification);
		FieldType oldest = priority.getLast();
		switch (oldest) {
		case STEP:
			if (view.getNbValue() > 1) {
				double step = view.getRange() / (view.getNbValue() - 1);
				view.setStep(Math.abs(step));
			}
			break;
		case VOLUME:
			// Example: step 2 and 6 values gives volume 10.
			double volume = view.getStep() * (view.getNbValue() - 1);
			view.setRange(volume);
			break;
		case SIZE:
			double size = view.getRange() / view.getStep() + 1;
			// The count is truncated, e.g. range 10 and step 3 gives 4.
			view.setNbValue((int) Math.abs(size));
			break;
		}
	}

	public void goToValue(double value) {
		AllDevices.getDevice(deviceId).setValue(value);
	}

}
