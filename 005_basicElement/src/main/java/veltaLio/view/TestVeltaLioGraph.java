/*
 * Test window for building an acquisition graph and dry-running it. start loads resources and
 * device configuration, then creates a graph model on a VeltaLioCellManager and a view of that
 * model. Buttons import and export the graph as JSON, run the data manager's validation, and
 * generate a sequence from the Start and End nodes. Sequence generation prints the images, the
 * final context and the MDA summaries to standard output.
 */
package veltaLio.view;

import basicElement.device.AllDevices;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.SimpleImageParameters;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.StatusParam;
import com.galrolia.graph.Cell;
import com.galrolia.graph.CellDataManager;
import com.galrolia.graph.GraphModel;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscFileChooser;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;
import veltaLio.model.ComplexAcquisition;
import veltaLio.model.ComplexAcquisitionImpl;
import veltaLio.model.node.AcqEndNode;
import veltaLio.model.node.AcqNode;
import veltaLio.model.node.AcqStartNode;
import veltaLio.model.node.VeltaLioNodeType;

import java.io.File;
import java.util.Map;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import main.application.Appli;
import main.application.CssFiles;
import main.application.Resources;
import main.application.ResourcesImagesIIS;

import org.json.JSONObject;

public class TestVeltaLioGraph extends TestGraph {

	@Override
	public void start(Stage primaryStage) throws Exception {
		// Called first so that the stylesheet refresher and the scene listener are in place before
		// the scene is set at the end of this method.
		super.start(primaryStage);

		// Resources must be initialized and reloaded before AllDevices reads the microscope
		// configuration and the parent folder of the interface file.
		Resources.initialize();
		Resources.reloadResourceFiles();

		AllDevices.updateConfig(Resources.getMicroscopeConfig(), Resources.getConfigPathFile().getInterfaceFile().getParent());

		// The graph model and the Validate button share this data manager instance.
		CellDataManager<AcqNode, Void> dataManager = new VeltaLioCellManager();
		GraphModel<AcqNode, Void> graph = new GraphModel<AcqNode, Void>(dataManager);

		VeltaLioGraphView graphView = new VeltaLioGraphView(graph);

		Button importBtn = new Button("Import");
		importBtn.setOnAction(event -> {
			InscFileChooser chooser = new InscFileChooser();
			chooser.addExtensionFilter("JSON", "*.json");
			File file = chooser.showOpenDialog(primaryStage);

			if (file != null) {
				try {
					JSONObject json = new JSONObject(FileUtils.readFile(file));
					// Each cell's JSON becomes a node through VeltaLioNodeType.createAcqNode.
					// Edges carry no data (Void), so their factory returns null.
					graph.importGraph(json, cellJson -> VeltaLioNodeType.createAcqNode(cellJson), edgeJson -> null);
					UtilitiesFX.displayPopUp(primaryStage, I18N.get(392), 2);
				} catch (Exception e) {
					// A read or parse failure is printed and shown in an error dialog over Appli's
					// stage, and the graph is left as the import call left it.
					e.printStackTrace();
					DisplayError.display(Appli.getStage(), e);
				}
			}
		});
		Button exportBtn = new Button("Export");
		exportBtn.setOnAction(event -> {
			InscFileChooser chooser = new InscFileChooser();
			chooser.addExtensionFilter("JSON", "*.json");
			File file = chooser.showSaveDialog(primaryStage);

			if (file != null) {
				try {
					// Only the cell data is serialized, through each node's toJson. toString(4)
					// indents the JSON by four spaces per nesting level.
					String text = graph.toJson(cellData -> cellData.toJson(), edgeData -> null).toString(4);
					FileUtils.saveFile(file, text);
					UtilitiesFX.displayPopUp(primaryStage, I18N.get(291), 2);
				} catch (Exception ex) {
					DisplayError.display(Appli.getStage(), ex);
				}
			}
		});

		Button validateBtn = new Button("Validate Graph");
		validateBtn.setOnAction(event -> {
			System.out.println("Graph Validation");
			dataManager.validateGraph(graph);
			System.out.println();
		});
		Button createSeqBtn = new Button("Create Sequence");
		createSeqBtn.setOnAction(event -> {
			System.out.println("Generate Sequence :");
			AcqStartNode start = null;
			AcqEndNode end = null;

			// Every node gets generationDone before the search. If there are several Start or End
			// nodes, the last one iterated is used.
			for (Cell<AcqNode, Void> cell : graph.getCells()) {
				AcqNode data = cell.getData();
				data.generationDone();
				if (data instanceof AcqStartNode) {
					start = (AcqStartNode) data;
				} else if (data instanceof AcqEndNode) {
					end = (AcqEndNode) data;
				}
			}

			// Both ends are required. Without them, nothing is generated and the handler only
			// prints "No sequence found".
			if (start != null && end != null) {
				ComplexAcquisition complexAcquisition = new ComplexAcquisitionImpl(graph);
				complexAcquisition.setStart(start);
				complexAcquisition.setEnd(end);
				try {
					AcqContext context = complexAcquisition.startAcquisition();
					// The context is checked before anything is printed, so the listing below only
					// runs after a successful check.
					context.checkGenerationSuccessful();
					System.out.println("Image in sequence : " + context.getImages().size());
					for (SimpleImageParameters image : context.getImages()) {
						System.out.println("\t" + image.getIndex());
						for (StatusParam param : image.getStatus().getParamList()) {
							System.out.println("\t\t" + param.getSubDeviceId() + " " + param.getValue());
						}
					}
					System.out.println("Final Context : ");
					for (Map.Entry<String, Object> entry : context.getContextMap().entrySet()) {
						System.out.println("\t" + entry.getKey() + " : " + entry.getValue());
					}

					System.out.println("Equivalent MDA :");
					for (MdaSummary summary : context.getSummaryList()) {
						System.out.println(summary);
					}
				} catch (AcquisitionException | GalroliaException e) {
					System.out.println("Error in sequence generation");
					e.printStackTrace();
				}
			} else {
				System.out.println("No sequence found");
			}
			System.out.println();
		});

		// ALWAYS gives the graph view all extra height, and the two button rows keep their
		// preferred height.
		VBox.setVgrow(graphView, Priority.ALWAYS);
		Scene scene = new Scene(new VBox(graphView, new HBox(importBtn, exportBtn), new HBox(validateBtn, createSeqBtn)));

		// The theme sheet is added before the shared CSS files.
		scene.getStylesheets().add(CssFiles.getTheme());
		scene.getStylesheets().addAll(CssFiles.ALL_FILES);

		primaryStage.setTitle("Complex Acquisition");
		primaryStage.setHeight(600);
		primaryStage.setWidth(900);
		primaryStage.setScene(scene);
		primaryStage.getIcons().add(ResourcesImagesIIS.getImage("logoBrain.png"));
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}

}
