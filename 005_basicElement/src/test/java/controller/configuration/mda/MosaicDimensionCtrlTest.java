package controller.configuration.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static controller.configuration.mda.AcquisitionTabFixture.X;
import static controller.configuration.mda.AcquisitionTabFixture.Y;
import static controller.configuration.mda.AcquisitionTabFixture.Z;
import static testsupport.SampleMicroscope.onFx;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import javafx.scene.control.ComboBox;

import basicElement.device.DeviceUtils;
import basicElement.mda.stagePoint.HcsFlim.PatternAreaType;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.xyDimension.CircleMosaicElem;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorControlRectangle;
import basicElement.mda.summary.xyDimension.MosaicElemPositionGeneratorFixedCircle;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem2;
import view.configuration.mda.MosaicElemEditViewV1;

class MosaicDimensionCtrlTest {

	/**
	 * Behind Tiling (the gate that shows the tiling dimension): a tiling spanning three control
	 * points marked at the stage with their focus. The tiles cover the points' box one field of view
	 * apart, in snake order, each at the focus the points' map gives there
	 * (weighted by the inverse squared square distance: the map a new tiling has).
	 */
	@Test
	void tilingOverControlPointsGivesTheTilesAndTheirFocus() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MdaGlobalCtrl seq = onFx(() -> AcquisitionTabFixture.singleTimePoint(multi));
		// x, y and focus in nm; their box is 0..1 mm by 0..0.5 mm.
		double[][] controlPoints = { { 0, 0, 1000 }, { 1e6, 0, 3000 }, { 0, 0.5e6, 2000 } };
		List<PositionObj> controls = new ArrayList<>();
		for (double[] p : controlPoints) {
			AcquisitionTabFixture.moveStage(p[0], p[1], p[2]);
			// Each point is read from the stage after it has arrived there.
			controls.add(DeviceUtils.updateAndCreatePositionObj(seq.getAxisDimensions()));
		}
		MosaicDimensionCtrl mosaic = onFx(() -> {
			// as the tiling editor's confirm builds it
			RectangleMosaicElem2 tiling = new RectangleMosaicElem2();
			tiling.setPositionGenerator(new MosaicElemPositionGeneratorControlRectangle(controls));
			tiling.setAxis(seq.mosaicCtrl.getAxis());
			tiling.setCalibrations(DeviceUtils.getMosaicCalibration(), null);
			// Confirmed the way the editor's confirm does it.
			seq.mosaicCtrl.confirmMosaicElemEdition(tiling, true);
			return seq.mosaicCtrl;
		});
		// Read before the summary so it can be compared with the images acquired.
		int tileCount = onFx(() -> mosaic.imageNbProperty().get());

		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> summary.setMosaic(mosaic.getSummary(true, false)));
		List<Double> xs = new ArrayList<>();
		List<Double> ys = new ArrayList<>();
		for (SimpleImageParameters image : AcquisitionTabFixture.imagesToAcquire(summaries)) {
			double x = image.getStatus().getParamDoubleValue(X);
			double y = image.getStatus().getParamDoubleValue(Y);
			xs.add(x);
			ys.add(y);
			double weights = 0;
			double weighted = 0;
			for (double[] p : controlPoints) {
				double squareDistance = (x - p[0]) * (x - p[0]) + (y - p[1]) * (y - p[1]);
				// Inverse square of the squared distance, so a point twice as far weighs 1/16.
				double weight = 1 / (squareDistance * squareDistance);
				weights += weight;
				weighted += weight * p[2];
			}
			assertEquals(weighted / weights, image.getStatus().getParamDoubleValue(Z), 1e-6, x + "," + y);
		}
		// a full grid of one step both ways (the field of view follows the pixel size in force),
		// just covering the box of the control points, its second row run backwards
		List<Double> columns = xs.stream().distinct().sorted().toList();
		List<Double> rows = ys.stream().distinct().sorted().toList();
		// Every tile sits on a distinct grid node: the count equals columns × rows and the
		// controller's image count.
		assertEquals(List.of(tileCount, tileCount), List.of(xs.size(), columns.size() * rows.size()));
		// The step is taken from the first two columns, so at least two are needed.
		double step = columns.get(1) - columns.get(0);
		for (List<Double> line : List.of(columns, rows)) {
			for (int i = 1; i < line.size(); i++) {
				// Rows and columns use the same step, to within 1 nm.
				assertEquals(step, line.get(i) - line.get(i - 1), 1);
			}
		}
		double[][] boxes = { { columns.get(0), columns.get(columns.size() - 1), 1e6 }, { rows.get(0), rows.get(rows.size() - 1), 0.5e6 } };
		for (double[] box : boxes) {
			// The first tile is at or before 0 by less than a step; the last is at or past the far
			// edge (1e6 or 0.5e6) by less than a step.
			assertTrue(box[0] <= 0 && box[0] > -step && box[1] >= box[2] && box[1] < box[2] + step, box[0] + " " + box[1]);
		}
		// Snake order: tile 0 is in the first column, and the first tile of the second row, index
		// columns.size(), is in the last column.
		assertEquals(List.of(columns.get(0), columns.get(columns.size() - 1)), List.of(xs.get(0), xs.get(columns.size())));
	}
	/** A tiling circle one tile across, centred where the stage is, is that one tile. */
	@Test
	void circleOneTileAcrossIsItsCentreTile() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MdaGlobalCtrl seq = onFx(() -> AcquisitionTabFixture.singleTimePoint(multi));
		AcquisitionTabFixture.moveStage(1e6, 2e6, 1000);
		PositionObj centre = DeviceUtils.updateAndCreatePositionObj(seq.getAxisDimensions());
		MosaicDimensionCtrl mosaic = onFx(() -> {
			RectangleMosaicElem2 tiling = new RectangleMosaicElem2();
			tiling.setPositionGenerator(new MosaicElemPositionGeneratorFixedCircle(centre, 1));
			tiling.setAxis(seq.mosaicCtrl.getAxis());
			tiling.setCalibrations(DeviceUtils.getMosaicCalibration(), null);
			seq.mosaicCtrl.confirmMosaicElemEdition(tiling, true);
			return seq.mosaicCtrl;
		});
		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> summary.setMosaic(mosaic.getSummary(true, false)));
		// A single tile at the stage position, rounded to the nm.
		assertEquals(List.of("1000000,2000000"), AcquisitionTabFixture.imagedPlaces(summaries));
	}
	/** In the v1 tiling editor, a rectangle 400 µm wide switched to a circle gives a circle 400 µm across. */
	@Test
	void rectangleSwitchedToCircleKeepsItsWidth() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MdaGlobalCtrl seq = onFx(() -> AcquisitionTabFixture.singleTimePoint(multi));
		AcquisitionTabFixture.moveStage(0, 0, 1000);
		PositionObj corner1 = DeviceUtils.updateAndCreatePositionObj(seq.getAxisDimensions());
		// The corners are 400 µm apart in x and 300 µm apart in y.
		AcquisitionTabFixture.moveStage(4e5, 3e5, 1000);
		PositionObj corner2 = DeviceUtils.updateAndCreatePositionObj(seq.getAxisDimensions());
		double diameter = onFx(() -> {
			MosaicElemEditViewV1 editor = new MosaicElemEditViewV1();
			editor.setCtrl(seq.mosaicCtrl);
			editor.setAxis(seq.mosaicCtrl.getAxis());
			RectangleMosaicElem rectangle = new RectangleMosaicElem();
			rectangle.setPointTopLeft(corner1);
			rectangle.setPointBottomRight(corner2);
			editor.setMosaicElem(rectangle);
			// The shape combo has no id, so it is found by its items; setting it converts the
			// element.
			@SuppressWarnings("unchecked")
			ComboBox<PatternAreaType> shape = (ComboBox<PatternAreaType>) editor.lookupAll(".combo-box").stream()
					.filter(cb -> ((ComboBox<?>) cb).getItems().contains(PatternAreaType.CIRCLE)).findFirst().get();
			shape.setValue(PatternAreaType.CIRCLE);
			return ((CircleMosaicElem) editor.getMosaicElem()).getDiameter();
		});
		// The diameter is the 4e5 nm width, not the 3e5 height or the 5e5 diagonal.
		assertEquals(4e5, diameter, 1);
	}
}
