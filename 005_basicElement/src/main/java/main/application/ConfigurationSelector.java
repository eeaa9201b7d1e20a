/*
 * Modal chooser that copies the given configurations into configs, shows them through a view
 * filtered by the search text, and returns the chosen one from startSelection. startSelection
 * clears the result, fills the list, creates or reuses the stage and blocks in showAndWait;
 * confirm stores the selection and closes, cancel leaves null. The edit button opens the path
 * editor modally and, after it closes, reloads the configurations from ConfigPathFileStore,
 * keeping the previous selection when it is still present. Only valid configurations can be
 * confirmed: the button is disabled otherwise, and confirm itself also checks, which covers double
 * clicks.
 */
package main.application;

import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscTextField;

import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

import view.displaySettings.ConfigurationPathEditor;

/**
 * Modal selection window of the configurations.
 * <p>
 * The list shows up to 5 configurations, then it begins to scroll.
 * Search field appears only after 5 configurations (from the 6th one).
 */
public class ConfigurationSelector extends VBox {

	/**
	 * Rows the list grows to before it scrolls.
	 */
	private static final int VISIBLE_ROWS = 5;
	/**
	 * Search is shown when there are more configurations than this, so from the 6th one.
	 */
	private static final int SEARCH_FROM_ROWS = 5;
	private static final int SIDE_PADDING = 28;
	private static final int MIN_SELECTOR_WIDTH = 420;
	private static final int SELECTOR_WIDTH = 560;
	private static final int EDITOR_WIDTH = 820;

	private final ObservableList<ConfigPathFile> configs = FXCollections.observableArrayList();
	/**
	 * Everything shown goes through this view; a null predicate shows all of configs.
	 */
	private final FilteredList<ConfigPathFile> shownConfigs = new FilteredList<>(configs);
	private static final PseudoClass SCROLLABLE = PseudoClass.getPseudoClass("scrollable");
	private final ListView<ConfigPathFile> listView = new ListView<>(shownConfigs);
	private final TextField searchField = new InscTextField();
	private final FontIcon searchIcon = new FontIcon(Ionicons.ION_IOS_SEARCH_STRONG);
	private final HBox searchPane = new HBox(searchIcon, searchField);

	/**
	 * Created on the first startSelection and reused; cancel and confirm call close on it, so they
	 * only work after that call.
	 */
	private InscStage stage;
	private ConfigPathFile selectedConfig;
	private ConfigurationPathEditor editor;
	private InscStage editorStage;

	public ConfigurationSelector() {
		getStyleClass().add("configurationSelector");

		Text title = new InscText(I18N.createStringBinding(671));
		title.getStyleClass().add("title");
		Text subtitle = new InscText(I18N.createStringBinding(1785));
		subtitle.getStyleClass().add("configurationSelectorSubtitle");
		VBox header = new VBox(title, subtitle);
		header.getStyleClass().add("configurationSelectorHeader");

		buildSearchField();

		listView.setCellFactory(v -> new ConfigurationCell());
		updateListHeight();
		trackScrollBar();

		listView.setOnMouseClicked(e -> {
			if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2)
				confirm();
		});

		Button confirmBtn = new InscButton(I18N.createStringBinding(170));
		confirmBtn.getStyleClass().add("button-primary");
		confirmBtn.setOnAction(e -> confirm());
		// The binding depends only on the selected item, so validity is rechecked only when the
		// selection changes.
		confirmBtn.disableProperty().bind(Bindings.createBooleanBinding(
				() -> {
					ConfigPathFile selected = listView.getSelectionModel().getSelectedItem();
					return selected == null || !selected.isValid();
				}, listView.getSelectionModel().selectedItemProperty()));
		Button cancelBtn = new InscButton(I18N.createStringBinding(108));
		cancelBtn.getStyleClass().add("button-secondary");
		// selectedConfig is cleared so startSelection returns null on cancel.
		cancelBtn.setOnAction(e -> {
			selectedConfig = null;
			stage.close();
		});
		Button editBtn = new InscButton(I18N.createStringBinding(1689));
		editBtn.getStyleClass().add("configurationSelectorEditBtn");
		editBtn.setOnAction(e -> showEditor());
		Region footerSpacer = new Region();
		HBox.setHgrow(footerSpacer, Priority.ALWAYS);
		HBox buttonPane = new HBox(editBtn, footerSpacer, cancelBtn, confirmBtn);
		buttonPane.getStyleClass().addAll("confirmCancelPane", "configurationSelectorFooter");

