/*
 * Base for navigation dimensions that plot one point per image index on a selectable chart and
 * filter images by the regions drawn on it. Subclasses supply the series, the filter, the
 * point-in-region test, the title and the summary text. Whenever the regions change, the index of
 * each point inside at least one region is collected in series order into the list filter. The
 * text is then refreshed and the listeners run. The chart lives in a separate stage opened by the
 * Edit button, and only the text and button sit inline.
 */
package controller.postAcquisition.mda.dimensionNavigation;

import basicElement.fxElement.MyStage;
import basicElement.fxElement.chart.RoiChart;
import basicElement.fxElement.chart.SelectableChart;
import basicElement.mda.imageFilter.ImageFilter;
import basicElement.mda.imageFilter.ListFilter;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.Iterator;

import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

import utils.Utilities;

public abstract class ChartListNavDim extends CustomDimensionNavigation {
	
	ListFilter listFilter;
	SelectableChart chart;
	
	protected Text text;
	
	private MyStage stage;

	public ChartListNavDim(MdaSummary summary, boolean xResizable, boolean yResizable) {
		this.chart = new SelectableChart(xResizable, yResizable);
		
		
		// getSeries and createListFilter are abstract calls made from this constructor, before any
		// subclass constructor body runs, so they must not rely on subclass state.
		XYChart.Series<Number, Number> series = getSeries(summary);
		
		chart.getData().add(series);
		
		text = new Text();
		text.getStyleClass().add("dimNavSummary");
		
		listFilter = createListFilter();
		
		// The index is the point's position in the series. For example, with points 0..4 and
		// regions covering points 1 and 3, the filter gets [1, 3]. The inner loop stops at the
		// first region that contains the point, so a point inside overlapping regions is added
		// only once.
		chart.addRoiListener(() -> {
			ArrayList<Integer> list = new ArrayList<>();
			int index = 0;
			for (XYChart.Data<Number, Number> data : series.getData()) {
				boolean added = false;
				for (Iterator<RoiChart> iterator = chart.getRois().iterator(); iterator.hasNext() && !added;) {
					RoiChart roi = iterator.next();
					if (isDataValid(data, roi)) {
						list.add(index);
						added = true;
					}
				}
				index++;
			}
			listFilter.setList(list);
			updateText();
			
			runListeners();
		});
		
		Button editBtn = new Button("Edit");
			editBtn.getStyleClass().add("button-secondary");
			
		// The stage is assigned only inside this block, so clear() and the Edit action depend on
		// it having run.
		Utilities.runSafe(() -> {
			Text title = new Text(getTitle());
			title.getStyleClass().add("title");
			
			updateText();
			
			StackPane top = new StackPane(title);
			top.getStyleClass().add("titleContainer");
			
			BorderPane root = new BorderPane(chart, top, null, null, null);
			root.getStyleClass().add("navDimChartRoot");
			
			stage = new MyStage(root, true);
			
			editBtn.setOnAction(e -> stage.show());
		});
		
		getChildren().addAll(text, editBtn);
	}
	
	abstract String getTitle();
	abstract void updateText();
	
	abstract ListFilter createListFilter();
	abstract boolean isDataValid(XYChart.Data<Number, Number> data, RoiChart roi);
	abstract XYChart.Series<Number, Number> getSeries(MdaSummary summary);
	
	@Override
	public ImageFilter getImageFilter() {
		return listFilter;
	}
	
	/**
	 * Delegates to the stage built in the constructor.
	 */
	@Override
	public void clear() {
		stage.clear();
	}

}
