/*
 * A horizontal pair of Confirm and Cancel buttons, styled as primary and secondary, whose click
 * handlers the caller supplies.
 */
package basicElement.fxElement;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

public class ConfirmCancelPane extends HBox {    

    private final Button confirmBtn = new Button("Confirm");
    private final Button cancelBtn = new Button("Cancel");

    public ConfirmCancelPane() {
        getStyleClass().add("confirmCancelPane");

        confirmBtn.getStyleClass().add("button-primary");
        cancelBtn.getStyleClass().add("button-secondary");

        getChildren().addAll(confirmBtn, cancelBtn);
    } 

    /**
     * Each setter replaces any earlier handler, since a button holds only one onAction handler.
     */
    public void setConfirmAction(EventHandler<ActionEvent> event) {
        confirmBtn.setOnAction(event);
    }

    public void setCancelAction(EventHandler<ActionEvent> event) {
        cancelBtn.setOnAction(event);
    }
}
