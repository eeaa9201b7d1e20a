/*
 * JavaFX panel for building, editing, reordering and saving the list of configuration path
 * entries. The entries live in one observable list that backs the ListView. They come either from
 * a list passed in (first-run mode, shown in its own waiting stage by createConfigurations) or
 * from ConfigPathFileStore through reload. The buttons, a double-click and drag-and-drop all work
 * on that shared list. A listener on it resizes the list view and, when fitWindowToContent is on,
 * grows or shrinks the window to match. Save checks every name, writes through the store, then
 * runs the onSaved callback.
 */
package view.displaySettings;

import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.DisplayWarning;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import main.application.ConfigPathFile;
import main.application.ConfigPathFileStore;
import main.application.ConfigurationCell;
import main.application.MainWindow;

import utils.Utilities;

public class ConfigurationPathEditor extends VBox {
    /**
     * VISIBLE_ROWS and MIN_ROWS clamp the number of rows the list is sized for in
     * updateListHeight.
     */
    private static final int VISIBLE_ROWS = 4;
    private static final int MIN_ROWS = 2;
    private static final String DROP_TARGET_STYLE = "configurationCellDropTarget";
    private static final int EDITOR_WIDTH = 820;

    private final ObservableList<ConfigPathFile> configs = FXCollections.observableArrayList();
    private final ListView<ConfigPathFile> listView = new ListView<>(configs);
    private final ConfigurationEditDialog editDialog = new ConfigurationEditDialog();
    /**
     * Index of the row being dragged from this list, or -1 when no such drag is under way; set on
     * drag detected and reset on drag done.
     */
    private int draggedIndex = -1;
    private Runnable onSaved;
    /**
     * When true, the list may grow and the window height follows changes in the list's preferred
     * height.
     */
    private boolean fitWindowToContent;
    private InscText title;

    /**
     * Returns whether the store's path file exists as a regular file after the window closes.
     * Closing without saving still returns true if the file was already there.
     */
    public static boolean createConfigurations(List<ConfigPathFile> detected) {
        ConfigurationPathEditor editor = new ConfigurationPathEditor(detected);
        InscStage stage = Utilities.createStage(editor, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);
        stage.setWidth(EDITOR_WIDTH);
        stage.sizeToScene();
        // A successful write closes the stage, which ends showAndWait.
        editor.setOnSaved(stage::close);
        // Called once the editor sits in a stage, so updateListHeight can find the window and
        // resize it.
        editor.setFitWindowToContent(true);
        stage.showAndWait();
        return ConfigPathFileStore.getPathFile().isFile();
    }

    /**
     * Settings mode: entries are loaded from the store and the restart hint is shown.
     */
    public ConfigurationPathEditor() {
        this(null);
    }

    /**
     * A null list means settings mode; any non-null list, even an empty one, means first-run mode.
     */
    public ConfigurationPathEditor(List<ConfigPathFile> initialConfigs) {
        getStyleClass().add("configurationPathEditor");

        buildList();
        HBox listButtons = buildListButtons();

        Button saveBtn = new InscButton(I18N.createStringBinding(651));
        saveBtn.getStyleClass().add("button-primary");
        saveBtn.setOnAction(e -> save());

        Label restartHint = createHint(1685);
        // The restart hint appears only in settings mode; when unmanaged it also takes no layout
        // space.
        restartHint.setVisible(initialConfigs == null);
        restartHint.setManaged(initialConfigs == null);

        Region hintSpacer = new Region();
        HBox.setHgrow(hintSpacer, Priority.ALWAYS);

        HBox confirmPane = new HBox(restartHint, hintSpacer, saveBtn);
        confirmPane.getStyleClass().add("confirmCancelPane");

        getChildren().addAll(buildHeader(initialConfigs), listView, listButtons, confirmPane);
        if(initialConfigs == null) {
            reload();
        }
        else {
            // Selecting the first entry enables the edit, duplicate and move buttons straight
            // away.
            configs.setAll(initialConfigs);
            if(!configs.isEmpty()) listView.getSelectionModel().selectFirst();
        }
    }

