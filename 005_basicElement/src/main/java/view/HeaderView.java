/*
 * Lays out the application header as a single row: logo, the global menu bar, a spacer that grows,
 * an optional debug tool box, the language selector and the expert-mode switch. The constructor
 * builds and adds everything. The theme box, which holds a GC button and a CSS refresh button, is
 * added only when the logger is in debug mode. Changing the expert mode asks the main window for a
 * deferred CSS refresh.
 */
package view;

import basicElement.fxElement.ExpertModeSwitcherWithPassword;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.logger.Logger;

import java.util.Locale;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import main.application.MainWindow;
import main.application.OemConfig;
import main.application.ResourcesImagesIIS;

public class HeaderView extends HBox {
    public GlobalMenuBar menu;
    public ExpertModeSwitcherWithPassword expertMode;

    public ImageView iv = new ImageView(ResourcesImagesIIS.LOGO_FULL);
    public HBox themeBox = new HBox();
    public InscButton reloadCssBtn = new InscButton("Refresh");

    public ComboBox<Locale> languageSelector = new ComboBox<>();

    public HeaderView() {
        getStyleClass().add("headerView");
        getStyleClass().add("header");

        iv.setPreserveRatio(true);
        // Logo height comes from the OEM setting app.logo.height and defaults to 30; because the
        // ratio is preserved, the width follows from the height.
        iv.setFitHeight(OemConfig.getInt("app.logo.height", 30));
        iv.setSmooth(true);

        menu = new GlobalMenuBar();

        expertMode =  new ExpertModeSwitcherWithPassword(false);
        // Any change of the switch schedules a CSS refresh instead of applying it at once.
        expertMode.valueProperty().addListener((obs, ov, nv) -> MainWindow.refreshCssLater());

        reloadCssBtn.getStyleClass().add("button-secondary");
        final Button gcBtn = new InscButton("GC");
        // System.gc only requests a collection; the JVM may ignore the request.
        gcBtn.setOnAction(e -> System.gc());
        themeBox.getChildren().addAll(gcBtn, new InscLabel(I18N.createStringBinding(801)), reloadCssBtn);
        themeBox.setId("themeBox");

        languageSelector.setId("languageSelector");
        // The selector is shown only when it holds at least two locales. Binding managed as well
        // means a hidden selector takes up no layout space.
        final BooleanBinding multipleLanguages = Bindings.size(languageSelector.getItems()).greaterThan(1);
        languageSelector.visibleProperty().bind(multipleLanguages);
        languageSelector.managedProperty().bind(multipleLanguages);

        final HBox spacer = new HBox();
        // The spacer absorbs spare width and pushes every child added after it to the right edge.
        HBox.setHgrow(spacer, Priority.ALWAYS);
        getChildren().addAll(iv, menu, spacer);
        if(Logger.isDebugMode()) {
            getChildren().addAll(themeBox);
        }
        getChildren().addAll(languageSelector, expertMode);
    }
}
