/*
 * Fills the tutorial menu with one item per PDF file found in a resources/tuto folder under the
 * working directory, and each item opens its file with the platform's document viewer. If the
 * folder is missing or empty, the whole menu is removed instead.
 */
package controller;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.io.File;

import javafx.scene.control.MenuItem;

import main.application.Appli;

import view.GlobalMenuBar;

public class GlobalMenuBarCtrl {
	public GlobalMenuBarCtrl(GlobalMenuBar menu) {

		String path = System.getProperty("user.dir") + File.separator + "resources" + File.separator + "tuto";
		File folder = new File(path);
		File[] listOfFiles = folder.listFiles();
		// listFiles returns null when the path does not exist or is not a directory. A folder
		// holding only non-PDF files keeps an empty menu.
		if (listOfFiles == null || listOfFiles.length == 0) {
			menu.getMenus().remove(menu.tuto);
		} else
			for (int i = 0; i < listOfFiles.length; i++) {
				if (listOfFiles[i].isFile()) {
					String fileName = listOfFiles[i].getName();
					// Matches by the ".pdf" extension, so the name always contains a dot.
					if (!fileName.endsWith(".pdf")) {
						continue;
					}
					String name = fileName.substring(0, fileName.lastIndexOf('.'));
					MenuItem menuItem = new MenuItem(name);
					menu.tuto.getItems().add(menuItem);
					// Each item's handler captures its own File, so each item opens the file it
					// was built from.
					File file = listOfFiles[i];
					menuItem.setOnAction(e -> {
						Logger.log(ELogLevel.LOG_INFO, "Open : " + file.getAbsolutePath());
						Appli.getAppli().getHostServices().showDocument(file.getAbsolutePath());
					});

				}

			}
	}

}
