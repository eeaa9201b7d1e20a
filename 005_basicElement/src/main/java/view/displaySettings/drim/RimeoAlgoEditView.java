/*
 * Lets the user pick a Rimeo algorithm type in a combo box and edit that algorithm's parameters in
 * the panel below it. Choosing a type swaps in one of three parameter editors. Each editor is
 * created on first use and then kept, so its values survive switching away and back. getRimParam
 * wraps the shown editor's parameter object with the used flag. setRimParameter goes the other
 * way: it selects the type from the parameter's class, then loads the parameter into the editor
 * that selection made current. One change callback runs on type and used changes and is handed to
 * whichever editor is shown.
 */
package view.displaySettings.drim;

import basicElement.displaySettings.RimeoAlgoType;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.aldario.rimeo.FastRimParam;
import com.aldario.rimeo.WidefieldParam;
import com.aldario.rimeo.WienerParam;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import view.postAcquisition.dataProcessor.RimeoDataProcessorParameter;

public class RimeoAlgoEditView extends VBox {

    /**
     * Holds at most one editor, because updateContent clears it before adding the current one.
     */
    private StackPane content = new StackPane();
    private ComboBox<RimeoAlgoType> algoTypeField;
    
    /**
     * Nothing in this class sets this back to null once an editor has been shown.
     */
    private RimeoAlgoParamEditView<?> algoEditView = null;
    private StringProperty name = new SimpleStringProperty();
    private BooleanProperty used = new SimpleBooleanProperty();
    private Runnable onChangeCallback;

    private FastRimParamEditView fastRimParamView;
    private WideFieldParamEditView wideFieldEditView;
    private WienerParamEditView wienerEditView;

    public RimeoAlgoEditView() {
        this.algoTypeField = new ComboBox<>();
        this.algoTypeField.getItems().addAll(RimeoAlgoType.values());
        algoTypeField.setConverter(new StringConverter<RimeoAlgoType>() {
			@Override
			public String toString(RimeoAlgoType object) {
				if (object != null) {
			        return object.getUserName();
				}
				return null;
			}

			@Override
			public RimeoAlgoType fromString(String string) {
				// The combo box is left non-editable, so no typed text ever needs converting back
				// to a type.
				return null;
			}
		});
        
        HBox header = new HBox(new InscText(
                I18N.createStringBinding(849)),
                this.algoTypeField);
        header.getStyleClass().add("paramHbox");
        
        // The listener runs synchronously inside setValue, and setRimParameter depends on that
        // when it casts algoEditView right after choosing a type.
        this.algoTypeField.valueProperty().addListener((obs, ov, nv) -> {
            updateContent(nv);
            fireOnChange();
        });

        // Selecting here fires the listener above, so the editor for the first type is in place
        // before callers ask for parameters; the callback is still unset, so nothing is notified.
        this.algoTypeField.getSelectionModel().selectFirst();

        // Toggling used notifies through the same callback as a type change.
        this.used.addListener((obs, ov, nv) -> fireOnChange());

        this.getStyleClass().add("rimeoAlgoEditView");
        this.getChildren().addAll(header, content);
    }
    
    /**
     * Created once and cached, so switching to another type and back keeps the values already
     * entered in this editor.
     */
    private FastRimParamEditView getFastRimParamEditor() {
    	if (fastRimParamView == null) {
    		fastRimParamView = new FastRimParamEditView();
    		fastRimParamView.setRimParameter(new FastRimParam());
    	}
    	return fastRimParamView;
    }
    
    private WideFieldParamEditView getWideFieldEditView() {
    	if (wideFieldEditView == null) {
    		wideFieldEditView = new WideFieldParamEditView();
    		wideFieldEditView.setRimParameter(new WidefieldParam());
    	}
    	return wideFieldEditView;
    }
    
    private WienerParamEditView getWienerEditView() {
    	if (wienerEditView == null) {
    		wienerEditView = new WienerParamEditView();
    		WienerParam param = new WienerParam();
    		// The first Wiener parameter has its Wiener value set to 0 before it is displayed.
    		param.setWienerParam_(0.f);
    		wienerEditView.setRimParameter(param);
    	}
    	return wienerEditView;
    }

    private void updateContent(RimeoAlgoType type) {
        // With a null type the content is cleared and the previous editor, if any, is added back
        // below.
        this.content.getChildren().clear();
        if (type != null) {
            switch (type) {
                case FASTRIM:
                    this.algoEditView = getFastRimParamEditor();
                    break;
                case WIDEFIELD:
                    this.algoEditView = getWideFieldEditView();
                    break;
                case WIENER:
                    this.algoEditView = getWienerEditView();
                    break;
            }
        }
        if (algoEditView != null) {
        	// Re-applied on every switch, because setOnChange reaches only the editor on screen at
        	// that moment.
        	algoEditView.setOnChange(onChangeCallback);
        	this.content.getChildren().add(algoEditView);
        }
    }

    public RimeoDataProcessorParameter.RimeoParameterElem getRimParam() {
    	if (this.algoEditView != null) {
    		// Hands the editor's own parameter object, the one its fields write into, to the
    		// element together with the used flag.
    		return new RimeoDataProcessorParameter.RimeoParameterElem(used.get(), algoEditView.getRimParameter());
    	} else {
    		return null;
    	}
    }
    
    public void setRimParameter(RimeoDataProcessorParameter.RimeoParameterElem param) {
    	// Setting used first triggers the used listener and therefore the change callback; a
    	// parameter of none of the three classes changes only this flag.
    	this.used.set(param.isUsed());
    	if (param.getParam() instanceof WienerParam) {
    		WienerParam wiener = (WienerParam) param.getParam();
    		// updateContent has already run synchronously, so algoEditView is the Wiener editor
    		// when the next line casts it, and setting the parameter rebuilds its rows.
    		algoTypeField.setValue(RimeoAlgoType.WIENER);
    		((WienerParamEditView) algoEditView).setRimParameter(wiener);
    	} else if (param.getParam() instanceof WidefieldParam) {
    		WidefieldParam widefield = (WidefieldParam) param.getParam();
    		algoTypeField.setValue(RimeoAlgoType.WIDEFIELD);
    		((WideFieldParamEditView) algoEditView).setRimParameter(widefield);
    	} else if (param.getParam() instanceof FastRimParam) {
    		FastRimParam fastrim = (FastRimParam) param.getParam();
    		algoTypeField.setValue(RimeoAlgoType.FASTRIM);
    		((FastRimParamEditView) algoEditView).setRimParameter(fastrim);
    	}
    }

    public RimeoAlgoType getAlgoType() {
        return algoTypeField.getValue();
    }

    public void setAlgoType(RimeoAlgoType algoType) {
        algoTypeField.setValue(algoType);
    }

    public ObjectProperty<RimeoAlgoType> algoTypeProperty() {
        return algoTypeField.valueProperty();
    }

    public StringProperty nameProperty() {
        return name;
    }

    public String getName() {
        return nameProperty().get();
    }

    public void setName(String name) {
        nameProperty().set(name);
    }

    public BooleanProperty usedProperty() {
        return used;
    }

    public boolean getUsed() {
        return usedProperty().get();
    }

    public void setUsed(boolean used) {
        usedProperty().set(used);
    }

    /**
     * Editors not on screen get this callback only when updateContent next shows them.
     */
    public void setOnChange(Runnable callback) {
        this.onChangeCallback = callback;
        if (algoEditView != null) {
            algoEditView.setOnChange(callback);
        }
    }

    private void fireOnChange() {
        if (onChangeCallback != null) {
            onChangeCallback.run();
        }
    }
}
