/*
 * Drives one end-to-end run through the real main window. The test method first brings the graph
 * view into the scene. designAndRun then builds seven cells joined through link, saves them to a
 * JSON file and reads them back, waits for the image count, replays the Start steps and checks the
 * written TIFF. The finally block switches back to the classic sub-tab, so later tests in the same
 * JVM find that sub-tab selected. UI work goes through onFx, and waits poll through
 * SampleMicroscope.waitFor.
 */
package veltaLio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static testsupport.SampleMicroscope.onFx;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.SequenceHandler;
import com.galrolia.graph.Cell;
import com.galrolia.graph.CellInOut;
import com.galrolia.graph.GraphModel;
import com.galrolia.utils.file.FileUtils;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.IfNode;
import veltaLio.model.node.ImageNode;
import veltaLio.model.node.VariableDeclNode;
import veltaLio.model.node.VariableDeclNode.VariableAndValue;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.view.VeltaLioCellManager;
import veltaLio.view.simplifiedView2.TimeParamMultiEdition;

import controller.LoadingAcquisitionCtrl;
import controller.TabSelecterCtrl;
import controller.configuration.mda.MultiMdaCtrl;
import controller.postAcquisition.mda.ImageParameterSequence;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import ij.IJ;

import javafx.scene.Node;
import javafx.scene.control.Button;

import main.application.MainWindow;
import main.application.Resources;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import testsupport.SampleMicroscope;
import view.configuration.mda.ComplexAcquisitionView;
import view.configuration.mda.MultiMdaView;
import view.postAcquisition.dataProcessor.DataProcessorType;

/**
 * Behind the ComplexAcquisition gate: the veltaLio sub-tab's handler, a protocol drawn in the
 * graph (start, MDA, variable, time loop, image, condition looping back, end), the time loop set in
 * the simplified editor, Export and Import through complexProtocols/, Validate (image count), then
 * the Start handler's work after its licence check, up to the written images.
 */
class ComplexAcquisitionJobTest {

	@Test
	void designExportImportValidateAndRunAProtocol(@TempDir Path saveDir) throws Exception {
		SampleMicroscope.startMainWindow();
		// The sub-tab is selected and then shown so that the graph view is in the scene. applyCss
		// runs before the lookup so that nodes created by skins exist when the style class is
		// searched.
		ComplexAcquisitionView veltaLio = onFx(() -> {
			TabSelecterCtrl.selectComplexAcquisition();
			TabSelecterCtrl.showMda();
			MainWindow.getRoot().applyCss();
			return (ComplexAcquisitionView) MainWindow.getRoot().lookup(".veltaLioView");
		});
		try {
			designAndRun(veltaLio, saveDir);
		} finally {
			// back to the classic sub-tab, as its button does
			onFx(() -> {
				TabSelecterCtrl.selectMdaClassic();
				TabSelecterCtrl.showMda();
				return null;
			});
		}
	}

