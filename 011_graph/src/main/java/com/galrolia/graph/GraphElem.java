package com.galrolia.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * A cell or an edge: its data and the views following it. Elements compare by identity, so they
 * can key maps while their data changes.
 */
public abstract class GraphElem<T> {

	private T data;
	private final List<GraphElemViewI<T>> views = new ArrayList<>();

	protected GraphElem(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	/**
	 * Replaces the data, then tells the views.
	 */
	public void setData(T data) {
		this.data = data;
		// Runs first so that, for a cell, the data manager has reset the in/outs before views are
		// told.
		onDataSet();
		// Goes over a copy, so a view may add or remove views, itself included, while being told.
		for (GraphElemViewI<T> view : new ArrayList<>(views)) {
			view.onDataChanged(this);
		}
	}

	/**
	 * Runs after the data is replaced and before the views are told.
	 */
	protected void onDataSet() {
	}

	public void addView(GraphElemViewI<T> view) {
		// A view is kept once, so it is told once per change.
		if (!views.contains(view)) {
			views.add(view);
		}
	}

	public void removeView(GraphElemViewI<T> view) {
		views.remove(view);
	}

	protected void fireLayoutChanged() {
		for (GraphElemViewI<T> view : new ArrayList<>(views)) {
			view.onLayoutChanged();
		}
	}

	protected void fireErrorStatusChange() {
		for (GraphElemViewI<T> view : new ArrayList<>(views)) {
			view.onErrorStatusChange();
		}
	}
}
