/*
 * Shows the FRAP dimension as a table with one row per FrapChannel. Each column displays a widget
 * taken from that row object itself, such as its preset box, ROI picker, numeric fields, duration
 * text and remove button. A list listener renumbers the rows 1 to n after every change to the
 * list. Two radio buttons choose between sequential and alternate loop order. While the pane is
 * hovered, two help texts flash red in the pattern of the selected order. Adding a row is
 * delegated to the FrapDimensionCtrl given through setCtrl, which must be set before the add
 * button is used.
 */
package view.configuration.mda;

import basicElement.fxElement.IntegerMinMaxField;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscComboBox;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.mda.FrapDimensionCtrl;

import javafx.animation.Animation;
import javafx.animation.FillTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.Transition;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Color;
import javafx.scene.shape.Shape;
import javafx.scene.text.Text;
import javafx.util.Duration;

import utils.Utilities;

import view.displaySettings.OtherSettings;

public class FrapDimensionView extends MdaPane {

	/**
	 * The table's item list is the channel list itself: getFrapChannel and addFrapChannel work on
	 * it directly.
	 */
	InscTableView<FrapChannel> table = new InscTableView<>();
	
	RadioButton sequencialLoop = new InscRadioButton(I18N.createStringBinding(693));
	RadioButton alternateLoop = new InscRadioButton(I18N.createStringBinding(53));
	
