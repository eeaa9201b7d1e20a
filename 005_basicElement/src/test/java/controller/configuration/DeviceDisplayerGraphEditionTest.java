package controller.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.mda.summary.PresetChannel;

import fenneVio.cells.CellBehaviour;
import fenneVio.cells.CellEditionView;
import fenneVio.cells.MicroscopeCell;
import fenneVio.edges.Edge;
import fenneVio.menuItems.RemoveCellBox;
import fenneVio.prototype.graph.FenneVioModel;
import fenneVio.prototype.graph.FenneVioView;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

/**
 * The graph mode's edit dialogs on a model of their own. Kept out of
 * DeviceDisplayerGraphTest: any class or method added there shifts its JVM's identity hashes, and
 * its filter field's items come from StringStringMap.entrySet, a HashSet, so its select(2) then
 * picks another value.
 */
class DeviceDisplayerGraphEditionTest {

	/** A behaviour row removed in the cell editor is gone from the cell once confirmed. */
	@Test
	void aBehaviourRowRemovedAndConfirmedLeavesTheCell() throws Exception {
		SampleMicroscope.startFx();
		MicroscopeCell cell = new MicroscopeCell("Filter");
		// One preset mapped to a behaviour of this same cell, so the editor's table starts with
		// exactly one row, the one at index 0.
		cell.setBehaviour(new PresetChannel(""), new CellBehaviour(cell));
		SampleMicroscope.onFx(() -> {
			CellEditionView editor = new CellEditionView();
			editor.setCell(cell);
			TableView<?> rows = (TableView<?>) editor.lookup(".behaviourTable");
			((CellEditionView.PresetAndBehaviour) rows.getItems().get(0)).getRemoveBtn().fire();
			editor.confirmChanges();
			return null;
		});
		// Checked after onFx returns, so it sees the cell as confirmChanges left it.
		assertTrue(cell.getBehavioursMap().isEmpty());
	}

	/** The Remove Cell dialog removes a linked cell with its edges. */
	@Test
	void theRemoveCellDialogRemovesALinkedCell() throws Exception {
		SampleMicroscope.startFx();
		FenneVioModel model = new FenneVioModel();
		MicroscopeCell lamp = new MicroscopeCell("Lamp");
		MicroscopeCell filter = new MicroscopeCell("Filter");
		List.of(lamp, filter).forEach(model::addCell);
		model.addEdge(new Edge(lamp, filter, false));
		SampleMicroscope.onFx(() -> {
			Stage stage = new Stage();
			// The view is built over the same model, so the dialog's removal shows in the model
			// checked below.
			new RemoveCellBox(new FenneVioView(null, model), stage);
			// The dialog is the stage's scene root. Combo index 1 must be the filter: the lamp is
			// the cell that has to remain.
			Node dialog = stage.getScene().getRoot();
			((ComboBox<?>) dialog.lookup(".combo-box")).getSelectionModel().select(1);
			((Button) dialog.lookup(".button")).fire();
			return null;
		});
		// Removing the filter also drops the lamp-to-filter edge, so no edge is left.
		assertEquals(List.of(lamp), model.getAllCells());
		assertTrue(model.getAllEdges().isEmpty());
	}
}
