/*
 * Base HBox for extra navigation controls that expose an image filter and signal changes through a
 * listener list set from outside. clear does nothing unless a subclass overrides it.
 */
package controller.postAcquisition.mda.dimensionNavigation;

import basicElement.mda.imageFilter.ImageFilter;

import com.galrolia.utils.consumer.RunnableList;

import javafx.scene.layout.HBox;

public abstract class CustomDimensionNavigation extends HBox {
	
	private RunnableList listeners;
	
	public CustomDimensionNavigation() {
		getStyleClass().add("customDimensionNavigation");
	}

	public abstract ImageFilter getImageFilter();
	
	public void setListeners(RunnableList listeners) {
		this.listeners = listeners;
	}

	/**
	 * Does nothing until setListeners has been given a non-null list.
	 */
	protected void runListeners() {
		if (listeners != null)
			listeners.run();
	}

	public void clear() {
		
	}
	
}
