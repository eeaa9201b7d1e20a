/*
 * Shows an icon with a round counter badge at its lower right, bound to count. The badge appears
 * only when the count exceeds 1, and clicks on either the icon or the badge go to the given
 * handler.
 */
package basicElement.fxElement;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

public class IconAndCount extends StackPane {

	IntegerProperty count = new SimpleIntegerProperty();

	public IconAndCount(Ikon iconCode, EventHandler<? super MouseEvent> eventHandler) {
		this.getStyleClass().add("iconAndCount");
		// Picking off bounds here and on the inner anchor pane lets clicks on empty areas reach
		// nodes underneath.
		setPickOnBounds(false);
		FontIcon fontIcon = new FontIcon(iconCode);

		// The binding to count replaces this initial text at once.
		Text text = new Text("42");
		text.getStyleClass().add("text");
		text.textProperty().bind(count.asString());
		Circle circle = new Circle(10);
		circle.getStyleClass().add("textCircleContainer");

		StackPane counterPane = new StackPane(circle, text);

		AnchorPane.setBottomAnchor(counterPane, 5.0);
		AnchorPane.setRightAnchor(counterPane, 0.0);
		AnchorPane.setBottomAnchor(fontIcon, 10.0);
		AnchorPane.setRightAnchor(fontIcon, 10.0);

		Pane stackPane = new AnchorPane(fontIcon, counterPane);
		
		fontIcon.setOnMouseClicked(eventHandler);
		counterPane.setOnMouseClicked(eventHandler);

		stackPane.getStyleClass().add("iconPane");
		stackPane.setPickOnBounds(false);

		counterPane.visibleProperty().bind(count.greaterThan(1));

		this.getChildren().add(stackPane);
	}

	public IntegerProperty countproperty() {
		return count;
	}

}
