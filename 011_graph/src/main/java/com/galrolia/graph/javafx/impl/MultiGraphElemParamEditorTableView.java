package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellError;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.GraphElem;
import com.galrolia.graph.GraphElemViewI;
import com.galrolia.graph.ParamEditionFields;
import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.lang.Triple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.function.Function;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * One table editing several elements at once: each element gives rows of fields (F), shown in
 * the order set by setOrder. Confirm writes getLocalData back into the elements; Cancel reloads
 * the rows from them. The default header marks the elements' errors.
 */
public abstract class MultiGraphElemParamEditorTableView<T, F extends ParamEditionFields> extends VBox {

	/**
	 * Label keys passed to I18N.
	 */
	private static final int CONFIRM_KEY = 10003;
	private static final int CANCEL_KEY = 10002;

	private final ExternalParameterViewContainer parameterContainer;
	private final TableView<F> tableView = new TableView<>();
	private final StackPane content = new StackPane();
	private final HBox confirmCancelPane;
	private final Label errorMarker = new Label("!");
	private final Tooltip errorTooltip = new Tooltip();
	/**
	 * Insertion-ordered, and List.sort is stable, so unranked elements keep the order they were
	 * added in.
	 */
	private final Map<GraphElem<T>, List<F>> items = new LinkedHashMap<>();
	private Map<?, Integer> order = Collections.emptyMap();
	private Runnable onConfirmation;
	private Runnable onCancellation;
	/**
	 * Set only while confirm writes the data back.
	 */
	private boolean confirming;

	private final GraphElemViewI<T> elemListener = new GraphElemViewI<T>() {
		@Override
		public void onDataChanged(GraphElem<T> elem) {
			// While confirming, the rows are reloaded once at the end.
			if (!confirming) {
				refreshLocalData();
			}
		}

		@Override
		public Node getNode() {
			return MultiGraphElemParamEditorTableView.this;
		}

		@Override
		public void onErrorStatusChange() {
			// The marker is updated before the subclass hook runs, so the hook sees the current
			// state.
			updateErrorMarker();
			MultiGraphElemParamEditorTableView.this.onErrorStatusChange();
		}
	};

	public MultiGraphElemParamEditorTableView() {
		// Without a container, displayInParameterView does nothing.
		this(null);
	}

