/*
 * Lays out a report form: a title label, a content box with two subtitle texts above a wrapping
 * text area, a vertical spacer that pushes the buttons down, and a right-aligned primary confirm
 * button. confirmBtn and comment are public because this class sets no action itself. The owner
 * attaches the confirm handler and reads the typed text from the text area.
 */
package view;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

public class CreateBugReportWindow extends VBox {
    public InscButton confirmBtn = new InscButton(I18N.get(170));
    public TextArea comment = new TextArea();

    public CreateBugReportWindow() {
        getStyleClass().add("createBugReportWindow");
        confirmBtn.getStyleClass().add("button-primary");
        Label title = new Label(I18N.get(632));
        title.getStyleClass().add("title");
        HBox hBoxBtn = new HBox(confirmBtn);
        hBoxBtn.setAlignment(Pos.CENTER_RIGHT);
        comment.setWrapText(true);
        Text commentLabel = new Text(I18N.get(31));
        commentLabel.getStyleClass().add("subTitle");
        Text message = new Text(I18N.get(189));
        message.getStyleClass().add("subTitle");

        VBox vBox = new VBox(message, commentLabel, comment);
        vBox.getStyleClass().add("content");
        getChildren().addAll(title, vBox, Utilities.generateVSpacer(), hBoxBtn);
    }

}
