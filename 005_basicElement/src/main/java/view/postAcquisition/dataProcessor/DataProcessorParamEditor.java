/*
 * Editor for a data processor's parameters that also accepts summary updates through update.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.widgets.editor.IObjectEditor;

import view.configuration.mda.DataProcessorParamEditorGroup;

public interface DataProcessorParamEditor<T> extends IObjectEditor<T> {
	
	/**
	 * Method called to update summary contained in Editor
	 */
	public void update(MultiMdaSummary summary);
	
	/**
	 * Does nothing by default, so implementations may leave it unimplemented.
	 */
	default void setDataProcessorParamEditorGroup(DataProcessorParamEditorGroup imageStreamEditor) {
		
	}
}
