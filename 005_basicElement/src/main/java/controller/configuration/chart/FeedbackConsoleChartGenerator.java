/*
 * Shows the text that Python acquisition scripts write to their standard and error streams in a
 * console panel. The constructor attaches the console's output and error sinks to the shared
 * static streams of PythonScriptAcquisitionModifier, and clear() detaches them and disposes the
 * console. clear() must therefore be called when the chart is discarded, or the shared streams
 * keep writing into a dead console.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;
import basicElement.mda.summary.PythonScriptAcquisitionModifier;

import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.ImageViewChartManager;

import java.util.Collection;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

import main.application.CssFiles;

import test.configGenerator.chart.data.ChartGeneratorParameters;

import view.postAcquisition.mda.ScriptConsole;

/**
 * A chart for feedback console output
 * 
 *
 */
public class FeedbackConsoleChartGenerator extends ChartGeneratorImpl<Node> {

	private ImageView iv = new ImageView();
	private ScriptConsole scriptConsole;

	public FeedbackConsoleChartGenerator(ChartGeneratorParameters generatorFactory, ChartPaneCtrl chartPaneCtrl) {
		super(generatorFactory, chartPaneCtrl);		
		iv.setPreserveRatio(true);
		// The console is created here rather than in createChartNode so its sinks exist before
		// being registered on the shared streams just below.
		scriptConsole = new ScriptConsole();
		
		PythonScriptAcquisitionModifier.outStream.addOutputStream(scriptConsole.getOut());
		PythonScriptAcquisitionModifier.errStream.addOutputStream(scriptConsole.getErr());
	}

	@Override
	protected Collection<ChartDataManager> createChartManager() {
		return List.of(new ImageViewChartManager(getFactory().getName(), iv));
	}

	@Override
	protected Node createChartNode() {			
		StackPane root = new StackPane(scriptConsole.getNode());		
		root.getStyleClass().add("feedbackConsoleChart");
		// The console stylesheet is added on this root, so it reaches only this chart's nodes.
		root.getStylesheets().add(CssFiles.CONSOLE);
		return root;
	}

	@Override
	protected XYChartPreview createPreviewChart() {
		return null;
	}

	@Override
	public boolean isMultipleImageChart() {
		return false;
	}

	@Override
	public boolean isStackImage() {
		return false;
	}
	
	@Override
	public void clear() {
		// The sinks are removed before dispose(), so the shared streams never write into a
		// disposed console.
		super.clear();		
		PythonScriptAcquisitionModifier.outStream.removeOutputStream(scriptConsole.getOut());
		PythonScriptAcquisitionModifier.errStream.removeOutputStream(scriptConsole.getErr());
		scriptConsole.dispose();
	}
}
