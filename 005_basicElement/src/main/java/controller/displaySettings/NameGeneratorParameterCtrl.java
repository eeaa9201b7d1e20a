/*
 * Adds to the lazy element controller an update step that copies a candidate value into the
 * managed element and reports validity to the view.
 */
package controller.displaySettings;

import basicElement.displaySettings.NameGeneratorElementParameter;

import view.displaySettings.nameGeneratorElem.NameGeneratorView;

public abstract class NameGeneratorParameterCtrl<T extends NameGeneratorElementParameter<U>, U> extends NameGeneratorCtrl<T> {

	public NameGeneratorParameterCtrl(NameGeneratorView<T> view) {
		super(view);
	}

	/**
	 * The view's error flag follows nv.isValid(), and the preview is refreshed whether or not the
	 * value was accepted.
	 */
	public void update(T nv) {
		boolean valid = nv.isValid();
		view.setError(!valid);
		if(valid) {
		    // getElem creates the element on first use, so an invalid first update leaves it
		    // uncreated.
		    getElem().set(nv);
		} else {
			view.setError(true);
		}
		view.updatePreview();
		
	}

	

}
