/*
 * A chart renderer that draws one circular marker for each ROI data point of the selected image.
 * Each setter stores its input and forces a redraw of the horizontal axis, so render runs again
 * with the new state. render asks the ROI manager for one x/y pair per ROI and converts each pair
 * to pixels. Each marker is styled from the dataset at the same index. Nothing is drawn until both
 * the manager and the image are set, and the datasets are returned unchanged.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.mda.postAcquisition.MdaImage;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.RoiChartsManager;

import de.gsi.chart.Chart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.renderer.spi.AbstractDataSetManagement;
import de.gsi.chart.renderer.spi.utils.DefaultRenderColorScheme;
import de.gsi.dataset.DataSet;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

import utils.Utilities;

public class ImageSelectedDisplayer extends AbstractDataSetManagement<ImageSelectedDisplayer> {
	private MdaImage image;
	private RoiChartsManager roiManager;
	private List<RoiCameraPosition> rois;

	public void setImage(MdaImage image) {
		this.image = image;
		refresh();
	}

	public void setDataManager(RoiChartsManager roiManager) {
		this.roiManager = roiManager;
		refresh();
	}

	public void setRoi(List<RoiCameraPosition> rois) {
		this.rois = rois;
		refresh();
	}

	private void refresh() {
		// With no horizontal axis there is nothing to redraw, and the new value waits for the next
		// render.
		Axis firstAxis = getFirstAxis(Orientation.HORIZONTAL);
		if (firstAxis != null) {
			Utilities.runSafe(()->firstAxis.forceRedraw());
		}
	}

	@Override
	public Canvas drawLegendSymbol(DataSet dataSet, int dsIndex, int width, int height) {
		// Returns no legend symbol, so legend entries for this renderer show text only.
		return null;
	}

	@Override
	public List<DataSet> render(GraphicsContext gc, Chart chart, int dataSetOffset, ObservableList<DataSet> datasets) {
		if (roiManager != null && image != null && chart!=null) {
			// rois is passed through as given, even when null.
			final List<double[]> datas = roiManager.getAllDatas2(image, rois);
			// count also advances past null entries, so entry i stays paired with dataset i.
			int count=0;
            for(final double[] data : datas) {
            	if(data!=null) {
					final Axis xAxis = chart.getAxes().get(0);
					final Axis yAxis = chart.getAxes().get(1);

					final double xDisplay = xAxis.getDisplayPosition(data[0]);
					final double yDisplay = yAxis.getDisplayPosition(data[1]);

					final List<DataSet> allDatasets = chart.getAllDatasets();					
					// When there are more entries than datasets, the marker keeps whatever fill
					// the graphics context already had.
					final DataSet dataset = count<allDatasets.size() ? allDatasets.get(count) : null;
					if(dataset!=null) {
						DefaultRenderColorScheme.setLineScheme(gc, dataset.getStyle(), 1);
						DefaultRenderColorScheme.setGraphicsContextAttributes(gc, dataset.getStyle());
					}
					// Stroke, alpha and width are set after the style scheme, so they override it
					// and only the fill comes from the dataset.
					gc.setStroke(Color.WHITE);
					gc.setGlobalAlpha(1);
					gc.setLineWidth(2);
					// A 10 px box offset by 5 centres the circle on the point: a point at (100,
					// 50) gives a box from (95, 45).
					gc.strokeOval(xDisplay -5, yDisplay -5, 10, 10);
					gc.fillOval(xDisplay -5, yDisplay -5, 10, 10);
            	}
            	count++;
            }
		}
		return datasets;
	}

	@Override
	protected ImageSelectedDisplayer getThis() {
		return this;
	}

}
