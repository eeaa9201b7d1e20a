package com.galrolia.utils.fx.widgets;

import java.io.File;
import java.util.List;

import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Window;

/**
 * File chooser (javafx FileChooser is final, so it is wrapped) that ignores an initial directory
 * which does not exist instead of failing when shown.
 */
public class InscFileChooser {

	private final FileChooser chooser = new FileChooser();

	/**
	 * @param extensions patterns such as "*.json"
	 */
	public void addExtensionFilter(String description, String... extensions) {
		// List.of rejects a null pattern.
		chooser.getExtensionFilters().add(new ExtensionFilter(description, List.of(extensions)));
	}

	public void setInitialDirectory(File directory) {
		// Anything that is not an existing directory is dropped, so FileChooser opens in its
		// default place.
		chooser.setInitialDirectory(directory != null && directory.isDirectory() ? directory : null);
	}

	public void setInitialFileName(String name) {
		chooser.setInitialFileName(name);
	}

	public void setTitle(String title) {
		chooser.setTitle(title);
	}

	/**
	 * @return the chosen file, or null when cancelled
	 */
	public File showOpenDialog(Window owner) {
		// Blocks until the window is closed; call it on the FX thread.
		return chooser.showOpenDialog(owner);
	}

	/**
	 * @return the chosen file, or null when cancelled
	 */
	public File showSaveDialog(Window owner) {
		return chooser.showSaveDialog(owner);
	}
}
