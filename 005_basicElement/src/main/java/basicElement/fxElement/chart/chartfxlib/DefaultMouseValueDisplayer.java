/*
 * Builds the popup shown when the mouse is over a chart at a given x. It asks ChartUtils for each
 * dataset's point at that x, then fills a grid and an image view that are built once and reused on
 * later calls. The last dataset that has a point at x gives the x value and the thumbnail. Each
 * dataset with a point adds its y value and a legend line, styled by its roi number and image
 * index.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.roi.RoiData;

import de.gsi.chart.Chart;
import de.gsi.dataset.DataSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

/**
 * Displays values from all datasets that have that x value
 *
 */
public class DefaultMouseValueDisplayer implements CoordinateConverter {
	/**
	 * Groups thousands and keeps up to two decimals, e.g. 1234.567 formats as 1,234.57 in an
	 * English locale.
	 */
	protected static final NumberFormat format = new DecimalFormat("#,###.##");
	private GridPane valueGrid;
	private ImageView iv;
	private VBox popupRoot;

	@Override
	public Node apply(Chart chart, double x, double y) {
		// Returns one entry per non-empty chart dataset in dataset order; an entry is null when that
		// dataset has no point at x.
		final List<DataAndImage> datas = ChartUtils.getDataByXValue(chart, x, ChartUtils.POINT_IMAGE_CREATOR);
		// The grid is kept across calls, so the last popup's texts and lines must be removed
		// before new ones are added.
		if (valueGrid != null)
			valueGrid.getChildren().clear();

		// Keeps the last non-null entry, so with several matches the x value and image come from
		// the latest dataset.
		DataAndImage nonNullValue = null;
		for (DataAndImage data : datas) {
			if (data != null)
				nonNullValue = data;
		}

		if (nonNullValue != null) {
			// Built only on the first call that finds a point; until then the method returns null.
			if (valueGrid == null) {
				valueGrid = new GridPane();
				valueGrid.getStyleClass().add("globalEvoPopupValues");
				iv = new ImageView();
				iv.setPreserveRatio(true);
				iv.setFitHeight(80.0);
				iv.setFitWidth(100.0);
				popupRoot = new VBox(valueGrid, iv);
				popupRoot.getStyleClass().add("globalEvoPopupRoot");
			}

			// Row 0 holds the legend lines and row 1 the values, so each line sits above its
			// value.
			final int valueRowIdx = 1;
			final int lineRowIdx = 0;
			// Add the X value
			valueGrid.add(new Text(format.format(nonNullValue.getData(0))), /*column*/0, /*rowIdx*/valueRowIdx);
			//set the value of the image
			iv.setImage(nonNullValue.getImage() == null ? null : nonNullValue.getImage().getFxMini());
			// count is an index into the chart's datasets, while datas has no entries for empty
			// datasets. With dataset sizes [0, 5, 3], the first entry maps to count 1 and goes in
			// column 2.
			int count = 0;
			for (DataAndImage data : datas) {
				while (count < chart.getAllDatasets().size() && chart.getAllDatasets().get(count).getDataCount() == 0)
					count++;
				DataSet dataset = chart.getAllDatasets().get(count);
				// Falls back to the roi1 and image0 styles when the dataset is not a
				// DatasetAndImage or has no roi.
				int roiNum = 1;
				int imgRoiIdx = 0;

				if (dataset instanceof DatasetAndImage) {
					RoiData roiPos = ((DatasetAndImage) dataset).getRoi();
					if (roiPos != null)
						roiNum = roiPos.getRoiNum();
					imgRoiIdx = ((DatasetAndImage) dataset).getRoiSubIdx();
				}
				if (data != null) {
					Text averageValueText = new Text(format.format(data.getData(1)));
					averageValueText.getStyleClass().addAll("roi" + roiNum, "image" + imgRoiIdx);
					valueGrid.add(averageValueText, /*column*/count + 1, /*rowIdx*/valueRowIdx);

					Line averageValueLine = new Line(0, 0, 50, 0);
					averageValueLine.getStyleClass().addAll("legend", "roi" + roiNum, "image" + imgRoiIdx);
					valueGrid.add(averageValueLine, /*column*/count + 1, /*rowIdx*/lineRowIdx);
				}
				count++;
			}
		}

		return popupRoot;
	}
}
