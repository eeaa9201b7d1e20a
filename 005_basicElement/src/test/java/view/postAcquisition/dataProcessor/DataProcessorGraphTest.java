/*
 * Tests DataProcessorGraph, which shows a tree of ImageStreamStep objects as vertices and edges.
 * Each test builds a small tree in code with addStep, hands its root to setProcessors, and checks
 * the shown graph, selection, removal, confirmed parameters or one parameter editor. Graph work
 * runs on the FX thread through onFx. The first test also places the graph in a Scene and lays it
 * out so that the edge nodes are created, then polls for them from the test thread.
 */
package view.postAcquisition.dataProcessor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageStreamStep;

import com.brunomnsilva.smartgraph.graph.Vertex;
import com.brunomnsilva.smartgraph.graphview.SmartGraphEdge;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;

import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

class DataProcessorGraphTest {

	/**
	 * A new step that only carries the generator of the given processor type.
	 */
	private static ImageStreamStep step(DataProcessorType type) {
		ImageStreamStep step = new ImageStreamStep();
		step.setDataProcessorGenerator(type.getDataProcessorGenerator());
		return step;
	}

	@Test
	void aSourceProjectionMergeGraphShowsItsVerticesAndEdges() throws Exception {
		SampleMicroscope.startFx();
		DataProcessorGraph graph = SampleMicroscope.onFx(() -> new DataProcessorGraph(false));
		ImageStreamStep source = graph.createDefaultRoot();
		ImageStreamStep projection = step(DataProcessorType.FOCUS_MAX);
		ImageStreamStep merge = step(DataProcessorType.CHANNEL_MULTICOLOR);
		source.addStep(projection);
		projection.addStep(merge);
		SampleMicroscope.onFx(() -> {
			graph.setProcessors(source);
			// a vertex can be selected before the graph is laid out
			graph.select(projection);
			assertSame(projection, graph.getSelectedImageStream());
			// A scene is needed for CSS lookups and layout; resize then layout gives the graph a
			// size to place its vertices.
			new Scene(graph);
			graph.resize(600, 400);
			graph.layout();
			return null;
		});
		// Polls until the two edge nodes exist, one for each link in the chain.
		Set<Node> edges = SampleMicroscope.waitFor(() -> {
			Set<Node> found = graph.lookupAll(".edge").stream().filter(SmartGraphEdge.class::isInstance).collect(Collectors.toSet());
			return found.size() == 2 ? found : null;
		});
		SampleMicroscope.onFx(() -> {
			// The vertex nodes must map back to exactly the three steps.
			assertEquals(Set.of(source, projection, merge), graph.lookupAll("*").stream().filter(ImageStreamVertexNode.class::isInstance)
					.map(node -> ((ImageStreamVertexNode) node).getUnderlyingVertex().element()).collect(Collectors.toSet()));
			// Each edge becomes an ordered pair of its two vertices, so the direction source to
			// projection and projection to merge is checked too.
			Set<List<ImageStreamStep>> links = edges.stream().map(node -> {
				@SuppressWarnings("unchecked")
				Vertex<ImageStreamStep>[] ends = ((SmartGraphEdge<Long, ImageStreamStep>) node).getUnderlyingEdge().vertices();
				return List.of(ends[0].element(), ends[1].element());
			}).collect(Collectors.toSet());
			assertEquals(Set.of(List.of(source, projection), List.of(projection, merge)), links);
			return null;
		});
	}

	@Test
	void removingAStepDropsTheStepsOnlyReachableThroughIt() throws Exception {
		SampleMicroscope.startFx();
		ImageStreamStep projection = step(DataProcessorType.FOCUS_MAX);
		ImageStreamStep merge = step(DataProcessorType.CHANNEL_MULTICOLOR);
		ImageStreamStep filter = step(DataProcessorType.FILTER);
		SampleMicroscope.onFx(() -> {
			DataProcessorGraph graph = new DataProcessorGraph(true);
			ImageStreamStep source = graph.createDefaultRoot();
			source.addStep(projection);
			source.addStep(filter);
			projection.addStep(merge);
			graph.setProcessors(source);
			graph.select(projection);
			// Removes the selected projection; merge is reachable only through it and goes too,
			// while filter hangs off the source and stays.
			graph.removeEditingNode();
			assertEquals(Set.of(source, filter), Set.copyOf(graph.getNodeList()));
			List<ImageStreamStep> next = new ArrayList<>();
			// The next steps are copied into a list to compare them with the expected one.
			source.getNewNextSteps().forEach(next::add);
			assertEquals(List.of(filter), next);
			return null;
		});
	}

	@Test
	void aConfirmedCameraFilterStepKeepsItsCheckedCamera() throws Exception {
		// Starts the sample microscope rather than FX alone, because the camera list below comes
		// from the devices.
		SampleMicroscope.start();
		// The first visible camera's name, in a one-element array as the filter's parameter.
		String[] camera = { AllDevices.getCameraManager().getVisibleCameras().get(0).getCameraName() };
		ImageStreamStep filter = new ImageStreamStep();
		CameraFilterProcessorGenerator generator = (CameraFilterProcessorGenerator) DataProcessorType.CAMERA_FILTER.getDataProcessorGenerator();
		generator.setParam(camera);
		filter.setDataProcessorGenerator(generator);
		SampleMicroscope.onFx(() -> {
			DataProcessorGraph graph = new DataProcessorGraph(true);
			ImageStreamStep source = graph.createDefaultRoot();
			source.addStep(filter);
			graph.setProcessors(source);
			graph.select(filter);
			graph.confirmEdition();
			return null;
		});
		// After the edit is confirmed, the step's parameter must still hold the same camera name.
		assertArrayEquals(camera, (String[]) filter.getNewProcessorGenerator().getParam());
	}

	@Test
	void theStitchingEditorShowsItsParameters() throws Exception {
		SampleMicroscope.startFx();
		Node editor = SampleMicroscope.onFx(() -> DataProcessorType.STITCH_TILING.getDataProcessorGenerator().getParamEditor().getNode());
		// The stitching editor must lay out eight child nodes.
		assertEquals(8, ((Parent) editor).getChildrenUnmodifiable().size());
	}
}
