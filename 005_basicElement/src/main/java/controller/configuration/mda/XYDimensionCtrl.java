/*
 * Base controller for an MDA XY pane, holding the list of XY elements that lives in the view. Its
 * constructor wires listeners that clear removed elements and refresh the preview. Other listeners
 * track each element's active flag to recompute the image count, and device init and close events
 * refresh the view columns. It keeps the axis parameters and passes axis changes on to an optional
 * well-plate controller. getErrorMessage reports an error when any position is invalid, and clear
 * detaches the device listeners.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.XYDimensionSummary;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.XYElemData;
import basicElement.project.CurrentProject;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ListChangeListener.Change;
import javafx.collections.ObservableList;

import utils.Utilities;

import view.configuration.mda.XYDimensionView;
import view.configuration.mda.XyElemView;

public abstract class XYDimensionCtrl<P extends XyElemView<T>, T extends XYElemData, S extends XYDimensionSummary>
		extends MdaPaneCtrl<S>
		implements AxisProvider {
	/**
	 * removeAll marks the project as modified only while this flag is false.
	 */
	private boolean initialization = false;

	private AxisEditorParams axis;

	/**
	 * The same Runnable instance is registered in the constructor and removed in clear, which is
	 * why it is held in a field.
	 */
	private Runnable updateColumnListener = () -> Utilities.runSafe(() -> getView().updateColumns());

	private WellPlateDimensionCtrl<?,?> wellPlateCtrl;
	
	/**
	 * A single shared listener lets the element listener below detach it from elements that leave
	 * the list.
	 */
	private ChangeListener<? super Boolean> activePositionListener = (obs, ov, nv) -> refreshImageNumber();
	
	protected abstract void refreshImageNumber();

	public XYDimensionCtrl(Class<S> clazz, XYDimensionView<P, T> view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(clazz, view, allPaneCtrl, orderable);
		view.setCtrl(this);
		// Removed elements are cleared unless the change is an update. The preview is refreshed
		// once per change batch.
		addListener(view.getData(), (Change<? extends P> c) -> {
			while(c.next()) {
				if(c.wasRemoved() && !c.wasUpdated()) {
					for (P p : c.getRemoved()) {
						p.clear();
					}
				}
			}
			refreshPreview();
		});
		// Update events are skipped, so active listeners move only with real additions and
		// removals. The image number is recomputed after every batch.
		getPoints().addListener((ListChangeListener<? super XyElemView<T>>) c -> {
			while(c.next()) {
				if(c.wasUpdated()) {
					continue;
				}
				for (XyElemView<T> pt : c.getRemoved()) {
					pt.activeProperty().removeListener(activePositionListener);
				}
				for (XyElemView<T> pt : c.getAddedSubList()) {
					pt.activeProperty().addListener(activePositionListener);
				}
			}
			refreshImageNumber();
		});
		// Computes the count for elements already present before any change event fires.
		refreshImageNumber();
		
		AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(updateColumnListener);
		AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(updateColumnListener);
	}
	protected abstract void refreshPreview();

	@Override
	protected void updateImpl(S summary) {
		getView().setXyMoveStrategy(summary.getMoveStrategy());
	}

	/**
	 * Pushes the current axis with a null old value, so a newly attached well-plate controller
	 * starts from this pane's axis.
	 */
	protected void setWellPlateCtrl(WellPlateDimensionCtrl<?,?> wellPlateCtrl) {
		this.wellPlateCtrl = wellPlateCtrl;
		if(wellPlateCtrl != null) {
			wellPlateCtrl.setAxis(null, this.getAxis());
		}
	}

	public void remove(Object p) {
		getView().getData().remove(p);
	}

	/**
	 * If createNewElem returns null, nothing is added.
	 */
	public void addNewElem() {
		P createNewElem = createNewElem();
		if(createNewElem != null) {
			addData(createNewElem);
		}
	}

	/**
	 * Get te position of <b>newElem</b> into the list.
	 * @param newElem
	 * @return the position or -1 if not found.
	 */
	public int indexOfData(P newElem) {
		return getView().getData().indexOf(newElem);
	}
	
	/**
	 * Insert <b>newElem</b> into the list at <b>index</b>.
	 * @param newElem
	 */
	public void addData(int index, P newElem) {
		getView().getData().add(index, newElem);
	}

	/**
	 * Add all elements of <b>newElem</b> to the list.
	 * @param newElem
	 */
	public void addData(Collection<? extends P> newElem) {
		getView().getData().addAll(newElem);
	}

	/**
	 * Add <b>newElem</b> to the list.
	 * @param newElem
	 */
	public void addData(P newElem) {
		getView().getData().add(newElem);;
	}

	/**
	 * Create a view elem and fill it with the default values.
	 * @return the view elem. null if error happened.
	 */
	protected abstract P createNewElem();
	
	public void removeAll() {
		getView().getData().clear();
		if(!initialization) {
			CurrentProject.setModified(true);
		}
	}

	public final ObservableList<P> getPoints() {
		return getView().getData();
	}

	/**
	 * The data are returned in the same order as the view elements.
	 */
	public List<T> getPointsData() {
		List<T> res = new ArrayList<>();
		for (P pt : getPoints()) {
			res.add(pt.getData());
		}
		return res;
	}

	@Override
	public void reset() {
		getView().getData().clear();
	}

	@Override
	public void checkDimension() {
		
	}

	@Override
	public String getErrorMessage() {	
		// Scanning stops at the first invalid position; all positions are then logged as OK or KO
		// and a message is returned. Null means no error, which includes an empty list.
		for (T ptd : getPointsData()) {
			for(PositionObj pos : ptd.getPositionList()) {
				if(pos.isValidPosition() == false) {
					pos.isValidPosition();
					printAllPositions();
					return "A position is outside XY range";
				}
			}
		}
		return null;
	}
	
	private void printAllPositions() {
		for (T ptd : getPointsData()) {
			for(PositionObj pos : ptd.getPositionList()) {
				String status = pos.isValidPosition() ? "OK" : "KO";
				Logger.log(ELogLevel.LOG_ERROR, pos.getAllElements() + " : " + status);
			}
		}
	}
	
	@Override
	public XYDimensionView<P, T> getView() {
		return (XYDimensionView<P, T>) super.getView();
	}

	/**
	 * An equal value does nothing. Otherwise the view is updated, and then the well-plate
	 * controller receives both the old and the new axis.
	 */
	public void setAxis(AxisEditorParams value) {
		if(!Objects.equals(axis, value)) {
			AxisEditorParams old = axis;
			axis = value;
			getView().updateAxis(axis);
			if(wellPlateCtrl != null) {
				wellPlateCtrl.setAxis(old, value);
			}
		}
	}
	@Override
	public AxisEditorParams getAxis() {
		return axis;
	}

	public abstract List<SetGetDevice> getAxisList();

	public void cancelGrid() {
		getView().switchToTableView();
	}

	@Override
	public void clear() {
		// Steps run in this order: data is cleared, then the well-plate controller, then the
		// device listeners are removed, and the superclass cleanup runs last.
		getView().getData().clear();
		wellPlateCtrl.clear();
		AllDevices.getEventDeviceDispatcher().removeAnyDeviceInitListener(updateColumnListener);
		AllDevices.getEventDeviceDispatcher().removeAnyDeviceCloseListener(updateColumnListener);
		super.clear();
	}
}
