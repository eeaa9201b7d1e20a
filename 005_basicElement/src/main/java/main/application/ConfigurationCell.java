/*
 * Renders one configuration as a list row. The row shows an initials badge, the name above the
 * parent folder of its interface file, and a warning icon only when the configuration reports a
 * validation error; a checkmark and a remove button are optional. updateItem fills the labels and
 * builds the tooltip. A width listener on the folder label rebuilds the tooltip after each layout,
 * because whether the path is cut off depends on the label's current width. The tooltip joins the
 * validation error and, when truncated, the full folder path, and is uninstalled when both are
 * absent.
 */
package main.application;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTooltip;

import java.io.File;
import java.util.function.Consumer;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Cell of the configurations selection list. The full path stays available
 * in a tooltip when it is no longer readable within its column.
 */
public class ConfigurationCell extends ListCell<ConfigPathFile> {

	/**
	 * ConfigurationSelector reads this for its scroll and minimum-height arithmetic; this class
	 * never applies it to the cell itself.
	 */
	public static final int CELL_HEIGHT = 64;
	private static final String LAST_CELL_STYLE = "configurationCellLast";

	private final Label nameLabel = new Label();
	private final Label folderLabel = new Label();
	private final Label initialsLabel = new Label();
	private final FontIcon warningIcon = new FontIcon(Ionicons.ION_ANDROID_WARNING);
	private final FontIcon selectedIcon = new FontIcon(Ionicons.ION_ANDROID_CHECKMARK_CIRCLE);
	private final InscTooltip tooltip = new InscTooltip("");
	/**
	 * Off-scene text node used only to measure the natural width of the folder text in the label's
	 * font.
	 */
	private final Text pathMeasure = new Text();
	private final HBox root;

	/**
	 * Used by the selector: no remove button, checkmark shown on the selected row.
	 */
	public ConfigurationCell() {
		this(null, true);
	}

	/**
	 * A null onRemove builds no remove button; markSelected decides whether the checkmark joins
	 * the row.
	 */
	public ConfigurationCell(Consumer<ConfigPathFile> onRemove, boolean markSelected) {
		nameLabel.getStyleClass().add("configurationCellName");
		folderLabel.getStyleClass().add("configurationCellPath");
		warningIcon.getStyleClass().add("configurationPathWarningIcon");
		initialsLabel.getStyleClass().add("configurationCellInitials");
		selectedIcon.getStyleClass().add("configurationCellSelectedIcon");
		// Also binding on not-empty keeps the checkmark off a selected row that has no item;
		// managed follows visible so a hidden icon leaves no gap.
		selectedIcon.visibleProperty().bind(selectedProperty().and(emptyProperty().not()));
		selectedIcon.managedProperty().bind(selectedIcon.visibleProperty());

		// Width is only known after layout, so the tooltip is recomputed on each width change, not
		// just when the item changes.
		folderLabel.widthProperty().addListener((obs, ov, nv) -> {
			ConfigPathFile item = getItem();
			if (item != null)
				updateTooltip(item, item.getValidationError());
		});

		// Labels are allowed to shrink below their text width so that a long path
		// truncates with the ellipsis instead of pushing the row out of its box.
		nameLabel.setMinWidth(0);
		folderLabel.setMinWidth(0);
		VBox texts = new VBox(nameLabel, folderLabel);
		texts.setMinWidth(0);
		// A zero preferred width with Hgrow ALWAYS makes the text column take only the space the
		// other nodes leave, rather than asking for its full text width.
		texts.setPrefWidth(0);
		texts.setAlignment(Pos.CENTER_LEFT);
		HBox.setHgrow(texts, Priority.ALWAYS);

		root = new HBox(initialsLabel, texts, warningIcon);
		root.getStyleClass().add("configurationCell");
		if (markSelected)
			root.getChildren().add(selectedIcon);
		if (onRemove != null) {
			FontIcon removeIcon = new FontIcon(Ionicons.ION_ANDROID_CLOSE);
			Button removeBtn = new InscButton("");
			removeBtn.setGraphic(removeIcon);
			removeBtn.getStyleClass().add("configurationCellRemoveBtn");
			Tooltip.install(removeBtn, new InscTooltip(I18N.get(626)));
			// The item is read at click time because the same cell is reused for other items.
			removeBtn.setOnAction(e -> {
				ConfigPathFile item = getItem();
				if (item != null)
					onRemove.accept(item);
			});
			// The remove button is visible only while the row is hovered.
			removeBtn.visibleProperty().bind(hoverProperty());
			root.getChildren().add(removeBtn);
		}
	}

	@Override
	protected void updateItem(ConfigPathFile item, boolean empty) {
		super.updateItem(item, empty);
		// Empty rows drop the graphic so a reused cell does not keep showing a previous item.
		if (empty || item == null) {
			setGraphic(null);
			return;
		}
		nameLabel.setText(item.getName());
		folderLabel.setText(getFolder(item));
		initialsLabel.setText(getInitials(item.getName()));
		// The style is removed first so a reused cell that is no longer last loses it; with 3
		// items only index 2 gets it.
		boolean last = getListView() != null && getIndex() == getListView().getItems().size() - 1;
		getStyleClass().remove(LAST_CELL_STYLE);
		if (last)
			getStyleClass().add(LAST_CELL_STYLE);
		String validationError = item.getValidationError();
		warningIcon.setVisible(validationError != null);
		// With no error the icon is hidden and unmanaged, so it takes no width.
		warningIcon.setManaged(validationError != null);
		updateTooltip(item, validationError);
		setGraphic(root);
	}

	private void updateTooltip(ConfigPathFile item, String validationError) {
		StringBuilder text = new StringBuilder();
		if (validationError != null)
			text.append(validationError);
		if (isPathTruncated()) {
			if (text.length() > 0)
				text.append(System.lineSeparator());
			text.append(getFolder(item));
		}
		if (text.length() == 0) {
			Tooltip.uninstall(root, tooltip);
		} else {
			tooltip.setText(text.toString());
			Tooltip.install(root, tooltip);
		}
	}

	private boolean isPathTruncated() {
		double available = folderLabel.getWidth();
		// Before the first layout the width is 0, so no truncation is reported and no path tooltip
		// is added yet.
		if (available <= 0)
			return false;
		pathMeasure.setText(folderLabel.getText());
		pathMeasure.setFont(folderLabel.getFont());
		return pathMeasure.getLayoutBounds().getWidth() > available;
	}

	/**
	 * Splits on spaces, '_' and '-', and between a lowercase letter or digit and an uppercase
	 * letter. "my_config" and "myConfig" both give "MC"; a single word gives its first two
	 * letters, so "lab" gives "LA" and "x" gives "X".
	 */
	private static String getInitials(String name) {
		if (name == null || name.isBlank())
			return "";
		// Leading separators would give an empty first word.
		String[] words = name.trim().replaceAll("^[\\s_-]+", "").split("[\\s_-]+|(?<=[a-z0-9])(?=[A-Z])");
		if (words.length >= 2)
			return ("" + words[0].charAt(0) + words[1].charAt(0)).toUpperCase();
		String word = words[0];
		return word.substring(0, Math.min(2, word.length())).toUpperCase();
	}

	/**
	 * Returns the absolute parent folder, so a relative interface path is resolved against the
	 * working directory; empty when there is no file or no parent.
	 */
	private static String getFolder(ConfigPathFile config) {
		File interfaceFile = config.getInterfaceFile();
		if (interfaceFile == null)
			return "";
		File parent = interfaceFile.getAbsoluteFile().getParentFile();
		return parent == null ? "" : parent.getPath();
	}
}
