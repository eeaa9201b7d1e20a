/*
 * Renders 2D datasets that carry statistics columns, reading value columns 2, 3 and 4 of each
 * point as its minimum, maximum and standard deviation. For each visible dataset, render picks one
 * of two modes from the pixel spacing of the points in view. When points are spaced widely,
 * drawStatBoxes joins the points with segments and drawStatValues adds a min/max whisker and a
 * standard-deviation box at each point. Otherwise drawStatBounds fills a translucent min/max band
 * at once and returns the mean polyline as a deferred Runnable, so every line is stroked after
 * every band. The legend symbol is a horizontal line in the dataset's colours.
 */
package basicElement.fxElement.chart.chartfxlib;

import com.galrolia.utils.consumer.RunnableList;

import de.gsi.chart.Chart;
import de.gsi.chart.XYChart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.axes.spi.CategoryAxis;
import de.gsi.chart.renderer.spi.ReducingLineRenderer;
import de.gsi.chart.renderer.spi.utils.DefaultRenderColorScheme;
import de.gsi.chart.utils.StyleParser;
import de.gsi.dataset.DataSet;
import de.gsi.dataset.DataSet2D;
import de.gsi.dataset.utils.ProcessingProfiler;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.BlendMode;
import javafx.scene.paint.Paint;

public class ReducingStatRendererLegend extends ReducingLineRenderer {
	
	@Override
	public Canvas drawLegendSymbol(final DataSet dataSet, final int dsIndex, final int width, final int height) {
		final Canvas canvas = new Canvas(width, height);
		final GraphicsContext gc = canvas.getGraphicsContext2D();

		final String style = dataSet.getStyle();
		final Integer layoutOffset = StyleParser.getIntegerPropertyValue(style, "dsLayoutOffset");
		final Integer dsIndexLocal = StyleParser.getIntegerPropertyValue(style, "dsIndex");
		// The colour index is the style's dsLayoutOffset plus either the style's dsIndex or the
		// passed index; for example offset 2, no dsIndex and dsIndex argument 1 give index 3.
		final int dsLayoutIndexOffset = (layoutOffset == null) ? 0 : layoutOffset; // NOPMD
		final int plotingIndex = dsLayoutIndexOffset + (dsIndexLocal == null ? dsIndex : dsIndexLocal); // NOPMD

		// save/restore keeps the dataset's line and fill settings from leaking into later drawing
		// on the shared context.
		gc.save();
		DefaultRenderColorScheme.setLineScheme(gc, dataSet.getStyle(), plotingIndex);
		DefaultRenderColorScheme.setGraphicsContextAttributes(gc, dataSet.getStyle());
		DefaultRenderColorScheme.setFillScheme(gc, dataSet.getStyle(), plotingIndex);
		final double y = height / 2.0;
		gc.strokeLine(1, y, width - 2, y);
		gc.restore();

		return canvas;
	}
	
