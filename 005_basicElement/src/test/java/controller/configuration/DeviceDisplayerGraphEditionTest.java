package controller.configuration;

import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.mda.summary.PresetChannel;

import fenneVio.cells.CellBehaviour;
import fenneVio.cells.CellEditionView;
import fenneVio.cells.MicroscopeCell;

import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

/**
 * The graph mode's edit dialogs (job E1) on a model of their own. Kept out of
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
		cell.setBehaviour(new PresetChannel(""), new CellBehaviour(cell));
		SampleMicroscope.onFx(() -> {
			CellEditionView editor = new CellEditionView();
			editor.setCell(cell);
			TableView<?> rows = (TableView<?>) editor.lookup(".behaviourTable");
			((CellEditionView.PresetAndBehaviour) rows.getItems().get(0)).getRemoveBtn().fire();
			editor.confirmChanges();
			return null;
		});
		assertTrue(cell.getBehavioursMap().isEmpty());
	}
}
