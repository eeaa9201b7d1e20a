package controller.configuration.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static controller.configuration.mda.AcquisitionTabFixture.X;
import static controller.configuration.mda.AcquisitionTabFixture.Y;
import static controller.configuration.mda.AcquisitionTabFixture.Z;
import static testsupport.SampleMicroscope.onFx;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import basicElement.device.DeviceUtils;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorControlRectangle;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem2;

class MosaicDimensionCtrlTest {

	/**
	 * G5, behind Tiling (the gate that shows the tiling dimension): a tiling spanning three control
	 * points marked at the stage with their focus. The tiles cover the points' box one field of view
	 * (512 px of 0.65 µm) apart, in snake order, each at the focus the points' map gives there
	 * (weighted by the inverse squared square distance: the map a new tiling has).
	 */
	@Test
	void tilingOverControlPointsGivesTheTilesAndTheirFocus() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MdaGlobalCtrl seq = onFx(() -> AcquisitionTabFixture.singleTimePoint(multi));
		double[][] controlPoints = { { 0, 0, 1000 }, { 1e6, 0, 3000 }, { 0, 0.5e6, 2000 } };
		List<PositionObj> controls = new ArrayList<>();
		for (double[] p : controlPoints) {
			AcquisitionTabFixture.moveStage(p[0], p[1], p[2]);
			controls.add(DeviceUtils.updateAndCreatePositionObj(seq.getAxisDimensions()));
		}
		MosaicDimensionCtrl mosaic = onFx(() -> {
			// as the tiling editor's confirm builds it
			RectangleMosaicElem2 tiling = new RectangleMosaicElem2();
			tiling.setPositionGenerator(new MosaicElemPositionGeneratorControlRectangle(controls));
			tiling.setAxis(seq.mosaicCtrl.getAxis());
			tiling.setCalibrations(DeviceUtils.getMosaicCalibration(), null);
			seq.mosaicCtrl.confirmMosaicElemEdition(tiling, true);
			return seq.mosaicCtrl;
		});
		assertEquals(15, onFx(() -> mosaic.imageNbProperty().get()));

		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> summary.setMosaic(mosaic.getSummary(true, false)));
		List<String> tiles = new ArrayList<>();
		for (SimpleImageParameters image : AcquisitionTabFixture.imagesToAcquire(summaries)) {
			double x = image.getStatus().getParamDoubleValue(X);
			double y = image.getStatus().getParamDoubleValue(Y);
			tiles.add(Math.round(x) + "," + Math.round(y));
			double weights = 0;
			double weighted = 0;
			for (double[] p : controlPoints) {
				double squareDistance = (x - p[0]) * (x - p[0]) + (y - p[1]) * (y - p[1]);
				double weight = 1 / (squareDistance * squareDistance);
				weights += weight;
				weighted += weight * p[2];
			}
			assertEquals(weighted / weights, image.getStatus().getParamDoubleValue(Z), 1e-6, tiles.toString());
		}
		assertEquals(List.of("-165600,-82800", "167200,-82800", "500000,-82800", "832800,-82800", "1165600,-82800",
				"1165600,250000", "832800,250000", "500000,250000", "167200,250000", "-165600,250000",
				"-165600,582800", "167200,582800", "500000,582800", "832800,582800", "1165600,582800"), tiles);
	}
}
