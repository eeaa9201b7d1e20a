package com.selrario.smartgraph.graphview;

import com.brunomnsilva.smartgraph.graph.Graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Stands for the placement strategy of the customised SmartGraph copy (whose interface takes the
 * graph and the vertex nodes, unlike the served library's). Places the vertices on a circle around
 * the centre of the panel, sorted by the text of their elements, the first at the top and the
 * others clockwise.
 */
public class SmartCircularSortedPlacementStrategy implements SmartPlacementStrategy {

	@Override
	public <V, E> void place(double width, double height, Graph<V, E> graph, Collection<? extends SmartGraphVertex<V>> vertices) {
		List<SmartGraphVertex<V>> sorted = new ArrayList<>(vertices);
		sorted.sort(Comparator.comparing(vertex -> String.valueOf(vertex.getUnderlyingVertex().element()).toLowerCase()));
		double centerX = width / 2;
		double centerY = height / 2;
		for (int i = 0; i < sorted.size(); i++) {
			SmartGraphVertex<V> vertex = sorted.get(i);
			double radius = Math.max(0, Math.min(width, height) / 2 - 2 * vertex.getRadius());
			double angle = 2 * Math.PI * i / sorted.size();
			vertex.setPosition(centerX + radius * Math.sin(angle), centerY - radius * Math.cos(angle));
		}
	}
}
