/*
 * Plots, for each source image of an image, its mean over the whole image or over an ROI. The
 * values are scaled so the largest mean becomes 1. Manager creation reuses XYGenericChartGenerator
 * and only adjusts its ROI managers.
 */
package controller.configuration.chart;

import basicElement.imageTreatment.ImageStatistic;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;

import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.RoiChartsManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

public class SrcMeanChartGenerator extends XYGenericChartGenerator {

	public SrcMeanChartGenerator(ChartGeneratorParameters generatorFactory,
			ChartPaneCtrl chartPaneCtrl, ChartType type) {
		super(generatorFactory,chartPaneCtrl,type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		// Keeps the managers built by the parent and sets a null x index adjuster on the
		// RoiChartsManager ones.
		Collection<ChartDataManager> managers = super.createChartManagerImpl();
		for(ChartDataManager manager : managers) {
			if(manager instanceof RoiChartsManager) {
				((RoiChartsManager)manager).setxIndexAdjuster(null);
			}
		}
		return managers;
	}
	
	@Override
	protected List<double[]> createDatas(MdaImage image, DataIterable roi) {
		// Points use a 1-based source index as x. For example, means 10, 20 and 5 give (1,0.5),
		// (2,1) and (3,0.25) after the division by the maximum of 20. An image with no source
		// images gives an empty list.
		List<double[]> datas = new ArrayList<>();
		int idx = 1;
		double max = Double.NaN;
		for(MdaImage srcImage : image.getSrcImages()) {
			double data = roi == null ? srcImage.getAverage(null) : 
				ImageStatistic.imageMean(roi.getDataIterable(srcImage.getData()));
			datas.add(new double[] {idx, data});
			idx++;
			if (Double.isNaN(max) || max < data) {
				max = data;
			}
		}
		for(double[] xy : datas) {
			 xy[1] /= max; 
		}
		return datas;
	}
}
