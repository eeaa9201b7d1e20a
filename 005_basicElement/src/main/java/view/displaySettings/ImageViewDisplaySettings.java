/*
 * Builds the image-view display settings panel and keeps all of its widgets in static fields, so
 * every instance and every caller of the static getters share one set of controls. The constructor
 * seeds the widgets from the ImageViewDisplaySettingsElem defaults, wires them and lays them out.
 * saveCurrentParameters copies the widget state into a new ImageViewDisplaySettingsElem for the
 * inherited save, and importValue writes a read-back object into the same widgets. The rest of the
 * program reads live values through the static property and getter methods, which show the
 * constructor's defaults only once an instance has been built.
 */
package view.displaySettings;

import basicElement.fxElement.AutoContrastMode;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.BorderedTitledPane;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utils.Utilities;

public class ImageViewDisplaySettings extends DisplaySettingsElem {

	private static final ComboBox<AutoContrastMode> autoContrastMethodCb = new ComboBox<>();
	private static final InscCheckBox alwaysVisibleCb = new InscCheckBox(I18N.createStringBinding(569));
	private static final InscCheckBox pixelSmootedCb = new InscCheckBox(I18N.createStringBinding(714));
	private static final InscCheckBox coordiateXYDisplayedCb = new InscCheckBox(I18N.createStringBinding(916));
	private static final InscCheckBox pixelValueDisplayedCb = new InscCheckBox(I18N.createStringBinding(566));
	private static final InscCheckBox imageMaximumResolutionCb = new InscCheckBox(I18N.createStringBinding(374));
	private static final SpinnerInteger imageMaximumResolutionField = new SpinnerInteger(1, 10000, 4096, 1);
	/**
	 * Each row holds one metadata name as a StringProperty; rows created by the add button start
	 * with a null value.
	 */
	private static final InscTableView<StringProperty> metadataTableView = new InscTableView<>();
	private static final InscCheckBox stackImageDisplayed = new InscCheckBox(I18N.createStringBinding(237));
	private static final InscCheckBox scaleBarVisibleCb = new InscCheckBox(I18N.createStringBinding(666));