	FrapDimensionCtrl ctrl;

	
	public FrapDimensionView() {
		
		getRoot().setId("frap");
		
		// A single toggle group keeps the two loop choices mutually exclusive, so selecting
		// alternateLoop also deselects sequencialLoop.
		ToggleGroup group = new ToggleGroup();
		
		sequencialLoop.setToggleGroup(group);
		alternateLoop.setToggleGroup(group);
		
		sequencialLoop.setSelected(true);
		
		// Every cell value factory below wraps the row's own control in a fresh property, so the
		// cell shows that control and edits go straight into the FrapChannel. Sorting is switched
		// off on all columns.
		table.setRowFactory(tableView -> new MyTableRow<>());

		//EXPAND BUTTON COLUMN
		TableColumn<FrapChannel, Button> expander = new TableColumn<>();
		expander.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getExpandBtn()));
		expander.setSortable(false);
		table.getColumns().add(expander);

		//INDEX
		TableColumn<FrapChannel, Text> nameCol = new TableColumn<>("N°");
		nameCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getChanNum()));
		nameCol.getStyleClass().add("numCol");
		nameCol.setSortable(false);
		table.getColumns().add(nameCol);

		//CHANNEL PRESET AND COLOR
		TableColumn<FrapChannel, InscComboBox<PresetChannel>> presetCol = new TableColumn<>();
		presetCol.textProperty().bind(I18N.createStringBinding(479));
		presetCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getPresetChannelCb()));
		presetCol.getStyleClass().addAll("dataCol", "dataSelectCol");
		presetCol.setSortable(false);
		table.getColumns().add(presetCol);

		//ROIS
		TableColumn<FrapChannel, RoiCheckComboBox> roisCol = new TableColumn<>();
		roisCol.textProperty().bind(I18N.createStringBinding(649));
		roisCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getRoisField()));
		roisCol.getStyleClass().addAll("dataCol", "dataSelectCol");
		roisCol.setSortable(false);
		table.getColumns().add(roisCol);

		//DWELL TIME
		TableColumn<FrapChannel, IntegerMinMaxField> dwellTimeCol = new TableColumn<>();
		dwellTimeCol.textProperty().bind(I18N.createStringBinding(601));
		dwellTimeCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getDwellTime()));
		dwellTimeCol.getStyleClass().addAll("dataCol", "dataNumberCol");
		dwellTimeCol.setSortable(false);
		table.getColumns().add(dwellTimeCol);
		
		//FRAP NUMBER
		TableColumn<FrapChannel, IntegerMinMaxField> frapNumberCol = new TableColumn<>();
		frapNumberCol.textProperty().bind(I18N.createStringBinding(600));
		frapNumberCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getFrapNumber()));
		frapNumberCol.getStyleClass().addAll("dataCol", "dataNumberCol");
		frapNumberCol.setSortable(false);
		table.getColumns().add(frapNumberCol);
		
		//DURATION
		TableColumn<FrapChannel, Text> frapDurationCol = new TableColumn<>();
		// The header text is built from the localized label together with the current display time
		// unit, matching the unit that FrapChannel uses to format durations.
		LengthUnitUtils.bindUnit(OtherSettings.timeUnitProperty(), I18N.createStringBinding(259), frapDurationCol.textProperty());
		frapDurationCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getScanDuration()));
		frapDurationCol.getStyleClass().add("scanDurationCol");
		frapDurationCol.setSortable(false);
		table.getColumns().add(frapDurationCol);
		
		//REMOVE ELEMENT BUTTON COLUMN
		TableColumn<FrapChannel, InscButton> removeCol = new TableColumn<>();
		removeCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getRemove()));
		removeCol.setSortable(false);
		removeCol.getStyleClass().add("removeCol");
		table.getColumns().add(removeCol);


		// The loop numbers the whole list from 1 on every change, whether that is an add, a remove
		// or a replace. For example, removing the second of three rows renumbers the remaining two
		// as 1 and 2.
		getFrapChannel().addListener((ListChangeListener.Change<? extends FrapChannel> change) -> {
			int index = 1;
			for(FrapChannel chan: change.getList()){
				chan.setNum(String.valueOf(index));
				index++;
			}
		});

		
		// Add channel button
		final Button addBtn = new InscButton(I18N.createStringBinding(36));
		addBtn.getStyleClass().add("button-secondary");
		// Passing null asks the controller for a new channel with no saved summary.
		addBtn.setOnAction(e -> ctrl.addFrapChannel(null));

		// Remove all channel button
		final Button removeAllBtn = new InscButton(I18N.createStringBinding(626));
		removeAllBtn.getStyleClass().add("button-secondary");
		// Each row's controller is cleared before the item list is emptied, so the rows stop using
		// their ROI data before they leave the table.
		removeAllBtn.setOnAction(e -> {
			for (final FrapChannel frapChan : table.getItems()) {
				frapChan.getCtrl().clear();
			}
			table.getItems().clear();
		});

		// This spacer grows to fill the row and pushes the validate button to the right edge.
		HBox spacer = new HBox();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		HBox addRemoveBtnPane = new HBox(addBtn, Utilities.generateHSpacer(), removeAllBtn);
		addRemoveBtnPane.getStyleClass().add("manipTableBtns");
		
		final Text textHelp1 = new InscText(I18N.createStringBinding(647));
		final Text textHelp2 = new InscText(I18N.createStringBinding(648));
		
		final Color color1 = Color.GREY;
		final Color color2 = Color.RED;

		textHelp1.setFill(color1);
		textHelp2.setFill(color1);

		textHelp1.getStyleClass().add("textHelpRoi");
		textHelp2.getStyleClass().add("textHelpRoi");
		
		// With six fill steps of 150 ms each, played forward and back, one cycle lasts 1.8 s.
		// Sequential flashes help text 1 three times and then text 2 three times. Alternate
		// switches between the two texts three times.
		final Transition seqTransition = createSequencialTransition(textHelp1, textHelp2, color1, color2);
		final Transition altTransition = createAlternateTransition(textHelp1, textHelp2, color1, color2);

		GridPane individualLoopPane = new GridPane();
		individualLoopPane.add(new InscText(I18N.createStringBinding(539)), 0, 0);
		individualLoopPane.add(sequencialLoop, 1, 0);
		individualLoopPane.add(alternateLoop, 1, 1);
		HBox roiHelpContainer = new HBox(textHelp1, textHelp2);
		individualLoopPane.add(roiHelpContainer, 2, 0, 1, 2);

		// The help texts are visible only while the loop pane is hovered. Leaving the pane stops
		// both animations.
		roiHelpContainer.visibleProperty().bind(individualLoopPane.hoverProperty());
		
		individualLoopPane.hoverProperty().addListener((obs, ov, nv) -> {
			if (nv) {
				if (sequencialLoop.isSelected()) {
					seqTransition.playFromStart();
				} else {
					altTransition.playFromStart();
				}
			} else {
				altTransition.stop();
				seqTransition.stop();
			}
		});
		
		// The listener fires on both selection and deselection. It stops both animations and then
		// restarts the one for the order now chosen, even when the pane is not hovered.
		sequencialLoop.selectedProperty().addListener((obs, ov, nv) -> {
			altTransition.stop();
			seqTransition.stop();
			
			if (sequencialLoop.isSelected()) {
				seqTransition.playFromStart();
			} else {
				altTransition.playFromStart();
			}
		});
		
		individualLoopPane.getStyleClass().add("individualLoopPane");

		HBox dimensionValidationPane = new HBox(spacer, getValidateBtn());
		dimensionValidationPane.getStyleClass().add("dimensionValidationPane");
		
		this.getRoot().getChildren().addAll(individualLoopPane, addRemoveBtnPane, table, dimensionValidationPane);
	}
	
	/**
	 * Both animations start after a 250 ms delay and repeat indefinitely until stopped.
	 */
	private static Transition createSequencialTransition(Shape shape1, Shape shape2, Color color1, Color color2) {
		FillTransition ft1 = getFillTransition(shape1, color1, color2);
		FillTransition ft2 = getFillTransition(shape1, color1, color2);
		FillTransition ft3 = getFillTransition(shape1, color1, color2);
		
		FillTransition ft4 = getFillTransition(shape2, color1, color2);
		FillTransition ft5 = getFillTransition(shape2, color1, color2);
		FillTransition ft6 = getFillTransition(shape2, color1, color2);
		
		SequentialTransition transition = new SequentialTransition(ft1, ft2, ft3, ft4, ft5, ft6);
		transition.setDelay(Duration.millis(250));
		transition.setCycleCount(Animation.INDEFINITE);
		
		return transition;
	}
	
	private static Transition createAlternateTransition(Shape shape1, Shape shape2, Color color1, Color color2) {
		FillTransition ft1 = getFillTransition(shape1, color1, color2);
		FillTransition ft2 = getFillTransition(shape2, color1, color2);
		
		FillTransition ft3 = getFillTransition(shape1, color1, color2);
		FillTransition ft4 = getFillTransition(shape2, color1, color2);
		
		FillTransition ft5 = getFillTransition(shape1, color1, color2);
		FillTransition ft6 = getFillTransition(shape2, color1, color2);
		
		SequentialTransition transition = new SequentialTransition(ft1, ft2, ft3, ft4, ft5, ft6);
		transition.setDelay(Duration.millis(250));
		transition.setCycleCount(Animation.INDEFINITE);
		
		return transition;
	}
	
	/**
	 * Auto-reverse with two cycles turns one flash into grey to red and back to grey, 300 ms in
	 * total, so the text always ends grey.
	 */
	private static FillTransition getFillTransition(Shape shape1, Color color1, Color color2) {
		
		FillTransition ft = new FillTransition(Duration.millis(150), shape1, color1, color2);
		ft.setAutoReverse(true);
		ft.setCycleCount(2);
		return ft;
	}

	public ObservableList<FrapChannel> getFrapChannel() {
		return table.getItems();
	}

	public boolean isSequencialLoop() {
		return sequencialLoop.isSelected();
	}
	
	/**
	 * Passing false selects alternateLoop, and the toggle group then clears sequencialLoop.
	 */
	public void setSequencialLoop(boolean b) {
		if (b) {
			this.sequencialLoop.setSelected(true);
		} else {
			this.alternateLoop.setSelected(true);
		}
	}
	
	public void setCtrl(final FrapDimensionCtrl frapDimensionCtrl) {
		this.ctrl = frapDimensionCtrl;
	}

	/**
	 * Adding to the item list triggers the renumbering listener, so the new row gets the next
	 * number.
	 */
	public void addFrapChannel(FrapChannel frapChannel) {
		getFrapChannel().add(frapChannel);
	}
}
