/*
 * Builds a row of controls for one dimension: play/stop buttons, a name label, a slider area, and
 * radio buttons that choose a single value or a range. Both modes drive the same MinMaxFilter. Its
 * bounds are recomputed from the active slider's 1-based values into 0-based indices, with max set
 * one past the last visible index. Each recomputation is announced through filterListeners.
 */
package controller.postAcquisition.mda.dimensionNavigation;

import basicElement.fxElement.RangeSliderAndIntegerField;
import basicElement.fxElement.SliderAndIntegerField;
import basicElement.mda.imageFilter.ImageFilter;
import basicElement.mda.imageFilter.MinMaxFilter;
import basicElement.mda.imageFilter.NoFilter;
import basicElement.mda.summary.DimensionSummary;

import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscRadioButton;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

/**
 * <p>
 * Dimension Navigation element, used to show or filter a
 * dimension.
 * </p>
 */
public class DimensionNavigation extends HBox {

	private SliderAndIntegerField singleSlider;
	private RangeSliderAndIntegerField rangeSlider;
	private InscRadioButton vignette = new InscRadioButton(I18N.createStringBinding(607));
	private InscRadioButton single = new InscRadioButton(I18N.createStringBinding(713));
	
	public InscButton play = new InscButton();
	public InscButton stop = new InscButton();
	
	private MinMaxFilter minMaxFilter;
	private ImageFilter curFilter;

	private ToggleGroup group;
	
	private RunnableList filterListeners = new RunnableList();

	private StackPane filterContainer;

	public DimensionNavigation(DimensionSummary dimSummary) {
		this(dimSummary.getName(), dimSummary);
	}

	public DimensionNavigation(ObservableValue<String> observableLabel, DimensionSummary dimSummary) {
		this(dimSummary, new InscLabel(observableLabel));
	}

	public DimensionNavigation(String label, DimensionSummary dimSummary) {
		this(dimSummary, new Label(label));
	}

