/*
 * Keeps an editable list of channel rows, pairing each ChannelObjView in the view's list with the
 * ChannelObjCtrl that drives it, and converts that list to and from a ChannelSummary. Rows are
 * created through the private addChannel, which hooks each row's image count and exposure so that
 * any change renumbers the images and recomputes the summed exposure. recomputeImageNumber gives
 * each row a run of consecutive 1-based image numbers in display order and stores the total in
 * imageNbProperty. The initialization flag is raised while updateImpl rebuilds rows from a
 * summary, so loading does not mark the project as modified.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.project.CurrentProject;

import com.galrolia.utils.fx.i18n.I18N;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

import view.configuration.mda.ChannelObjView;
import view.configuration.mda.MultiChannelsView;

public class MultiChannelsCtrl extends ChannelDimensionCtrl {



	/**
	 * Resolved once, when the class is initialised, so the text follows the language active at
	 * that moment.
	 */
	static final String DEFAULT_NAME = I18N.get(476, new Object[0]);



	private ObservableList<ChannelObjView> data;
	/**
	 * Keyed by the row view; the same view objects sit in data, and code walking the rows reaches
	 * each controller through this map.
	 */
	private Map<ChannelObjView, ChannelObjCtrl> objCtrls;
	/**
	 * True only inside updateImpl; the public addChannel and clearChannels read it to decide
	 * whether to mark the project modified.
	 */
	private boolean initialization;
	/**
	 * Only created here with 0 and handed out by totalImageNumberWithStep.
	 */
	private IntegerProperty imageNumberStep;
	@Deprecated
	public BooleanProperty zSeriesUsed;
	private DoubleProperty channelsTotalExposure;
	private MultiChannelsView view;
	private MdaGlobalCtrl mdaGlobalCtrl;


	public MultiChannelsCtrl(MultiChannelsView view, List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
		super(view, allPaneCtrl, orderable);
		objCtrls = new HashMap<>();
		initialization = false;
		imageNumberStep = new SimpleIntegerProperty(0);
		zSeriesUsed = new SimpleBooleanProperty();
		channelsTotalExposure = new SimpleDoubleProperty();
		this.view = view;
		this.mdaGlobalCtrl = mdaGlobalCtrl;
		view.setCtrl(this);
		// data holds the list returned by the view, and rows are added to and removed from it
		// directly.
		data = view.getChannelsObj();
		// A change in the total image count also recomputes the summed exposure.
		addListener(imageNbProperty(), (obs, ov, nv) -> updateTotalExposure());
	}

	public void addChannel() {
		// Passing null builds a row with no stored settings, whereas updateImpl passes a saved
		// channel.
		addChannel(null);
		if (!initialization) {
			CurrentProject.setModified(true);
		}
	}


	public void clearChannels() {
		reset();
		if (!initialization)
			CurrentProject.setModified(true);
		System.gc();
	}


	public void stopLive() {
		view.getHeader().requestFocus();
		SnapAndLiveCtrl.stopAllLives();
	}


	/**
	 * Refreshes duration and total image count on the global controller, and does nothing when
	 * this controller was built without one.
	 */
	protected void refreshZSeries() {
		if (mdaGlobalCtrl != null) {
			mdaGlobalCtrl.updateDuration();
			mdaGlobalCtrl.refreshTotalImageNumber();
		}

	}


	/**
	 * Rows are walked in display order, and rows without a controller get no numbers. Example:
	 * rows with 2, 0 and 3 images receive [1,2], [] and [3,4,5], and the total becomes 5.
	 */
	public void recomputeImageNumber() {
		int nb = 0;
		for (ChannelObjView chanObjView : view.getChannelsObj()) {
			ChannelObjCtrl ctrl = objCtrls.get(chanObjView);
			if (ctrl != null) {
				int size = ctrl.imageNumberProperty().get();
				int[] nums = new int[size];
				for (int i = 0; i < size; i++) {
					nums[i] = nb + 1;
					nb++;
				}
				ctrl.setNums(nums);
			}
		}
		imageNbProperty().set(nb);
	}

	@Override
	public void updateTotalExposure() {
		try {
			double res = 0.0;
			// Adds up the exposure of every row; map order does not matter for the sum.
			for (ChannelObjCtrl ctrl : objCtrls.values()) {
				res += ctrl.exposureProperty().get();
			}
			channelsTotalExposure.set(res);
		} catch (Exception e) {
			// errors are ignored, the previous total is kept
		}

	}

	@Override
	public ChannelSummary getSummary(boolean isUsed, boolean saveProject) {
		// One inner list per row, in display order.
		List<List<ChannelObjSummary>> channelGroupList = new ArrayList<>();

		for (ChannelObjView chanObjView : view.getChannelsObj()) {
			ChannelObjCtrl ctrl = objCtrls.get(chanObjView);
			List<Camera> cameras = ctrl.getCamera();
			// A row with no cameras still yields one summary, taken at index 0; otherwise there is
			// one summary per camera index. Example: a row with 2 cameras adds the summaries for
			// indexes 0 and 1.
			List<ChannelObjSummary> subList = new ArrayList<>(Math.max(cameras.size(), 1));
			channelGroupList.add(subList);
			if (cameras.isEmpty()) {
				subList.add(ctrl.getSummary(0));
			} else {
				for (int i = 0; i < cameras.size(); i++) {
					subList.add(ctrl.getSummary(i));
				}
			}
		}

		return new ChannelSummary(getName(), getOrder(), channelGroupList, view.optimalStepUsed(), zSeriesUsed.get(), view.isCameraPresetUsed(), isUsed);
	}

	@Override
	public ObservableList<ChannelObjView> getData() {
		return data;
	}

	@Override
	public Collection<ChannelObjCtrl> getCtrls() {
		return objCtrls.values();
	}

	@Override
	public String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	protected void updateImpl(ChannelSummary obj) {
		initialization = true;
		reset();
		if (obj.getChannelGroupList() != null) {
			for (List<ChannelObjSummary> group : obj.getChannelGroupList()) {
				// Only the first element of each group rebuilds a row, empty groups are skipped,
				// and a null group list leaves no rows at all.
				if (!group.isEmpty()) {
					addChannel(group.get(0));
				}
			}
		}
		initialization = false;
		view.setCameraPresetUsed(obj.isCameraPresetUsed());
	}

	/**
	 * Kept as one shared instance so that remove and clear can detach it with removeListener; a
	 * new lambda would not match.
	 */
	private ChangeListener<? super Number> imageNumberListener = (obs,ov,nv)-> recomputeImageNumber();

	private void addChannel(ChannelObjSummary channel) {
		ChannelObjView objView = new ChannelObjView();
		// The view joins data before its ChannelObjCtrl is built, since the controller also
		// receives data.
		data.add(objView);
		ChannelObjCtrl objCtrl = new ChannelObjCtrl(objView, data, channel, this);
		objCtrl.imageNumberProperty().addListener(imageNumberListener);
		objCtrls.put(objView, objCtrl);
		// Registered through the base class addListener, whereas remove and clear detach the
		// image-number listener directly.
		addListener(objCtrl.exposureProperty(), (obs, ov, nv) -> updateTotalExposure());
		recomputeImageNumber();
	}


	@Override
	public void checkDimension() {
	}

	public IntegerProperty totalImageNumberWithStep() {
		return imageNumberStep;
	}

	@Override
	public String getErrorMessage() {
		String res = null;
		for (ChannelObjCtrl ctrl : objCtrls.values()) {
			if (ctrl.getErrorMessage() != null) {
				// Messages are joined with newlines, and the result stays null when no row reports
				// an error. Example: errors A and B give "A\nB".
				res = (res == null ? "" : res + "\n") + ctrl.getErrorMessage();
			}
		}
		return res;
	}

	@Override
	public void reset() {
		// Empties controllers and rows without marking the project modified; the callers decide
		// that.
		objCtrls.clear();
		data.clear();
	}

	@Override
	public DoubleProperty channelsTotalExposureProperty() {
		return channelsTotalExposure;
	}


	@Override
	protected void updateInfoPaneString(StringProperty infoPane) {
		// When active, the info text is unbound and emptied; when not active and not ignored, it
		// follows the settings controller's preset name; otherwise it is left unchanged.
		if (isActived()) {
			infoPane.unbind();
			infoPane.set(null);
		}
		else if(!isIgnored()) {
			infoPane.bind(TabSelecterCtrl.getSettingsCtrl().presetNameProperty());
		}		
	}


	@Override
	public void clear() {
		for (ChannelObjCtrl ctrl : objCtrls.values()) {
			// Listeners are detached before the map is emptied, because afterwards the controllers
			// can no longer be reached from here.
			ctrl.imageNumberProperty().removeListener(imageNumberListener);
		}
		data.clear();
		objCtrls.clear();

		super.clear();
	}

	public void channelsTableUpdated() {
		recomputeImageNumber();
	}


	public void remove(ChannelObjView chan) {
		// The row leaves the list before renumbering, so the remaining rows close up their image
		// numbers.
		data.remove(chan);
		ChannelObjCtrl removed = objCtrls.remove(chan);
		if (removed != null) {
			removed.imageNumberProperty().removeListener(imageNumberListener);
			removed.clear();			
		}
		recomputeImageNumber();
		CurrentProject.setModified(true);
	}

	@Override
	public void setParameterVisibility(MdaDimensionConfigurationCtrl.ChannelParameterVisibility chanParamVisibility) {
		view.setParameterVisibility(chanParamVisibility);
	}

}
