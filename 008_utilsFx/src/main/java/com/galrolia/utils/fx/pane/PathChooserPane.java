package com.galrolia.utils.fx.pane;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import java.io.File;

import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Window;

/**
 * A path typed in a field or picked with a Browse button.
 */
public abstract class PathChooserPane extends HBox {

	private static final int BROWSE_KEY = 10006;

	private final TextField pathField = new TextField();

	protected PathChooserPane(String path) {
		getStyleClass().add("pathChooserPane");
		setAlignment(Pos.CENTER_LEFT);
		setSpacing(5);
		pathField.setText(path);
		HBox.setHgrow(pathField, Priority.ALWAYS);
		// The Browse text follows the locale.
		Button browseBtn = new InscButton(I18N.createStringBinding(BROWSE_KEY));
		browseBtn.getStyleClass().add("button-secondary");
		browseBtn.setOnAction(e -> {
			// Without a scene there is no owner, and the chooser opens unowned.
			File chosen = choose(getScene() == null ? null : getScene().getWindow(), getFile());
			if (chosen != null) {
				// The absolute path is written to the field, so pathProperty listeners see it.
				// Cancelling leaves the field unchanged.
				setPath(chosen.getAbsolutePath());
			}
		});
		getChildren().addAll(pathField, browseBtn);
	}

	/**
	 * @param current the file of the path now set, or null
	 * @return the file picked, or null when cancelled
	 */
	protected abstract File choose(Window owner, File current);

	public StringProperty pathProperty() {
		return pathField.textProperty();
	}

	public String getPath() {
		return pathField.getText();
	}

	public void setPath(String path) {
		pathField.setText(path);
	}

	/**
	 * @return the file of the path, or null when no path is set
	 */
	public File getFile() {
		String path = getPath();
		// The text is trimmed. A relative path resolves against the working directory.
		return path == null || path.isBlank() ? null : new File(path.trim());
	}
}