	private DimensionNavigation(DimensionSummary dimSummary, Label nameLabel) {
		filterContainer = new StackPane();
		minMaxFilter = new MinMaxFilter(dimSummary.getImageIndex());
		curFilter = minMaxFilter;
		
		getStyleClass().add("dimensionNavigation");
		nameLabel.getStyleClass().add("dimensionNavigationName");
		singleSlider = new SliderAndIntegerField();
		rangeSlider = new RangeSliderAndIntegerField();

		play.setGraphic(new FontIcon(Ionicons.ION_IOS_ARROW_FORWARD));
		stop.setGraphic(new FontIcon(Material.STOP));
		play.getStyleClass().addAll("button-secondary", "movieButton");
		stop.getStyleClass().addAll("button-secondary", "movieButton");
		// play's visibility and layout presence move together, and stop is bound to the opposite
		// of both, so exactly one of the two buttons shows at a time.
		play.visibleProperty().bindBidirectional(play.managedProperty());
		stop.visibleProperty().bind(play.visibleProperty().not());
		stop.managedProperty().bind(play.managedProperty().not());

		group = new ToggleGroup();
		single.setToggleGroup(group);
		vignette.setToggleGroup(group);

		// vignette is selected before its listener is added below, so switchToAllRange is not run
		// during construction. Range mode simply matches the range slider placed in the container
		// next.
		vignette.setSelected(true);

		filterContainer.getChildren().add(rangeSlider);
		filterContainer.getStyleClass().add("filterContainer");

		HBox.setHgrow(filterContainer, Priority.ALWAYS);
		HBox.setHgrow(single, Priority.NEVER);
		HBox.setHgrow(vignette, Priority.NEVER);
		HBox.setHgrow(nameLabel, Priority.NEVER);

		HBox btnHbox = new HBox(play, stop);
		btnHbox.getStyleClass().add("playStopBtn");
		getChildren().addAll(btnHbox, nameLabel, filterContainer, single, vignette);

		// This also fires in single mode, where updateMinMaxFilter reads the single slider, so the
		// bounds stay those of the single value.
		rangeSlider.lowValueProperty().addListener((observable, oldValue, newValue) -> {
			updateMinMaxFilter();
			
			filterListeners.run();
		});

		rangeSlider.highValueProperty().addListener((observable, oldValue, newValue) -> {
			updateMinMaxFilter();
			
			filterListeners.run();
		});

		// In range mode the single slider is ignored and the filter follows the range slider.
		valueProperty().addListener((observable, oldValue, newValue) -> {
			if (single.isSelected()) {
				updateMinMaxFilter();
				filterListeners.run();
			}
		});

		// Only the newly selected button acts, so switching modes triggers one switch method, not
		// both.
		single.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue)
				switchToSingle();
		});

		vignette.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue)
				switchToAllRange();
		});
	}
	
	/**
	 * Widens the range slider to its full extent before switchToRange recomputes the bounds from
	 * it.
	 */
	private void switchToAllRange() {
		rangeSlider.fullRange();
		switchToRange();
		curFilter = minMaxFilter;
		filterListeners.run();
	}
	
	/**
	 * The range slider is swapped in only if it is not already shown, then the bounds are
	 * recomputed and listeners notified.
	 */
	public void switchToRange() {
		if (!filterContainer.getChildren().contains(rangeSlider)) {
			filterContainer.getChildren().clear();
			filterContainer.getChildren().add(rangeSlider);
		}
		curFilter = minMaxFilter;
		updateMinMaxFilter();
		
		filterListeners.run();
	}

	/**
	 * Range 3..5 gives min 2 and max 5. Single value 4 gives min 3 and max 4, which is one index.
	 * A disabled row gives min 0 and max 2.
	 */
	private void updateMinMaxFilter() {
		minMaxFilter.setMin(getMinIndex());
		minMaxFilter.setMax(getMaxIndex() + 1);
	}

	/**
	 * This is called from the single button's listener after single is selected, so getMinIndex
	 * and getMaxIndex read the single slider here.
	 */
	public void switchToSingle() {
		if (!filterContainer.getChildren().contains(singleSlider)) {
			filterContainer.getChildren().clear();
			filterContainer.getChildren().add(singleSlider);
		}
		
		updateMinMaxFilter();
		curFilter = minMaxFilter;
		
		filterListeners.run();
	}

	/**
	 * If vignette is already selected, its listener does not fire because the property does not
	 * change. The filter is then updated only through the range slider's value listeners.
	 */
	public void reset() {
		rangeSlider.lowValueProperty().set(1);
		rangeSlider.highValueProperty().set(1);
		singleSlider.valueProperty().set(1);
		vignette.setSelected(true);
	}

	/**
	 * Get the first visible index in the bounds.
	 * 
	 * @return First visible index
	 */
	private int getMinIndex() {
		// A disabled row ignores both sliders.
		if (isDisabled())
			return 0;
		if (single.isSelected()) {
			return singleSlider.valueProperty().get() - 1;
		}
		return rangeSlider.lowValueProperty().intValue() - 1;
	}

	/**
	 * Get the last visible index in the bounds.
	 * 
	 * @return last visible index
	 */
	private int getMaxIndex() {
		if (isDisabled())
			return 1;
		if (single.isSelected()) {
			return singleSlider.valueProperty().get() - 1;
		}
		return rangeSlider.highValueProperty().intValue() - 1;
	}

	/**
	 * Unlike reset, this leaves the slider values alone and only selects range mode.
	 */
	public void resetValues() {
		vignette.setSelected(true);
	}

	public void setValue(int value) {
		this.singleSlider.setValue(value);
	}

	public int getValue() {
		return singleSlider.getValue();
	}

	public ObservableValue<Number> valueProperty() {
		return singleSlider.valueProperty();
	}

	/**
	 * Both sliders share min..max. The single slider takes value, and the range slider takes
	 * lowValue..highValue.
	 */
	public void setSlider(int min, int max, int lowValue, int value, int highValue) {
		this.singleSlider.setSlider(min, max, value);
		this.rangeSlider.setSlider(min, max, lowValue, highValue);
	}

	public void addFilterListener(Runnable r) {
		this.filterListeners.add(r);
	}

	/**
	 * Get the current filter of visible indexes.
	 * 
	 * @return Current filter, or a filter that keeps everything if none is set.
	 */
	public ImageFilter getFilter() {
		if (curFilter == null)
			return NoFilter.getNofilter();
		return curFilter;
	}

	/**
	 * 
	 * @return true if single is checked
	 */
	public boolean isSingle() {
		return single.isSelected();
	}
	
	/**
	 * Drops every registered filter listener. The sliders still update the filter but no longer
	 * notify anyone.
	 */
	public void clear() {
		this.filterListeners.clear();
	}

}
