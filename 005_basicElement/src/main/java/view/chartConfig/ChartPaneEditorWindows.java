package view.chartConfig;

import com.galrolia.utils.fx.undecorator2.InscStage;

import controller.configuration.chart.ChartPaneCtrl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import test.configGenerator.chart.data.ChartGeneratorParameters;

import utils.Utilities;

public class ChartPaneEditorWindows {
	
	private static InscStage stage;
	private static ChartPaneCtrl ctrl;
	
	private static Consumer<List<ChartGeneratorParameters>> onConfirmed;
	private static Runnable onCancelled;
	private static ChartPaneEditor chartPaneEditor;
	
	public static void editChartPane(ChartPaneCtrl ctrl) {
		editChartPane(ctrl, null, null, null);
	}
	
	/**
	 * The callbacks are stored in static fields, so each call replaces those of the previous call
	 * even when ctrl is null. With a null ctrl nothing is shown.
	 */
	public static void editChartPane(ChartPaneCtrl ctrl, Consumer<List<ChartGeneratorParameters>> onConfirmed, Runnable onCancelled, List<ChartGeneratorParameters> charts) {
		
		ChartPaneEditorWindows.onConfirmed = onConfirmed;
		ChartPaneEditorWindows.onCancelled = onCancelled;
		
		if (ctrl != null) {
			
			ChartPaneEditorWindows.ctrl = ctrl;
			// Each call builds a new editor and stage; the static fields always refer to the last
			// one opened.
			Stage stageLoc = getStage();
			
			if (charts != null) {
				// A null chart list opens the editor empty.
				chartPaneEditor.setChartParams(charts);
			} else {
				chartPaneEditor.setChartParams(new ArrayList<>());
			}
			
			stageLoc.show();
			
		}
	}
	
	private static InscStage getStage() {
		
		chartPaneEditor = new ChartPaneEditor();
		
		Button confirmBtn = new Button("Confirm");
		confirmBtn.setOnAction(event -> {
			List<ChartGeneratorParameters> charts = chartPaneEditor.getChartGeneratorsParams();
			
			// An exception from the callback is printed and does not stop the charts from reaching
			// ctrl or the window from closing.
			if(onConfirmed != null) {
				try {
					onConfirmed.accept(charts);
				} catch (Exception ex) { ex.printStackTrace(); }
			}
			
			// Uses the static ctrl, which is the one given in the latest editChartPane call.
			ctrl.setCharts(charts);
			stage.close();
		});
		
		Button cancelBtn = new Button("Cancel");
		cancelBtn.setOnAction(event -> {
			if(onCancelled != null) {
				try {
					onCancelled.run();
				} catch (Exception ex) { ex.printStackTrace(); }
			}
			// Closing through Cancel leaves ctrl charts unchanged.
			stage.close();
		});
		
		
		confirmBtn.getStyleClass().add("button-primary");
		cancelBtn.getStyleClass().add("button-secondary");
		
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");

		VBox root = new VBox(chartPaneEditor, confirmCancelPane);
		VBox.setVgrow(chartPaneEditor, Priority.ALWAYS);
		root.getStyleClass().add("chartPaneEditorRootWindow");
		
		stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
		stage.setWidth(900);
		stage.setHeight(600);
		
		return stage;
	}
}
