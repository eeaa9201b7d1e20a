package com.galrolia.utils.fx.widgets;

import javafx.scene.Node;

/**
 * An object that shows itself through a node.
 */
public interface INodeContainer<T extends Node> {

	/**
	 * The node to put in the scene graph for this object.
	 */
	T getNode();
}
