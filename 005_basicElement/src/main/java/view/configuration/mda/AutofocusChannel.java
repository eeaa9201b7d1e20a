/*
 * Keeps a single-choice autofocus camera combo box in step with the multi-check camera list
 * inherited from ChannelObjView. Both show the same item list. Choosing a camera in the combo box
 * leaves only that camera checked, and checking cameras selects the first checked one in the combo
 * box.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;

import com.galrolia.utils.fx.widgets.InscComboBox;

import javafx.collections.ListChangeListener;

public class AutofocusChannel extends ChannelObjView {
	
    InscComboBox<Camera> autofocusCamera = new InscComboBox<>();
    /**
     * Cleared while one listener is updating the other control, so that listener's change does not
     * trigger a reaction in return.
     */
    private boolean fireListeners = true;

    public AutofocusChannel() {
    	super();
    	autofocusCamera.setName("autoFocusCamera");
    	autofocusCamera.setItems(cameras.getItems());
    	autofocusCamera.getSelectionModel().selectFirst();
    	autofocusCamera.getSelectionModel().selectedItemProperty().addListener((obs, ov, nv) -> {
    		if (fireListeners) {
    			fireListeners = false;
    			cameras.getCheckModel().clearChecks();
    			cameras.getCheckModel().check(nv);
    			fireListeners = true;
    		}
    	});
    	cameras.getCheckModel().getCheckedItems().addListener(new ListChangeListener<Camera>() {
			@Override
			public void onChanged(Change<? extends Camera> c) {
				if (fireListeners) {
	    			fireListeners = false;
					// Takes the first checked camera after any change; if the change left nothing
					// checked, the selection is left as it is.
					if (!c.getList().isEmpty()) {
						autofocusCamera.getSelectionModel().select(c.getList().get(0));
					}
	    			fireListeners = true;
				}
			}
		});
    }
    
    public InscComboBox<Camera> getAutofocusCamera() {
    	return autofocusCamera;
    }

}
