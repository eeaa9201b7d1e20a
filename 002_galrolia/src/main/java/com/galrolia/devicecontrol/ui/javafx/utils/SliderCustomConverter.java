/*
 * Builds a compound control: a JavaFX Slider running over 0..1 whose position is the converter's
 * displayed form of a value scaled between min and max, plus a pane of named preset buttons that
 * jump to stored values. The value property and the slider are kept in step by two listeners
 * guarded by the changing flag, so each update runs one way only. Changes to the observable preset
 * list create or drop Buttons in the customButtons map and in the pane, and the pane joins or
 * leaves the VBox as the list becomes non-empty or empty. With the slider shown, each button sits
 * under its value on the track, and overlapping buttons stack in extra rows; with the slider
 * hidden, the buttons form one row.
 */
package com.galrolia.devicecontrol.ui.javafx.utils;

import com.galrolia.utils.converter.DoubleConverter;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.controlsfx.control.PopOver;

/**
 * A customized slider implementation featuring:
 * <ul>
 *     <li>A custom value converter.</li>
 *     <li>Multiple predefined buttons to go to specific positions of the slider.</li>
 * </ul>
 */
public class SliderCustomConverter extends VBox {
	/**
	 * Set while one side of the value/slider pair is being written, so the listener fired on the
	 * other side returns at once instead of writing back and looping.
	 */
	private boolean changing = false;
	private final DoubleConverter converter;
	private final DoubleProperty value = new SimpleDoubleProperty();
	/**
	 * Works in displayed units over 0..1 only; real units live in value, valueMin and valueMax.
	 */
	private Slider slider = new Slider(0, 1, 0);
	private Pane customBtnPane = new Pane() {

		// Horizontal bias: the height depends on the given width, since a narrower track stacks
		// more rows.
		@Override
		public Orientation getContentBias() {
			return Orientation.HORIZONTAL;
		}

		@Override
		protected void layoutChildren() {
			for (Pair<Node, PointDouble> pair : computePositions()) {
				pair.getFirst().relocate(pair.getSecond().x, pair.getSecond().y);
			}
		}

		@Override
		protected double computePrefWidth(double height) {
			// With the slider shown, the pane takes the slider's preferred width so button x
			// positions line up with the track; hidden, it is the buttons' widths summed in one
			// row.
			if (isSliderVisible())
				return slider.getPrefWidth();
			else
				return getManagedChildren().stream().mapToDouble(n -> n.prefWidth(-1)).sum();
		}

		@Override
		protected double computePrefHeight(double width) {
			if (isSliderVisible()) {
				// Rows start at y = 0, so starting both bounds at 0 makes the height the bottom
				// edge of the lowest button.
				double yMin = 0;
				double yMax = 0;
				for (Pair<Node, PointDouble> pair : computePositions()) {
					yMin = Math.min(yMin, pair.getSecond().y);
					yMax = Math.max(yMax, pair.getSecond().y + pair.getFirst().getBoundsInLocal().getHeight());
				}
				return yMax - yMin;
			} else
				return getManagedChildren().stream().mapToDouble(n -> n.prefHeight(-1)).reduce(0d, Math::max);
		}

		// Returns each placed child with its top-left corner and also relocates it, so layout and
		// size calculations share one placement.
		private List<Pair<Node, PointDouble>> computePositions() {
			List<Pair<Node, PointDouble>> res = new ArrayList<>();
			List<Node> managedChildren = new ArrayList<>(getManagedChildren());
			// Orders children by preset position so buttons are placed left to right before the
			// row search below.
			managedChildren.sort((e1, e2) -> {
				Object sliderBtn1Obj = e1.getUserData();
				Object sliderBtn2Obj = e2.getUserData();

				SliderButtonGoto sliderBtn1 = null;
				SliderButtonGoto sliderBtn2 = null;

				if (sliderBtn1Obj instanceof SliderButtonGoto) {
					sliderBtn1 = (SliderButtonGoto) sliderBtn1Obj;
				}
				if (sliderBtn2Obj instanceof SliderButtonGoto) {
					sliderBtn2 = (SliderButtonGoto) sliderBtn2Obj;
				}

				if (sliderBtn1Obj == sliderBtn2Obj)
					return 0;
				else if (sliderBtn1Obj == null)
					return -1;
				else if (sliderBtn2Obj == null)
					return -1;
				else
					return Double.compare(sliderBtn1.getPosition(), sliderBtn2.getPosition());
			});
			if (!isSliderVisible()) {
				// Row mode: each child sits right after the previous one at y = 0.
				int x = 0;
				for (Node child : managedChildren) {
					child.autosize();
					res.add(new Pair<>(child, new PointDouble(x, 0)));
					child.relocate(x, 0);
					x += child.getBoundsInLocal().getWidth();
				}
			} else {
				// One entry per row: the right edge reached so far and the row's top y; row 0
				// starts at (0, 0).
				List<Double> xPositionPerLine = new ArrayList<>();
				List<Double> yPositionPerLine = new ArrayList<>();
				xPositionPerLine.add(0d);
				yPositionPerLine.add(0d);

				for (Node child : managedChildren) {
					child.autosize();
					Object userData = child.getUserData();
					if (userData instanceof SliderButtonGoto) {
						SliderButtonGoto sliderBtn = (SliderButtonGoto) userData;
						Node thumb = slider.lookup(".thumb");
						// Maps the preset's real value to the displayed fraction the same way
						// updateSliderValue does, so a button sits under the thumb position it
						// jumps to.
						double sliderVal = getConverter().toDisplayedValue((sliderBtn.position.get() - getMin()) / (getMax() - getMin()));
						double thumbWidth = thumb == null ? 0 : thumb.getLayoutBounds().getWidth();
						// Centres the button on the thumb centre over the usable track (width
						// minus thumb). Example: fraction 0.5, slider 200 wide, thumb 20, button
						// 40 gives 0.5 * 180 - 20 + 10 = 80.
						double x = sliderVal * (slider.getWidth() - thumbWidth) - child.getBoundsInLocal().getWidth()/2 + thumbWidth/2;
						// Keeps the button within the slider width; with the numbers above the
						// range is 0..160.
						x = NumberClamp.clamp(x, 0, slider.getWidth() - child.getBoundsInLocal().getWidth());
						int index = -1;

						// find the first line with room left at x, opening a new line below if none
						boolean found = false;
						while (!found) {
							index++;
							// Opening a row: its top is the previous row's top plus this button's
							// height, and its right edge starts at 0.
							if (index >= xPositionPerLine.size()) {
								xPositionPerLine.add(0d);
								yPositionPerLine.add(yPositionPerLine.get(index - 1)
										+ child.getBoundsInLocal().getHeight());
							}

							// A row fits when the button starts at or right of that row's right
							// edge.
							found = x >= xPositionPerLine.get(index);
						}
						child.relocate(x, yPositionPerLine.get(index));
						res.add(new Pair<>(child, new PointDouble(x, yPositionPerLine.get(index))));
						// Advances the row's right edge to this button's right edge, so a later
						// button overlapping it drops to a lower row.
						xPositionPerLine.set(index, x + child.getBoundsInLocal().getWidth());
					}
				}
			}

			return res;
		}

	};
	/**
	 * Links each preset to its Button; used for the selected state, anchoring the rename popup and
	 * removal.
	 */
	private Map<SliderButtonGoto, Button> customButtons = new HashMap<>();
	private BooleanProperty contextMenuAccessible = new SimpleBooleanProperty(true);
	private BooleanProperty sliderVisible = new SimpleBooleanProperty(true);
	/**
	 * Kept as given by the caller; the listener below keeps the buttons in step with it.
	 */
	private ObservableList<SliderButtonGoto> customButtonList;
	/**
	 * Real-unit range mapped onto the slider's 0..1; a change re-runs updateSliderValue so the
	 * thumb follows.
	 */
	private DoubleProperty valueMin = new SimpleDoubleProperty(0);
	private DoubleProperty valueMax = new SimpleDoubleProperty(1);