    private VBox buildHeader(List<ConfigPathFile> initialConfigs) {
        boolean firstRun = initialConfigs != null;
        // Kept in a field so setTitleVisible can hide it later.
        title = new InscText(I18N.createStringBinding(firstRun ? 1695 : 1677));
        title.getStyleClass().add("title");

        // Settings mode uses 1698; first run with no detected entries uses 1696; first run with
        // entries uses 1697.
        final int hintKey;
        if(!firstRun)
            hintKey = 1698;
        else if(initialConfigs.isEmpty())
            hintKey = 1696;
        else
            hintKey = 1697;

        VBox header = new VBox(title, createHint(hintKey));
        header.getStyleClass().add("configurationPathHeader");
        return header;
    }

    private static Label createHint(int key) {
        Label hint = new Label();
        hint.textProperty().bind(I18N.createStringBinding(key));
        hint.setWrapText(true);
        hint.getStyleClass().add("configurationPathHint");
        return hint;
    }
 
    public static void setupConfigurationListHeight(ListView<ConfigPathFile> listView, int visibleRows) {
        setupConfigurationListHeight(listView, visibleRows, false);
    }

    /**
     * Cells are fixed at 64 px, so the preferred height is 64 times the rows, e.g. 3 rows give
     * 192. When growable, the list may range from one row up to any height; otherwise it is pinned
     * to exactly that height.
     */
    public static void setupConfigurationListHeight(ListView<ConfigPathFile> listView, int visibleRows, boolean growable) {
        listView.setFixedCellSize(64.0);
        double listHeight = 64.0 * visibleRows;
        listView.setPrefHeight(listHeight);
        if(growable) {
            listView.setMinHeight(64.0);
            listView.setMaxHeight(Double.MAX_VALUE);
        }
        else {
            listView.setMinHeight(listHeight);
            listView.setMaxHeight(listHeight);
        }
    }

    private void buildList() {
        listView.setCellFactory(lv -> {
            ConfigurationCell cell = new ConfigurationCell(this::removeConfig, false);
            installDragAndDrop(cell);
            return cell;
        });
        updateListHeight();
        // Keeps the list height in step with every addition, removal or reorder.
        configs.addListener((ListChangeListener<? super ConfigPathFile>) c -> updateListHeight());
        listView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

        // A primary double-click opens the edit dialog, but only when a row is selected.
        listView.setOnMouseClicked(e -> {
            if(e.getButton() == MouseButton.PRIMARY
                && e.getClickCount() == 2
                && listView.getSelectionModel().getSelectedItem() != null) {
                editSelected();
            }
        });
    }

    private void updateListHeight() {
        // Clamps the entry count between MIN_ROWS and VISIBLE_ROWS: 0 entries give 2 rows, 3 give
        // 3 and 7 give 4.
        int rows = Math.max(MIN_ROWS, Math.min(configs.size(), VISIBLE_ROWS));
        double oldPrefHeight = listView.getPrefHeight();
        setupConfigurationListHeight(listView, rows, fitWindowToContent);
        double newPrefHeight = listView.getPrefHeight();
        // The window is resized only in fit mode, only when the preferred height really changed,
        // and only once the editor is shown in a window.
        if(fitWindowToContent && newPrefHeight != oldPrefHeight && getScene() != null && getScene().getWindow() != null) {
            double shownHeight = listView.getHeight();
            double delta;
            // If the list is drawn shorter than it now wants, the window grows by the shortfall,
            // e.g. from 128 to 192 adds 64. If it was drawn exactly at the old height, the window
            // moves by the difference, which shrinks it when rows go away. Otherwise the user
            // enlarged the window, and it is left alone.
            if(newPrefHeight > shownHeight)
                delta = newPrefHeight - shownHeight;
            else if(shownHeight == oldPrefHeight)
                delta = newPrefHeight - oldPrefHeight;
            else
                return;
            Window window = getScene().getWindow();
            window.setHeight(window.getHeight() + delta);
        }
    }

    public void setTitleVisible(boolean visible) {
        UtilitiesFX.showNode(title, visible);
    }

    public void setFitWindowToContent(boolean fit) {
        fitWindowToContent = fit;
        // In fit mode the list takes any extra vertical space; otherwise the growth priority is
        // cleared.
        VBox.setVgrow(listView, fit ? Priority.ALWAYS : null);
        updateListHeight();
    }

