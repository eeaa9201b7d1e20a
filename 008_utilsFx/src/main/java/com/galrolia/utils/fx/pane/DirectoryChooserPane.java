/*
 * Lets the user type a directory path or pick one in the platform directory chooser, which opens
 * on the current path.
 */
package com.galrolia.utils.fx.pane;

import java.io.File;

import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

/**
 * A directory path typed or picked in a directory chooser.
 */
public class DirectoryChooserPane extends PathChooserPane {

	public DirectoryChooserPane() {
		this("");
	}

	public DirectoryChooserPane(String path) {
		super(path);
	}

	@Override
	protected File choose(Window owner, File current) {
		DirectoryChooser chooser = new DirectoryChooser();
		// The start directory is set only if it already exists; otherwise the chooser opens at its
		// own default.
		if (current != null && current.isDirectory()) {
			chooser.setInitialDirectory(current);
		}
		return chooser.showDialog(owner);
	}
}
