/*
 * Adds an "Export CSV" button to the chart's toolbar that writes every dataset of the chart to a
 * file picked by the user. The file has two columns, x and y, per dataset, with one header row of
 * names and one of column labels. initSaveDir is static, so the last folder used is shared by
 * every instance of the plugin. On success a popup offers to open the folder, and any failure is
 * shown in an error dialog.
 */
package basicElement.fxElement.chart.chartfxlib;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscFileChooser;

import de.gsi.chart.Chart;
import de.gsi.chart.plugins.ChartPlugin;
import de.gsi.dataset.DataSet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.List;

import javafx.scene.control.Button;

import main.application.Appli;
import main.application.MainWindow;

import org.controlsfx.control.action.Action;

import utils.Utilities;

/**
 * Chart plugin to export chart to csv
 */
public class ExportChartPlugin extends ChartPlugin {

    private static File initSaveDir;

    public ExportChartPlugin() {
        Button exportCsvBtn = new Button("Export CSV");
        exportCsvBtn.setOnAction(ev -> exportAsCsv());

        // The button follows the plugin's chart: it is removed from the old chart, whose plot-area
        // bottom is also cleared, and added to the new one.
        chartProperty().addListener((ob, ov, nv) -> {
            Chart oldChart = ov;
            Chart newChart = nv;

            if (oldChart != null) {
                oldChart.getToolBar().getChildren().remove(exportCsvBtn);
                oldChart.getPlotArea().setBottom(null);
            }
            if (newChart != null) {
                // The button is added only when adding buttons to the toolbar is enabled.
                if (isAddButtonsToToolBar()) {
                    newChart.getToolBar().getChildren().add(exportCsvBtn);
                }
            }
        });
    }

    private static void setInitSaveDir(File initSaveDir) {
        ExportChartPlugin.initSaveDir = initSaveDir;
    }

    private void exportAsCsv() {
        InscFileChooser chooser = new InscFileChooser();
        chooser.addExtensionFilter("CSV", "*.csv");
        chooser.setInitialDirectory(initSaveDir);
        File saveFile = chooser.showSaveDialog(getChart().getScene().getWindow());
        if (saveFile != null) {
            // The next dialog opens in the folder of this file.
            setInitSaveDir(saveFile.getParentFile());

            List<DataSet> datasets = getChart().getAllDatasets();
            //Find the max number of data points
            int dataNb = 0;
            for (DataSet dataset : datasets) {
                dataNb = Math.max(dataNb, dataset.getDataCount());
            }

            try (BufferedWriter writer = new BufferedWriter(new FileWriter(saveFile))) {
                //Write headers
                for (DataSet dataset : datasets) {
                    // Each name is followed by ",," so it spans that dataset's x and y columns.
                    writer.append(dataset.getName());
                    writer.append(",,");
                }
                writer.newLine();
                for (int i = 0; i < datasets.size(); i++) {
                    writer.append("x,y,");
                }
                writer.newLine();

                for (int dataIdx = 0; dataIdx < dataNb; dataIdx++) {
                    for (DataSet dataset : datasets) {
                        // Shorter datasets leave empty cells
                        if (dataIdx >= dataset.getDataCount()) {
                            writer.append(",,");
                            continue;
                        }
                        // Dimension 0 is x and dimension 1 is y; each pair ends with a comma, so
                        // every row has a trailing one.
                        writer.append(dataset.get(0, dataIdx) + ",");
                        writer.append(dataset.get(1, dataIdx) + ",");
                    }
                    writer.newLine();
                }

                MainWindow.displayPopUp(I18N.get(203, saveFile.getAbsolutePath()), 4D,
                        new Action(I18N.get(701), ev -> Utilities.openInExplorer(saveFile.getParentFile().getAbsolutePath())));
            } catch (Exception e) {
                // Any exception, including I/O errors while writing, is printed and reported with
                // its message.
                e.printStackTrace();
                DisplayError.display(Appli.getStage(), I18N.get(300, e.getMessage()));
            }
        }
    }
}
