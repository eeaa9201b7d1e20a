/*
 * Base for chart generators that reads name, grid layout, legend and threshold settings from a
 * ChartGeneratorParameters object and builds the chart pieces on first request. Subclasses supply
 * the data managers, node and preview through the abstract create methods, and the getters call
 * each one once and cache the result in a field. The preview is only built when showPreview
 * returns true, which is false here unless a subclass overrides it, and clear only acts on a
 * preview that was already built.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;

import controller.postAcquisition.ChartDataManager;

import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.layout.Priority;

import test.configGenerator.chart.data.ChartGeneratorParameters;

public abstract class ChartGeneratorImpl<T extends Node> implements ChartGenerator {

	private Collection<ChartDataManager> chartManager;
	private T chartNode;

	private ChartPaneCtrl chartPaneCtrl;
	private XYChartPreview previewChart;
	private ChartGeneratorParameters generatorFactory;

	/**
	 * Both arguments are stored as given; nothing is built until a getter is called.
	 */
	public ChartGeneratorImpl(ChartGeneratorParameters generatorData, ChartPaneCtrl chartPaneCtrl) {
		this.chartPaneCtrl = chartPaneCtrl;
		this.generatorFactory = generatorData;
	}

	@Override
	public Collection<ChartDataManager> getChartManager() {
		// Lazy creation: the first call builds the managers and later calls return the same
		// collection. No locking guards this check.
		if (chartManager == null) {
			chartManager = createChartManager();
		}
		return chartManager;
	}

	protected abstract Collection<ChartDataManager> createChartManager();

	@Override
	public T getChartNode() {
		if (chartNode == null) {
			chartNode = createChartNode();
		}
		return chartNode;
	}

	protected String getXAxisName() {
		return getFactory().getxAxisName();
	};

	protected String getYAxisName() {
		return getFactory().getyAxisName();
	};

	protected boolean isLegendShown() {
		return getFactory().isLegendShown();
	};

	/**
	 * Returns the cached node without triggering creation, so it yields null before getChartNode
	 * has been called.
	 */
	protected T getChartNodeField() {
		return chartNode;
	}

	@Override
	public boolean showPreview() {
		return false;
	}

	protected ChartGeneratorParameters getFactory() {
		return generatorFactory;
	}

	protected abstract T createChartNode();

	@Override
	public String getChartName() {
		return getFactory().getName();
	}

	@Override
	public int getRowIndex() {
		return getFactory().getRowIndex();
	}

	@Override
	public int getRowSpan() {
		return getFactory().getRowSpan();
	}

	@Override
	public int getColumnIndex() {
		return getFactory().getColumnIndex();
	}

	@Override
	public int getColumnSpan() {
		return getFactory().getColumnSpan();
	}

	@Override
	public String getLegendPrefix() {
		return getFactory().getLegendPrefix();
	}

	@Override
	public Priority getvPriority() {
		return getFactory().getvPriority();
	}

	@Override
	public Priority gethPriority() {
		return getFactory().gethPriority();
	}

	@Override
	public double getThresholdMin() {
		return getFactory().getThresholdMin();
	}

	@Override
	public double getThresholdMax() {
		return getFactory().getThresholdMax();
	}

	protected ChartPaneCtrl getChartPaneCtrl() {
		return chartPaneCtrl;
	}

	@Override
	public XYChartPreview getPreview() {
		// Both the null check and showPreview gate creation, so with showPreview false this
		// returns null on every call.
		if (previewChart == null && showPreview()) {
			previewChart = createPreviewChart();
		}
		return previewChart;
	};

	protected abstract XYChartPreview createPreviewChart();

	@Override
	public void clear() {
		if (previewChart != null) {
			previewChart.clear();
		}
	}

}
