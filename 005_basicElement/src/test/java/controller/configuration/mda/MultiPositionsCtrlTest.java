package controller.configuration.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.SampleMicroscope.onFx;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;

import basicElement.device.AllDevices;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SimpleImageParameters;
import testsupport.SampleMicroscope;

class MultiPositionsCtrlTest {

	private static final SubDeviceId X = new SubDeviceId("XYStage", "X");
	private static final SubDeviceId Y = new SubDeviceId("XYStage", "Y");

	/**
	 * G3, behind IIS_5D (the gate that leaves the positions dimension in use): four positions
	 * marked at the stage's place, put in a shorter path order by the optimiser, give one image each
	 * there, in that order.
	 */
	@Test
	void markedPositionsInPathOrderAreWhereTheImagesAreTaken() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MultiPositionsCtrl positions = onFx(() -> {
			MdaGlobalCtrl seq = multi.getMdaCtrlList().get(0);
			seq.timeCtrl.time.nbPoints.setValue(1);
			return seq.positionsCtrl;
		});
		for (double x : new double[] { 0, 3e6, 1e6, 2e6 }) {
			Device stageX = AllDevices.getDevice(X);
			stageX.setValue(x, false);
			DeviceManager.combinedCommitLocalValueAndWait(List.of(stageX));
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

		MultiMdaSummary summaries = onFx(() -> {
			MultiMdaSummary multiSummary = multi.getSummary();
			multiSummary.getSum(0).setPositions(positions.getSummary(true, false));
			multiSummary.getSum(0).refreshSortedList();
			return multiSummary;
		});
		List<String> places = new ArrayList<>();
		for (SimpleImageParameters image : AcquisitionTabFixture.imagesToAcquire(summaries)) {
			places.add(Math.round(image.getStatus().getParamDoubleValue(X)) + "," + Math.round(image.getStatus().getParamDoubleValue(Y)));
		}
		assertEquals(sorted, places);
	}
}