	/**
	 * @param parameterContainer where displayInParameterView shows its nodes; may be null
	 */
	public MultiGraphElemParamEditorTableView(ExternalParameterViewContainer parameterContainer) {
		this.parameterContainer = parameterContainer;
		tableView.getStyleClass().add("graphElemParamTable");

		Button confirmBtn = new InscButton(I18N.createStringBinding(CONFIRM_KEY));
		confirmBtn.getStyleClass().add("button-primary");
		confirmBtn.setOnAction(e -> confirm());
		Button cancelBtn = new InscButton(I18N.createStringBinding(CANCEL_KEY));
		cancelBtn.getStyleClass().add("button-secondary");
		cancelBtn.setOnAction(e -> cancel());
		// Cancel is placed before Confirm.
		confirmCancelPane = new HBox(cancelBtn, confirmBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");

		errorMarker.getStyleClass().add("graphElemErrorMarker");
		// Hidden until an edited cell has errors.
		errorMarker.setVisible(false);

		VBox.setVgrow(content, Priority.ALWAYS);
		getChildren().addAll(content, confirmCancelPane);
		getStyleClass().add("multiGraphElemParamEditor");
	}

	protected TableColumn<F, ?> addColumn(String title, Function<F, ?> cellContent) {
		return addColumn(title, cellContent, null);
	}

	/**
	 * Adds a column showing, per row, what cellContent gives: a node is shown as is, anything else
	 * as text.
	 */
	protected TableColumn<F, ?> addColumn(String title, Function<F, ?> cellContent, String styleClass) {
		TableColumn<F, Object> column = new TableColumn<>(title);
		column.setSortable(false);
		// cellContent gets the row object each time the table asks for that cell's value.
		column.setCellValueFactory(data -> new SimpleObjectProperty<>(cellContent.apply(data.getValue())));
		if (styleClass != null) {
			column.getStyleClass().add(styleClass);
		}
		tableView.getColumns().add(column);
		return column;
	}

	public TableView<F> getTableView() {
		return tableView;
	}

	public Collection<GraphElem<T>> getGraphElems() {
		// A copy, so later adds and removes do not show through the returned list.
		return Collections.unmodifiableList(new ArrayList<>(items.keySet()));
	}

	/**
	 * Starts editing the element: its rows are loaded and follow its data.
	 */
	public void addGraphElem(GraphElem<T> elem) {
		// An element already edited is ignored, so it never gets a second listener.
		if (items.containsKey(elem)) {
			return;
		}
		// The empty entry has to exist before refreshLocalData runs, because setItems ignores
		// elements it does not hold.
		items.put(elem, new ArrayList<>());
		elem.addView(elemListener);
		// The table is shown only when nothing is shown yet, so a node set with setRoot stays in
		// place.
		if (content.getChildren().isEmpty()) {
			showTableView();
		}
		refreshLocalData();
		updateErrorMarker();
	}

	public void removeGraphElem(GraphElem<T> elem) {
		List<F> removed = items.remove(elem);
		if (removed != null) {
			elem.removeView(elemListener);
			removed.forEach(F::clear);
			updateTableItems();
			updateErrorMarker();
		}
	}

	/**
	 * The rows of the element; empty for an element not edited here.
	 */
	public List<F> getItems(GraphElem<T> elem) {
		List<F> list = items.get(elem);
		return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
	}

	/**
	 * Replaces the rows of an edited element; the dropped rows are cleared.
	 */
	public void setItems(GraphElem<T> elem, List<F> fields) {
		if (!items.containsKey(elem)) {
			return;
		}
		// The given list is copied, so the caller's later changes to it have no effect here.
		List<F> old = items.put(elem, new ArrayList<>(fields));
		for (F field : old) {
			// contains uses equals, so a row kept in the new list is not cleared, even at another
			// place.
			if (!fields.contains(field)) {
				field.clear();
			}
		}
		updateTableItems();
	}

	/**
	 * Rows follow the rank of their element (lowest first); elements without a rank come last, in
	 * the order they were added.
	 */
	public void setOrder(Map<? extends GraphElem<T>, Integer> order) {
		// The map is kept as given, not copied. Later changes to it take effect at the next
		// update.
		this.order = order == null ? Collections.emptyMap() : order;
		updateTableItems();
	}

	private void updateTableItems() {
		List<GraphElem<T>> elems = new ArrayList<>(items.keySet());
		// With ranks b = 0 and a = 2 and c unranked, the rows come out b, a, c. A rank of
		// Integer.MAX_VALUE ties with unranked elements.
		elems.sort((e1, e2) -> Integer.compare(rank(e1), rank(e2)));
		List<F> rows = new ArrayList<>();
		for (GraphElem<T> elem : elems) {
			rows.addAll(items.get(elem));
		}
		tableView.getItems().setAll(rows);
	}

	private int rank(GraphElem<T> elem) {
		Integer rank = order.get(elem);
		return rank == null ? Integer.MAX_VALUE : rank;
	}

	/**
	 * Shows the node in place of the table (null shows nothing).
	 */
	public void setRoot(Node root) {
		if (root == null) {
			content.getChildren().clear();
		} else {
			content.getChildren().setAll(root);
		}
	}

	/**
	 * Shows the table; called when the first element is added.
	 */
	protected void showTableView() {
		setRoot(tableView);
	}

	public void setConfirmCancelVisibility(boolean visible) {
		UtilitiesFX.showNode(confirmCancelPane, visible);
	}

	/**
	 * Shows the node in the external parameter view, when there is one.
	 */
	protected void displayInParameterView(Node node) {
		if (parameterContainer != null) {
			parameterContainer.setContent(node);
		}
	}

	/**
	 * A marker shown while an edited cell has errors, listed in its tooltip.
	 */
	public Node getHeader() {
		return errorMarker;
	}

	private void updateErrorMarker() {
		StringJoiner text = new StringJoiner("\n");
		for (GraphElem<T> elem : items.keySet()) {
			if (elem instanceof Cell<?, ?> cell) {
				for (Triple<CellError, CellInOutId, String> error : cell.getErrors()) {
					text.add(error.getThird());
				}
			}
		}
		// Only cells give error text; other elements never show the marker.
		boolean hasErrors = text.length() > 0;
		errorMarker.setVisible(hasErrors);
		errorTooltip.setText(text.toString());
		if (hasErrors) {
			Tooltip.install(errorMarker, errorTooltip);
		} else {
			Tooltip.uninstall(errorMarker, errorTooltip);
		}
	}

	public void setOnConfirmation(Runnable onConfirmation) {
		this.onConfirmation = onConfirmation;
	}

	public void setOnCancellation(Runnable onCancellation) {
		this.onCancellation = onCancellation;
	}

	private void confirm() {
		// getLocalData is read once before the loop. The flag stops each setData from reloading
		// the rows while the remaining pairs are written.
		confirming = true;
		try {
			for (Pair<GraphElem<T>, T> pair : getLocalData()) {
				pair.getFirst().setData(pair.getSecond());
			}
		} finally {
			// The flag is reset in finally, so a failing setData does not leave the listener
			// muted.
			confirming = false;
		}
		// One reload after all the writes shows the data as the elements now hold it.
		refreshLocalData();
		if (onConfirmation != null) {
			onConfirmation.run();
		}
	}

	private void cancel() {
		// Cancelling discards the local edits by loading the rows again.
		refreshLocalData();
		if (onCancellation != null) {
			onCancellation.run();
		}
	}

	/**
	 * Stops editing every element.
	 */
	public void clear() {
		for (Map.Entry<GraphElem<T>, List<F>> entry : items.entrySet()) {
			entry.getKey().removeView(elemListener);
			entry.getValue().forEach(F::clear);
		}
		items.clear();
		// The table stays shown after everything is cleared, just empty.
		tableView.getItems().clear();
		updateErrorMarker();
	}

	/**
	 * The new data of each edited element, built from its rows.
	 */
	public abstract Collection<Pair<GraphElem<T>, T>> getLocalData();

	/**
	 * Loads the rows of every edited element from its data (with setItems).
	 */
	public abstract void refreshLocalData();

	/**
	 * Called when the errors of an edited cell were checked again.
	 */
	public abstract void onErrorStatusChange();
}
