/*
 * Builds a phasor plot for lifetime images. Each pixel's modulus and phase come from sibling
 * images 1 and 2. They are turned into cartesian coordinates and counted in a 1000 by 1000 grid of
 * 0.001-wide cells, and those counts become the chart data. A RoiChartsManager calls createDatas
 * for each image and ROI, and processPix fills the shared grid and list one pixel at a time.
 * createPhasorPlotChart builds the fixed-range chart, a ROI plugin that paints matching pixels
 * back as masks, and a hover readout of lifetimes.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;
import basicElement.fxElement.chart.chartfxlib.ChartScreenshotExportPlugin;
import basicElement.fxElement.chart.chartfxlib.DoubleDatasetAndMetadata;
import basicElement.fxElement.chart.chartfxlib.MouseValueDisplayer;
import basicElement.fxElement.chart.chartfxlib.NiceScale;
import basicElement.fxElement.chart.chartfxlib.PhasorPlotMarkerPlugin;
import basicElement.fxElement.chart.chartfxlib.PhasorPlotRenderer;
import basicElement.fxElement.chart.chartfxlib.RoiChart2;
import basicElement.fxElement.chart.chartfxlib.RoiChartPlugin;
import basicElement.fxElement.chart.chartfxlib.StylableXYChart;
import basicElement.imageTreatment.ImageMask;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import controller.postAcquisition.ChartDataCreator2;
import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.RoiChartsManager;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.dataset.DataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import org.json.JSONObject;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

import utils.Utilities;

public class PhasorPlotGenerator extends XYChartGenerator<XYChart> {

	/**
	 * Number of values per point: cell x, cell y and hit count; PhasorPlotSplitDataProcessor also
	 * returns it as its source count.
	 */
	public static final int DATA_SIZE = 3;
	// Size of one cell of the phasor histogram grid
	private static final double RESOLUTATION = 0.001;

	public PhasorPlotGenerator(ChartGeneratorParameters generatorFactory, ChartPaneCtrl chartPaneCtrl,
			ChartType type) {
		super(generatorFactory, chartPaneCtrl, type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		// Each image and ROI pair from the manager is turned into binned phasor cells by the
		// static createDatas; the 3 matches the [x, y, count] arrays it returns.
		RoiChartsManager roiChartsManager = new RoiChartsManager(getChartNode(), new ChartDataCreator2(DATA_SIZE) {

			@Override
			protected List<double[]> createDataImpl(MdaImage image, DataIterable roi, int index) {
				return PhasorPlotGenerator.createDatas(image, roi);
			}
		}, getLegendPrefix());
		roiChartsManager.setxIndexAdjuster(null);
		return Arrays.asList(roiChartsManager);
	}

	@Override
	protected XYChart createChartNode() {
		return createPhasorPlotChart(getChartName(), getChartPaneCtrl());
	}

	@Override
	public boolean isMultipleImageChart() {
		return false;
	}

	@Override
	protected String getXAxisName() {
		return "";
	}

	/**
	 * With a null displayer the ROI plugin is left out, and only the hover readout, marker and
	 * screenshot plugins are attached.
	 */
	public static XYChart createPhasorPlotChart(String name, ImageDisplayerBaseCtrl displayer) {

		DefaultNumericAxis xAxis = new DefaultNumericAxis("");
		xAxis.setMinorTickVisible(false);
		xAxis.setVisible(false);
		xAxis.setTickLabelsVisible(false);
		xAxis.setVisible(true);
		DefaultNumericAxis yAxis = new DefaultNumericAxis("");
		yAxis.setMinorTickVisible(false);
		yAxis.setVisible(false);
		yAxis.setTickLabelsVisible(false);
		yAxis.setVisible(true);
		// Auto ranging is off, so the view stays at x 0 to 1 and y 0 to 0.6 whatever the data;
		// phases are made positive before plotting, so no negative side is shown.
		xAxis.setAutoRanging(false);
		xAxis.set(0, 1);
		yAxis.setAutoRanging(false);
		yAxis.set(0, 0.6);
		xAxis.setUnit(null);
		yAxis.setUnit(null);

		XYChart chart = new StylableXYChart(xAxis, yAxis);
		if (name != null && !name.trim().isEmpty()) {
			chart.setTitle(name);
		} else {
			chart.setTitle(null);
		}

		chart.setAnimated(true);
		chart.setLegendVisible(false);

		chart.setId("phasorPlot");
		chart.getRenderers().setAll(new PhasorPlotRenderer());

		if (displayer != null) {
			RoiChartPlugin roiChartPlugin = new RoiChartPlugin(true, true);
			roiChartPlugin.setRoiColorDisplayed(true);
			// On each ROI change all masks are rebuilt from scratch. Each ROI gets one byte mask
			// marking pixels whose phasor lies inside its rectangle, tinted with the ROI color.
			// The masks are then set on the intensity image LUT and the display is refreshed.
			roiChartPlugin.addRoiListener(rois -> {
				List<ImageMask> masks = new ArrayList<>();

				MdaImage image = displayer.getImage();
				int width = image.getWidth();
				int height = image.getHeight();

				// Suppose a structure of the image : index 0 : intensity ; 1 : mod ; 2 : phase
				List<MdaImage> siblingImages = image.getSiblingImages();

				MdaImage intensityImage = null;
				ImageData modData = null;
				ImageData phaseData = null;
				// Masks are built only when the image has exactly five siblings; any other count
				// leaves the current masks untouched.
				if (siblingImages.size() == 5) {
					intensityImage = siblingImages.get(0);
					modData = siblingImages.get(1).getData();
					phaseData = siblingImages.get(2).getData();
				}

				if (intensityImage != null && modData != null && phaseData != null) {

					for (RoiChart2 roi : rois) {
						byte[] data = new byte[width * height];

						ByteImageData mask = new ByteImageData(width, height, image.getBitDepth(), data);
						for (int y = 0; y < height; y++) {
							for (int x = 0; x < width; x++) {
								double modVal = modData.getDoubleValue(x, y);
								// The absolute phase folds points below the x axis onto the upper
								// half, as processPix does with its mirrored indices, so a ROI
								// drawn on the plot selects the pixels counted there.
								double phaseVal = Math.abs(phaseData.getDoubleValue(x, y));
								double realPart = modVal * Math.cos(phaseVal);
								double imaginaryPart = modVal * Math.sin(phaseVal);
								// Bounds are strict, so a pixel lying exactly on a ROI edge is not
								// marked.
								if (realPart > roi.getXMin() && realPart < roi.getXMax() && imaginaryPart > roi.getYMin()
										&& imaginaryPart < roi.getYMax()) {
									mask.setIntValue(x, y, 1);
								}
							}
						}

						masks.add(new ImageMask(
								Utilities.getARGB(roi.getColor().getRed(), roi.getColor().getGreen(), roi.getColor().getBlue()),
								mask));
					}
					intensityImage.getLut().setMasks(masks);
					displayer.updateImageMask();
				}
			});
			roiChartPlugin.getRoiModeBtn().setSelected(true);
			chart.getPlugins().add(roiChartPlugin);
		}
		// The frequency comes from the tags of the image stored as metadata of the first point of
		// the first dataset. With no such image, or a failing tag read, it stays NaN and both
		// lifetimes print as NaN.
		MouseValueDisplayer mouseValueDisplayer = new MouseValueDisplayer((chartLoc, x, y) -> {

			List<DataSet> datasets = chartLoc.getDatasets();
			Object metadata = null;
			if (!datasets.isEmpty() && datasets.get(0) instanceof DoubleDatasetAndMetadata) {
				DoubleDatasetAndMetadata<?> dataset = (DoubleDatasetAndMetadata<?>) datasets.get(0);
				if (dataset.getDataCount() > 0) {
					metadata = dataset.getMetadata(0);
				}
			}

			double frequency = Double.NaN;
			if (metadata instanceof MdaImage image) {
				JSONObject tags = image.getTags();
				try {
					frequency = MMTags.getPcoFlimFrequency(tags);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The unit is picked from half the NiceScale tick spacing over 0 to 3/omega. At least
			// 5e-4 gives ms, at least 5e-7 gives µs, at least 5e-10 gives ns, and anything smaller
			// stays in seconds.
			double maxLifeTimeTick = 3.0 / (2.0 * Math.PI * frequency);
			NiceScale niceScale = new NiceScale(0.0, maxLifeTimeTick);
			double unitScale = 1.0;
			String unitName = "s";

			double tickSpacing = niceScale.getTickSpacing() / 2.0;
			if (tickSpacing >= 0.0005) {
				unitScale = 0.001;
				unitName = "ms";
			} else if (tickSpacing >= 0.0000005) {
				unitScale = 0.000001;
				unitName = "\u00b5s";
			} else if (tickSpacing >= 0.0000000005) {
				unitScale = 0.000000001;
				unitName = "ns";
			}

			GridPane root = new GridPane();
			double omega = 2.0 * Math.PI * frequency;

			// Gives the modulation lifetime sqrt(1/m^2 - 1)/omega and the phase lifetime
			// tan(phase)/omega. For x = y = 0.5, m^2 is 0.5 and the phase is 45 degrees, so both
			// equal 1/omega, about 7.96 ns at 20 MHz.
			double mod = Math.sqrt(x * x + y * y);
			double phase = Math.atan2(y, x);
			double modLifeTime = Math.sqrt((1.0 / (mod * mod)) - 1) / omega;
			double phaseLifeTime = Math.tan(phase) / omega;

			root.add(new Text("Mod. Lifetime : "), 0, 0);
			root.add(new Text(String.format("%.2f%s", (modLifeTime / unitScale), unitName)), 1, 0);
			root.add(new Text("Phase Lifetime : "), 0, 1);
			root.add(new Text(String.format("%.2f%s", (phaseLifeTime / unitScale), unitName)), 1, 1);

			return root;
		});
		chart.getPlugins().add(mouseValueDisplayer);
		chart.getPlugins().add(new PhasorPlotMarkerPlugin());
        chart.getPlugins().add(new ChartScreenshotExportPlugin());

		return chart;
	}

	public static List<double[]> createDatas(MdaImage image, DataIterable roi) {
		// With 0.001-wide cells, 1000 cells per axis cover 0 up to just under 1; processPix drops
		// points at 1 or beyond.
		final int DIMENSION = 1000;
		// Data container
		double[][][] dataMap = new double[DIMENSION][DIMENSION][];

		List<double[]> datas = new ArrayList<>();
		// A null ROI means every pixel of the image is binned; otherwise only the ROI's points are
		// visited.
		RoiData roiData = roi == null ? null : roi.getRoi();

		ImageData imageData = image.getData();

		// Suppose a structure of the image : index 0 : intensity ; 1 : mod ; 2 : phase
		List<MdaImage> siblingImages = image.getSiblingImages();
		ImageData modData = null;
		ImageData phaseData = null;
		// Mod and phase are read only when at least three siblings exist; otherwise the result is
		// an empty list.
		if (1 < siblingImages.size()) {
			if (2 < siblingImages.size()) {
				modData = siblingImages.get(1).getData();
				phaseData = siblingImages.get(2).getData();
			}
		} 
		if (modData != null && phaseData != null) {
			if (roiData != null) {
				// processPix takes y before x, hence point.y then point.x.
				for (PointInt point : roiData)
					processPix(RESOLUTATION, dataMap, datas, modData, phaseData, point.y, point.x);
			} else {
				for (int y = 0; y < imageData.getHeight(); y++) {
					for (int x = 0; x < imageData.getWidth(); x++) {
						processPix(RESOLUTATION, dataMap, datas, modData, phaseData, y, x);
					}
				}
			}
		}
		// Cells are listed in the order they were first hit; the arrays are shared with dataMap,
		// so each holds its final count.
		return datas;
	}

	/**
	 * Adds the phasor coordinates of one pixel to the histogram map, creating
	 * the entry on first hit and incrementing its count.
	 * 
	 * @param resolutation size of one histogram cell
	 * @param dataMap      histogram cells indexed by [y][x]
	 * @param datas        list of created cells given to the chart
	 * @param modData      modulus image
	 * @param phaseData    phase image
	 * @param y
	 * @param x
	 */
	protected static void processPix(double resolutation, double[][][] dataMap, List<double[]> datas,
	ImageData modData, ImageData phaseData, int y, int x) {

		// modulus
		double mod = modData.getDoubleValue(x, y);
		// phase
		double phase = phaseData.getDoubleValue(x, y);

		if (Double.isFinite(mod) && Double.isFinite(phase)) {

			// The cast truncates toward zero, then negative indices are mirrored. Example: mod 0.5
			// and phase pi/3 give 0.25 and 0.4330, so cell x 250, y 433, stored as point (0.25,
			// 0.433).
			int xMapIdx = (int) (mod * Math.cos(phase) / resolutation);
			int yMapIdx = (int) (mod * Math.sin(phase) / resolutation);
			if (xMapIdx < 0)
				xMapIdx = -xMapIdx;
			if (yMapIdx < 0)
				yMapIdx = -yMapIdx;

			// Negating Integer.MIN_VALUE, which a cast of a huge negative value yields, leaves it
			// negative, so the >= 0 tests still reject such pixels; indices of 1000 or more are
			// skipped.
			if (yMapIdx >= 0 && yMapIdx < dataMap.length && xMapIdx >= 0 && xMapIdx < dataMap[yMapIdx].length) {

				// Only the first hit creates the cell and adds it to datas; later hits just raise
				// its count, so no cell enters the list twice.
				if (dataMap[yMapIdx][xMapIdx] == null) {
					double[] data = new double[DATA_SIZE];
					data[0] = xMapIdx * resolutation;
					data[1] = yMapIdx * resolutation;
					// Initialise at 0
					data[2] = 0;
					dataMap[yMapIdx][xMapIdx] = data;
					datas.add(data);
				}

				// Increment the number
				dataMap[yMapIdx][xMapIdx][2]++;

			}
		}
	}

	@Override
	protected XYChartPreview createPreviewChart() {
		return null;
	}
}
