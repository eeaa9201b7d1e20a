/*
 * JavaFX panel of chart options. Four checkboxes choose which acquisition dimensions split the
 * plotted data: channel, time, Z and positions. A pair of radio buttons chooses whether the x axis
 * is image index or elapsed time. Callers enable each checkbox through the set...Visible methods,
 * then read, set or bind the choices through the accessors and the live selected properties.
 */
package view.postAcquisition.mda;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class ChartSpecialFilter extends VBox {
	
	private RadioButton xImageIndex;
	private RadioButton xImageElapsedTime;
	private CheckBox splitByChannel;
	private CheckBox splitByFocus;
	private CheckBox splitByPositions;
	private CheckBox splitByTime;

	public ChartSpecialFilter() {
		splitByChannel = new CheckBox("Channel");
		splitByTime = new CheckBox("Time");
		splitByFocus = new CheckBox("Z");
		splitByPositions = new CheckBox("Positions");
		xImageIndex = new RadioButton("Image Index");
		xImageElapsedTime = new RadioButton("Elapsed Time");
		// The shared ToggleGroup makes the two radio buttons exclusive; elapsed time starts
		// selected, so elapsedTimeUsed returns true until image index is picked.
		ToggleGroup gp = new ToggleGroup();
		this.xImageElapsedTime.setToggleGroup(gp);
		this.xImageIndex.setToggleGroup(gp);
		xImageElapsedTime.setSelected(true);
		GridPane grid = new GridPane();
		Text t = new InscText(I18N.createStringBinding(739));
		grid.add(t, 0, 0);
		grid.add(splitByChannel, 1, 0);
		grid.add(splitByTime, 1, 1);
		grid.add(splitByFocus, 1, 2);
		grid.add(splitByPositions, 1, 3);
		// The split label is greyed out only when all four checkboxes are disabled.
		t.disableProperty().bind(splitByChannel.disableProperty().and(splitByTime.disableProperty()).and(splitByFocus.disableProperty()).and(splitByPositions.disableProperty()));
		// The empty panes with the "spacer" style class separate the groups in rows 4 and 7.
		Pane space = new Pane();
		space.getStyleClass().add("spacer");
		grid.add(space, 1, 4);
		grid.add(new InscText(I18N.createStringBinding(913)), 0, 5);
		grid.add(this.xImageIndex, 1, 5);
		grid.add(this.xImageElapsedTime, 1, 6);
		Pane space2 = new Pane();
		space2.getStyleClass().add("spacer");
		grid.add(space2, 1, 7);
		Text titleText = new InscText(I18N.createStringBinding(152));
		titleText.getStyleClass().add("title");
		getStyleClass().add("chartFilter");
		grid.getStyleClass().add("gridContent");
		getChildren().addAll(titleText, grid);
	}

	/**
	 * This enables or disables the checkbox rather than hiding it, and any selection stays as it
	 * was.
	 */
	public void setTimeVisible(boolean b) {
		this.splitByTime.setDisable(!b);
	}
	
	public void setPositionsVisible(boolean b) {
		this.splitByPositions.setDisable(!b);
	}

	public void setChannelVisible(boolean b) {
		this.splitByChannel.setDisable(!b);
	}
	public void setFocusVisible(boolean b) {
		this.splitByFocus.setDisable(!b);
	}
	
	/**
	 * The checkbox's own selected property is returned, so callers can bind to it or listen to it
	 * directly.
	 */
	public BooleanProperty splitByChannelProperty() {
		return this.splitByChannel.selectedProperty();
	}
	public BooleanProperty splitByFocusProperty() {
		return this.splitByFocus.selectedProperty();
	}
	public BooleanProperty splitByPositionsProperty() {
		return this.splitByPositions.selectedProperty();
	}
	public BooleanProperty splitByTimeProperty() {
		return this.splitByTime.selectedProperty();
	}

	/**
	 * Only the elapsed-time button is exposed; the image-index button has no accessor of its own.
	 */
	public BooleanProperty elapsedTimeUsedProperty() {
		return xImageElapsedTime.selectedProperty();
	}

	public boolean isSplitByChannel() {
		return this.splitByChannel.isSelected();
	}
	public boolean isSplitByFocus() {
		return this.splitByFocus.isSelected();
	}
	public boolean isSplitByPositions() {
		return this.splitByPositions.isSelected();
	}
	public boolean isSplitByTime() {
		return this.splitByTime.isSelected();
	}
	
	public void setSplitByChannel(boolean split) {
		this.splitByChannel.setSelected(split);
	}
	public void setSplitByFocus(boolean split) {
		this.splitByFocus.setSelected(split);
	}
	
	public void setSplitByPositions(boolean split) {
		this.splitByPositions.setSelected(split);
	}
	
	public void setSplitByTime(boolean split) {
		this.splitByTime.setSelected(split);
		
	}
	
	/**
	 * This reads the same state as elapsedTimeUsedProperty, as a plain value.
	 */
	public boolean elapsedTimeUsed() {
		return this.xImageElapsedTime.isSelected();
	}

}
