/*
 * Builds the FLIM configuration pane, which switches between a simple form backed by one shared
 * FlimChannel and a table with one FlimChannel row per channel. The button calls setAdvancedMode
 * to flip advancedFlimUsed; updateAdvancedView then swaps the content of flimElementRoot, relabels
 * the button and tells the controller the mode. getFlimChannel turns a channel index into a table
 * row in advanced mode, or into the single simple channel otherwise. Rows are added and removed
 * from outside the pane. The controller can be attached after construction, and setCtrl passes the
 * current mode to it at once.
 */
package view.configuration.mda.flim;

import basicElement.fxElement.IntegerMinMaxField;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscSpinner;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.mda.flim.FlimCtrl;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import view.configuration.mda.MdaPane;

/**
 * Class to enable or disable the FLIM elements and access to the FLIM elements
 *
 */
public class Flim extends MdaPane{
	/**
	 * Starts false, so the pane opens in simple mode; only setAdvancedMode changes it.
	 */
	boolean advancedFlimUsed;
	/**
	 * Settings used for every channel while in simple mode; its widgets sit directly in
	 * gridSimpleFlim.
	 */
	FlimChannel simpleFlim = new FlimChannel();
	final InscTableView<FlimChannel> advancedFlim = new InscTableView<FlimChannel>();
	Button advancedFlimBtn = new InscButton(I18N.createStringBinding(43));
	/**
	 * Holds one child at a time, either the grid or the table, as chosen by updateAdvancedView.
	 */
	private StackPane flimElementRoot = new StackPane();
	GridPane gridSimpleFlim = new GridPane();
	/**
	 * Null until setCtrl is called, so each use is guarded by a null check.
	 */
	private FlimCtrl ctrl;
	
	public Flim() {
		getStyleClass().add("flim");
		getRoot().setId("flim");

		// Simple FLIM pane
		gridSimpleFlim.getStyleClass().add("dimensionContent");
		Text gateWidthLabel = new InscText(I18N.createStringBinding(349));
		Text stackSizeLabel = new InscText(I18N.createStringBinding(218));
		Text gateDelayLabel = new InscText(I18N.createStringBinding(348));
		Text tresholdLabel = new InscText(I18N.createStringBinding(808));

		GridPane.setHalignment(gateWidthLabel, HPos.RIGHT);
		GridPane.setHalignment(stackSizeLabel, HPos.RIGHT);
		GridPane.setHalignment(gateDelayLabel, HPos.RIGHT);
		GridPane.setHalignment(tresholdLabel, HPos.RIGHT);
		// Only the gate delay and stack size rows are placed: column 0 holds right-aligned labels
		// and column 1 holds simpleFlim's editors.
		gridSimpleFlim.add(gateDelayLabel, 0, 0);
		gridSimpleFlim.add(simpleFlim.getGateDelay(), 1, 0);
		gridSimpleFlim.add(stackSizeLabel, 0, 1);
		gridSimpleFlim.add(simpleFlim.getStackSize(), 1, 1);

		// Advanced FLIM pane
		advancedFlimBtn.getStyleClass().add("button-secondary");
		
		// Toggles the mode; setAdvancedMode does nothing when the value would not change.
		advancedFlimBtn.setOnAction(event -> setAdvancedMode(!advancedFlimUsed));
		
		// Fills flimElementRoot and binds the button text for the initial simple mode; ctrl is
		// still null here, so no controller is notified.
		updateAdvancedView();
		
		TableColumn<FlimChannel, CheckBox> doFlimCol = new TableColumn<FlimChannel, CheckBox>();
		doFlimCol.textProperty().bind(I18N.createStringBinding(243));
		// Each column's value is the row's own control node, which the default table cell shows as
		// its graphic, so edits in the table act directly on the FlimChannel.
		doFlimCol.setCellValueFactory(cellData -> new SimpleObjectProperty<CheckBox>(cellData.getValue().getDoFlim()));
		doFlimCol.getStyleClass().add("cbCol");
		// Sorting is off on every column, so row order stays the insertion order that
		// getFlimChannel indexes into.
		doFlimCol.setSortable(false);
		advancedFlim.getColumns().add(doFlimCol);
		
		TableColumn<FlimChannel, Text> nameCol = new TableColumn<FlimChannel, Text>();
		nameCol.textProperty().bind(I18N.createStringBinding(137));
		nameCol.setCellValueFactory(cellData -> new SimpleObjectProperty<Text>(cellData.getValue().getChannelName()));
		nameCol.getStyleClass().add("textCol");
		nameCol.setSortable(false);
		advancedFlim.getColumns().add(nameCol);
		
		TableColumn<FlimChannel, InscSpinner<Integer>> gateDelayCol = new TableColumn<FlimChannel, InscSpinner<Integer>>();
		gateDelayCol.textProperty().bind(I18N.createStringBinding(348));
		gateDelayCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>((cellData.getValue().getGateDelay())));
		gateDelayCol.getStyleClass().add("textCol");
		gateDelayCol.setSortable(false);
		advancedFlim.getColumns().add(gateDelayCol);
		
