package com.galrolia.utils.fx;

import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;

/**
 * Table whose rows can be reordered by dragging them, while draggable. The rows made by a row
 * factory get the drag handlers through {@link #addRowEvents(TableView, TableRow)}.
 */
public class TableViewDragRows<S> extends TableView<S> {

	private static final String ROW_INDEX_TYPE = "application/x-galrolia-row-index";
	/**
	 * A DataFormat whose MIME type is already registered cannot be created again, because the
	 * constructor throws, so the existing one is reused.
	 */
	private static final DataFormat ROW_INDEX = DataFormat.lookupMimeType(ROW_INDEX_TYPE) != null
			? DataFormat.lookupMimeType(ROW_INDEX_TYPE)
			: new DataFormat(ROW_INDEX_TYPE);

	private boolean draggable = true;

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	/**
	 * A row dropped on another takes its place; dropped below the last row, it goes last.
	 */
	public void addRowEvents(TableView<S> table, TableRow<S> row) {
		row.setOnDragDetected(event -> {
			// Empty rows past the items start no drag.
			if (draggable && !row.isEmpty()) {
				Dragboard dragboard = row.startDragAndDrop(TransferMode.MOVE);
				dragboard.setDragView(row.snapshot(null, null));
				ClipboardContent content = new ClipboardContent();
				content.put(ROW_INDEX, row.getIndex());
				dragboard.setContent(content);
				event.consume();
			}
		});
		row.setOnDragOver(event -> {
			Dragboard dragboard = event.getDragboard();
			// A row is no drop target for itself; the content is the dragged row's boxed index.
			if (draggable && dragboard.hasContent(ROW_INDEX) && !dragboard.getContent(ROW_INDEX).equals(row.getIndex())) {
				event.acceptTransferModes(TransferMode.MOVE);
				event.consume();
			}
		});
		row.setOnDragDropped(event -> {
			Dragboard dragboard = event.getDragboard();
			if (dragboard.hasContent(ROW_INDEX)) {
				int from = (Integer) dragboard.getContent(ROW_INDEX);
				// Removing first shifts later rows up one: in A..E, B dropped on E gives
				// A,C,D,E,B, while E dropped on B gives A,E,B,C,D.
				S item = table.getItems().remove(from);
				// min keeps the index within the shortened list.
				int to = row.isEmpty() ? table.getItems().size() : Math.min(row.getIndex(), table.getItems().size());
				table.getItems().add(to, item);
				// The selection follows the moved row.
				table.getSelectionModel().clearAndSelect(to);
				event.setDropCompleted(true);
				event.consume();
			}
		});
	}
}