	@Override
	public List<DataSet> render(final GraphicsContext gc, final Chart chart, final int dataSetOffset, final ObservableList<DataSet> datasets) {
		// Only XYChart supplies the X and Y axes used below; any other chart type is rejected.
		if (!(chart instanceof XYChart xyChart)) {
			throw new InvalidParameterException("must be derivative of XYChart for renderer - " + this.getClass().getSimpleName());
		}
		// The returned list is the chart's datasets followed by the renderer's own, and both
		// groups are drawn.
		final List<DataSet> localDataSetList = new ArrayList<>(datasets);
		localDataSetList.addAll(super.getDatasets());

		// These can take a while if there are lots of plots, so we profile them.
		final long start = ProcessingProfiler.getTimeStamp();

		final Axis xAxis = xyChart.getXAxis();
		final Axis yAxis = xyChart.getYAxis();
		final double xAxisWidth = xAxis.getWidth();

		// Data-space X range currently in view, from pixel 0 to the right edge of the axis.
		final double xmin = xAxis.getValueForDisplay(0);
		final double xmax = xAxis.getValueForDisplay(xAxisWidth);
		// Counts only the datasets actually drawn, so hidden ones do not use up a colour index.
		int index = 0;
		final RunnableList runnables = new RunnableList();
		gc.setGlobalBlendMode(BlendMode.SRC_OVER);
		for (final DataSet ds : localDataSetList) {
			// Skips anything that is not a DataSet2D, and any NameableDataset whose isVisible() is
			// false.
			if (!((ds instanceof final DataSet2D dataset) && (!(ds instanceof NameableDataset) || ((NameableDataset) ds).isVisible()))) {
				continue;
			}

			final int lindex = index;
			dataset.lock().readLockGuardOptimistic(() -> {

				// Category axes take their categories from the first drawn dataset only.
				if (lindex == 0) {
					if (xyChart.getXAxis() instanceof final CategoryAxis axis) {
						axis.updateCategories(dataset);
					}
					if (xyChart.getYAxis() instanceof final CategoryAxis axis) {
						axis.updateCategories(dataset);
					}
				}

				gc.save();

				DefaultRenderColorScheme.setLineScheme(gc, dataset.getStyle(), lindex);
				DefaultRenderColorScheme.setGraphicsContextAttributes(gc, dataset.getStyle());

				if (dataset.getDataCount() > 0) {

					// Get the starting and ending indices to draw.
					final int indexMin = Math.max(0, dataset.getXIndex(xmin));
					// The +1 keeps the point at xmax, and both ends are clamped to the data range.
					final int indexMax = Math.min(dataset.getXIndex(xmax) + 1, dataset.getDataCount());
					final double width = chart.getPlotBackground().getWidth();
					int pointNb = indexMax - indexMin;
					// Pixels per point over the plot width; for example 800 px over 30 points
					// gives about 26.7, so boxes are drawn, while 800 px over 50 points gives 16,
					// so a band is drawn.
					double pointWidth = width / pointNb;
					// per-point stat boxes when points are far enough apart, otherwise a min/max band
					boolean statDisplayed = pointWidth > 20;

                	if (statDisplayed) {
                		drawStatBoxes(gc, chart, xAxis, yAxis, dataset, indexMin, indexMax);
                	} else {
                		 // The band is filled now; its mean line is queued so later bands cannot
                		 // cover it.
                		 runnables.add(drawStatBounds(gc, xAxis, yAxis, dataset, indexMin, indexMax));
                	}
				}

				// Restore the graphics context.
				gc.restore();
			});

			index++;
		}
		// Strokes all queued mean lines after every band has been filled.
		runnables.run();
		ProcessingProfiler.getTimeDiff(start);
		return localDataSetList;
	}

	/**
	 * The band polygon runs forward along the minimum values and back along the maximum values to
	 * close the shape; three points give six vertices, and point 0 fills slots 0 and 5.
	 */
	private static Runnable drawStatBounds(final GraphicsContext gc, final Axis xAxis, final Axis yAxis, final DataSet2D dataset, final int indexMin, final int indexMax) {
		final double[] xMinMaxs = new double[2 * (indexMax - indexMin)];
		final double[] yMinMaxs = new double[2 * (indexMax - indexMin)];  
		final double[] xLine = new double[indexMax - indexMin];
		final double[] yLine = new double[indexMax - indexMin];  
		for (int i = indexMin; i < indexMax; i ++) {
			final double x = xAxis.getDisplayPosition(dataset.getX(i));
			final double y = yAxis.getDisplayPosition(dataset.getY(i));
			final int polygonIdx1 = i - indexMin;
			final int polygonIdx2 = yMinMaxs.length - 1 - polygonIdx1;
			xMinMaxs[polygonIdx1] = x;
			xMinMaxs[polygonIdx2] = x;
			yMinMaxs[polygonIdx1] = yAxis.getDisplayPosition(dataset.getValues(2)[i]);
			yMinMaxs[polygonIdx2] = yAxis.getDisplayPosition(dataset.getValues(3)[i]);
			xLine[polygonIdx1] = x;
			yLine[polygonIdx1] = y;
		}

		// Half alpha lets overlapping bands, and any data beneath them, stay visible.
		gc.setGlobalAlpha(0.5);
		gc.fillPolygon(xMinMaxs, yMinMaxs, xMinMaxs.length);
		gc.setGlobalAlpha(1.0);

		// The stroke is read now because the gc.restore in render resets it before the Runnable
		// runs, and the polyline must still use this dataset's colour.
		final Paint stroke = gc.getStroke();

		return () -> {
			gc.setStroke(stroke);
			gc.strokePolyline(xLine, yLine, xLine.length);
		};
	}

