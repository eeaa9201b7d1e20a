package com.selrario.smartgraph.containers;

import javafx.scene.Node;

/**
 * Stands for the zoom pane of the customised SmartGraph copy: the served library's ContentZoomPane
 * (mouse-wheel zoom and drag of the content) under the copy's package name.
 */
public class ContentZoomPane extends com.brunomnsilva.smartgraph.containers.ContentZoomPane {

	public ContentZoomPane(Node content) {
		super(content);
	}
}
