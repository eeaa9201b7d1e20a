/*
 * Builds the application's top menu bar: four menus whose items open the welcome window, load TIFF
 * images, save the current project, open help pages, and run diagnostic and device actions. All
 * wiring happens in this constructor. It creates the header icons, attaches handlers and keyboard
 * accelerators, binds item visibility, and only at the end adds the menus and items to the bar.
 * The diagnostic items are the USB view, thread dump, memory usage, USB hub reset and firmware
 * restart, and they are shown only while the header's expert-mode property is true. Device actions
 * go through the bridge from GalroliaDeviceManagerV2.getBridge(), and their results reach the user
 * through pop-ups on the main stage or through the logger.
 */
package view;

import basicElement.device.AllDevices;
import basicElement.project.CurrentProject;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.UsbInfo;
import com.galrolia.api.UsbInfoVector;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.BackgroundTask;
import com.galrolia.utils.fx.widgets.InscCheckMenuItem;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.fx.widgets.InscMenu;
import com.galrolia.utils.fx.widgets.InscMenuItem;
import com.galrolia.utils.logger.Logger;

import controller.HeaderCtrl;
import controller.TabSelecterCtrl;

import java.io.File;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import main.application.Appli;
import main.application.MainWindow;
import main.application.WelcomeWindow;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.Utilities;

import view.displaySettings.DisplaySettings;

public class GlobalMenuBar extends MenuBar {

    /**
     * Style class put on every menu-header icon so that CSS can style all of them together.
     */
    private static final String MENU_ICON = "menu-icon";
    /**
     * Size applied to each of the five header icons.
     */
    private static final int ICON_SIZE = 40;

    /**
     * Menus and items are public and final, so other code can reference them but not replace them;
     * their labels come from I18N keys.
     */
    public final Menu file = InscMenu.ofKey(596);
    public final Menu settings = InscMenu.ofKey(698);
    public final Menu support = InscMenu.ofKey(770);
    public final Menu tuto = InscMenu.ofKey(847);


    public final MenuItem newOpenProject = InscMenuItem.ofKey(486);
    public final MenuItem openImage = InscMenuItem.ofKey(534);
    public final MenuItem saveProject = InscMenuItem.ofKey(656);
    public final MenuItem saveProjectAs = InscMenuItem.ofKey(657);
    public final MenuItem displaySettings = InscMenuItem.ofKey(236);
    public final MenuItem webSite = InscMenuItem.ofKey(876);
    public final MenuItem onlineDocumentation = InscMenuItem.ofKey(531);
    public final MenuItem resetUsbHub = InscMenuItem.ofKey(638);
    public final MenuItem usbView = InscMenuItem.ofKey(857);
    public final MenuItem threadState = InscMenuItem.ofKey(807);
    public final MenuItem memoryUsage = InscMenuItem.ofKey(449);
    public final MenuItem driverManager = InscMenuItem.ofKey(252);
    public final MenuItem resetFirmware = InscMenuItem.ofKey(637);

    /**
     * Created lazily on the first driverManager action and then reused, so later clicks show the
     * same window again instead of opening another one.
     */
    private Stage deviceManagerStatusStage;

