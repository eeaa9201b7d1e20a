/*
 * Turns an acquisition node graph into a complex acquisition. It builds either a
 * ComplexAcquisitionImpl bound to the graph or a ComplexAcquisitionFake, then runs the same
 * preparation on both. Preparation validates the graph, tells every node that generation is done,
 * converts each loop node's dimension for command generation, and records the start and end nodes.
 */
package veltaLio;

import com.galrolia.graph.Cell;
import com.galrolia.graph.GraphModel;

import veltaLio.model.ComplexAcquisition;
import veltaLio.model.ComplexAcquisitionFake;
import veltaLio.model.ComplexAcquisitionImpl;
import veltaLio.model.node.AcqEndNode;
import veltaLio.model.node.AcqNode;
import veltaLio.model.node.AcqStartNode;
import veltaLio.model.node.DimensionLoopNode2;

public class ComplexAcquisitionUtils {

  private static void initComplexAcquisition(GraphModel<AcqNode, Void> veltaLioGraph, ComplexAcquisition complexAcquisition) {
    veltaLioGraph.validateGraph();
    AcqStartNode start = null;
    AcqEndNode end = null;
    // If the graph holds several start or end nodes, the last one met in cell order wins.
    for (Cell<AcqNode, Void> c : veltaLioGraph.getCells()) {
      AcqNode data = c.getData();
      // Cells without data are skipped by every branch below, since instanceof is false for null.
      if (data != null) {
        data.generationDone();
      }
      if (data instanceof AcqStartNode) {
        start = (AcqStartNode) data;
      } else if (data instanceof AcqEndNode) {
        end = (AcqEndNode) data;
      } else if (data instanceof DimensionLoopNode2) {
        DimensionLoopNode2 dim = (DimensionLoopNode2) data;
        // make it ready for command generation
        dim.getDimension().toCommandGenerationForm();
      }
    }
    // Start and end are set only when both were found; if either is missing, neither is set.
    if (start != null && end != null) {
      complexAcquisition.setStart(start);
      complexAcquisition.setEnd(end);
    }
  }

  public static final ComplexAcquisition getComplexAcquisition(GraphModel<AcqNode, Void> veltaLioGraph) {
    ComplexAcquisition complexAcquisition = new ComplexAcquisitionImpl(veltaLioGraph);
    initComplexAcquisition(veltaLioGraph, complexAcquisition);
    return complexAcquisition;
  }

  public static final ComplexAcquisition getComplexAcquisitionFake(GraphModel<AcqNode, Void> veltaLioGraph) {
    // This acquisition is not given the graph; only the shared preparation reads it.
    ComplexAcquisition complexAcquisition = new ComplexAcquisitionFake();
    initComplexAcquisition(veltaLioGraph, complexAcquisition);
    return complexAcquisition;
  }
}
