/*
 * Channel controller built from a view alone, passing null for the other three constructor
 * arguments.
 */
package controller.configuration.mda;

import view.configuration.mda.ChannelObjView;

public class ChannelAutoFocusCtrl extends ChannelObjCtrl {

	public ChannelAutoFocusCtrl(ChannelObjView view) {
		super(view, null, null, null);
	}

	
	
	
}
