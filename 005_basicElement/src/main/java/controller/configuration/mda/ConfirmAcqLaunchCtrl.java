/*
 * Provides one modal confirmation dialog, built once when the class loads and shown before an
 * acquisition starts. showAndWait returns true at once when confirmation is turned off in
 * settings. Otherwise it blocks until the user confirms or cancels and returns that choice. The
 * "don't ask" checkbox mirrors the inverse of the confirm setting, so ticking it turns off later
 * prompts.
 */
package controller.configuration.mda;

import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;

import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.application.CssFiles;
import main.application.MainWindow;

import utils.Utilities;

import view.displaySettings.OtherSettings;

public class ConfirmAcqLaunchCtrl {

    static Stage stage = new Stage();
    static ConfirmAcqLaunch view;
    /**
     * Result of the last dialog. It is reset to false before each show, so closing the window
     * without pressing a button counts as a cancel.
     */
    static boolean res;

    private ConfirmAcqLaunchCtrl() {
    }

    static {
        init();
    }

    private static void init() {

        view = new ConfirmAcqLaunch();
        stage.titleProperty().bind(I18N.createStringBinding(172));
        stage.getIcons().add(ResourcesImages.LOGO);

        // init events
        view.cancelBtn.setOnAction(event -> {
            res = false;
            stage.close();
        });
        view.confirmBtn.setOnAction(event -> {
            res = true;
            stage.close();
        });
        // The checkbox is kept in sync both ways with the inverse of the confirm setting, so
        // ticking it changes whether later calls show the dialog.
        view.dontAskNextTimeCb.setSelected(!OtherSettings.confirmAcqProperty().getValue());
        view.dontAskNextTimeCb.selectedProperty().addListener((obs, oldVal, newVal) -> OtherSettings.confirmAcqProperty().setValue(!newVal));
        OtherSettings.confirmAcqProperty().addListener((obs, oldVal, newVal) -> view.dontAskNextTimeCb.setSelected(!newVal));

        // The stage style and owner must be set before the stage is first shown. Because init runs
        // in the static block, the main window's stage has to exist when this class is first
        // touched.
        stage.initStyle(StageStyle.TRANSPARENT);
        UndecoratorRoot undecorator = new UndecoratorRoot(view);
        Scene scene = new Scene(undecorator);
        scene.setFill(Color.TRANSPARENT);

        stage.setScene(scene);
        stage.setWidth(undecorator.getMinWidth());
        stage.setHeight(undecorator.getMinHeight());
        scene.getStylesheets().addAll(CssFiles.getThemeProperty().get(), CssFiles.INTERFACE, CSSConstants.MAIN_CSS);

        // The minimum size is fixed and resizing is off, so the dialog keeps a constant size.
        stage.setMinWidth(700);
        stage.setMinHeight(400);
        stage.setResizable(false);

        stage.initOwner(MainWindow.getStage());

    }

    /**
     * Synchronized on the class. If the dialog is already showing, it returns false without
     * waiting rather than opening a second prompt.
     */
    public synchronized static boolean showAndWait() {
        if (!OtherSettings.isConfirmAcq()) {
            return true;
        }
        if (!stage.isShowing()) {
            res = false;
            stage.showAndWait();
            return res;
        }
        return false;
    }

    private static class ConfirmAcqLaunch extends VBox {

        private CheckBox dontAskNextTimeCb = new InscCheckBox(I18N.createStringBinding(708));
        private InscButton confirmBtn = new InscButton(I18N.createStringBinding(170));
        private InscButton cancelBtn = new InscButton(I18N.createStringBinding(108));

        private ConfirmAcqLaunch() {

            // init display
            setId("confirmAcqLaunch");
            confirmBtn.getStyleClass().add("button-primary");
            cancelBtn.getStyleClass().add("button-secondary");

            Label title = new Label();
            title.textProperty().bind(I18N.createStringBinding(758));
            title.getStyleClass().add("title");

            getChildren().addAll(title, dontAskNextTimeCb, new HBox(confirmBtn, Utilities.generateHSpacer(), cancelBtn));
        }

    }


}