	public SliderCustomConverter(DoubleConverter converter) {
		this(converter, FXCollections.observableArrayList());
	}

	public SliderCustomConverter(DoubleConverter converter, ObservableList<SliderButtonGoto> customButtonList) {
		this.customButtonList = customButtonList;
		// Presets already in the list get buttons here, before the listener exists; later changes
		// go through the listener.
		for (SliderButtonGoto elem : customButtonList) {
			addGotoButton(elem);
		}
		customButtonList.addListener((ListChangeListener<? super SliderButtonGoto>) change -> {
			while (change.next()) {
				for (SliderButtonGoto elem : change.getRemoved()) {
					removeGotoButton(elem);
				}
				for (SliderButtonGoto elem : change.getAddedSubList()) {
					addGotoButton(elem);
				}
			}

			// The pane is a child only while presets exist, so an empty list takes no space in the
			// VBox.
			if (change.getList().isEmpty())
				getChildren().remove(customBtnPane);
			else if (!getChildren().contains(customBtnPane))
				getChildren().add(customBtnPane);
		});

		// Re-marks the selected button on every value change, whether from the slider, a preset
		// button or setValue.
		valueProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> {
			updateButtonState();
		});

		this.getStyleClass().add("galrolia-slider");
		customBtnPane.getStyleClass().add("preset-buttons");
		this.getChildren().add(slider);
		if (!customButtonList.isEmpty())
			this.getChildren().add(customBtnPane);

