/*
 * Builds the integral data processor from a list of integration intervals plus an optional
 * background interval, and supplies the JavaFX editor that edits them. Each table row in the
 * editor owns its own widgets. accept copies saved parameters into rows and the background
 * controls, and get reads them back into a new parameter object. The generator then turns that
 * object into the processor or into JSON. Row numbers are rewritten from the live item list on
 * every change.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.ConfocalSpectroIntegralProcessor;
import basicElement.mda.postAcquisition.dataProcessor.ConfocalSpectroIntegralProcessor.RoiChartMinMax;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.json.JSONException;
import org.json.JSONObject;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class ConfocalSpectroIntegralProcessorGenerator extends DataProcessorGenerator<ConfocalSpectroIntegralParams>{

	@Override
	public DataProcessor generateDataProcessor() {
		// With no parameters set, the processor is still built, with no intervals and no
		// background.
		ConfocalSpectroIntegralParams param = getParam();
		final List<RoiChartMinMax> rois;
		final RoiChartMinMax background;
		if(param != null) {
			rois = param.getRois();
			background = param.getBackground();
		}else {
			rois = Collections.emptyList();
			background = null;
		}
		return new ConfocalSpectroIntegralProcessor(rois, background);
	}

	@Override
	protected Class<ConfocalSpectroIntegralParams> getParamClass() {
		return ConfocalSpectroIntegralParams.class;
	}

	@Override
	public DataProcessorParamEditor<ConfocalSpectroIntegralParams> getParamEditor() {
		return new ConfocalSpectroIntegralParamEditor();
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.CONFOCAL_SPECTRO_INTEGRAL;
	}

	@Override
	protected Object toJson(ConfocalSpectroIntegralParams param, File extraParamLocation) {
		// A null parameter object is written as a null JSON value instead of being dereferenced.
		return param == null ? null : param.toJson();
	}

	@Override
	protected ConfocalSpectroIntegralParams convertParamFromJson(Object json, File extraParamLocation) {
		// Anything other than a JSON object yields null, as does an object the parameter
		// constructor rejects with a JSONException, after its stack trace is printed.
		if(json instanceof JSONObject) {
			try {
				return new ConfocalSpectroIntegralParams((JSONObject) json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The editor holds one table row per interval plus a background check box with its two
	 * spinners. It keeps no parameter object of its own, so every get builds a fresh one from the
	 * widgets.
	 */
	private static class ConfocalSpectroIntegralParamEditor implements DataProcessorParamEditor<ConfocalSpectroIntegralParams>{

		private VBox node = new VBox();

		InscTableView<ConfocalIntegralInterval> integralIntervalsView;

		CheckBox backgroundUsedCb;

		SpinnerInteger minIntervalBackground;

		SpinnerInteger maxIntervalBackground;

		public ConfocalSpectroIntegralParamEditor() {
			this.integralIntervalsView = new InscTableView<>();
			this.backgroundUsedCb = new CheckBox("Background");
			this.minIntervalBackground = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
			this.maxIntervalBackground = new SpinnerInteger(0, Integer.MAX_VALUE, 0);

			node.getStyleClass().add("confocalSpectroIntegralParamEditor");
			// Both background spinners stay disabled while the check box is cleared and become
			// enabled again as soon as it is ticked.
			minIntervalBackground.disableProperty().bind(backgroundUsedCb.selectedProperty().not());
			maxIntervalBackground.disableProperty().bind(backgroundUsedCb.selectedProperty().not());
			Button addIntervalBtn = new Button("+");
			addIntervalBtn.getStyleClass().add("button-secondary");
			addIntervalBtn.setOnAction(e -> {
				// Each new row receives the table's own item list, so its remove button can later
				// take it out of that same list.
				integralIntervalsView.getItems().add(new ConfocalIntegralInterval(integralIntervalsView.getItems()));
			});
			// Renumber the intervals (starting at 1) whenever the list changes
			integralIntervalsView.getItems().addListener(new ListChangeListener<ConfocalSpectroIntegralProcessorGenerator.ConfocalIntegralInterval>() {

				@Override
				public void onChanged(Change<? extends ConfocalIntegralInterval> c) {
					int index = 1;
					for(ConfocalIntegralInterval elem : c.getList()) {
						elem.setIndexText(String.valueOf(index));
						index++;
					}
				}
			});
			TableColumn<ConfocalIntegralInterval, Text> numCol = new TableColumn<>("N");
			// Each column's cell value is the row's widget itself, wrapped in a property. The
			// default JavaFX cell shows a Node item as its graphic, so the table displays the live
			// text, spinners and button.
			numCol.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue().getIndex()));
			numCol.getStyleClass().add("numCol");
			numCol.setSortable(false);
			integralIntervalsView.getColumns().add(numCol);
			TableColumn<ConfocalIntegralInterval, SpinnerInteger> minIntervalCol = new TableColumn<>("Min");
			minIntervalCol.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue().getMinField()));
			minIntervalCol.getStyleClass().add("dataCol");
			minIntervalCol.setSortable(false);
			integralIntervalsView.getColumns().add(minIntervalCol);
			TableColumn<ConfocalIntegralInterval, SpinnerInteger> maxCol = new TableColumn<>("Max");
			maxCol.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue().getMaxField()));
			maxCol.getStyleClass().add("dataCol");
			maxCol.setSortable(false);
			integralIntervalsView.getColumns().add(maxCol);
			// The remove column has no header text.
			TableColumn<ConfocalIntegralInterval, Button> removeCol = new TableColumn<>();
			removeCol.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue().getRemoveBtn()));
			removeCol.getStyleClass().add("removeCol");
			removeCol.setSortable(false);
			integralIntervalsView.getColumns().add(removeCol);

			// From top to bottom: a caption with the add button, the interval table, then the
			// background check box and its spinners.
			node.getChildren().addAll(new HBox(new InscText(I18N.createStringBinding(401)), addIntervalBtn), integralIntervalsView,
					new HBox(backgroundUsedCb, minIntervalBackground, maxIntervalBackground));
		}

		@Override
		public Node getNode() {
			return node;
		}

		@Override
		public void update(MultiMdaSummary summaries) {

		}

		@Override
		public ConfocalSpectroIntegralParams get() {
			List<RoiChartMinMax> rois = new ArrayList<>();
			// Rows are read in table order, so the ROI list keeps the order shown; for example,
			// rows numbered 1 and 2 become the ROIs at index 0 and 1.
			for(ConfocalIntegralInterval item : integralIntervalsView.getItems()) {
				rois.add(item.getData());
			}
			RoiChartMinMax background = null;
			// When the box is unticked the background is null, even if the spinners still hold
			// values.
			if(backgroundUsedCb.isSelected()) {
				background = new RoiChartMinMax(minIntervalBackground.getValue(), maxIntervalBackground.getValue()); 
			}
			return new ConfocalSpectroIntegralParams(rois, background);
		}

		public Class<ConfocalSpectroIntegralParams> getParamClass() {
			return ConfocalSpectroIntegralParams.class;
		}

		@Override
		public void accept(ConfocalSpectroIntegralParams t) {
			if(t != null) {
				// Rows go into a separate list first, so setAll replaces the table contents in one
				// change and the renumbering listener runs once.
				List<ConfocalIntegralInterval> params = new ArrayList<>();
				for(RoiChartMinMax roi : t.getRois()) {
					params.add(new ConfocalIntegralInterval(integralIntervalsView.getItems(), roi.getMin(), roi.getMax()));
				}
				// Clearing the check box leaves the spinners at their previous values; they are
				// only overwritten when a background is present.
				backgroundUsedCb.setSelected(t.getBackground() != null);
				if(t.getBackground() != null) {
					minIntervalBackground.setValue(t.getBackground().getMin());
					maxIntervalBackground.setValue(t.getBackground().getMax());
				}
				integralIntervalsView.getItems().setAll(params);
			}else {
				// Null parameters empty the table and untick the background, which matches the
				// empty processor generateDataProcessor builds without parameters.
				backgroundUsedCb.setSelected(false);
				integralIntervalsView.getItems().clear();
			}
		}

	}

	/**
	 * One editable table row: a number label, min and max spinners, and a remove button, all
	 * created per row so the table can host them directly as cell content.
	 */
	public static class ConfocalIntegralInterval {

		private Text index;

		private SpinnerInteger minField;

		private SpinnerInteger maxField;

		private Button removeBtn;

		public ConfocalIntegralInterval(List<ConfocalSpectroIntegralProcessorGenerator.ConfocalIntegralInterval> items) {
			this.index = new Text();
			this.minField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
			this.maxField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
			this.removeBtn = new Button();

			// Removal goes through the list passed in, which fires the renumbering listener.
			// Because equals is not overridden here, only this exact row is removed; for example,
			// removing row 2 of three leaves rows numbered 1 and 2.
			removeBtn.setOnAction(e -> items.remove(this));
			removeBtn.getStyleClass().add("button-remove-elem");
			FontIcon fontIcon = new FontIcon(Material.HIGHLIGHT_OFF);
			removeBtn.setGraphic(fontIcon);	
		}

		public ConfocalIntegralInterval(List<ConfocalIntegralInterval> items, int min, int max) {
			// Reuses the first constructor for the widgets and remove wiring, then loads the saved
			// bounds into the spinners.
			this(items);
			minField.setValue(min);
			maxField.setValue(max);
		}

		public void setIndexText(String text) {
			this.index.setText(text);
		}

		public RoiChartMinMax getData() {
			// Builds a new ROI on each call from the spinners' current values, so later edits
			// never change a ROI already returned.
			return new RoiChartMinMax(minField.getValue(), maxField.getValue());
		}

		public SpinnerInteger getMinField() {
			return minField;
		}

		public SpinnerInteger getMaxField() {
			return maxField;
		}

		public Text getIndex() {
			return index;
		}

		public Button getRemoveBtn() {
			return removeBtn;
		}

	}

}