	/**
	 * The first point's whiskers are drawn with the first segment's width, and every later point
	 * uses the width of the segment that ends at it.
	 */
	private void drawStatBoxes(GraphicsContext gc, Chart chart, Axis xAxis, Axis yAxis, DataSet2D dataset,  int indexMin, int indexMax) {
		int i = indexMin;
		boolean first = true;
		double dataX;
		double dataY;
		// Dimensions 0 and 1 are X and Y, the same values getX and getY return.
		double x0 = xAxis.getDisplayPosition(dataset.get(0, i));
		double y0 = yAxis.getDisplayPosition(dataset.get(1, i));
		double x1;
		double y1;

		i ++;
		for (; i <  indexMax; i++) {
			dataX = dataset.getX(i);
			dataY = dataset.getY(i);
			x1 = xAxis.getDisplayPosition(dataX);
			y1 = yAxis.getDisplayPosition(dataY);
			gc.strokeLine(x0, y0, x1, y1);
			// Whiskers are a fifth of the segment's horizontal length; for example a 100 px
			// segment gives 20 px whiskers.
			final double errorBarWidth = Math.abs(x0 - x1) / 5;
			
			if (first) {
				drawStatValues(gc, yAxis, dataset, i - 1, x0, y0, errorBarWidth);
				first = false;
			}
			drawStatValues(gc, yAxis, dataset, i, x1, y1, errorBarWidth);
			x0 = x1;
			y0 = y1;
		}
		// With a single point the loop never runs, so the whisker width is a quarter of the plot
		// width, capped at 50 px.
		if (first) {
			drawStatValues(gc, yAxis, dataset, i - 1, x0, y0, Math.min(chart.getPlotBackground().getWidth()/4, 50));
		}
	}

	protected void drawStatValues(GraphicsContext gc, Axis yAxis, DataSet2D dataset, int i, double x, double y, double errorBarWidth) {
		final double dataMin = dataset.getValues(2)[i];
		final double dataMax = dataset.getValues(3)[i];
		final double dataStandardDeviation = dataset.getValues(4)[i];
		final double min = yAxis.getDisplayPosition(dataMin);
		final double max = yAxis.getDisplayPosition(dataMax);
		// The deviation becomes a pixel length by measuring its distance from the position of 0;
		// if 0 is at 400 px and 5 is at 350 px, a deviation of 5 spans 50 px.
		final double standardDeviation = Math.abs(yAxis.getDisplayPosition(dataStandardDeviation) - yAxis.getDisplayPosition(0.0));
		
		// When minimum and maximum land on the same pixel, nothing is drawn for this point, not
		// even the deviation box.
		if (min != max) {
			// draw vertical
			gc.strokeLine(x, min, x, max);
			// draw min (horizontal)
			gc.strokeLine(x - errorBarWidth / 2, min, x + errorBarWidth/2, min);
			// draw max (horizontal)
			gc.strokeLine(x - errorBarWidth / 2, max, x + errorBarWidth/2, max);
			gc.fillRect(x - errorBarWidth / 2, y - standardDeviation / 2, errorBarWidth, standardDeviation);
		}
	}
}