	public ImageViewDisplaySettings() {
		// The switch maps each mode to a text key. As a switch expression over an enum with no
		// default, it must list every AutoContrastMode constant, so a new constant fails to
		// compile here until it gets a key.
		I18N.bind(autoContrastMethodCb, v -> switch (v) {
			case MAX -> 441;
			case AUTOSCALE -> 77;
		});

		// Items are filled before the default is chosen, so the selected entry is one of the
		// listed choices.
		autoContrastMethodCb.getItems().setAll(AutoContrastMode.values());
	
		autoContrastMethodCb.setValue(ImageViewDisplaySettingsElem.AUTO_CONTRAST_METHOD_DEFAULT);
		pixelSmootedCb.setSelected(ImageViewDisplaySettingsElem.PIXEL_SMOOTHED_DEFAULT);
		coordiateXYDisplayedCb.setSelected(ImageViewDisplaySettingsElem.COORDIATE_XY_DISPLAYED_DEFAULT);
		pixelValueDisplayedCb.setSelected(ImageViewDisplaySettingsElem.PIXEL_VALUE_DISPLAYED_DEFAULT);
		alwaysVisibleCb.setSelected(ImageViewDisplaySettingsElem.ALWAYS_VISIBLE_DEFAULT);
		scaleBarVisibleCb.setSelected(ImageViewDisplaySettingsElem.SCALE_BAR_VISIBLE_DEFAULT);

		final Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		saveBtn.setOnAction(e -> saveCurrentParameters());
		HBox saveBtnBox = new HBox(saveBtn);
		saveBtnBox.setAlignment(Pos.CENTER_RIGHT);

		final HBox autoContrastModePane = new HBox(new InscText(I18N.createStringBinding(372)), autoContrastMethodCb);
		autoContrastModePane.getStyleClass().add("paramHbox");
		final Button addMetadataBtn = new InscButton(I18N.createStringBinding(30));
		addMetadataBtn.getStyleClass().add("button-secondary");
		// Appends an empty row whose value stays null until text is typed; getMetadataList reports
		// such a row as null.
		addMetadataBtn.setOnAction(e -> metadataTableView.getItems().add(new SimpleStringProperty()));
		final TableColumn<StringProperty, TextField> metadataNameCol = new TableColumn<>();
		metadataNameCol.textProperty().bind(I18N.createStringBinding(456));
		metadataNameCol.getStyleClass().add("dataNumberCol");
		// Each row is edited through a text field bound to the row's property
		metadataNameCol.setCellValueFactory(cellData -> {
			TextField tagField = new TextField();
			// Two-way binding writes typed text straight into the row property that
			// getMetadataList reads, so no separate commit step is needed.
			tagField.textProperty().bindBidirectional(cellData.getValue());
			return new SimpleObjectProperty<>(tagField);
		});
		metadataNameCol.setSortable(false);
		metadataTableView.getColumns().setAll(metadataNameCol);
		TableColumn<StringProperty, ?> removeItemCol = new TableColumnRemoveItem();
		metadataTableView.getColumns().add(removeItemCol);

		final HBox metadataHeader = new HBox(new InscText(I18N.createStringBinding(453)), addMetadataBtn);
		metadataHeader.getStyleClass().add("paramHbox");
		final VBox metadataPane = new VBox(metadataHeader, metadataTableView);

		// The spinner is enabled only while the checkbox is ticked, matching getDisplayResolution,
		// which ignores the spinner otherwise.
		imageMaximumResolutionField.disableProperty().bind(imageMaximumResolutionCb.selectedProperty().not());
		final HBox imageResolutionPane = new HBox(imageMaximumResolutionCb, imageMaximumResolutionField);
		imageResolutionPane.getStyleClass().add("paramHbox");

		final BorderedTitledPane imagePane = new BorderedTitledPane("", 
				createTitledPaneContent(pixelSmootedCb, autoContrastModePane, imageResolutionPane, stackImageDisplayed));
		imagePane.getTitleStringProperty().bind(I18N.createStringBinding(381));
		
		final BorderedTitledPane popupPane = new BorderedTitledPane("", 
				createTitledPaneContent(scaleBarVisibleCb, alwaysVisibleCb, coordiateXYDisplayedCb, pixelValueDisplayedCb, metadataPane));
		popupPane.getTitleStringProperty().bind(I18N.createStringBinding(377));
		
		
		final VBox node = new VBox(imagePane, popupPane, Utilities.generateVSpacer(), saveBtnBox);
		node.getStyleClass().add("imageViewDisplaySettings");
		
		setNode(node);
	}


	/**
	 * Takes a snapshot of every widget into a fresh settings object and passes it to the inherited
	 * save. The stored resolution is getDisplayResolution's result, so an unticked checkbox stores
	 * Integer.MAX_VALUE rather than the spinner value.
	 */
	private void saveCurrentParameters() {
		ImageViewDisplaySettingsElem obj = new ImageViewDisplaySettingsElem();
		obj.setAutoContrastMethod(autoContrastMethodCb.getValue());
		obj.setCoordiateXYDisplayed(coordiateXYDisplayedCb.isSelected());
		obj.setPixelValueDisplayed(pixelValueDisplayedCb.isSelected());
		obj.setPixelSmoothed(pixelSmootedCb.isSelected());
		obj.setAlwaysVisible(alwaysVisibleCb.isSelected());
		obj.setStackImageDisplayed(isStackImageDisplayed());
		obj.setImageMaximumResolutionUsed(imageMaximumResolutionCb.isSelected());
		obj.setImageMaximumResolution(getDisplayResolution());
		obj.setMetadataList(getMetadataList());
		obj.setScaleBarVisible(scaleBarVisibleCb.isSelected());
		save(obj);
	}


