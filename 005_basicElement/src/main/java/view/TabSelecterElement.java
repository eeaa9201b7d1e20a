/*
 * Base for content shown by TabSelecter: it supplies left and right regions, either of which may
 * be null to omit that pane, plus the divider fraction and height that TabSelecter reads and
 * binds.
 */
package view;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.layout.Region;

public abstract class TabSelecterElement {
	/**
	 * Fraction of the split-pane width given to the left pane, 0.33 by default.
	 */
	private DoubleProperty separatorPosition = new SimpleDoubleProperty(0.33);
	private DoubleProperty height = new SimpleDoubleProperty();
	
	public abstract Region getRightNode();
	public abstract Region getLeftNode();
	
	public DoubleProperty separatorPositionProperty() {
		return separatorPosition;
	}
	
	public double getSeparatorPosition() {
		return separatorPosition.get();
	}
	
	public void setSeparatorPosition(double separatorPosition) {
		this.separatorPosition.set(separatorPosition);
	}
	
	public DoubleProperty heightProperty() {
		return height;
	}
}
