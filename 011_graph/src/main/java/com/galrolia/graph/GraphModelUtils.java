package com.galrolia.graph;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GraphModelUtils {

	private GraphModelUtils() {
	}

	/**
	 * Every cell reachable from the root along edges in their direction, with its distance from
	 * the root (the root is 0). Cycles are walked once.
	 */
	public static <D, E> Map<Cell<D, E>, Integer> getCellAccessibilityMap(Cell<D, E> root) {
		Map<Cell<D, E>, Integer> ranks = new LinkedHashMap<>();
		Deque<Cell<D, E>> queue = new ArrayDeque<>();
		ranks.put(root, 0);
		queue.add(root);
		while (!queue.isEmpty()) {
			// Breadth first: polled from the head and added at the tail, so each cell gets its
			// fewest edges from the root. With root→A→B and root→B, B gets 1.
			Cell<D, E> cell = queue.poll();
			int next = ranks.get(cell) + 1;
			for (Edge<D, E> edge : cell.getEdges()) {
				// Only edges leaving this cell are followed. A root without outgoing edges gives a
				// map holding just the root at 0.
				if (edge.getSource() == cell && !ranks.containsKey(edge.getTarget())) {
					ranks.put(edge.getTarget(), next);
					queue.add(edge.getTarget());
				}
			}
		}
		return ranks;
	}
}