	@Override
	void importValue(Object readObject) {
		// Objects of any other type are ignored and leave the widgets unchanged. A null contrast
		// mode falls back to MAX, and a null resolution leaves the spinner at its current value;
		// both can be null when the object was deserialized from data lacking those fields.
		if(readObject instanceof ImageViewDisplaySettingsElem params) {
			
			autoContrastMethodCb.setValue(params.getAutoContrastMethod() == null ? AutoContrastMode.MAX : params.getAutoContrastMethod());
			coordiateXYDisplayedCb.setSelected(params.isCoordiateXYDisplayed());
			pixelValueDisplayedCb.setSelected(params.isPixelValueDisplayed());
			pixelSmootedCb.setSelected(params.isPixelSmoothed());
			alwaysVisibleCb.setSelected(params.isAlwaysVisible());
			stackImageDisplayed.setSelected(params.isStackImageDisplayed());
			imageMaximumResolutionCb.setSelected(params.isImageMaxResolutionUsed());
			if(params.getImageMaxResolution() != null)
				imageMaximumResolutionField.setValue(params.getImageMaxResolution());
			
			// Each stored name is wrapped in a new property so the row stays editable, and setAll
			// discards all existing rows first.
			metadataTableView.getItems().setAll(params.getMetadataList().stream().map(SimpleStringProperty::new).toList());
			scaleBarVisibleCb.setSelected(params.isScaleBarVisible());
		}
	}

	public static ObjectProperty<AutoContrastMode> autoContrastMode() {
		return autoContrastMethodCb.valueProperty();
	}
	
	public static BooleanProperty coordiateXYDisplayed() {
		return coordiateXYDisplayedCb.selectedProperty();
	}
	
	public static BooleanProperty pixelValueDisplayed() {
		return pixelValueDisplayedCb.selectedProperty();
	}
	
	/**
	 * Returns the same property as pixelSmoothed().
	 */
	public static BooleanProperty pixelSmoothedMode() {
		return pixelSmootedCb.selectedProperty();
	}
	
	public static BooleanProperty pixelSmoothed() {
		return pixelSmootedCb.selectedProperty();
	}
	
	public static BooleanProperty alwaysVisibleProperty() {
		return alwaysVisibleCb.selectedProperty();
	}


	public static AutoContrastMode getAutoContrastMode() {
		return autoContrastMode().get();
	}
	
	public static boolean isCoordiateXYDisplayed() {
		return coordiateXYDisplayed().get();
	}
	
	public static boolean isPixelValueDisplayed() {
		return pixelValueDisplayed().get();
	}
	
	public static boolean isPixelSmoothed() {
		return pixelSmoothedMode().get();
	}
	
	public static boolean isAlwaysVisible() {
		return alwaysVisibleProperty().get();
	}
	
	public static boolean isStackImageDisplayed() {
		return stackImageDisplayed.isSelected();
	}
	
	/**
	 * Returns a new list of the rows' current text in table order; added rows that were never
	 * typed into contribute null.
	 */
	public static List<String> getMetadataList(){
		return metadataTableView.getItems().stream().map(StringProperty::get).toList();
	}

	@Override
	public String toString() {
		return I18N.get(373);
	}


	
	/**
	 * Uses the spinner only when the checkbox is ticked and the value is non-null. For example,
	 * ticked with 2048 gives 2048, while unticked gives 2147483647 whatever the spinner shows.
	 */
	public static int getDisplayResolution() {
		if(imageMaximumResolutionCb.isSelected()) {
			Integer value = imageMaximumResolutionField.getValue();
			return value != null ? value : Integer.MAX_VALUE;
		}
		return Integer.MAX_VALUE;
	}
	
	
	public static ObservableBooleanValue scaleBarVisibleProperty() {
		return scaleBarVisibleCb.selectedProperty();
	}
}