		TableColumn<FlimChannel, IntegerMinMaxField> stackSizeCol = new TableColumn<FlimChannel, IntegerMinMaxField>();
		stackSizeCol.textProperty().bind(I18N.createStringBinding(217));
		stackSizeCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getStackSize()));
		stackSizeCol.getStyleClass().add("textCol");
		stackSizeCol.setSortable(false);
		advancedFlim.getColumns().add(stackSizeCol);
		
		HBox dimensionValidationPane = new HBox(getValidateBtn());
		dimensionValidationPane.getStyleClass().add("dimensionValidationPane");

		// From top to bottom: mode button, current FLIM content, validation row.
		getRoot().getChildren().addAll(advancedFlimBtn, flimElementRoot, dimensionValidationPane);
	}

	/**
	 * Acts only on a real change, so repeating the current mode neither rebinds the button nor
	 * notifies ctrl.
	 */
	public void setAdvancedMode(boolean advanced) {
		if (advancedFlimUsed != advanced) {
			advancedFlimUsed = advanced;
			updateAdvancedView();
		}
	}
	
	public boolean isAdvancedMode() {
		return advancedFlimUsed;
	}

	/**
	 * bind() on an already-bound property drops the earlier binding, and setAll replaces the
	 * single child, so only one view is ever attached.
	 */
	private void updateAdvancedView() {
		if(advancedFlimUsed) {
			advancedFlimBtn.textProperty().bind(I18N.createStringBinding(776));
			flimElementRoot.getChildren().setAll(advancedFlim);
		} else {
			advancedFlimBtn.textProperty().bind(I18N.createStringBinding(772));
			flimElementRoot.getChildren().setAll(gridSimpleFlim);
		}
		if(ctrl != null) {
			// Passes true in advanced mode and false in simple mode.
			ctrl.setVariableImageNumber(advancedFlimUsed);
		}
	}


	public FlimChannel getSimpleFlim() {
		return simpleFlim;
	}

	
	/**
	 * In advanced mode an index outside the rows throws IndexOutOfBoundsException. In simple mode
	 * chanIdx is ignored: with two rows, getFlimChannel(1) returns the second row when advanced,
	 * but simpleFlim otherwise.
	 */
	public FlimChannel getFlimChannel(int chanIdx) {
		FlimChannel res;
		if(advancedFlimUsed) {
			res = advancedFlim.getItems().get(chanIdx);
		} else {
			res = simpleFlim;
		}
		return res;
	}

	
	public void removeFlimChannel(FlimChannel remove) {
		// FlimChannel keeps Object's equals, so the exact instance is removed; a channel not in
		// the table changes nothing.
		advancedFlim.getItems().remove(remove);
	}


	public void addFlimChannel(FlimChannel flimChannel) {
		advancedFlim.getItems().add(flimChannel);
	}


	public Button getAdvancedFlimBtn() {
		return advancedFlimBtn;
	}
	
	/**
	 * Returns the table's live items list, so changes made through it show in the table at once.
	 */
	public ObservableList<FlimChannel> getAdvancedFlimChannels() {
		return advancedFlim.getItems();
	}

	/**
	 * Syncs the controller with the current mode straight away, even if the mode changed before it
	 * was attached; passing null detaches it.
	 */
	public void setCtrl(FlimCtrl ctrl) {
		this.ctrl = ctrl;
		if(ctrl != null) {
			ctrl.setVariableImageNumber(advancedFlimUsed);
		}
	}

}
