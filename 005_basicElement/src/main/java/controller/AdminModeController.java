/*
 * Shows a blocking, undecorated password popup and turns admin mode on once the entered password
 * passes validation. The Ok button and Enter in the field both run one shared check. A wrong
 * password reveals and animates the error text. Cancel closes the popup without touching admin
 * mode.
 */
package controller;

import com.galrolia.utils.fx.ErrorText;
import com.galrolia.utils.fx.css.CSSConstants;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.application.CssFiles;

import model.AdminModeModel;

import utils.PasswordManager;

public class AdminModeController {

    public static void showStartupPasswordPrompt() {
        Stage promptStage = new Stage();
        // APPLICATION_MODAL blocks input to every other window of the application until this popup
        // closes.
        promptStage.initModality(Modality.APPLICATION_MODAL);
        promptStage.initStyle(StageStyle.UNDECORATED);

        PasswordField passwordField = new PasswordField();
        Button validateButton = new Button("Ok");
        validateButton.getStyleClass().add("button-primary");
        Button cancelButton = new Button("Cancel");
        cancelButton.getStyleClass().add("button-secondary");
        ErrorText wrongPasswordError = new ErrorText("Invalid Password");
        wrongPasswordError.setVisible(false);

        HBox pwBox = new HBox(new Text("Password:"), passwordField, validateButton, cancelButton);
        pwBox.getStyleClass().add("passwordBox");

        Text popupTitle = new Text("Enter admin password");
        popupTitle.getStyleClass().add("title");

        VBox passwordPopupCenter = new VBox(pwBox, wrongPasswordError);
        passwordPopupCenter.getStyleClass().add("passwordCenter");
        // BorderPane's constructor takes center, top, right, bottom, left, so the title sits on
        // top and the other sides stay empty.
        BorderPane root = new BorderPane(passwordPopupCenter, popupTitle, null, null, null);
        root.getStyleClass().add("passwordRoot");
        Scene scene = new Scene(root);
        scene.getStylesheets().add(CSSConstants.MAIN_CSS);
        // Reads the theme property's value once, so this scene keeps the theme that was active
        // when the popup was built.
        scene.getStylesheets().add(CssFiles.getThemeProperty().get());
        scene.getStylesheets().add(CssFiles.INTERFACE);
        scene.getStylesheets().add(CSSConstants.OEM_CSS);
        promptStage.setScene(scene);
        promptStage.sizeToScene();

        // Hiding the error first means each failed attempt shows it again and replays its
        // animation. The field is cleared only on success, so a wrong entry stays in place for
        // editing.
        Runnable checkPassword = () -> {
            wrongPasswordError.setVisible(false);
            String text = passwordField.getText();
            boolean valid = PasswordManager.validateGalroliaPassword(text);
            if (valid) {
                AdminModeModel.setAdminMode(true);
                promptStage.close();
                passwordField.clear();
            } else {
                wrongPasswordError.setVisible(true);
                wrongPasswordError.doAnimation();
            }
        };

        validateButton.setOnAction(e -> checkPassword.run());
        passwordField.setOnAction(e -> checkPassword.run());
        cancelButton.setOnAction(e -> promptStage.close());

        // Blocks the caller until the popup closes, by success or by Cancel, so the caller can
        // read the admin mode right after this returns.
        promptStage.showAndWait();
    }

}