    private void installDragAndDrop(ConfigurationCell cell) {
        cell.setOnDragDetected(e -> {
            if(cell.isEmpty()) return;
            Dragboard dragboard = cell.startDragAndDrop(TransferMode.MOVE);
            ClipboardContent content = new ClipboardContent();
            // The index also goes on the dragboard, but the drop handler reads draggedIndex
            // instead.
            content.putString(String.valueOf(cell.getIndex()));
            dragboard.setContent(content);
            // A snapshot of the cell is used as the drag image.
            dragboard.setDragView(cell.snapshot(null, null));
            draggedIndex = cell.getIndex();
            e.consume();
        });

        cell.setOnDragOver(e -> {
            // The move is accepted and the highlight added only for a valid target; the class is
            // checked first so it is not added twice.
            if(isDropTarget(cell)) {
                e.acceptTransferModes(TransferMode.MOVE);
                if(!cell.getStyleClass().contains(DROP_TARGET_STYLE))
                    cell.getStyleClass().add(DROP_TARGET_STYLE);
            }
            e.consume();
        });

        cell.setOnDragExited(e -> {
            cell.getStyleClass().remove(DROP_TARGET_STYLE);
            e.consume();
        });

        cell.setOnDragDropped(e -> {
            cell.getStyleClass().remove(DROP_TARGET_STYLE);
            if(isDropTarget(cell)) {
                // The dragged item is taken before the move so it can be reselected at its new
                // index.
                ConfigPathFile dragged = configs.get(draggedIndex);
                moveConfig(draggedIndex, cell.getIndex());
                listView.getSelectionModel().select(dragged);
                e.setDropCompleted(true);
            }
            e.consume();
        });

        cell.setOnDragDone(e -> {
            // Reset whether or not the drop completed, so a later drag from elsewhere is not
            // treated as one of ours.
            draggedIndex = -1;
            e.consume();
        });
    }

    private boolean isDropTarget(ConfigurationCell cell) {
        // A cell is a valid target only while a drag from this list is active, the cell holds an
        // entry and it is not the dragged row.
        return draggedIndex != -1 && !cell.isEmpty() && cell.getIndex() != draggedIndex;
    }

    private HBox buildListButtons() {

        Button addBtn = new InscButton(I18N.createStringBinding(30));

        Button editBtn = new InscButton(I18N.createStringBinding(264));
        Button duplicateBtn = new InscButton(I18N.createStringBinding(1225));
        Button upBtn = new InscButton(I18N.createStringBinding(981));
        Button downBtn = new InscButton(I18N.createStringBinding(982));

        for(Button btn: List.of(addBtn, editBtn, duplicateBtn, upBtn, downBtn)) {
            btn.getStyleClass().add("button-secondary");
        }

        // Disable edit/duplicate/move when nothing is selected
        for(Button btn: List.of(editBtn, duplicateBtn, upBtn, downBtn))
            btn.disableProperty().bind(listView.getSelectionModel().selectedItemProperty().isNull());

        addBtn.setOnAction(e -> {
            // The new entry gets a unique name built from the default text and no paths. It is
            // added only if the dialog is confirmed.
            ConfigPathFile config = new ConfigPathFile(
                ConfigPathFile.uniqueName(I18N.get(1687), configs),
                null, null, null);
            if(editDialog.edit(config, configs)) {
                configs.add(config);
                listView.getSelectionModel().select(config);
            }
        });

        editBtn.setOnAction(e -> editSelected());

        duplicateBtn.setOnAction(e -> {
            ConfigPathFile selected = listView.getSelectionModel().getSelectedItem();
            // The copy keeps the original's paths and TIRF calibration file under a unique name
            // and is inserted directly after the original.
            ConfigPathFile copy = new ConfigPathFile(
                ConfigPathFile.uniqueName(selected.getName(), configs),
                selected.getInterfaceFile(),
                selected.getChannelsDirectoryOrNull(),
                selected.getComplexAcquisitionDirectoryOrNull());
            copy.setTirfCalibrationFile(selected.getTirfCalibrationFile());
            configs.add(configs.indexOf(selected) + 1, copy);
            listView.getSelectionModel().select(copy);
        });

        upBtn.setOnAction(e -> move(-1));
        downBtn.setOnAction(e -> move(1));

        HBox listButtons = new HBox(addBtn, editBtn, duplicateBtn, upBtn, downBtn);
        listButtons.getStyleClass().add("paramHbox");
        return listButtons;
    }

