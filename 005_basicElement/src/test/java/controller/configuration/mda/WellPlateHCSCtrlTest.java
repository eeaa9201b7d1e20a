package controller.configuration.mda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static controller.configuration.mda.AcquisitionTabFixture.X;
import static controller.configuration.mda.AcquisitionTabFixture.Y;
import static testsupport.SampleMicroscope.onFx;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.stagePoint.HcsFlim.CircularWellFactory;
import basicElement.mda.stagePoint.HcsFlim.WellCheckBox;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;
import basicElement.mda.summary.MultiMdaSummary;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import testsupport.SampleMicroscope;
import view.configuration.mda.StagePoint;
import view.configuration.mda.WellPlateHCSView;

class WellPlateHCSCtrlTest {

	/**
	 * Behind IIS_5D: on a 96-well plate (9 mm apart, well A1 at 10 mm, 5 mm; defined, chosen,
	 * defined again and chosen again) the wells B3 and C5 are ticked and added ("clear and add"):
	 * each becomes a position named after its well, at its centre, where an image is taken.
	 */
	@Test
	void selectedWellsBecomePositionsAtTheirCentres() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		MultiPositionsCtrl positions = onFx(() -> {
			MdaGlobalCtrl seq = AcquisitionTabFixture.singleTimePoint(multi);
			WellPlateHCSView wells = seq.positionsCtrl.getView().getWellPlateView();
			// A 12 × 8 plate with wells 9 mm apart on both axes.
			WellPlate plate = new WellPlate("96 wells", 12, 8, 9e6, 9e6, new CircularWellFactory(6.4e6));
			WellPlate.addWellPlate(plate);
			wells.wellPlateProperty().set(plate);
			// the plate defined again under its name (display settings), then chosen again
			plate = new WellPlate("96 wells", 12, 8, 9e6, 9e6, new CircularWellFactory(6.4e6));
			// A1 (column 0, row 0) is placed at x 10 mm, y 5 mm. The positions must follow this
			// second definition, not the first, which has no origin set.
			plate.setOrigin(0, 0, 10e6, 5e6);
			WellPlate.addWellPlate(plate);
			wells.wellPlateProperty().set(plate);
			for (Node node : wells.lookupAll(".wheel")) {
				WellCheckBox well = (WellCheckBox) node;
				// getX is the zero-based column and getY the row: B3 is row 1, column 2, and C5 is
				// row 2, column 4.
				well.setSelected(well.getY() == 1 && well.getX() == 2 || well.getY() == 2 && well.getX() == 4);
			}
			((Button) wells.lookup(".clearAndAddGrid")).fire();
			return seq.positionsCtrl;
		});
		// The positions are added after the button's action, so the test waits for both.
		SampleMicroscope.waitFor(() -> positions.getPoints().size() == 2);
		// B3: x = 10e6 + 2 × 9e6 = 28e6, y = 5e6 + 1 × 9e6 = 14e6. C5: x = 10e6 + 4 × 9e6 = 46e6,
		// y = 5e6 + 2 × 9e6 = 23e6.
		assertEquals(List.of("B3 28000000,14000000", "C5 46000000,23000000"), onFx(() -> {
			List<String> points = new ArrayList<>();
			for (StagePoint point : positions.getPoints()) {
				points.add(point.getData().getGroupName() + " " + Math.round(point.getValueDouble(X)) + "," + Math.round(point.getValueDouble(Y)));
			}
			return points;
		}));

		MultiMdaSummary summaries = AcquisitionTabFixture.summaryWith(multi, summary -> summary.setPositions(positions.getSummary(true, false)));
		assertEquals(List.of("28000000,14000000", "46000000,23000000"), AcquisitionTabFixture.imagedPlaces(summaries));
	}

	/**
	 * The plate view's "Focus map" on a plate whose well B2 lies at (0, 325) µm: B2 picked, three
	 * points added at the stage (µm: -200,225 Z 4; 200,225 Z 6; 0,425 Z 9). Each refresh draws the
	 * map with the shipped preset LUT "physics" before it lists the points.
	 */
	@Test
	void focusMapPointsAreListedOnceTheMapIsDrawn() throws Exception {
		MultiMdaCtrl multi = AcquisitionTabFixture.newProject();
		FocusMapCreatorView focusMap = onFx(() -> {
			WellPlateHCSView wells = AcquisitionTabFixture.singleTimePoint(multi).positionsCtrl.getView().getWellPlateView();
			WellPlate plate = new WellPlate("Focus map 96 wells", 12, 8, 9e6, 9e6, new CircularWellFactory(1e6));
			// Well (1, 1), B2, is anchored at x 0, y 325 µm (stage units are 1/1000 µm).
			plate.setOrigin(1, 1, 0, 325e3);
			wells.wellPlateProperty().set(plate);
			fire(wells, "Focus map");
			for (Node node : wells.getFocusMapView().lookupAll(".wheel")) {
				WellCheckBox well = (WellCheckBox) node;
				if (well.getX() == 1 && well.getY() == 1) {
					// A primary-button release on the well is the event used to pick it.
					well.fireEvent(new MouseEvent(MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
							false, false, false, false, false, false, false, false, false, false, null));
				}
			}
			return wells.getFocusMapView().getFocusMapCreator();
		});
		// x, y and z in stage units: -200e3 is -200 µm and 4000 is 4 µm, as in the list above.
		for (double[] point : new double[][] { { -200e3, 225e3, 4000 }, { 200e3, 225e3, 6000 }, { 0, 425e3, 9000 } }) {
			AcquisitionTabFixture.moveStage(point[0], point[1], point[2]);
			onFx(() -> fire(focusMap, "Add"));
		}
		// The table is filled only after the map is drawn, so the test waits for all three rows.
		SampleMicroscope.waitFor(() -> ((TableView<?>) focusMap.lookup(".focusmapPointTable")).getItems().size() == 3);
		onFx(() -> fire(focusMap, "Cancel"));
	}

	/**
	 * Clicks the first button with this exact text; get() throws if there is none. It returns Void
	 * so it can serve as an onFx body.
	 */
	private static Void fire(Parent view, String buttonText) {
		view.lookupAll(".button").stream().map(Button.class::cast).filter(button -> buttonText.equals(button.getText())).findFirst().get().fire();
		return null;
	}
}
