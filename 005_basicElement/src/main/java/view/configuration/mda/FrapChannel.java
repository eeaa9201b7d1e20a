/*
 * Represents one FRAP channel row with four inputs: a preset channel picker limited to channels
 * that pass the FRAP scanner predicate, a multi-select of camera ROIs, and integer fields for
 * dwell time and FRAP repeat count. A change to any of these inputs queues a background
 * recomputation of the scan duration. That recomputation builds a summary with getFrapChanSummary,
 * asks the FRAP device for the duration and stores the result in scanDuration, whose text form is
 * what the table shows. update loads a saved summary into the widgets, and getFrapChanSummary
 * reads the widgets back into a new summary.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.FrapScannerDevice;
import basicElement.fxElement.IntegerMinMaxField;
import basicElement.mda.summary.FrapChannelSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.mda.FrapChannelCtrl;

import java.util.Collection;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;

import main.application.MainWindow;
import main.application.Resources;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.RunThreadOneByOne;
import utils.Utilities;

import view.displaySettings.OtherSettings;

public class FrapChannel extends PresetChannelNode {

	private static final String FRAP_CHAN_ELEM = "frapChanElem";
	private Text chanNum = new Text();
	private RoiCheckComboBox roisField = new RoiCheckComboBox();
	/**
	 * Both integer fields accept values from 1 to Integer.MAX_VALUE and start at 1, so a summary
	 * never carries a zero or negative dwell time or repeat count.
	 */
	private IntegerMinMaxField dwellTime = new IntegerMinMaxField(1, Integer.MAX_VALUE, 1);
	private IntegerMinMaxField frapNumber = new IntegerMinMaxField(1, Integer.MAX_VALUE, 1);

	/**
	 * NaN means the duration is unknown or still being computed; the bound text then shows "..."
	 * and is disabled.
	 */
	private DoubleProperty scanDuration = new SimpleDoubleProperty(Double.NaN);
	private Text scanDurationTxt = new Text();
	private InscButton removeList = new InscButton();
	private FlowPane pane;
	private FrapChannelCtrl ctrl;
	/**
	 * Runs the queued duration jobs one after another, so a burst of edits cannot run several
	 * device queries at the same moment.
	 */
	private RunThreadOneByOne durationUpdater = new RunThreadOneByOne();
	/**
	 * When false, updateDuration queues nothing. Edits made during that time do not schedule a
	 * recomputation once it is set back to true.
	 */
	private boolean updateDurationEnabled = true;
	
	public FrapChannel(final List<FrapChannel> allChannels, final FrapChannelSummary chanSummary) {
		this(allChannels);
		
		if (chanSummary != null) {
			update(chanSummary);
		}
		

	}

	public FrapChannel(List<FrapChannel> allChannels) {
		// The superclass receives a filtered, sorted view of the channels manager, so the preset
		// combo box only offers channels accepted by the FRAP scanner predicate.
		super(Resources.getChannelsManager().createFilteredSortedView(FrapScannerDevice.frapChannelPredicate));
		
		removeList.getStyleClass().add("button-remove-elem");
		final FontIcon fontIcon = new FontIcon(Material.HIGHLIGHT_OFF);
		removeList.setGraphic(fontIcon);
		
		// The shared list is optional; without it, the remove button only clears the ROI checks
		// and the ROI items of this row.
		removeList.setOnAction(e -> {
			if (allChannels != null) {
				allChannels.remove(this);
			}
			clear();
		});

		// The default dwell time is copied from the device's pulse time, and only when every link
		// of the device chain is non-null; otherwise it stays at 1.
		if (AllDevices.getFrap() != null && AllDevices.getFrap().getFrap() != null && AllDevices.getFrap().getFrap().getPulseTimeIdDevice() != null) {
			dwellTime.setValue(AllDevices.getFrap().getFrap().getPulseTimeIdDevice().getValue().intValue());
		}
		
		// All four listeners call updateDuration, so every edit that changes the summary schedules
		// a new duration computation.
		roisField.getCheckModel().getCheckedItems().addListener((ListChangeListener.Change<? extends RoiCameraPosition> c) -> {
			updateDuration();
		});
		dwellTime.valueProperty().addListener((obs, ov, nv) -> updateDuration());
		frapNumber.valueProperty().addListener((obs, ov, nv) -> updateDuration());
		presetChannelCb.valueProperty().addListener((obs, ov, nv) -> updateDuration());
		
		// The text is recomputed when either the duration or the display time unit changes, so
		// switching units updates every row without querying the device again.
		scanDurationTxt.textProperty().bind(Bindings.createStringBinding(() -> {
			if (Double.isFinite(scanDuration.get())) {
				return Double.toString(OtherSettings.timeUnitProperty().get().toDisplayValue(scanDuration.get()));
			} else {
				return "...";
			}
		}, OtherSettings.timeUnitProperty(), scanDuration));
		scanDurationTxt.disableProperty().bind(Bindings.createBooleanBinding(() -> !Double.isFinite(scanDuration.get()), scanDuration));
	}
	
	/**
	 * Each call adds one job to the serial queue. Inside a job, the displayed value is first reset
	 * to NaN and then set to the device result. If the device call fails, the error is displayed
	 * and the value stays NaN.
	 */
	public void updateDuration() {
		if (updateDurationEnabled) {
			
			durationUpdater.add(() -> {
				Utilities.runSafe(() -> scanDuration.set(Double.NaN));
				double duration = Double.NaN;
				try {
					// the tag asks the device for the duration only, without scanning
					Status frapStatus = getFrapChanSummary().createFrapStatus();
					frapStatus.addTag("ComputeDurationOnly");
					duration = AllDevices.getFrap().computeScanDuration(frapStatus);
				} catch (GalroliaException e) {
					DisplayError.display(MainWindow.getStage(), e);
				}
				// A lambda can capture only a final or effectively final local, and duration is
				// reassigned inside the try block, so it is copied here.
				final double durationFinal = duration;
				Utilities.runSafe(() -> scanDuration.set(durationFinal));
				
			});
		}
	}

	/**
	 * Restores a saved channel: the superclass restores the preset, then the two numbers are set,
	 * and then the ROIs are checked.
	 */
	public final void update(FrapChannelSummary chanSummary) {
		super.update(chanSummary);
		getDwellTime().setValue(chanSummary.getDwellTime());
		getFrapNumber().setValue(chanSummary.getFrapNumber());

		// Saved ROIs are matched by deepEquals on their geometry against the controller's current
		// camera ROIs. Only the first matching camera ROI is checked, and saved ROIs with no match
		// are silently skipped.
		final List<RoiCameraPosition> staticRois = ctrl.getRoisCamera();
		final List<RoiCameraPosition> frapRois = chanSummary.getRois();
		for (final RoiCameraPosition roi : frapRois) {
			for (final RoiCameraPosition staticRoi : staticRois) {
				if (staticRoi.getRoi().deepEquals(roi.getRoi())) {
					roisField.getCheckModel().check(staticRoi);
					break;
				}
			}
		}
	}

	/**
	 * Built on the first call and cached afterwards, so later calls return the same node. It
	 * contains only the channel, dwell time and repeat count inputs.
	 */
	public Node getPane() {
		if (pane == null) {
			pane = new FlowPane();
			pane.getStyleClass().addAll("paramHbox", "frapChannelPane");
			final HBox chanPane = new HBox(new InscText(I18N.createStringBinding(137)), getPresetChannelCb());
			final HBox dwellTimePane = new HBox(new InscText(I18N.createStringBinding(601)), dwellTime);
			final HBox frapNbPane = new HBox(new InscText(I18N.createStringBinding(600)), frapNumber);

			chanPane.getStyleClass().add(FRAP_CHAN_ELEM);
			dwellTimePane.getStyleClass().add(FRAP_CHAN_ELEM);
			frapNbPane.getStyleClass().add(FRAP_CHAN_ELEM);

			pane.getChildren().addAll(chanPane);
			pane.getChildren().addAll(dwellTimePane);
			pane.getChildren().addAll(frapNbPane);

		}
		return pane;
	}

	public InscButton getRemove() {
		return removeList;
	}

	public Text getChanNum() {
		return chanNum;
	}

	public void setNum(String num) {
		this.chanNum.setText(num);
	}

	public IntegerMinMaxField getDwellTime() {
		return dwellTime;
	}

	public IntegerMinMaxField getFrapNumber() {
		return frapNumber;
	}

	/**
	 * Returns the live checked-items list of the check model rather than a snapshot.
	 */
	public List<RoiCameraPosition> getRois() {
		return roisField.getCheckModel().getCheckedItems();
	}

	public void clear() {
		roisField.getCheckModel().clearChecks();
		roisField.getItems().clear();
	}

	/**
	 * Reads the current widget values at call time; updateDuration relies on this to send the
	 * device exactly what the row shows.
	 */
	public FrapChannelSummary getFrapChanSummary() {
		PresetChannel preset = presetChannelCb.getValue();
		List<RoiCameraPosition> curRois = getRois();
		int curDwellTime = getDwellTime().getValue();
		int curFrapNumber = getFrapNumber().getValue();
		List<ChannelElement> extraDeviceParams = getExtraDeviceParamsList();


		return new FrapChannelSummary(preset, extraDeviceParams, curRois, curDwellTime, curFrapNumber);

	}

	public void updateRoiList(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed, Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		roisField.updateRoiList(added, changed, removed, all);
	}

	public void setCtrl(FrapChannelCtrl frapChannelCtrl) {
		ctrl = frapChannelCtrl;
	}
	public FrapChannelCtrl getCtrl() {
		return ctrl;
	}

	public RoiCheckComboBox getRoisField() {
		return roisField;
	}

	public Text getScanDuration() {
		return scanDurationTxt;
	}

	public void setUpdateDurationEnabled(boolean updateDurationEnabled) {
		this.updateDurationEnabled = updateDurationEnabled;
	}

}
