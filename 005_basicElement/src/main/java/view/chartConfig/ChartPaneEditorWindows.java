/*
 * Opens a window on the secondary screen where a ChartPaneEditor edits a list of chart generator
 * parameters, with Confirm and Cancel buttons. editChartPane stores the ctrl and callbacks in
 * static fields. getStage builds a fresh editor and stage on each call and copies those fields
 * into locals, so each window's buttons use the values of their own call. Confirm passes the
 * edited list to the callback and then to the ctrl, while Cancel only runs its callback.
 */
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
	 * Each window keeps the ctrl and callbacks of the call that opened it. With a null ctrl nothing
	 * is shown.
	 */
	public static void editChartPane(ChartPaneCtrl ctrl, Consumer<List<ChartGeneratorParameters>> onConfirmed, Runnable onCancelled, List<ChartGeneratorParameters> charts) {
		
		// These are overwritten even when ctrl is null and no window opens.
		ChartPaneEditorWindows.onConfirmed = onConfirmed;
		ChartPaneEditorWindows.onCancelled = onCancelled;
		
		if (ctrl != null) {
			
			ChartPaneEditorWindows.ctrl = ctrl;
			Stage stageLoc = getStage();
			
			// A null list opens the editor empty.
			if (charts != null) {
				chartPaneEditor.setChartParams(charts);
			} else {
				chartPaneEditor.setChartParams(new ArrayList<>());
			}
			
			stageLoc.show();
			
		}
	}
	
	private static InscStage getStage() {
		
		// getStage has to run before setChartParams in the caller, because it replaces the static
		// editor with the one placed in this window.
		chartPaneEditor = new ChartPaneEditor();
		ChartPaneEditor editor = chartPaneEditor;
		ChartPaneCtrl ctrlLoc = ctrl;
		Consumer<List<ChartGeneratorParameters>> onConfirmedLoc = onConfirmed;
		Runnable onCancelledLoc = onCancelled;
		// The handlers below are created before the stage exists, so they reach it through this
		// one-slot array, which is filled once the stage is built.
		InscStage[] stageRef = new InscStage[1];
		
		Button confirmBtn = new Button("Confirm");
		confirmBtn.setOnAction(event -> {
			List<ChartGeneratorParameters> charts = editor.getChartGeneratorsParams();
			
			if(onConfirmedLoc != null) {
				// A failing callback is only printed. The charts are still set on the ctrl and the
				// window still closes.
				try {
					onConfirmedLoc.accept(charts);
				} catch (Exception ex) { ex.printStackTrace(); }
			}
			
			ctrlLoc.setCharts(charts);
			stageRef[0].close();
		});
		
		Button cancelBtn = new Button("Cancel");
		cancelBtn.setOnAction(event -> {
			if(onCancelledLoc != null) {
				try {
					onCancelledLoc.run();
				} catch (Exception ex) { ex.printStackTrace(); }
			}
			stageRef[0].close();
		});
		
		
		confirmBtn.getStyleClass().add("button-primary");
		cancelBtn.getStyleClass().add("button-secondary");
		
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");

		VBox root = new VBox(chartPaneEditor, confirmCancelPane);
		VBox.setVgrow(chartPaneEditor, Priority.ALWAYS);
		root.getStyleClass().add("chartPaneEditorRootWindow");
		
		stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
		stageRef[0] = stage;
		stage.setWidth(900);
		stage.setHeight(600);
		
		return stage;
	}
}
