package veltaLio.model;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrolia.graph.Cell;
import com.galrolia.graph.GraphModel;

import veltaLio.ComplexAcquisitionUtils;
import veltaLio.model.node.AcqEndNode;
import veltaLio.model.node.AcqNode;
import veltaLio.model.node.AcqStartNode;
import veltaLio.model.node.IfNode;
import veltaLio.model.node.ImageNode;
import veltaLio.view.VeltaLioCellManager;

import java.util.List;

import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

/**
 * A node's failure ends the generation and is kept in the context, which validation and start
 * then report: start, image, condition looping back to the image or going to the end.
 */
class ComplexAcquisitionGenerationTest {

	@Test
	void nodeFailureEndsTheGenerationAndIsReported() throws Exception {
		SampleMicroscope.start();
		// looping back takes the same image at the same index again
		assertTrue(generate("TRUE").getGenerationFailure().getMessage().contains("Image index already used"));
		// a condition that evaluates to nothing
		assertTrue(generate("undefinedVariable").getGenerationFailure().getMessage().contains("Failed to evaluate condition"));
		// With FALSE the condition goes straight to the end, so the image is taken once and
		// generation succeeds with at least one image.
		AcqContext done = generate("FALSE");
		assertTrue(done.isGenerationSuccessful());
		assertFalse(done.getImages().isEmpty());
	}

	/**
	 * Builds start, image and condition; the true branch loops back to the image and the false
	 * branch goes to the end. Each call makes a new model, so the three cases share no state.
	 */
	private static AcqContext generate(String condition) throws Exception {
		GraphModel<AcqNode, Void> model = new GraphModel<>(new VeltaLioCellManager());
		ImageNode image = new ImageNode();
		image.setCamera(List.of("Camera"));
		image.setExposure(100000);
		IfNode ifNode = new IfNode();
		ifNode.setCondition(condition);
		Cell<AcqNode, Void> start = model.addCell(new AcqStartNode());
		Cell<AcqNode, Void> imageCell = model.addCell(image);
		Cell<AcqNode, Void> ifCell = model.addCell(ifNode);
		Cell<AcqNode, Void> end = model.addCell(new AcqEndNode());
		model.addEdge(start, VeltaLioCellManager.DEFAULT_OUT_CONNECTION.getId(), imageCell, VeltaLioCellManager.DEFAULT_IN_CONNECTION.getId());
		model.addEdge(imageCell, VeltaLioCellManager.DEFAULT_OUT_CONNECTION.getId(), ifCell, VeltaLioCellManager.DEFAULT_IN_CONNECTION.getId());
		model.addEdge(ifCell, VeltaLioCellManager.CONDITION_OUT_TRUE_CONNECTION.getId(), imageCell, VeltaLioCellManager.DEFAULT_IN_CONNECTION.getId());
		model.addEdge(ifCell, VeltaLioCellManager.CONDITION_OUT_FALSE_CONNECTION.getId(), end, VeltaLioCellManager.DEFAULT_IN_CONNECTION.getId());
		return ComplexAcquisitionUtils.getComplexAcquisition(model).startAcquisition();
	}
}
