/*
 * Shows a Text that turns into a read-only TextField on a primary-button press, so its content can
 * be selected, and turns back when the field loses focus. The press is fired again into the new
 * field so the selection starts where the user clicked. Later drag events reaching the pane are
 * forwarded to extend it, and a layout-bounds listener keeps the pane and the field sized to the
 * text.
 */
package basicElement.fxElement;

import javafx.beans.property.StringProperty;
import javafx.geometry.Bounds;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;

/**
 * Text whose content can be selected after a left click on itself.
 */
public class SelectableText extends StackPane {

    Text text = new Text();
    TextField textArea;

    public SelectableText(String value) {
        this();
        text.setText(value);
    }

    public SelectableText() {
        getChildren().add(text);
        getStyleClass().add("selectableText");
        // The pane is sized 5 px larger than the text on both axes and the field exactly to the
        // text, with min, pref and max equal so layout cannot stretch either one.
        text.layoutBoundsProperty().addListener((obs, ov, nv) -> {
            if (textArea != null) {
                textArea.setMinWidth(nv.getWidth());
                textArea.setMinHeight(nv.getHeight());
                textArea.setPrefWidth(nv.getWidth());
                textArea.setPrefHeight(nv.getHeight());
                textArea.setMaxWidth(nv.getWidth());
                textArea.setMaxHeight(nv.getHeight());
            }
            setMinWidth(nv.getWidth() + 5);
            setMinHeight(nv.getHeight() + 5);
            setPrefWidth(nv.getWidth() + 5);
            setPrefHeight(nv.getHeight() + 5);
            setMaxWidth(nv.getWidth() + 5);
            setMaxHeight(nv.getHeight() + 5);
        });
        addEventHandler(MouseEvent.ANY, mouseEvent -> {
            // The swap happens only while the Text is shown; presses while the field is shown are
            // left alone by this handler.
            if (text.isVisible() && mouseEvent.getEventType().equals(MouseEvent.MOUSE_PRESSED) && mouseEvent.getButton() == MouseButton.PRIMARY) {
                initTextArea();
                text.setVisible(false);
                getChildren().add(textArea);
                textArea.deselect();
                // The copy retargets the press onto the field's inner node, found by the .text
                // style class. Focus is requested before firing, so the field already has focus
                // when the press arrives.
                MouseEvent copy = mouseEvent.copyFor(textArea, textArea.lookup(".text"));
                textArea.requestFocus();
                textArea.fireEvent(copy);
                mouseEvent.consume();
            } else if (!text.isVisible() && mouseEvent.getEventType().equals(MouseEvent.MOUSE_DRAGGED)) {
                MouseEvent copy = mouseEvent.copyFor(textArea, textArea.lookup(".text"));
                textArea.fireEvent(copy);
                mouseEvent.consume();
            }
        });
    }

    /**
     * A new field is built on each swap, because the previous one is removed when it loses focus;
     * the bindings make it show the Text's font and content.
     */
    private void initTextArea() {
        textArea = new TextField();
        Bounds layoutBounds = text.getLayoutBounds();
        textArea.setMinWidth(layoutBounds.getWidth());
        textArea.setMinHeight(layoutBounds.getHeight());
        textArea.setPrefWidth(layoutBounds.getWidth());
        textArea.setPrefHeight(layoutBounds.getHeight());
        textArea.setMaxWidth(layoutBounds.getWidth());
        textArea.setMaxHeight(layoutBounds.getHeight());
        textArea.fontProperty().bind(text.fontProperty());
        textArea.textProperty().bind(text.textProperty());
        textArea.setEditable(false);
        // The listener captures this particular field, so it removes the field it belongs to even
        // after textArea points to a newer one.
        TextField field = textArea;
        field.focusedProperty().addListener((obs, ov, nv) -> {
            if (!nv) {
                getChildren().remove(field);
                text.setVisible(true);
            }
        });
    }

    public void setText(String value) {
        text.setText(value);
    }

    public String getText() {
        return text.getText();
    }

    public StringProperty textProperty() {
        return text.textProperty();
    }
}
