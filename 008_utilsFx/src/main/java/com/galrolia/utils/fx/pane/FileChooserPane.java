package com.galrolia.utils.fx.pane;

import com.galrolia.utils.fx.widgets.InscFileChooser;

import java.io.File;

import javafx.stage.Window;

/**
 * A file path typed or picked in an open (or save) file chooser.
 */
public class FileChooserPane extends PathChooserPane {

	/**
	 * One chooser for the pane's life, so every filter added stays for all later browses.
	 */
	private final InscFileChooser chooser = new InscFileChooser();
	private final boolean save;
	private File defaultParentDir;

	public FileChooserPane() {
		this(false);
	}

	/**
	 * @param save whether the chooser picks a file to write (it may not exist yet)
	 */
	public FileChooserPane(boolean save) {
		super("");
		this.save = save;
	}

	/**
	 * @param extensions patterns such as "*.json"
	 */
	public void addExtensionFilter(String description, String... extensions) {
		chooser.addExtensionFilter(description, extensions);
	}

	/**
	 * @param dir where the chooser opens while no path is set
	 */
	public void setDefaultParentDir(File dir) {
		defaultParentDir = dir;
	}

	@Override
	protected File choose(Window owner, File current) {
		// With a path set, the chooser starts in its parent and proposes its name. Otherwise it
		// starts in defaultParentDir, which may be null.
		chooser.setInitialDirectory(current != null ? current.getParentFile() : defaultParentDir);
		chooser.setInitialFileName(current != null ? current.getName() : null);
		// A save dialog accepts a name that does not exist yet.
		return save ? chooser.showSaveDialog(owner) : chooser.showOpenDialog(owner);
	}
}
