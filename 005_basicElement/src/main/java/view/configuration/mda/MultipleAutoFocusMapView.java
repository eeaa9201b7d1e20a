/*
 * Switches a mosaic table between two layouts. The parameter layout lets the user tick mosaics and
 * enter autofocus-map settings; the result layout shows per-mosaic and global progress while the
 * controller runs. Both layouts rebuild the shared column list from the include column, the
 * columns flagged visible, and the progress column, following two flags. Button actions call the
 * controller given through setCtrl without a null check, so it must be set before the buttons are
 * used. The controller drives this view through the progress setters, setMultipleFocusMapRunning
 * and exitMultipleFocusMapView.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.focusMap.AutofocusMapParameterView;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.CircularProgressBarNoBkgd;
import basicElement.fxElement.TableColumnLocalRef;
import basicElement.fxElement.TableColumnSelection;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.summary.AutofocusProcess;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.xyDimension.MosaicElem;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.lang.Pair;

import java.util.List;
import java.util.function.Predicate;

import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utils.DataContainer;

public class MultipleAutoFocusMapView<T extends DataContainer<MosaicElem>> extends VBox {
	private Node tableRoot;
	private TableColumnSelection<T> includeCol;
	/**
	 * One progress bar is made per row item by createCellContent; setIndividualFocusMapProgress
	 * looks it up by item.
	 */
	private TableColumnLocalRef<T,CircularProgressBar> progressCol;
	private boolean includeColAdded;
	private boolean progressColAdded;
	
	/**
	 * Drives the Stop/Cancel label and the disabled state of the confirm button in the result
	 * layout.
	 */
	private BooleanProperty multipleFocusMapRunning = new SimpleBooleanProperty(); 
	private CircularProgressBar globalProgressBar;
	private MultipleAutoFocusMapCtrl<T> ctrl;
	
	/**
	 * Each column is paired with a visibility flag; only columns flagged true are shown, in list
	 * order.
	 */
	private List<Pair<TableColumn<T,?>, Boolean>> columnsVisibilities;
	/**
	 * Cleared and refilled in place by updateColumns, so the caller's list object is the one that
	 * changes.
	 */
	private List<TableColumn<T,?>> columns;
	private Runnable onExitView;
	
	public MultipleAutoFocusMapView(List<TableColumn<T, ?>> columns, List<Pair<TableColumn<T,?>, Boolean>> columnsVisibilities, Node tableRoot, Runnable onExitView) {
		this.columns = columns;
		this.tableRoot = tableRoot;
		this.columnsVisibilities = columnsVisibilities;
		this.onExitView = onExitView;
		
		this.getStyleClass().add("multipleAutoFocusMap");
		
		this.includeCol = new TableColumnSelection<T>();
		this.includeCol.setSortable(false);
		// Every row starts ticked, so the start button is enabled as soon as at least one row is
		// counted as selected.
		this.includeCol.setAllSelected(true);
		
		this.progressCol = new TableColumnLocalRef<T, CircularProgressBar>() {
			@Override
			protected CircularProgressBar createCellContent(T s) {
				return new CircularProgressBarNoBkgd(21d, 16d);
			}
		};
		this.progressCol.getStyleClass().add("progressCol");
		this.progressCol.setSortable(false);		
	}

	public void switchToParameterView() {
		this.includeColAdded = true;
		this.progressColAdded = false;
		updateColumns();
		
		//create the parameter part
		GridPane paramGrid = new GridPane();
		paramGrid.getStyleClass().addAll("paramGrid", "autofocusMapParam");
		// A new parameter view is created on each switch, so values entered before a run are not
		// kept when the user returns here.
		AutofocusMapParameterView autofocusMapParameterView = new AutofocusMapParameterView(null);
		paramGrid.add(new InscText(I18N.createStringBinding(335)), 0, 0, 2, 1);
		autofocusMapParameterView.addStackParametersToGrid(paramGrid, 1, 0);
		autofocusMapParameterView.addFilterParametersToGrid(paramGrid, 0, 2);
		// The unit is bound to the focus device's unit property only when an axis provider, a
		// focus axis and that device all exist; otherwise it is unbound and cleared.
		if(this.ctrl != null && this.ctrl.getAxisProvider() != null) {
			SubDeviceId id = this.ctrl.getAxisProvider().getFocusAxis();
			ObjectProperty<UnitConverter> unit = null;
			if(id != null) {
				Device device = AllDevices.getDevice(id);
				if(device != null) {
					unit = device.getUnitProperty();
				}
			}
			
			if(unit != null) {
				autofocusMapParameterView.unitProperty().bind(unit);
			}else {
				autofocusMapParameterView.unitProperty().unbind();
				autofocusMapParameterView.setUnit(null);
			}
		}
		
		Button cancelBtn = new InscButton(I18N.createStringBinding(108));
		cancelBtn.setOnAction(e -> this.ctrl.stopMultipleAutofocus());
		Button startBtn = new InscButton(I18N.createStringBinding(756));
		startBtn.getStyleClass().add("button-primary");
		cancelBtn.getStyleClass().add("button-secondary");
		// Start stays disabled while the selected count is zero.
		startBtn.disableProperty().bind(this.includeCol.selectedCountProperty().isEqualTo(0));
		startBtn.setOnAction(e -> {
			List<T> selectedMosaics = this.includeCol.getSelectedItems();
			WellPlatePattern pattern = autofocusMapParameterView.getPattern();
			double step = autofocusMapParameterView.getStep();
			int stackSize = autofocusMapParameterView.getStackSize();
			PresetChannel channel = autofocusMapParameterView.getChannel();
			Predicate<AutofocusProcess> filter = autofocusMapParameterView.getFilter();
			// Parameters are read when the button is clicked, not when the layout is built.
			this.ctrl.startMultipleAutofocus(selectedMosaics, pattern, step, stackSize, channel, filter);
		});
		
		HBox validateBox = new HBox(startBtn, cancelBtn);
		validateBox.getStyleClass().add("confirmCancelPane");
		
		// tableRoot is moved into whichever layout is current by replacing all children.
		this.getChildren().setAll(paramGrid, tableRoot, validateBox);
	}
	
	/**
	 * Columns are added in a fixed order: include column, visible columns, progress column. For
	 * example, with includeColAdded true and flags (A,true),(B,false), the list becomes [include,
	 * A].
	 */
	private void updateColumns() {
		this.columns.clear();
		
		if(this.includeColAdded) {
			this.columns.add(this.includeCol);
		}
		
		for(Pair<TableColumn<T,?>, Boolean>  column : this.columnsVisibilities) {
			if(column.getSecond()) {
				this.columns.add(column.getFirst());
			}			
		}
		
		if(this.progressColAdded) {
			this.columns.add(this.progressCol);
		}
	}

	public void setMultipleFocusMapRunning(boolean running) {
		this.multipleFocusMapRunning.set(running);
	}

	/**
	 * Replaces the include column with the progress column and builds the confirm/cancel bar for
	 * the current run.
	 */
	public void switchToResultView() {
		this.includeColAdded = false;
		this.progressColAdded = true;
		updateColumns();
		
		//bottom view parts
		Button confirmBtn = new InscButton(I18N.createStringBinding(170));
		Button cancelBtn = new InscButton(I18N.createStringBinding(108));
		// The label follows the running flag: "Stop" while running, "Cancel" afterwards.
		cancelBtn.textProperty().bind(new When(this.multipleFocusMapRunning).then("Stop").otherwise("Cancel"));
		confirmBtn.getStyleClass().add("button-primary");
		cancelBtn.getStyleClass().add("button-secondary");
		cancelBtn.setOnAction(e -> this.ctrl.stopMultipleAutofocus());
		
		// The global bar exists only after the first switch here, so setMultiFocusMapProgress
		// ignores updates before that.
		this.globalProgressBar = new CircularProgressBarBkgd(47,38);
		this.globalProgressBar.getStyleClass().add("autofocusMapGlobalProgress");

		HBox validateBox = new HBox(this.globalProgressBar, confirmBtn, cancelBtn);
		validateBox.getStyleClass().add("confirmCancelPane");		
		
		VBox tableView = new VBox(this.tableRoot, validateBox);
		tableView.setId("positionTablePane");
		
		
		// Confirm is allowed only once the controller has cleared the running flag.
		confirmBtn.disableProperty().bind(this.multipleFocusMapRunning);		
		confirmBtn.setOnAction(e -> 
			this.ctrl.confirmMultipleFocusMap()
		);
		
	
		//show the table as pane
		this.getChildren().setAll(this.tableRoot, validateBox);
	}
	
	public void setMultiFocusMapProgress(double progress) {
		if(this.globalProgressBar != null) {
			this.globalProgressBar.setProgress(progress);
		}
	}
	
	/**
	 * The update is skipped when the lookup returns no bar for that mosaic.
	 */
	public void setIndividualFocusMapProgress(T mosaic, double progress) {
		CircularProgressBar progressBar = this.progressCol.getCellContent(mosaic);
		if(progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Hands exiting to the callback supplied by the owner; without one, nothing happens.
	 */
	public void exitMultipleFocusMapView() {
		if(this.onExitView != null) {
			this.onExitView.run();
		}
	}

	public void setCtrl(MultipleAutoFocusMapCtrl<T> ctrl) {
		this.ctrl = ctrl;
	}
}
