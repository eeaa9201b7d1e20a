/*
 * Base for XY chart generators that keeps the chart type and an image stream. The stream is first
 * taken from the generator parameters, and setStream can replace it. Subclasses supply their
 * managers through createChartManagerImpl, and the final createChartManager then gives the current
 * stream to every RoiChartsManager among them.
 */
package controller.configuration.chart;

import basicElement.mda.postAcquisition.ImageStreamStep;

import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.RoiChartsManager;

import de.gsi.chart.XYChart;

import java.util.Collection;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

public abstract class XYChartGenerator<T extends XYChart> extends ChartGeneratorImpl<T> {
	
	
	private ImageStreamStep stream;
	
	private ChartType type;

	public XYChartGenerator(ChartGeneratorParameters generatorFactory,ChartPaneCtrl chartPaneCtrl, ChartType type) {
		super(generatorFactory,chartPaneCtrl);
		this.type = type;
		this.stream = generatorFactory.getStream();
	}
	
	public void setStream(ImageStreamStep stream) {
		this.stream = stream;
	}
	
	@Override
	protected final Collection<ChartDataManager> createChartManager() {
		Collection<ChartDataManager> managers = createChartManagerImpl();
		for(ChartDataManager manager : managers) {
			if(manager instanceof RoiChartsManager) {
				((RoiChartsManager)manager).setStream(stream);
			}
		}
		return managers;
	}
	
	protected abstract Collection<ChartDataManager> createChartManagerImpl();
	
	@Override
	public boolean isMultipleImageChart() {
		// Both flags come from the chart type given at construction, unless a subclass overrides
		// them.
		return type.isMultipleImageChart();
	}

	@Override
	public boolean isStackImage() {
		return type.isStackImage();
	}

	public ImageStreamStep getStream() {
		return stream;
	}
}
