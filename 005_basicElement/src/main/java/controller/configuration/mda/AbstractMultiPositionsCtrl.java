/*
 * Backs the multi-position pane of the acquisition setup, where each table row is a StagePoint
 * built around a PositionObj. A summary is loaded by turning its positions into points and marking
 * each axis column as used when any position uses it. New points take the current axis device
 * values, copies go right after their source, and moveTo drives every axis device of a point in
 * one combined commit. The constructor registers a device-init listener, wires a well-plate
 * controller, and counts active points as the image number; clear() removes that listener again.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.AbstractMultiPositionsSummary;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.application.Appli;

import utils.Utilities;

import view.configuration.mda.MultiPositionsView;
import view.configuration.mda.PositionChooserView;
import view.configuration.mda.StagePoint;

public abstract class AbstractMultiPositionsCtrl
		extends
		XYDimensionCtrl<StagePoint, PositionObj, AbstractMultiPositionsSummary> {

	/**
	 * Resolved once, when the class loads, from the translation table.
	 */
	final static String DEFAULT_NAME = I18N.get(584);

	private MultiPositionsView view;

	/**
	 * Kept in a field so that clear() can remove the same instance that the constructor registers.
	 */
	private final Runnable updateColumnsListener = () -> Utilities.runSafe(() -> view.updateColumns());

	protected MdaGlobalCtrl mdaGlobalCtrl;

	private PositionChooserCtrl postionChooserCtrl;

	private ChannelDimensionCtrl channels;

	public AbstractMultiPositionsCtrl(MultiPositionsView view,
			ChannelDimensionCtrl channels,
			List<MdaPaneCtrl<?>> allPaneCtrl,
			MdaGlobalCtrl mdaGlobalCtrl,
			boolean orderable) {
		super(AbstractMultiPositionsSummary.class, view, allPaneCtrl, orderable);
		this.view = view;
		this.mdaGlobalCtrl = mdaGlobalCtrl;
		this.channels = channels;
		// Counts the points the parent already holds, so the image number is set before any
		// summary is loaded.
		refreshImageNumber();

		WellPlateHCSCtrl wellPlateHCSCtrl = new WellPlateHCSCtrl(
				view.getWellPlateView(),
				this);
		view.getWellPlateView().setCtrl(wellPlateHCSCtrl);
		setWellPlateCtrl(wellPlateHCSCtrl);

		// Registration is paired with the removal in clear(); until then, each device init
		// refreshes the view's columns.
		AllDevices.getEventDeviceDispatcher().addDeviceInitListener(null, updateColumnsListener);
	}

	@Override
	protected void refreshImageNumber() {
		// Only active points produce images: five points with two inactive give an image number of
		// 3.
		int count = 0;
		for (StagePoint point : getPoints()) {
			if (point.isActive()) {
				++count;
			}
		}
		imageNbProperty().set(count);

	}

	public void showMosaicDimension() {
		mdaGlobalCtrl.showMosaicDimension();
	}

	@Override
	public String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	protected void updateImpl(AbstractMultiPositionsSummary summary) {
		// The pane is reset before the parent applies the summary, so the points loaded below
		// replace the earlier rows.
		reset();
		super.updateImpl(summary);
		// Each axis's used flag is OR-ed over all positions. If axis Z is unused in position 1 but
		// used in position 2, its column ends up marked used.
		Map<SubDeviceId, Boolean> usedMap = new HashMap<>();
		List<StagePoint> points = new ArrayList<>();
		for (PositionObj point : summary.getPositions()) {
			for (Map.Entry<SubDeviceId, ChannelElement> elem : point.getAllElements()
					.entrySet()) {
				SubDeviceId id = elem.getKey();
				boolean used = elem.getValue().isUsed();
				Boolean usedOnce = usedMap.getOrDefault(id, false);
				usedMap.put(id, usedOnce || used);
			}
			points.add(getStagePoint(point));
		}
		// All points are added in one batch after the loop.
		addData(points);
		// The axis columns are rebuilt first, so the used flags below apply to the new set of
		// columns.
		view.updateAxis(summary.getAxis());
		for (Map.Entry<SubDeviceId, Boolean> entry : usedMap.entrySet()) {
			view.setAxisColumnUsed(entry.getKey(), entry.getValue());
		}
	}

	StagePoint getStagePoint(PositionObj position) {
		return new StagePoint(this, position);
	}

	@Override
	public void cancelGrid() {
		view.switchToTableView();
	}

	@Override
	protected StagePoint createNewElem() {
		// A null position makes the method show an error and return null, so callers must handle a
		// null point.
		PositionObj position = DeviceUtils.updateAndCreatePositionObj(getAxis());
		if (position != null) {
			// A new point joins the group currently shown in the view.
			position.setGroupName(view.getCurrentGroup());
			return getStagePoint(position);
		} else {
			DisplayError.display(Appli.getStage(), I18N.get(116));
			return null;
		}
	}

	public void copy(StagePoint stagePoint) {
		int globalIndex = indexOfData(stagePoint);
		StagePoint copy = new StagePoint(this, stagePoint);
		// The copy goes right after the original: an original at index 3 yields a copy at index 4.
		addData(globalIndex + 1, copy);
	}

	public void moveTo(StagePoint point) {
		List<Device> devices = new ArrayList<>();
		// Each field's value is set on its device with false as the second argument, then all
		// devices are committed together in one combined call.
		for (DeviceField<?> field : point.getFields().values()) {
			SetGetDevice device = field.getDevice();
			devices.add(device);
			device.setValue(field.getValue(), false);
		}
		DeviceManager.combinedCommitLocalValue(devices);
	}

	@Override
	public List<SetGetDevice> getAxisList() {
		List<SetGetDevice> devices = new ArrayList<>();
		AxisEditorParams axis = getAxis();
		if (axis != null) {
			for (SubDeviceId deviceId : axis.getAllAxis()) {
				Device device = AllDevices.getDevice(deviceId);
				if (device instanceof SetGetDevice) {
					devices.add((SetGetDevice) device);
				}
			}
		}
		return devices;
	}

	public void initPositionChooser() {
		// The chooser controller is created once and reused on later calls.
		if (postionChooserCtrl == null) {
			PositionChooserView positionChooser = view.getPositionChooser();
			postionChooserCtrl = new PositionChooserCtrl(this, positionChooser);
			positionChooser.setCtrl(postionChooserCtrl);
		}
	}

	public ChannelDimensionCtrl getChannels() {
		return channels;
	}

	@Override
	public void clear() {
		super.clear();
		AllDevices.getEventDeviceDispatcher().removeDeviceInitListener(null, updateColumnsListener);
	}

}
