/*
 * A chart-fx plugin that adds two buttons to the chart's toolbar: one saves a snapshot of the
 * chart content as a PNG file chosen in a save dialog, and one puts that snapshot on the system
 * clipboard. Both buttons sit in one HBox that follows the plugin from chart to chart. It is taken
 * from the old chart's toolbar and added to the new one only when isAddButtonsToToolBar is true.
 * Each export reports its outcome in a popup.
 */
package basicElement.fxElement.chart.chartfxlib;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscFileChooser;

import de.gsi.chart.Chart;
import de.gsi.chart.plugins.ChartPlugin;
import de.gsi.chart.utils.WriteFxImage;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Button;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;

import main.application.MainWindow;

import org.controlsfx.control.action.Action;

public class ChartScreenshotExportPlugin extends ChartPlugin {
	
	private HBox toolbar;
	
	public ChartScreenshotExportPlugin() {
		toolbar = new HBox();
		
		Button exportFileBtn = new Button("Export in File");
		exportFileBtn.setOnAction(e -> exportFile());
		
		Button exportClipBoardBtn = new Button("Export in Clipboard");
		exportClipBoardBtn.setOnAction(e -> exportClipBoard());
		
		toolbar.getChildren().addAll(exportFileBtn, exportClipBoardBtn);
		
		chartProperty().addListener((ChangeListener) (obs, oldValue, newValue) -> {
			Chart oldChart = (Chart)oldValue;
			Chart newChart = (Chart)newValue;
			if(oldChart!=null) {
				oldChart.getToolBar().getChildren().remove(toolbar);
				// Also clears the bottom slot of the old chart's plot area.
				oldChart.getPlotArea().setBottom(null);
			}
			if(newChart != null && isAddButtonsToToolBar()) {
				newChart.getToolBar().getChildren().add(toolbar);
			}
		});
	}
	
	private void exportClipBoard() {
		Clipboard clipboard = Clipboard.getSystemClipboard();
		ClipboardContent content = new ClipboardContent();
		
		// The snapshot is taken at click time with default snapshot parameters.
		content.putImage(getChart().getContent().snapshot(null, null));
		clipboard.setContent(content);
		
		MainWindow.displayPopUp(I18N.get(662));
	}

	public void exportFile() {
		InscFileChooser chooser = new InscFileChooser();
		chooser.addExtensionFilter("PNG", "*.png");
		// The chart's id becomes the suggested file name.
		chooser.setInitialFileName(getChart().getId());
		File file = chooser.showSaveDialog(getChart().getScene().getWindow());
		
		// A null file means the dialog was cancelled, so nothing is written.
		if(file != null) {
			exportFile(file);
		}
	}

	/**
	 * Can be called directly with a target file to skip the dialog. On success the popup offers an
	 * action that opens the file in the desktop's default application; on failure an error popup
	 * shows the exception message.
	 */
	public void exportFile(File file) {
		WritableImage snapshot = getChart().getContent().snapshot(null, null);
		
		try {
			WriteFxImage.savePng(snapshot, file);
			MainWindow.displayPopUp(I18N.get(661), new Action(I18N.get(701), evt -> {
				try {
					Desktop.getDesktop().open(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}));
		} catch (IOException e) {
			MainWindow.displayErrorPopUp(I18N.get(304, e.getMessage()));
			e.printStackTrace();
		}
	}
	
}
