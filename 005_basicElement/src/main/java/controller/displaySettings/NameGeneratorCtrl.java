/*
 * Base controller pairing a name generator view with one element, which the subclass's createElem
 * builds on the first getElem call and which is reused afterwards.
 */
package controller.displaySettings;

import basicElement.displaySettings.NameGeneratorElement;

import view.displaySettings.nameGeneratorElem.NameGeneratorView;

public abstract class NameGeneratorCtrl<T extends NameGeneratorElement> {
    private T elem;
	/**
	 * Package-private so subclasses can reach the view directly.
	 */
	NameGeneratorView<T> view;

    public NameGeneratorCtrl(NameGeneratorView<T> view) {
    	this.view = view;
	}
    abstract T createElem();

    public T getElem() {
        if(elem == null)
            elem = createElem();
        return elem;
    }

}