    private void editSelected() {
        ConfigPathFile selected = listView.getSelectionModel().getSelectedItem();
        if(selected == null) {
            return;
        }
        // The dialog changes the entry in place, so the list itself reports no change; refresh
        // redraws the cells.
        if(editDialog.edit(selected, configs)) {
            listView.refresh();
        }
    }

    private void removeConfig(ConfigPathFile config) {
        // Removal happens only in the yes callback; no and cancel do nothing.
        YesNoCancelWindowCtrl.showAndWait(getWindow(), I18N.get(1688, config.getName()),
            () -> configs.remove(config), null, null);
    }

    /**
     * Moves the selected item by the given offset, if the new position stays within the list.
     */
    private void move(int offset) {
        ConfigPathFile selected = listView.getSelectionModel().getSelectedItem();
        int index = configs.indexOf(selected);
        int newIndex = index + offset;
        // Moving the first entry up or the last entry down is ignored.
        if(newIndex < 0 || newIndex >= configs.size()) {
            return;
        }
        moveConfig(index, newIndex);
        // Reselects the entry, since setAll replaces the list contents.
        listView.getSelectionModel().select(selected);
    }

    private void moveConfig(int from, int to) {
        // Works on a copy and applies it with one setAll, so listeners see a single change. The
        // insert index applies to the shortened list: moving 0 to 2 in [A,B,C] removes A to give
        // [B,C], then inserts to give [B,C,A].
        List<ConfigPathFile> reordered = new ArrayList<>(configs);
        reordered.add(to, reordered.remove(from));
        configs.setAll(reordered);
    }

    /**
     * Reloads the configurations from the store and selects the first one.
     */
    public final void reload() {
        // Cleared first, so a failed load leaves the list empty rather than stale.
        configs.clear();
        try {
            ConfigPathFileStore.LoadResult result = ConfigPathFileStore.load();
            configs.setAll(result.getConfigs());
            // Entries that loaded stay in the list; each per-entry error is shown as its own
            // warning.
            for(Exception error: result.getErrors()) {
                DisplayWarning.display(getWindow(), I18N.get(1692, error.getMessage()));
            }
        }
        catch(Exception e) {
            DisplayWarning.display(getWindow(), I18N.get(1692, e.getMessage()));
        }
        if(!configs.isEmpty()) {
            listView.getSelectionModel().selectFirst();
        }
    }

    private void save() {
        // An empty list is never saved.
        if(configs.isEmpty()) {
            DisplayWarning.display(getWindow(), I18N.get(1693));
            return;
        }
        // Stop at the first configuration whose name is rejected
        for(ConfigPathFile config: configs) {
            // Each name is checked against the whole list.
            String nameError = config.getNameError(config.getName(), configs);
            if(nameError != null) {
                DisplayWarning.display(getWindow(), nameError);
                listView.getSelectionModel().select(config);
                return;
            }
        }
        try {
            ConfigPathFileStore.save(configs);
        }
        catch(Exception e) {
            // On a write failure the error is shown and onSaved is not run, so the window stays
            // open.
            DisplayError.display(getWindow(), e);
            return;
        }
        // Invalid entries are still saved; the user only gets a warning instead of the saved
        // message, and onSaved still runs.
        boolean someInvalid = configs.stream().anyMatch(c -> !c.isValid());
        if(someInvalid) {
            DisplayWarning.display(getWindow(), I18N.get(1686));
        }
        else {
            displaySaved();
        }
        if(onSaved != null) {
            onSaved.run();
        }
    }

    private static void displaySaved() {
        // The popup is shown only when MainWindow has a stage.
        if(MainWindow.getStage() != null) {
            MainWindow.displayPopUp(I18N.get(545));
        }
    }

    public void setOnSaved(Runnable onSaved) {
        this.onSaved = onSaved;
    }

    private Window getWindow() {
        // Returns null while the editor is not in a scene.
        return getScene() == null ? null : getScene().getWindow();
    }
}
