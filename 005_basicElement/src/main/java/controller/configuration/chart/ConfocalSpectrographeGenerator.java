/*
 * Builds an XY chart of spectrograph intensity for confocal images, summing the per-pixel spectra
 * stored in the image tags over a ROI or over the whole image. The data manager wraps
 * createHistoDatas in a ChartDataCreator2, and useSpectroCalibration turns the summed array into
 * points, mapping pixel indices to wavelengths when a calibration is found. The ROI plugin built
 * with the chart node is kept in a field so the data processor generator can read it later.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;
import basicElement.fxElement.chart.calibration.SpectrographeCalibration;
import basicElement.fxElement.chart.calibration.SpectrographeCalibrationManager;
import basicElement.fxElement.chart.chartfxlib.DefaultMouseValueDisplayer;
import basicElement.fxElement.chart.chartfxlib.ExportChartPlugin;
import basicElement.fxElement.chart.chartfxlib.MouseValueDisplayer;
import basicElement.fxElement.chart.chartfxlib.MyZoomer;
import basicElement.fxElement.chart.chartfxlib.ReducingLineRendererLegend;
import basicElement.fxElement.chart.chartfxlib.RoiChartPlugin;
import basicElement.fxElement.chart.chartfxlib.StylableXYChart;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.dataProcessor.ConfocalSpectroProcessor;
import basicElement.mda.postAcquisition.dataProcessor.utils.ChartDataProcessorGenerator;
import basicElement.mda.postAcquisition.dataProcessor.utils.ConfocalIntegralRatioProcess;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;
import basicElement.roi.PointInt;

import controller.postAcquisition.ChartDataCreator2;
import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.RoiChartsManager;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.scene.control.ToggleGroup;

import main.application.Resources;

import org.json.JSONObject;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

import utils.Statistics;

public class ConfocalSpectrographeGenerator extends XYChartGenerator<XYChart> {

	private static final int DATA_SIZE = 2;
	/**
	 * Assigned in createChartNode; null until the chart node exists.
	 */
	private RoiChartPlugin roiChartPlugin;

	public ConfocalSpectrographeGenerator(ChartGeneratorParameters generatorFactory, ChartPaneCtrl chartPaneCtrl,
			ChartType type) {
		super(generatorFactory, chartPaneCtrl, type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		// getChartNode is called here, so creating the managers also builds the chart and its ROI
		// plugin.
		RoiChartsManager roiChartsManager = new RoiChartsManager(getChartNode(), new ChartDataCreator2(DATA_SIZE) {

			@Override
			protected List<double[]> createDataImpl(MdaImage image, DataIterable roi, int index) {
				return createHistoDatas(image, roi);
			}
		}, getLegendPrefix());
		roiChartsManager.setxIndexAdjuster(null);
		return Arrays.asList(roiChartsManager);
	}

	@Override
	protected XYChart createChartNode() {
		XYChart chart = new StylableXYChart(new DefaultNumericAxis(""), new DefaultNumericAxis(""));

		String title = getChartName();
		if (title != null && !title.trim().isEmpty()) {
			chart.setTitle(title);
		}
		chart.setAnimated(true);
		chart.setLegendVisible(false);
		chart.setId("histoFlimChart");

		chart.getRenderers().setAll(new ReducingLineRendererLegend());

		// Sharing one toggle group makes zoom mode and ROI mode exclusive; ROI mode starts
		// selected.
		ToggleGroup toggleGroup = new ToggleGroup();

		MyZoomer zoomer = new MyZoomer();
		// Zooming by mouse only happens while the zoomer's zoom mode is on.
		zoomer.setZoomInMouseFilter(event -> zoomer.isZoomModeEnabled());
		zoomer.setToggleGroup(toggleGroup);

		roiChartPlugin = new RoiChartPlugin(true, false, true);
		roiChartPlugin.getRoiModeBtn().setToggleGroup(toggleGroup);
		roiChartPlugin.getRoiModeBtn().setSelected(true);

		chart.getPlugins().addAll(roiChartPlugin, zoomer, new ExportChartPlugin(),
				new MouseValueDisplayer(new DefaultMouseValueDisplayer()));
		return chart;
	}

	@Override
	public ChartDataProcessorGenerator getChartDataProcessorGenerator() {
		// The plugin is passed as a supplier, so the field is read when the supplier is called,
		// not when this method runs.
		return new ConfocalIntegralRatioProcess(() -> roiChartPlugin);
	}

	private static List<double[]> createHistoDatas(MdaImage image, DataIterable roi) {
		// Images without spectrograph data in their tags yield an empty list.
		if (ConfocalSpectroProcessor.hasSpectrographe(image.getTags())) {
			double[] datas = null;

			try {
				// A null roi means the whole image: every pixel when the tags are complete,
				// otherwise just the last recorded spectrum position.
				if (roi == null) {
					if (image.isTagsCompleted()) {

						for (int y = 0; y < image.getHeight(); y++) {
							for (int x = 0; x < image.getWidth(); x++) {
								datas = addSpectroToResult(image, datas, x, y);
							}
						}

					} else {
						// image still being acquired: use only the last spectrum position
						int x = image.getTags().optInt("LastSpectroX");
						// A missing key reads as 0 through optInt, so position (0, 0) is used in
						// that case.
						int y = image.getTags().optInt("LastSpectroY");
						datas = addSpectroToResult(image, datas, x, y);
					}
				} else {

					for (PointInt point : roi.getRoi()) {
						datas = addSpectroToResult(image, datas, point.x, point.y);
					}
				}

				return useSpectroCalibration(image, datas);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return Collections.emptyList();
	}

	public static List<double[]> useSpectroCalibration(MdaImage image, double[] datas) {
		if (datas != null) {
			JSONObject tags = image.getTags();
			SpectrographeCalibration calibration = SpectrographeCalibration.getCalibration(tags);
			// A calibration from the tags pairs with the CropXSpectrographe offset, while the
			// fallback calibration from Resources pairs with the image crop read by MMTags.
			int cropX;
			if (calibration == null) {
				SpectrographeCalibrationManager spectroCalibManager = Resources.getChartCalib(
						SpectrographeCalibrationManager.class);
				if (spectroCalibManager != null) {
					calibration = spectroCalibManager.getCurrentCalibration();
				}
				cropX = MMTags.getCropX(tags);
			} else {
				cropX = tags.optInt("CropXSpectrographe");
			}

			// Statistics.normalize is applied to the summed array before the points are built.
			Statistics.normalize(datas);

			List<double[]> res = new ArrayList<>(datas.length);

			if (calibration != null && calibration.isInversed()) {
				// An inversed calibration walks the array backwards: with three values and cropX
				// 10, the x values come out as toLambda(12), toLambda(11), toLambda(10), each
				// paired with its own value.
				for (int i = datas.length - 1; i >= 0; i--) {
					double x = calibration.toLambda(i + cropX);
					res.add(new double[] { x, datas[i] });
				}
			} else {
				for (int i = 0; i < datas.length; i++) {
					double x;
					if (calibration == null) {
						// Without any calibration the x value is the raw index, with no crop
						// offset.
						x = i;

					} else {
						x = calibration.toLambda(i + cropX);
					}
					res.add(new double[] { x, datas[i] });
				}
			}
			return res;
		}
		return Collections.emptyList();
	}

	/**
	 * Adds one pixel's spectrum into the running sum, allocating the array at the first non-null
	 * spectrum and sizing it by that spectrum; positions without a spectrum leave datas unchanged.
	 * Example: spectra [1, 2] and [3, 4] sum to [4, 6].
	 */
	private static double[] addSpectroToResult(MdaImage image, double[] datas, int x, int y) {
		int[] spectrographe = ConfocalSpectroProcessor.getSpectrographe(image.getTags(), x, y);
		if (spectrographe != null) {
			if (datas == null) {
				datas = new double[spectrographe.length];
			}
			for (int i = 0; i < spectrographe.length; i++) {
				datas[i] += spectrographe[i];
			}
		}
		return datas;
	}

	@Override
	public boolean isMultipleImageChart() {
		return false;
	}

	@Override
	protected String getXAxisName() {
		return "Pixel Value";
	}

	@Override
	protected XYChartPreview createPreviewChart() {
		return null;
	}
}
