package basicElement.fxElement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static testsupport.SampleMicroscope.onFx;

import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

/** The include column of a table, as the multiple focus map's table holds it. */
class TableColumnSelectionTest {

	/** Removing a checked row from the table leaves only the remaining checked rows counted. */
	@Test
	void removingACheckedRowUpdatesTheCount() throws Exception {
		SampleMicroscope.startFx();
		int count = onFx(() -> {
			TableView<String> table = new TableView<>();
			TableColumnSelection<String> column = new TableColumnSelection<>();
			table.getColumns().add(column);
			column.setAllSelected(true);
			table.getItems().addAll("mosaic 1", "mosaic 2");
			// the cell value factory of each shown row
			table.getItems().forEach(column::getCellContent);
			table.getItems().remove("mosaic 1");
			return column.selectedCountProperty().get();
		});
		assertEquals(1, count);
	}
}