		this.converter = converter;

		value.addListener((ChangeListener<Number>) (obs, ov, nv) -> updateSliderValue());
		slider.valueProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> updateRealValue());
		valueMin.addListener((ChangeListener<Number>) (obs, ov, nv) -> updateSliderValue());
		valueMax.addListener((ChangeListener<Number>) (obs, ov, nv) -> updateSliderValue());

		MenuItem menuItem = new MenuItem("Add Marker");
		menuItem.setOnAction(e -> {
			// The marker records the current real value; adding it fires the list listener, which
			// creates its Button before the rename popup looks it up.
			SliderButtonGoto sliderBtn = new SliderButtonGoto("", getValue());
			customButtonList.add(sliderBtn);
			openRenameGotoButtonPopup(sliderBtn);
		});
		ContextMenu contextMenu = new ContextMenu(menuItem);

		setOnContextMenuRequested(e -> {
			if (isContextMenuAccessible()) {
				// A second request while the menu is showing closes it instead of reopening it.
				if (contextMenu.isShowing())
					contextMenu.hide();
				else
					contextMenu.show(this, e.getScreenX(), e.getScreenY());
			}
		});

		slider.visibleProperty().bind(sliderVisible);
		// Binding managed as well means a hidden slider takes no space in the VBox.
		slider.managedProperty().bind(sliderVisible);
		sliderVisible.addListener((obs, ov, nv) -> {
			customBtnPane.requestLayout();
			pseudoClassStateChanged(PseudoClass.getPseudoClass("buttonOnly"), !nv);
		});
		// The listener fires only on later changes, so the initial state is applied here.
		pseudoClassStateChanged(PseudoClass.getPseudoClass("buttonOnly"), !isSliderVisible());

		// Syncs the thumb and the selected state with the initial value and range before any
		// listener has fired.
		updateSliderValue();
		updateButtonState();
	}

	private void updateButtonState() {
		double val = value.get();
		for (Map.Entry<SliderButtonGoto, Button> entry : customButtons.entrySet()) {
			// Exact double equality: a button is selected only when the value equals its position
			// exactly, as after pressing that button; a dragged value seldom matches.
			boolean selected = entry.getKey().position.get() == val;
			entry.getValue().pseudoClassStateChanged(PseudoClass.getPseudoClass("selected"), selected);
		}
	}

	private void updateRealValue() {
		if (!changing) {
			changing = true;
			double valSlider = slider.getValue();
			double max = getMax();
			double min = getMin();
			// Inverse of updateSliderValue. Example with the identity converter, min 10, max 20,
			// slider at 0.3: 0.3 * 10 + 10 = 13.
			double valNew = getConverter().fromDisplayedValue(valSlider) * (max - min) + min;
			// Fires the value listeners; updateSliderValue returns early because changing is still
			// set.
			value.set(valNew);
			changing = false;
		}
	}

	private void updateSliderValue() {
		if (!changing) {
			changing = true;
			double val = value.get();
			double min = getMin();
			double max = getMax();
			// Example with the identity converter, min 10, max 20, value 13: (13 - 10) / 10 = 0.3
			// on the slider.
			double sliderVal = getConverter().toDisplayedValue((val - min) / (max - min));
			slider.setValue(sliderVal);
			changing = false;
		}
	}

	/**
	 * @return the list of predefined custom buttons. It can be modified to add or
	 * remove elements.
	 */
	public ObservableList<SliderButtonGoto> getCustomButtonList() {
		return customButtonList;
	}

	private void addGotoButton(SliderButtonGoto sliderBtn) {
		Button btn = new Button();
		btn.setUserData(sliderBtn);
		btn.getStyleClass().add("button-secondary");
		// The label follows the preset's name, so a rename shows at once.
		btn.textProperty().bind(sliderBtn.txt);
		// Sets the real value; the listeners then move the thumb and update the selected state.
		btn.setOnAction(e -> setValue(sliderBtn.getPosition()));

		MenuItem deletionItem = new MenuItem("Delete");
		deletionItem.setOnAction(e -> customButtonList.remove(sliderBtn));

		MenuItem renamingItem = new MenuItem("Rename");
		renamingItem.setOnAction(e -> openRenameGotoButtonPopup(sliderBtn));

		ContextMenu contextMenu = new ContextMenu(renamingItem, deletionItem);
		// While the menu is not accessible, the button has no context menu at all.
		btn.contextMenuProperty()
				.bind(new When(contextMenuAccessible).then(contextMenu).otherwise((ContextMenu) null));

		customBtnPane.getChildren().add(btn);

		customButtons.put(sliderBtn, btn);
	}

	private void openRenameGotoButtonPopup(SliderButtonGoto sliderBtn) {
		TextField content = new TextField(sliderBtn.getText());
		// Bidirectional, so each keystroke renames the preset and its button at once; there is no
		// confirm step.
		content.textProperty().bindBidirectional(sliderBtn.txt);
		PopOver popOver = new PopOver(content);

		content.setOnAction(e -> popOver.hide());
		content.setOnKeyPressed(e -> {
			if (e.getCode() == KeyCode.ESCAPE) {
				popOver.hide();
			}
		});

		// The preset's Button must already exist; the popup opens only while that Button is in a
		// scene, otherwise nothing is shown.
		Button owner = customButtons.get(sliderBtn);
		if (owner.getScene() != null)
			popOver.show(owner);
	}

	private void removeGotoButton(SliderButtonGoto sliderBtn) {
		// Removing from the map yields the Button to drop from the pane; an unknown preset yields
		// null and removes nothing.
		customBtnPane.getChildren().remove(customButtons.remove(sliderBtn));
	}

	private DoubleConverter getConverter() {
		// A null converter acts as the identity, so values map linearly.
		return converter == null ? DoubleConverter.IDENTITY : converter;
	}

	/**
	 * @param value sets the current position of the slider.
	 */
	public void setValue(double value) {
		valueProperty().set(value);
	}

	/**
	 * @return the current position of the slider.
	 */
	public double getValue() {
		return valueProperty().get();
	}

	/**
	 * @return the property representing the value of the slider.
	 */
	public DoubleProperty valueProperty() {
		return value;
	}

	/**
	 * @param orientation sets the orientation of the slider
	 */
	public void setOrientation(Orientation orientation) {
		slider.setOrientation(orientation);
	}

	public void setSliderWidth(double sliderWidth) {
		slider.setPrefWidth(sliderWidth);
	}

	/**
	 * @param val if {@code true}, the context menu of the object can be accessed by
	 * a right click.
	 */
	public void setContextMenuAccessible(boolean val) {
		contextMenuAccessible.set(val);
	}

	/**
	 * @return if {@code true}, the context menu of the object can be accessed by a
	 * right click.
	 */
	public boolean isContextMenuAccessible() {
		return contextMenuAccessible.get();
	}

	/**
	 * @return the property describing the right-click context menu status.
	 */
	public BooleanProperty contextMenuAccessibleProperty() {
		return contextMenuAccessible;
	}

	/**
	 * @return the property describing the state of the slider visibility (e.g.
	 * hidden or not).
	 */
	public BooleanProperty sliderVisibleProperty() {
		return sliderVisible;
	}

	/**
	 * @return {@code true} if the slider is not hidden.
	 */
	public boolean isSliderVisible() {
		return sliderVisible.get();
	}

	/**
	 * Used to hide or show the slider, without accessing the custom buttons' data.
	 *
	 * @param visible sets the visibility of the slider.
	 */
	public void setSliderVisible(boolean visible) {
		this.sliderVisible.set(visible);
	}

	public void setMin(double min) {
		valueMin.set(min);
	}

	public void setMax(double max) {
		valueMax.set(max);
	}

	public double getMin() {
		return valueMin.get();
	}

	public double getMax() {
		return valueMax.get();
	}

	public DoubleProperty minProperty() {
		return valueMin;
	}

	public DoubleProperty maxProperty() {
		return valueMax;
	}

	public void setColor(Color color) {
		String style;
		if (color != null) {
			// Same hue, saturation and brightness with opacity scaled by 0.3, used for the track.
			Color backgroundColor = color.deriveColor(0, 1, 1, 0.3);
			// Color.toString gives 0x followed by hex digits; swapping the prefix for # turns it
			// into a CSS colour for the -selection-color and -track-color entries.
			style = String.format("-selection-color: %s; -track-color: %s", color.toString().replace("0x", "#"),
					backgroundColor.toString().replace("0x", "#"));
		} else
			style = null;
		// A null colour clears the inline style.
		slider.setStyle(style);
	}

	/**
	 * Represents a button that can be directly added to a SliderCustomConverter.
	 * Provides a data model of the object.
	 */
	public static final class SliderButtonGoto {
		private StringProperty txt;
		private DoubleProperty position;

		/**
		 * @param txt      the name of the object to create.
		 * @param position the position on the slider where to go upon pressing the button.
		 */
		public SliderButtonGoto(String txt, double position) {
			this.txt = new SimpleStringProperty(txt);
			this.position = new SimpleDoubleProperty(position);
		}

		/**
		 * @param txt the string where to store the object name.
		 */
		public void setTxt(String txt) {
			this.txt.set(txt);
		}

		/**
		 * @return the name of the button representing the SliderButtonGoto.
		 */
		public String getText() {
			return txt.get();
		}

		/**
		 * @return the position (in slider's units) on the slider
		 */
		public double getPosition() {
			return position.get();
		}

		/**
		 * @param pos the new position of the SliderButtonGoto.
		 */
		public void setPosition(double pos) {
			position.set(pos);
		}
	}

	/**
	 * fromDisplayedValue maps d to a + b * e^(c * d), an exponential through three points: d = 0
	 * gives yStart, d = 0.5 gives yMid and d = 1 gives yEnd.
	 */
	public static class ExponentialConverter implements DoubleConverter {
		private double a, b, c;

		public ExponentialConverter(double yStart, double yMid, double yEnd) {
			// Example: yStart 0, yMid 0.25, yEnd 1 give a denominator of 0.5, so a = -0.125, b =
			// 0.125 and c = 2 ln 3; at d = 0.5, e^(c / 2) = 3 and -0.125 + 0.375 = 0.25.
			a = (yStart * yEnd - yMid * yMid) / (yStart - 2 * yMid + yEnd);
			b = (yMid - yStart) * (yMid - yStart) / (yStart - 2 * yMid + yEnd);
			c = 2 * Math.log((yEnd - yMid) / (yMid - yStart));
		}

		@Override
		public double toDisplayedValue(double value) {
			// Solves value = a + b * e^(c * d) for d, the inverse of fromDisplayedValue.
			return Math.log((value - a) / b) / c;
		}

		@Override
		public double fromDisplayedValue(double displayedValue) {
			return a + b * Math.exp(c * displayedValue);
		}
	}

}
