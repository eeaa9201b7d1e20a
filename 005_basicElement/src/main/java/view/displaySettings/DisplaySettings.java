/*
 * Builds one settings window with a tree of settings pages on the left and a shared scroll pane in
 * the centre that shows the page chosen in the tree. init must run before show, close or
 * showWellPlateEditor, because it creates the tree and the stage those methods use. Each page
 * loads its saved value as it is added to the tree. When a tree cell becomes selected, that page's
 * node is placed into the shared scroll pane. Some pages are added only when a feature flag or the
 * objective configuration allows it.
 */
package view.displaySettings;

import basicElement.displaySettings.NameGenerator;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import main.application.FeaturesManager;
import main.application.Resources;

import utils.Utilities;

public class DisplaySettings {

	private static Stage stage;
	/**
	 * Shared by every tree cell; the cell selection listener replaces its content with the root
	 * node of the selected page.
	 */
	private static ScrollPane settingsScp = new ScrollPane();
	public static NameGenerator projectNameGenerator;

	List<DisplaySettingsElem> items = new ArrayList<>();
	/**
	 * Hidden root (setShowRoot(false)), so its children appear as the top-level rows, in the order
	 * addItem was called.
	 */
	private static TreeItem<DisplaySettingsElem> treeRoot = new TreeItem<>();
	/**
	 * Kept so showWellPlateEditor can jump straight to this page without searching the tree.
	 */
	private static TreeItem<DisplaySettingsElem> wellPlateEditorItem;
	private static TreeView<DisplaySettingsElem> tree;

	public static void init() {
		BorderPane root = new BorderPane();
		root.setId("displaySettingsRoot");

		settingsScp.setId("displaySettingsRootCenter");
		settingsScp.setFitToWidth(true);

		root.setCenter(settingsScp);

		tree = new TreeView<>();
		tree.setCellFactory((view) -> {
			return new TextFieldTreeCellImpl();
		});
		tree.setShowRoot(false);

		// The order of the addItem calls sets the order of the rows; the well-plate editor is
		// added first, so selectFirst below picks it.
		wellPlateEditorItem = addItem(new WellPlateEditorCtrl());
		addItem(SnapLiveSettings.get());
		addItem(new ChangePassword());
		addItem(new ProjectName());
		addItem(new MdaTiffName());
		addItem(new MetadataFileName());
		if(FeaturesManager.get().isSparqAvailable())
			addItem(new SparqSettings());
		addItem(new LogLevelSettings());
		addItem(new CrashDumpSettings());
		addItem(new ConfigurationPathSettings());
		addItem(new CameraSettings());
		addItem(new FrapSettings());
		addItem(new MemorySettings());
		addItem(new ImageViewDisplaySettings());
		if(FeaturesManager.get().isCustomScriptsAvailable())
			addItem(new ScriptSettings());
		if (Resources.getMicroscopeConfig().getObjectives() != null) {
			addItem(new ObjectiveMetadataView());
		}
		addItem(new WavelengthSettingsView());
		if(FeaturesManager.get().isRimAvailable())
			addItem(new DrimSettings());
		addItem(new view.displaySettings.OtherSettings());
		tree.setRoot(treeRoot);
		// Runs after every page has been added, so the first row exists to be selected when the
		// window opens.
		tree.getSelectionModel().selectFirst();

		ScrollPane treeScp = new ScrollPane(tree);
		treeScp.setFitToHeight(true);
		treeScp.setFitToWidth(true);
		root.setLeft(treeScp);

		Text title = new InscText(I18N.createStringBinding(236));
		title.getStyleClass().add("title");
		StackPane header = new StackPane(title);
		header.setId("displaySettingsHeader");
		root.setTop(header);

		root.setPrefHeight(580.0);
		root.setPrefWidth(1100.0);

		// The stage is created last, once the header, tree and content pane are all in place in
		// root.
		stage = Utilities.createStage(root, false, false, false, InscStage.ScreenId.CONFIG_SCREEN);
	}

	/**
	 * Displays the stage
	 */
	public static void show() {
		stage.show();
	}

	/**
	 * Closes the stage
	 */
	public static void close() {
		stage.close();
	}

	/**
	 * Calls importSavedValue before the page enters the tree, so its controls already hold the
	 * stored settings when first displayed; the returned item lets callers select the page later.
	 */
	private static TreeItem<DisplaySettingsElem> addItem(DisplaySettingsElem elem) {
		elem.importSavedValue();
		TreeItem<DisplaySettingsElem> item = new TreeItem<>(elem);
		treeRoot.getChildren().add(item);
		return item;
	}

	/**
	 * Selecting the item triggers the cell selection listener, which shows that page; the stage is
	 * shown only if it is not already visible, so a repeated call just changes the page.
	 */
	public static void showWellPlateEditor() {
		tree.getSelectionModel().select(wellPlateEditorItem);
		if (!stage.isShowing()) {
			stage.show();
		}
	}

	private static class TextFieldTreeCellImpl extends TreeCell<DisplaySettingsElem> {
		/**
		 * Re-renders the cell when the locale changes, so page names built through I18N in
		 * toString follow the new language; kept in a field because the WeakChangeListener below
		 * holds it only weakly and it must live as long as the cell.
		 */
		private final ChangeListener<Locale> localeListener = (obs, oldLocale, newLocale) -> updateItem(getItem(),
				isEmpty());

		public TextFieldTreeCellImpl() {
			I18N.localeProperty().addListener(new WeakChangeListener<>(localeListener));
			selectedProperty().addListener((obs, ov, nv) -> {
				DisplaySettingsElem item = getItem();
				// A page whose root is null leaves the previous content in the scroll pane.
				if (nv && item != null && item.getRoot() != null) {
					settingsScp.setContent(item.getRoot());
				}
			});
		}

		@Override
		public void updateItem(DisplaySettingsElem item, boolean empty) {
			super.updateItem(item, empty);
			// Cells are reused, so an empty cell must clear any text and graphic left from an
			// earlier item.
			if (empty) {
				setText(null);
				setGraphic(null);
			} else {
				setText(getString());
				setGraphic(getTreeItem().getGraphic());
			}
		}

		private String getString() {
			return getItem() == null ? "" : getItem().toString();
		}
	}
}
