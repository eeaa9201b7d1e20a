/*
 * A button whose graphic shows a label above a half-disc filled with the chosen colour. Clicking
 * the half-disc opens a hidden colour picker, while clicking elsewhere on the button runs the
 * caller's action. The picker's value drives the half-disc's fill and stroke and is exposed as the
 * colour.
 */
package basicElement.fxElement;

import com.galrolia.utils.fx.widgets.InscButton;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;

public class CustomColorPicker extends Group{

	private ColorPicker colorPicker;
	private InscButton choose;
	
	public CustomColorPicker(String label) {
		
		
		getStyleClass().add("customColorPicker");
		choose = new InscButton();
		colorPicker = new MyColorPicker();
		// The picker stays in the stack pane but invisible; only its popup and its value are used.
		colorPicker.setVisible(false);
		
		Arc arc = new Arc();
		arc.setStartAngle(180);
		arc.setLength(180);
		
		Label text = new Label(label);
		VBox.setVgrow(text, Priority.ALWAYS);
		text.prefWidthProperty().bind(choose.widthProperty());
		text.prefHeightProperty().bind(choose.heightProperty().subtract(1));
		text.setAlignment(Pos.BOTTOM_CENTER);
		StackPane stackPane = new StackPane(colorPicker, new VBox(text, arc));
		stackPane.maxWidthProperty().bind(choose.widthProperty());
		stackPane.maxHeightProperty().bind(choose.heightProperty());
		choose.setGraphic(stackPane);
		
		// The radius is half the stack pane's width minus 1, so a 40-wide pane gives radius 19 and
		// a disc 38 wide.
		arc.radiusXProperty().bind(stackPane.widthProperty().divide(2).subtract(1));
		arc.radiusYProperty().bind(arc.radiusXProperty());
		arc.fillProperty().bind(colorPicker.valueProperty());
		arc.strokeProperty().bind(colorPicker.valueProperty());
		
		// Consuming press and release stops them from bubbling up to the button, so a click on the
		// half-disc opens the picker without firing the button's action.
		arc.setOnMousePressed(e -> e.consume());
		arc.setOnMouseReleased(e -> e.consume());
		arc.setOnMouseClicked(e -> {
			e.consume();
			colorPicker.show();
		});
		
		getChildren().add(choose);
	}

	public Color getColor() {
		return colorPicker.getValue();
	}
	
	public ObjectProperty<Color> colorProperty(){
		return colorPicker.valueProperty();
	}

	/**
	 * Replaces any earlier action, since the button keeps only one handler.
	 */
	public void setOnAction(Runnable r) {
		choose.setOnAction(e -> r.run());
	}

}
