package controller.configuration.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static controller.configuration.mda.AcquisitionTabFixture.X;
import static testsupport.SampleMicroscope.onFx;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import basicElement.device.AllDevices;
import basicElement.mda.summary.MultiMdaSummary;
import javafx.collections.ListChangeListener;
import testsupport.SampleMicroscope;
import view.configuration.mda.MultiPositionsView;

class MultiPositionsCtrlTest {

	/**
	 * Behind IIS_5D (the gate that leaves the positions dimension in use): four positions
	 * marked at the stage's place, put in a shorter path order by the optimiser, give one image each
	 * there, in that order.
	 */
	@Test
	void markedPositionsInPathOrderAreWhereTheImagesAreTaken() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MultiPositionsCtrl positions = onFx(() -> AcquisitionTabFixture.singleTimePoint(multi).positionsCtrl);
		for (double x : new double[] { 0, 3e6, 1e6, 2e6 }) {
			AcquisitionTabFixture.moveStage(x, 0, 0);
			onFx(() -> {
				positions.addNewElem();
				return null;
			});
		}
		PositionsPathCtrl path = onFx(() -> {
			positions.getView().initPathView();
			PositionsPathCtrl ctrl = positions.getView().getPathView().getCtrl();
			assertEquals(6e6, ctrl.distanceTotale(positions.getPoints()), 1);
			ctrl.optimizedSort();
			return ctrl;
		});
		// the marked order 0, 3, 1, 2 mm (6 mm of travel) is replaced by a shorter one
		SampleMicroscope.waitFor(() -> path.distanceTotale(positions.getPoints()) < 6e6);
		List<String> sorted = onFx(() -> positions.getPoints().stream().map(p -> Math.round(p.getValueDouble(X)) + ",0").toList());

		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> summary.setPositions(positions.getSummary(true, false)));
		assertEquals(sorted, AcquisitionTabFixture.imagedPlaces(summaries));
	}

	/** A sequence dropped for a new project no longer rebuilds its position table when a device starts. */
	@Test
	void aDroppedSequenceNoLongerFollowsTheDevices() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MultiPositionsView dropped = onFx(() -> multi.getMdaCtrlList().get(0).positionsCtrl.getView());
		AcquisitionTabFixture.newProject();
		List<Object> rebuilt = new ArrayList<>();
		onFx(() -> {
			dropped.getTableColumn().addListener((ListChangeListener<Object>) rebuilt::add);
			return null;
		});
		AllDevices.getEventDeviceDispatcher().runDeviceInitListeners(List.of());
		assertTrue(onFx(rebuilt::isEmpty));
	}
}