	private static void designAndRun(ComplexAcquisitionView veltaLio, Path saveDir) throws Exception {
		MultiMdaCtrl ctrl = TabSelecterCtrl.getMultiMdaCtrl();
		// Walks up the parents of the graph view to the enclosing MultiMdaView. That view holds
		// the save location, the Start button and the total-image label used below.
		MultiMdaView view = onFx(() -> {
			Node node = veltaLio;
			while (!(node instanceof MultiMdaView)) {
				node = node.getParent();
			}
			return (MultiMdaView) node;
		});
		GraphModel<AcqNode, Void> model = veltaLio.getGraphModel();
		// Builds the loop: start, MDA, a variable step set to 1, time, image, then the condition.
		// The condition's true output leads back to the time cell and its false output leads to
		// the end, so the image is taken once per pass through the time cell.
		onFx(() -> {
			VariableDeclNode variable = new VariableDeclNode();
			variable.setVariables(List.of(new VariableAndValue("step", "1")));
			ImageNode image = new ImageNode();
			image.setCamera(List.of("Camera"));
			image.setExposure(100000);
			IfNode condition = new IfNode();
			condition.setCondition("TimeIndex + step <= TimeMax");
			Cell<AcqNode, Void> start = model.addCell(VeltaLioNodeType.createAcqNode(VeltaLioNodeType.AcquisitionStart));
			Cell<AcqNode, Void> mda = model.addCell(VeltaLioNodeType.createAcqNode(VeltaLioNodeType.MDA));
			Cell<AcqNode, Void> variableCell = model.addCell(variable);
			Cell<AcqNode, Void> time = model.addCell(VeltaLioNodeType.createAcqNode(VeltaLioNodeType.Time));
			Cell<AcqNode, Void> imageCell = model.addCell(image);
			Cell<AcqNode, Void> conditionCell = model.addCell(condition);
			Cell<AcqNode, Void> end = model.addCell(VeltaLioNodeType.createAcqNode(VeltaLioNodeType.AcquisitionEnd));
			link(model, start, VeltaLioCellManager.DEFAULT_OUT_CONNECTION, mda);
			link(model, mda, VeltaLioCellManager.DEFAULT_OUT_CONNECTION, variableCell);
			link(model, variableCell, VeltaLioCellManager.DEFAULT_OUT_CONNECTION, time);
			link(model, time, VeltaLioCellManager.DEFAULT_OUT_CONNECTION, imageCell);
			link(model, imageCell, VeltaLioCellManager.DEFAULT_OUT_CONNECTION, conditionCell);
			link(model, conditionCell, VeltaLioCellManager.CONDITION_OUT_TRUE_CONNECTION, time);
			link(model, conditionCell, VeltaLioCellManager.CONDITION_OUT_FALSE_CONNECTION, end);
			// three time points, typed in the simplified view's time table and confirmed
			veltaLio.applyCss();
			TimeParamMultiEdition timeEditor = (TimeParamMultiEdition) veltaLio.lookupAll(".multiGraphElemParamEditor").stream()
					.filter(TimeParamMultiEdition.class::isInstance).findFirst().orElseThrow();
			// Types 3 into the cycle count of the first row of the time table, then fires the
			// primary button to confirm the edit. The later asserts on 3 images rest on this
			// value.
			timeEditor.getTableView().getItems().get(0).getCycleNbField().getValueFactory().setValue(3);
			((Button) timeEditor.lookup(".button-primary")).fire();
			return null;
		});

		// Export then Import, as the two buttons do with the chosen file
		File file = new File(Resources.getVeltaLioDirectory(), "savedProtocol.json");
		// Each cell is serialised with its own toJson and each edge with no data, indented by 4
		// spaces, into the program's protocol directory. The same file is then imported back, with
		// each node rebuilt from its type by createAcqNode.
		FileUtils.saveFile(file, model.toJson(cellData -> cellData.toJson(), edgeData -> null).toString(4));
		onFx(() -> {
			model.importGraph(new JSONObject(FileUtils.readFile(file)), VeltaLioNodeType::createAcqNode, edgeJson -> null);
			// the processing chosen in the acquisition tab
			ImageStreamStep stream = new ImageStreamStep();
			stream.setDataProcessorGenerator(DataProcessorType.RAW_DATA.getDataProcessorGenerator());
			view.setDataProcAndCharts(new DataProcessorAndCharts("RAW_DATA", stream, "RAW_DATA", Collections.emptyList(), Collections.emptyList()));
			view.saveLocation.onDisk.setSelected(true);
			view.saveLocation.setPath(saveDir.toString());
			ctrl.updateImageNumber();
			return null;
		});
		// The model held these seven cells before the import, and it still holds exactly seven
		// afterwards. So the import replaced the graph rather than adding to it, and it kept the
		// cell order, with MDA second.
		assertEquals(7, model.getCells().size());
		assertEquals("MDA", model.getCells().get(1).getData().getName());
		// Start is enabled once the count is done (a count must not run beside the start)
		for (int stable = 0; stable < 2; stable++) {
			SampleMicroscope.waitFor(() -> !view.startAcq.isDisabled());
			Thread.sleep(300);
		}
		// Three images, one for each of the three time points typed into the table.
		assertEquals("3", onFx(() -> view.totalImageLabel.getText()));

		// Start, after its licence check
		MultiMdaSummary summaries = onFx(() -> ctrl.getSummary());
		summaries.resetImageParams();
		summaries.adaptCharts();
		summaries.toCommandGenerationForm(() -> false);
		// The protocol yields a single acquisition summary.
		assertEquals(1, summaries.getSumList().size());
		ImageParameterSequence params = summaries.getNewImageParams(() -> false);
		ReceipeUtils.loadSequence("Acquisition", params, new SequenceHandler(), AllDevices.getEffectiveDevicesStatus());
		summaries.toAcquisitionForm();
		onFx(() -> {
			TabSelecterCtrl.startAcquisition(summaries);
			return null;
		});
		// Polls until the loading controller reports that the acquisition has ended.
		SampleMicroscope.waitFor(() -> LoadingAcquisitionCtrl.getLoadingEnded().get());
		try (Stream<Path> files = Files.walk(saveDir)) {
			Path tiff = files.filter(p -> p.toString().endsWith(".tif")).findFirst().orElseThrow();
			// The first .tif found under the save folder must hold a stack of 3 frames, matching
			// the count shown before Start.
			assertEquals(3, IJ.openImage(tiff.toString()).getStackSize());
		}
	}

	private static void link(GraphModel<AcqNode, Void> model, Cell<AcqNode, Void> from, CellInOut out, Cell<AcqNode, Void> to) {
		// Each edge leaves from the given output and enters the target's default input. A null
		// from addEdge fails the test at the link that was refused.
		assertNotNull(model.addEdge(from, out.getId(), to, VeltaLioCellManager.DEFAULT_IN_CONNECTION.getId()));
	}
}