    public GlobalMenuBar() {

        final FontIcon iconFile = new FontIcon(Ionicons.ION_DOCUMENT);
        iconFile.setIconSize(ICON_SIZE);
        file.setGraphic(iconFile);

        final FontIcon iconAbout = new FontIcon(Ionicons.ION_IOS_PAPER_OUTLINE);
        iconAbout.setIconSize(ICON_SIZE);
        settings.setGraphic(iconAbout);

        final FontIcon iconSupport = new FontIcon(Ionicons.ION_IOS_HELP_OUTLINE);
        iconSupport.setIconSize(ICON_SIZE);
        support.setGraphic(iconSupport);

        final FontIcon iconTuto = new FontIcon(Ionicons.ION_IOS_INFORMATION_OUTLINE);
        iconTuto.setIconSize(ICON_SIZE);
        tuto.setGraphic(iconTuto);

        final FontIcon iconSettings = new FontIcon(Material.SETTINGS);
        iconSettings.setIconSize(ICON_SIZE);
        settings.setGraphic(iconSettings);

        iconFile.getStyleClass().add(MENU_ICON);
        iconAbout.getStyleClass().add(MENU_ICON);
        iconSupport.getStyleClass().add(MENU_ICON);
        iconTuto.getStyleClass().add(MENU_ICON);
        iconSettings.getStyleClass().add(MENU_ICON);

        newOpenProject.setOnAction(e -> WelcomeWindow.show(false));

        // The chooser offers only .tif/.tiff files; if the dialog is cancelled it returns null and
        // nothing is loaded.
        openImage.setOnAction(e -> {
            final InscFileChooser inscFileChooser = new InscFileChooser();
            inscFileChooser.addExtensionFilter("TIFF", "*.tif", "*.tiff");
            final File imgFile = inscFileChooser.showOpenDialog(MainWindow.getStage());
            if (imgFile != null) {
                TabSelecterCtrl.loadImage(imgFile);
            }
        });

        // Ctrl+S saves in place and Ctrl+Shift+S is save-as; the boolean passed to saveProject is
        // the only difference between the two actions.
        saveProject.setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN));
        saveProject.setOnAction(e -> CurrentProject.saveProject(false));

        saveProjectAs.setAccelerator(new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN, KeyCombination.SHIFT_DOWN));
        saveProjectAs.setOnAction(e -> CurrentProject.saveProject(true));

        // HostServices opens the page in the system's default browser rather than inside the
        // application.
        webSite.setOnAction(e -> Appli.getAppli().getHostServices().showDocument("https://www.imaging-vendor.example"));
        onlineDocumentation.setOnAction(e -> Appli.getAppli().getHostServices().showDocument("https://docs.imaging-vendor.example/Imaging%20Software/"));

        // The menu is visible only while its item list is non-empty; this constructor adds no
        // items to it, so it stays hidden until items are added.
        tuto.visibleProperty().bind(Bindings.isNotEmpty(tuto.getItems()));

        // Action events from a menu's items bubble up to the menu, so choosing displaySettings,
        // which has no handler of its own, opens DisplaySettings through this handler.
        settings.setOnAction(e -> DisplaySettings.show());

        // Shown only in expert mode; the same binding is used for the other diagnostic items
        // below.
        usbView.visibleProperty().bind(HeaderCtrl.expertModeProperty());
        usbView.setOnAction(e -> {
            try {
                Logger.log(ELogLevel.LOG_INFO, "USB View");
                // Runs synchronously on the JavaFX thread, unlike resetUsbHub, which goes through
                // BackgroundTask.
                final UsbInfoVector galroliaBoxUsbView = GalroliaDeviceManagerV2.getBridge().getGalroliaBoxUsbView();
                for(UsbInfo usbInfo : galroliaBoxUsbView) {
                    final StringBuilder usbText = new StringBuilder();
                    // Numeric fields are written in decimal and hex, for example a VID of 1234
                    // becomes "VID:1234(0x4D2)"; each device produces one multi-line log entry.
                    usbText.append(String.format("\tVID:%d(0x%X)\n", usbInfo.getVid(), usbInfo.getVid()));
                    usbText.append(String.format("\tPID:%d(0x%X)\n", usbInfo.getPid(), usbInfo.getPid()));
                    usbText.append(String.format("\tManufacturer:%s\n", usbInfo.getManufacturer()));
                    usbText.append(String.format("\tProduct:%s\n", usbInfo.getProduct()));
                    usbText.append(String.format("\tSerialNumber:%s\n", usbInfo.getSerialNumber()));
                    usbText.append(String.format("\tNumInterface:%d(0x%X)\n", usbInfo.getNumInterface(), usbInfo.getNumInterface()));
                    usbText.append(String.format("\tHub:%d(0x%X)\n", usbInfo.getHub(), usbInfo.getHub()));
                    usbText.append(String.format("\tPort:%d(0x%X)\n", usbInfo.getPort(), usbInfo.getPort()));
                    Logger.log(ELogLevel.LOG_INFO, usbText);
                }
                // The pop-up reports only the device count; the per-device details are in the log.
                UtilitiesFX.displayPopUp(MainWindow.getStage(), I18N.get(859, galroliaBoxUsbView.size()));
            } catch (Exception e1) {
                e1.printStackTrace();
                UtilitiesFX.displayErrorPopUp(MainWindow.getStage(), I18N.get(858,  e1.getMessage()));
            }
        });


        threadState.visibleProperty().bind(HeaderCtrl.expertModeProperty());
        threadState.setOnAction(e -> {
            // Logs each live thread's name followed by one indented line per stack frame, framed
            // by blank lines; getAllStackTraces is a snapshot taken at the moment of the click.
            Logger.log(ELogLevel.LOG_OFF, "");
            Logger.log(ELogLevel.LOG_OFF, "Thread State");
            for(Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                Logger.log(ELogLevel.LOG_OFF, entry.getKey().getName());
                for(StackTraceElement traceElem : entry.getValue()) {
                    Logger.log(ELogLevel.LOG_OFF, "\t" + traceElem);
                }
            }
            Logger.log(ELogLevel.LOG_OFF, "");
        });


        memoryUsage.visibleProperty().bind(HeaderCtrl.expertModeProperty());
        memoryUsage.setOnAction(e -> {
            Logger.log(ELogLevel.LOG_OFF, "");
            Logger.log(ELogLevel.LOG_OFF, "Memory usage");
            // All three values are in bytes: free memory within the current heap, the most the
            // heap may grow to, and the heap currently allocated.
            final Runtime runtime = Runtime.getRuntime();
            Logger.log(ELogLevel.LOG_OFF, "\tFree  : " + runtime.freeMemory());
            Logger.log(ELogLevel.LOG_OFF, "\tMax   : " + runtime.maxMemory());
            Logger.log(ELogLevel.LOG_OFF, "\tTotal : " + runtime.totalMemory());
            Logger.log(ELogLevel.LOG_OFF, "");
        });

        resetUsbHub.visibleProperty().bind(HeaderCtrl.expertModeProperty());
        // The reset runs through BackgroundTask so the menu does not block while the bridge works;
        // success and failure are each reported with a pop-up.
        resetUsbHub.setOnAction(e -> BackgroundTask.doInBackground(() -> {
            try {
                GalroliaDeviceManagerV2.getBridge().resetGalroliaBoxUsbView(5.0);
                UtilitiesFX.displayPopUp(MainWindow.getStage(), I18N.get(855));
            } catch (GalroliaException ex) {
                ex.printStackTrace();
                UtilitiesFX.displayErrorPopUp(MainWindow.getStage(), I18N.get(856,  ex.getMessage()));
            }
        }, null, I18N.get(639), true));

        // This check item is local rather than a field. Selecting it pauses the device auto-update
        // thread and clearing it resumes the thread; the listener fires only when the value
        // actually changes.
        final InscCheckMenuItem pauseAutoUpdateThread = InscCheckMenuItem.ofKey(554);
        pauseAutoUpdateThread.selectedProperty().addListener((obs, ov, nv) -> {
            if(nv) {
                AllDevices.pauseAutoUpdateThread();
            } else {
                AllDevices.resumeAutoUpdateThread();
            }
        });

        // Built once together with the menu bar and handed to the lazily created driver-manager
        // stage.
        DeviceManagerListView deviceManagerListView = new DeviceManagerListView();

        driverManager.setOnAction(e -> {
            // The first click creates a 600×400 stage; later clicks only call show() on it again.
            if (deviceManagerStatusStage == null) {
                deviceManagerStatusStage = Utilities.createStage(deviceManagerListView, false, false, true, InscStage.ScreenId.SECONDARY_SCREEN);
                deviceManagerStatusStage.setWidth(600);
                deviceManagerStatusStage.setHeight(400);
            }
            deviceManagerStatusStage.show();
        });

        // Connects to the box first if no connection exists, then asks it to restart; failures are
        // only printed to standard error, and no pop-up is shown.
        resetFirmware.setOnAction(e -> {
            try {
                if (!GalroliaDeviceManagerV2.getBridge().isConnectedToGalroliaBox()) {
                    GalroliaDeviceManagerV2.getBridge().connectToGalroliaBox();
                }
                GalroliaDeviceManagerV2.getBridge().restartGalroliaBox();
            } catch (GalroliaException ex) {
                ex.printStackTrace();
            }
        });

        resetFirmware.visibleProperty().bind(HeaderCtrl.expertModeProperty());


        final MenuItem aboutItem = InscMenuItem.ofKey(22);
        // Each click builds a new about window showing the application version, the commit
        // identifier and the API version from the bridge.
        aboutItem.setOnAction(e -> {
            final Text versionTxt = new Text(I18N.get(370, "9.5.1"));
            versionTxt.getStyleClass().add("iisVersionText");

            final Text commitTxt = new Text("dec71c91591d22cd8aa3e798eec5122cdf69c630");
            commitTxt.getStyleClass().add("commitText");

            final Text apiTxt = new Text(I18N.get(82, GalroliaDeviceManagerV2.getBridge().getVersion()));
            apiTxt.getStyleClass().add("apiVersionText");

            final VBox iisVersionPane = new VBox(versionTxt, commitTxt);
            iisVersionPane.getStyleClass().add("iisVersion");

            final Button copyBtn = new Button();
            copyBtn.setGraphic(new FontIcon(Material.FILE_COPY));
            copyBtn.getStyleClass().addAll("button-secondary", "copyVersionBtn");
            // Copies three lines to the system clipboard: the localized application version, the
            // localized commit line and the raw bridge version string, then confirms with a
            // pop-up.
            copyBtn.setOnAction(ev -> {
                final Clipboard clipboard = Clipboard.getSystemClipboard();
                final ClipboardContent content = new ClipboardContent();
                final StringBuilder msg = new StringBuilder();
                msg.append(I18N.get(370, "9.5.1"));
                msg.append("\n");
                msg.append(I18N.get(367, "dec71c91591d22cd8aa3e798eec5122cdf69c630"));
                msg.append("\n");
                msg.append(GalroliaDeviceManagerV2.getBridge().getVersion());
                content.putString(msg.toString());
                clipboard.setContent(content);
                UtilitiesFX.displayPopUp(MainWindow.getStage(), I18N.get(180));
            });

            final VBox root = new VBox();
            root.getStyleClass().add("versionWindowRoot");
            root.getChildren().addAll(iisVersionPane, apiTxt, copyBtn);

            // A new stage is created on every click, so repeated clicks open several about
            // windows.
            final Stage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
            stage.show();
        });

        // Menus appear in this order, so settings comes before support.
        getMenus().addAll(file, settings, support, tuto);
        file.getItems().addAll(newOpenProject, openImage, saveProject, saveProjectAs);
        // Items hidden by the expert-mode binding stay in the list but are not displayed.
        support.getItems().addAll(webSite, onlineDocumentation, usbView,
            pauseAutoUpdateThread,
            threadState,
            memoryUsage,
            resetUsbHub,
            driverManager,
            resetFirmware,
            aboutItem);
        settings.getItems().add(displaySettings);
    }
}
