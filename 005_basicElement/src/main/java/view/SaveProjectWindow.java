/*
 * Builds the save-project prompt: a wrapping title above a row of yes and no buttons on the left
 * and cancel on the right. The buttons are public fields so callers can attach their handlers.
 */
package view;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class SaveProjectWindow extends VBox {

    public InscButton yesBtn;
    public InscButton noBtn;
    public InscButton cancelBtn;

    public SaveProjectWindow() {
        this.yesBtn = new InscButton(I18N.get(932));
        this.noBtn = new InscButton(I18N.get(491));
        this.cancelBtn = new InscButton(I18N.get(108));

        getStyleClass().add("saveProjectWindow");

        noBtn.getStyleClass().add("button-primary");
        yesBtn.getStyleClass().add("button-primary-green");
        cancelBtn.getStyleClass().add("button-secondary");

        Label title = new Label(I18N.get(933));
        title.getStyleClass().add("title");
        title.setWrapText(true);

        Pane pane = new Pane();

        // The empty pane takes all spare width, pushing cancel to the right edge.
        HBox.setHgrow(pane, Priority.ALWAYS);
        // The title grows vertically, keeping the button row at the bottom.
        VBox.setVgrow(title, Priority.ALWAYS);
        HBox hBoxBtn = new HBox(yesBtn, noBtn, pane, cancelBtn);
        hBoxBtn.setId("chooserSaveBtn");

        getChildren().addAll(title, hBoxBtn);
    }

}
