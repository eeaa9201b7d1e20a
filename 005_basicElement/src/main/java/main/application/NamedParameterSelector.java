package main.application;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import utils.ParameterWithName;
import utils.Utilities;

/**
 * Modal chooser for one named parameter out of a list. One instance reuses its stage over several
 * selections.
 */
public class NamedParameterSelector<T extends ParameterWithName<T>> extends VBox {
	
	private Stage stage;
	private ComboBox<T> comboBox = new ComboBox<>();
	private T selectedParameter = null;
	
	public NamedParameterSelector() {
		getStyleClass().add("nameParameterSelector");
		
		Text title = new InscText(I18N.createStringBinding(671));
		title.getStyleClass().add("title");
		
		comboBox.setConverter(new StringConverter<T>() {
			// The combo box is read-only, so fromString is never needed to turn text back into an
			// item.
			public String toString(T object) {if(object == null) return null; else return object.getName();}
			public T fromString(String string) {return null;}
		});
		
		Button confirmBtn = new InscButton(I18N.createStringBinding(170));
		confirmBtn.getStyleClass().add("button-primary");
		confirmBtn.setOnAction((ActionEvent e) -> {
			// The value is taken only on confirm; closing the window any other way leaves the
			// result null.
			if(stage != null) {
				selectedParameter = comboBox.getValue();
				stage.close();
			}
		});
		
		HBox hBox = new HBox(comboBox, confirmBtn);
		hBox.getStyleClass().add("selectionPane");
		
		getChildren().addAll(title, hBox);
	}
	/**
	 * Call this method to start the elements selection
	 * It blocks until the selection window is closed.
	 * @param elemList List of displayed elements
	 * @param defaultValue if different of null, it will select the element if
	 *                     the element list contains it. 
	 * If defaulValue is null or the elemList does not contain it, the first element is selected. 
	 * @return The selected element. Null if none.
	 */
	public T startSelection(List<T> elemList, T defaultValue) {
		// The stage is built lazily on the first call and reused for every later call.
		if(stage == null) {
			stage = Utilities.createStage(this, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);
			stage.setWidth(450);
			stage.setHeight(190);
		}
		// Clears the previous result so a cancelled selection returns null and not a stale value.
		selectedParameter = null;
		comboBox.getItems().setAll(elemList);
		if(defaultValue != null && elemList.contains(defaultValue)) {
			comboBox.getSelectionModel().select(defaultValue);
		} else {
			// With an empty list nothing is selected, so confirming then returns null.
			comboBox.getSelectionModel().selectFirst();
		}
		// Blocks until the window closes, so this must be called from the FX application thread.
		stage.showAndWait();
		return selectedParameter ;
	}

}
