/*
 * A contract for anything that can supply a JavaFX node to display.
 */
package controller.configuration.mda;

import javafx.scene.Node;

@FunctionalInterface
public interface VisualElement {

	Node getView();
	
}
