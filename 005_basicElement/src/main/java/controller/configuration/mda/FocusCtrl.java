/*
 * Drives the focus (z-stack) pane. It turns the view's bottom, top and center positions, slice
 * interval, slice count and range into a FocusSummary, and writes a summary back into the view. It
 * listens to the selected z-axis device so that the view's preview cursor follows the axis value.
 * When the user edits a field, updateOldestField recomputes whichever of interval, slice count and
 * range was edited least recently, and it anchors on the current reference mode. The fieldUpdating
 * flag blocks recomputation while the controller is writing into the view.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import utils.Utilities;

import view.configuration.mda.ChannelObjView;
import view.configuration.mda.FocusView;
import view.configuration.mda.StackReferenceMode;
import view.configuration.mda.ZStackOptimalStepView;

public class FocusCtrl extends MdaPaneCtrl<FocusSummary> {

	/**
	 * These are the three linked stack fields. Two of them plus the reference position fix the
	 * third, so one is always the one that gets recomputed.
	 */
	private enum FieldType {
		INTERVAL,
		VOLUME,
		SLICE_NB;
	}

	/**
	 * Holds the edit order, with the most recently edited field first. The last entry is the field
	 * that gets recomputed. In the initial order, VOLUME is recomputed until the user edits a
	 * field.
	 */
	private LinkedList<FieldType> priority = new LinkedList<>();

	static final String DEFAULT_NAME = I18N.get(939);
	private SubDeviceId deviceId;
	/**
	 * One listener instance is kept so that setDeviceId can remove exactly the listener it
	 * registered earlier.
	 */
	private Runnable zAxisValueListener = this::updatePreviewCursor;
	/**
	 * stepFieldUsedInTopBottomMode is true when the latest field edit was the interval.
	 * fieldUpdating is true while this controller writes into the view, so the change callbacks
	 * that writing triggers are ignored.
	 */
	private boolean stepFieldUsedInTopBottomMode, fieldUpdating;
	private ChannelDimensionCtrl channelsCtrl;

	public FocusCtrl(SubDeviceId deviceId, FocusView focusView, ChannelDimensionCtrl channelsCtrl, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(FocusSummary.class, focusView, allPaneCtrl, orderable);
		this.setDeviceId(deviceId);
		this.channelsCtrl = channelsCtrl;
		focusView.setCtrl(this);
		// The pane's image count follows the view's slice count.
		this.imageNbProperty().bind(focusView.sliceNbProperty());
		this.priority.add(FieldType.INTERVAL);
		this.priority.add(FieldType.SLICE_NB);
		this.priority.add(FieldType.VOLUME);
	}

	@Override
	public FocusSummary getSummary(boolean isUsed, boolean saveProject) {
		// The summary stores a single reference value, chosen by the mode. TOP_AND_BOTTOM takes
		// the lower of the two positions, so the order in which top and bottom were entered does
		// not matter. An unknown mode falls back to bottom.
		StackReferenceMode referenceMode = this.getView().getReferenceMode();
		double sliceInterval = this.getView().getSliceInterval();
		double top = this.getView().getTopPosition();
		double bottom = this.getView().getBottomPosition();
		double center = this.getView().getCenterPosition();
		double referenceValue;
		switch (referenceMode) {
		case BOTTOM_ONLY:
			referenceValue = bottom;
			break;
		case CENTER_ONLY:
			referenceValue = center;
			break;
		case TOP_AND_BOTTOM:
			referenceValue = Math.min(bottom, top);
			break;
		case TOP_ONLY:
			referenceValue = top;
			break;
		default:
			referenceValue = bottom;
			break;
		}

		return new FocusSummary(this.getName(),
				this.getOrder(),
				referenceValue,
				this.getView().getSliceNb(),
				sliceInterval,
				isUsed,
				referenceMode,
				this.getView().isCenterFirst(),
				this.getView().getStackOrderMode());
	}

	@Override
	public String getDefaultName() {
		return DEFAULT_NAME;
	}

	public void setAxis(AxisEditorParams axis) {
		this.setDeviceId(axis.getFocusAxis());
	}

	/**
	 * Moves the value listener from the previous axis to the new one. Either id may be null. The
	 * constructor calls this method, so the listener is registered as soon as the controller
	 * exists.
	 */
	private void setDeviceId(SubDeviceId zAxis) {
		if (this.deviceId != null)
			AllDevices.getEventDeviceDispatcher().removeSubDeviceListener(this.deviceId, this.zAxisValueListener);
		this.deviceId = zAxis;
		if (this.deviceId != null)
			AllDevices.getEventDeviceDispatcher().addSubDeviceListener(this.deviceId, this.zAxisValueListener);
		this.getView().setDeviceId(this.deviceId);
	}

	/**
	 * Does nothing if the axis id does not resolve to a NumberDevice.
	 */
	private void updatePreviewCursor() {
		NumberDevice z = AllDevices.getDevice(NumberDevice.class, this.deviceId);
		if (z != null) {
			this.getView().updatePreviewCursor(z.getValue());
		}
	}

	@Override
	public FocusView getView() {
		return (FocusView)super.getView();
	}

	public SubDeviceId getDeviceId() {
		return this.deviceId;
	}

	@Override
	protected void updateImpl(FocusSummary summary) {
		// Setting the view's fields one by one would otherwise start a recomputation after each
		// setter.
		this.fieldUpdating = true;
		this.getView().setBottomPosition(summary.getMin());
		this.getView().setTopPosition(summary.getMax());
		this.getView().setCenterPosition(summary.getCenter());
		this.getView().setReferenceMode(summary.getReferenceMode());
		this.getView().setSliceInterval(summary.getStep());
		this.getView().setSliceNb(summary.getImageNumber());
		this.getView().setZStackRange(summary.getMax() - summary.getMin());
		this.getView().setStackOrderMode(summary.getStackOrderMode());
		this.updatePreviewCursor();
		this.fieldUpdating = false;
	}

	@Override
	public void checkDimension() {
	}

	@Override
	public String getErrorMessage() {
		// Returns null when the pane is valid or unused. Checks run in this order: a zero step,
		// then the device type, then both stack ends against the device limits. For example, with
		// device limits [0, 100] and a stack minimum of -5, the range message is returned.
		if (this.dimensionUsed.get()) {
			FocusSummary summary = this.getSummary(true, false);
			if (summary.getStep() == 0d) {
				return this + " dimension : the step is null.";
			}
			double min = summary.getMin();
			double max = summary.getMax();

			Device device = AllDevices.getDevice(this.deviceId);
			if (!(device instanceof NumberDevice numberDevice))
				return this + " : unsupported device";

			double allowedMin = numberDevice.getMin();
			double allowedMax = numberDevice.getMax();

			if (max < allowedMin || max > allowedMax || min < allowedMin || min > allowedMax)
				return this + " dimension : values must be in the range [" + allowedMin + ", " + allowedMax + "] ";
		}
		return null;
	}

	/**
	 * A position edit does not change the priority order. The first entry is re-promoted, so the
	 * same oldest field is recomputed again.
	 */
	public void onCenterPositionChanged() {
		this.updateOldestField(this.priority.getFirst());
	}

	public void onTopPositionChanged() {
		this.updateOldestField(this.priority.getFirst());
	}

	public void onBottomPositionChanged() {
		this.updateOldestField(this.priority.getFirst());
	}

	public void nbSliceChanged() {
		this.updateOldestField(FieldType.SLICE_NB);
	}

	public void intervalChanged() {
		this.updateOldestField(FieldType.INTERVAL);
	}

	public void rangeChanged() {
		this.updateOldestField(FieldType.VOLUME);
	}

	/**
	 * Example: the priority is [INTERVAL, SLICE_NB, VOLUME] and the user edits the slice count.
	 * The order becomes [SLICE_NB, INTERVAL, VOLUME], so VOLUME is the oldest. In BOTTOM_ONLY
	 * mode, setMinStepImageNumber keeps bottom, interval and count, and the range is written back.
	 */
	private void updateOldestField(FieldType newestModification) {
		if (!this.fieldUpdating) {
			this.fieldUpdating = true;
			// In TOP_AND_BOTTOM mode the positions fix the range. This flag records whether the
			// user's last choice was the step or the count.
			this.stepFieldUsedInTopBottomMode = newestModification == FieldType.INTERVAL;
			this.priority.remove(newestModification);
			this.priority.addFirst(newestModification);
			FieldType oldest = this.priority.getLast();
			// Each key pairs the field to recompute with a reference mode. Each value calls the
			// FocusSummary setter that keeps the reference position and the two other fields.
			Map<Pair<FieldType, StackReferenceMode>, Consumer<FocusSummary>> map = new HashMap<>();
			// Top and bottom are ordered here so that reversed entries still give a well-formed
			// stack.
			double bottom = Math.min(this.getView().getBottomPosition(), this.getView().getTopPosition());
			double center = this.getView().getCenterPosition();
			double top = Math.max(this.getView().getBottomPosition(), this.getView().getTopPosition());
			double interval = this.getView().getSliceInterval();
			int imageNb = this.getView().getSliceNb();
			double range = this.getView().getZStackRange();
			// BOTTOM
			map.put(new Pair<>(FieldType.INTERVAL, StackReferenceMode.BOTTOM_ONLY), (focusSummary) -> focusSummary.setMinImageNumberRange(bottom, imageNb, range));
			map.put(new Pair<>(FieldType.SLICE_NB, StackReferenceMode.BOTTOM_ONLY), (focusSummary) -> focusSummary.setMinStepRange(bottom, interval, range));
			map.put(new Pair<>(FieldType.VOLUME, StackReferenceMode.BOTTOM_ONLY), (focusSummary) -> focusSummary.setMinStepImageNumber(bottom, interval, imageNb));
			// CENTER
			map.put(new Pair<>(FieldType.INTERVAL, StackReferenceMode.CENTER_ONLY), (focusSummary) -> focusSummary.setCenterImageNumberRange(center, imageNb, range));
			map.put(new Pair<>(FieldType.SLICE_NB, StackReferenceMode.CENTER_ONLY), (focusSummary) -> focusSummary.setCenterStepRange(center, interval, range));
			map.put(new Pair<>(FieldType.VOLUME, StackReferenceMode.CENTER_ONLY), (focusSummary) -> focusSummary.setCenterStepImageNumber(center, interval, imageNb));
			// TOP
			map.put(new Pair<>(FieldType.INTERVAL, StackReferenceMode.TOP_ONLY), (focusSummary) -> focusSummary.setMaxImageNumberRange(top, imageNb, range));
			map.put(new Pair<>(FieldType.SLICE_NB, StackReferenceMode.TOP_ONLY), (focusSummary) -> focusSummary.setMaxStepRange(top, interval, range));
			map.put(new Pair<>(FieldType.VOLUME, StackReferenceMode.TOP_ONLY), (focusSummary) -> focusSummary.setMaxStepImageNumber(top, interval, imageNb));
			// BOTH
			map.put(new Pair<>(FieldType.INTERVAL, StackReferenceMode.TOP_AND_BOTTOM), (focusSummary) -> focusSummary.setMinMaxImageNumber(bottom, top, imageNb));
			map.put(new Pair<>(FieldType.SLICE_NB, StackReferenceMode.TOP_AND_BOTTOM), (focusSummary) -> focusSummary.setMinMaxStep(bottom, top, interval));
			// Recomputing the range here would only restate the positions. Instead this keeps
			// whichever of step or count was edited last and derives the other one.
			map.put(new Pair<>(FieldType.VOLUME, StackReferenceMode.TOP_AND_BOTTOM), (focusSummary) -> {
				if (this.stepFieldUsedInTopBottomMode)
					focusSummary.setMinMaxStep(bottom, top, interval);
				else
					focusSummary.setMinMaxImageNumber(bottom, top, imageNb);
			});

			StackReferenceMode refMode = this.getView().getReferenceMode();
			// The result is null only for a reference mode outside the four mapped ones. In that
			// case the view is left unchanged.
			Consumer<FocusSummary> consumer = map.get(new Pair<>(oldest, refMode));
			if (consumer != null) {
				// The summary starts from the current view values. The chosen setter then changes
				// it in place.
				FocusSummary summary = this.getSummary(true, false);
				consumer.accept(summary);
				// Positions that the mode anchors are not overwritten. The center is rewritten
				// unless the center itself is the anchor.
				if (refMode != StackReferenceMode.BOTTOM_ONLY && refMode != StackReferenceMode.TOP_AND_BOTTOM)
					this.getView().setBottomPosition(summary.getMin());
				if (refMode != StackReferenceMode.TOP_ONLY && refMode != StackReferenceMode.TOP_AND_BOTTOM)
					this.getView().setTopPosition(summary.getMax());
				if (refMode != StackReferenceMode.CENTER_ONLY)
					this.getView().setCenterPosition(summary.getCenter());
				// This leaves an interval that the user has just typed untouched, unless the
				// interval is the field being recomputed.
				if (!this.stepFieldUsedInTopBottomMode || oldest == FieldType.INTERVAL)
					this.getView().setSliceInterval(summary.getStep());
				if (this.stepFieldUsedInTopBottomMode || oldest == FieldType.SLICE_NB)
					this.getView().setSliceNb(summary.getImageNumber());
				// The absolute value keeps the range non-negative whichever end the summary
				// reports as larger.
				if (refMode == StackReferenceMode.TOP_AND_BOTTOM || oldest == FieldType.VOLUME)
					this.getView().setZStackRange(Math.abs(summary.getMax() - summary.getMin()));
				this.updatePreviewCursor();
			}
			this.fieldUpdating = false;
		}
	}

	@Override
	public void reset() {
		// Only the slice count is reset. Positions and interval keep their values.
		this.getView().setSliceNb(1);
	}

	/**
	 * Asks the axis device to refresh its value. After the refresh, it passes the new position to
	 * the callback and moves the preview cursor. The device is read as a NumberDevice.
	 */
	public void updateReference(DoubleConsumer callback) {
		Device device = AllDevices.getDevice(this.deviceId);
		device.updateValue(() -> Utilities.runSafe(() -> {
			callback.accept(((NumberDevice)device).getValue());
			this.updatePreviewCursor();
		}));
	}

	/**
	 * Builds one preset per channel row. A row's preset values and extra device parameters are
	 * copied only when the row has a preset. With no channels, a single local preset is used. The
	 * computed step is delivered to the view's interval field.
	 */
	public void computeOptimalInterval() {
		List<ChannelObjView> data = this.channelsCtrl == null ? Collections.emptyList() : this.channelsCtrl.getData();
		List<PresetChannel> channels = new ArrayList<>();
		for (ChannelObjView channelObj : data) {
			PresetChannel channel = createPreset();
			if (channelObj.getPresetChannel() != null) {
				channel.put(channelObj.getPresetChannel().values());
				channel.put(channelObj.getExtraDeviceParamsList());
			}
			channels.add(channel);
		}
		if (channels.isEmpty())
			channels.add(createPreset());
		ZStackOptimalStepView.getOptimalStep(
				this.getDeviceId(),
				channels,
				this.getView()::setSliceInterval);
	}

	private static PresetChannel createPreset() {
		return AllDevices.getLocalPresetChannel();
	}
}