		getChildren().addAll(header, searchPane, listView, buttonPane);
		VBox.setVgrow(listView, Priority.ALWAYS);
		VBox.setMargin(searchPane, new Insets(0, SIDE_PADDING, 0, SIDE_PADDING));
	}

	private void buildSearchField() {
		searchPane.getStyleClass().add("configurationSelectorSearch");
		searchIcon.getStyleClass().add("configurationSelectorSearchIcon");
		HBox.setHgrow(searchField, Priority.ALWAYS);
		searchField.promptTextProperty().bind(I18N.createStringBinding(1786));
		searchField.textProperty().addListener((obs, ov, nv) -> {
			shownConfigs.setPredicate(matching(nv));
			// When filtering removes the selected item the selection becomes empty, so the first
			// match is selected to keep confirm usable.
			if (listView.getSelectionModel().getSelectedItem() == null)
				listView.getSelectionModel().selectFirst();
		});
	}

	/**
	 * Blank search gives a null predicate, which shows everything. Matching is case-insensitive
	 * substring on the name or the interface file path as stored: "LAB" matches a name "myLab".
	 */
	private static Predicate<ConfigPathFile> matching(String search) {
		if (search == null || search.isBlank())
			return null;
		String needle = search.trim().toLowerCase(Locale.ROOT);
		return config -> contains(config.getName(), needle)
				|| (config.getInterfaceFile() != null && contains(config.getInterfaceFile().getPath(), needle));
	}

	private static boolean contains(String text, String lowerCaseNeedle) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(lowerCaseNeedle);
	}

	/**
	 * Shared by the confirm button and double click; an absent or invalid selection leaves the
	 * window open.
	 */
	private void confirm() {
		ConfigPathFile selected = listView.getSelectionModel().getSelectedItem();
		if (selected == null || !selected.isValid())
			return;
		selectedConfig = selected;
		stage.close();
	}

	/**
	 * The editor is built once; later opens reload it so it shows the current state.
	 */
	private void showEditor() {
		if (editor == null) {
			editor = new ConfigurationPathEditor();
			editor.setFitWindowToContent(true);
		} else {
			editor.reload();
		}
		editorStage = Utilities.getOrCreateModal(editorStage, editor, EDITOR_WIDTH, InscStage.ScreenId.CONFIG_SCREEN);
		editorStage.showAndWait();
		// Apply the changes made in the editor, then realign the selection.
		ConfigPathFile previous = listView.getSelectionModel().getSelectedItem();
		try {
			// load builds new objects, so the previous item is reselected only if ConfigPathFile's
			// equals matches it; otherwise the first row is selected.
			setConfigs(ConfigPathFileStore.load().getConfigs(), previous);
		} catch (Exception e) {
			// On a load error the list is left empty.
			configs.clear();
		}
		updateSearchVisibility();
		// The window is resized to fit the new list height.
		stage.sizeToScene();
	}

	private void setConfigs(List<ConfigPathFile> newConfigs, ConfigPathFile toSelect) {
		// Clearing the search first resets the predicate, so toSelect is looked for among all
		// configurations, not only the filtered ones.
		searchField.clear();
		configs.setAll(newConfigs);
		if (toSelect != null && shownConfigs.contains(toSelect))
			listView.getSelectionModel().select(toSelect);
		else
			listView.getSelectionModel().selectFirst();
		// scroll once the list has been laid out
		Platform.runLater(this::scrollToSelection);
		updateListHeight();
	}

	private void scrollToSelection() {
		// With no selection (-1) the arithmetic uses index 0.
		int selectedIndex = Math.max(0, listView.getSelectionModel().getSelectedIndex());
		// put the selection on the last fully visible row
		int fullyVisibleRows = Math.max(1, (int) (listView.getHeight() / ConfigurationCell.CELL_HEIGHT));
		// With a height of 320 and 64 per row, 5 rows fit; selected index 7 gives scrollTo(3),
		// showing rows 3 to 7 with the selection at the bottom.
		listView.scrollTo(Math.max(0, selectedIndex - fullyVisibleRows + 1));
	}

	private void updateListHeight() {
		// Clamped to 1 to 5 rows: no configurations still gives one row, 8 give 5.
		int rows = Math.max(1, Math.min(configs.size(), VISIBLE_ROWS));
		ConfigurationPathEditor.setupConfigurationListHeight(listView, rows, true);
	}

	private void trackScrollBar() {
		// Scroll bars only exist once a skin is installed, so the lookup runs on skin change. The
		// "scrollable" pseudo class then follows the visibility of the vertical bar.
		listView.skinProperty().addListener((obs, oldSkin, newSkin) -> {
			for (Node node : listView.lookupAll(".scroll-bar")) {
				if (node instanceof ScrollBar && ((ScrollBar) node).getOrientation() == Orientation.VERTICAL) {
					ScrollBar bar = (ScrollBar) node;
					bar.visibleProperty().addListener((o, wasVisible, visible) -> listView.pseudoClassStateChanged(SCROLLABLE, visible));
					listView.pseudoClassStateChanged(SCROLLABLE, bar.isVisible());
				}
			}
		});
	}

	private void updateSearchVisibility() {
		UtilitiesFX.showNode(searchPane, configs.size() > SEARCH_FROM_ROWS);
	}

	public ConfigPathFile startSelection(List<ConfigPathFile> configList, ConfigPathFile defaultValue) {
		selectedConfig = null;
		setConfigs(configList, defaultValue);
		updateSearchVisibility();
		boolean firstShow = stage == null;
		stage = Utilities.getOrCreateModal(stage, this, SELECTOR_WIDTH, InscStage.ScreenId.CONFIG_SCREEN);
		if (firstShow) {
			// The height of the list is known once the stage is shown.
			stage.setOnShown(e -> scrollToSelection());
			stage.setMinWidth(MIN_SELECTOR_WIDTH);
			// Minimum height is the window minus the list plus one row, so the window cannot
			// shrink below one visible row. For a 500 high window with a 320 high list, that gives
			// 244.
			stage.setMinHeight(stage.getHeight() - listView.getHeight() + ConfigurationCell.CELL_HEIGHT);
		}
		stage.showAndWait();
		return selectedConfig;
	}
}
