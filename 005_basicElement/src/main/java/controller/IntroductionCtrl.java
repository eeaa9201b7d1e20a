/*
 * Builds the welcome screen's actions: external help links, cancel, new project, open a project
 * file, reload the autosave, and one button for each project found under the projects folder.
 * Every project action closes the welcome window, shows the main window, then loads the chosen
 * project.
 */
package controller;

import basicElement.project.CurrentProject;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.util.prefs.Preferences;

import javafx.scene.control.Button;
import javafx.scene.image.Image;

import main.application.Appli;
import main.application.MainWindow;
import main.application.Resources;
import main.application.WelcomeWindow;

import view.Introduction;

public class IntroductionCtrl {
    
	/**
	 * Preferences key for the path of the last project file chosen in the file dialog.
	 */
	private static final String LAST_PROJECT_LOCATION = "lastLoadedProject";
	static File tutoFile= new File(System.getProperty("user.dir") + File.separator + "tuto" + File.separator + "Getting Started.pdf");

    public IntroductionCtrl(Introduction view){
		// All four links hand a web address to the platform's host services.
		view.tuto.setOnMouseClicked(event -> Appli.getAppli().getHostServices().showDocument("https://www.vendor.example"));
        view.update.setOnMouseClicked(event -> Appli.getAppli().getHostServices().showDocument("https://www.vendor.example"));
        view.news.setOnMouseClicked(event -> Appli.getAppli().getHostServices().showDocument("https://www.vendor.example"));
        view.support.setOnMouseClicked(event -> Appli.getAppli().getHostServices().showDocument("https://www.vendor.example"));
		view.btnCancel.setOnAction(event -> {
			WelcomeWindow.close();
		});
		view.newProjectBtn.setOnAction(event -> {
			// Hides the MDA tab before the default project is loaded into the newly shown main
			// window.
			TabSelecterCtrl.hideMda();
			WelcomeWindow.close();
			MainWindow.show();
			CurrentProject.loadDefaultProject();
		});
		view.btnOpenFile.setOnAction(event -> {
			InscFileChooser fileChooser = new InscFileChooser();
			fileChooser.addExtensionFilter("Combo File", "*.cbf");
			// Preferences are scoped to this class's package. The dialog starts in the last file's
			// folder only if that folder still exists.
			String lastProjectPath = Preferences.userNodeForPackage(getClass()).get(LAST_PROJECT_LOCATION , null);
			if(lastProjectPath !=null && new File(lastProjectPath).getParentFile().exists()) {
				fileChooser.setInitialDirectory(new File(lastProjectPath).getParentFile());
			}
			File file = fileChooser.showOpenDialog(WelcomeWindow.getStage());
			if(file!=null) {
				Preferences.userNodeForPackage(getClass()).put(LAST_PROJECT_LOCATION, file.getAbsolutePath());
				// Runs before setCbfFile, so it records the project path current at that moment.
				Resources.setLastLoadedProject(CurrentProject.getCbfFilePath());
				WelcomeWindow.close();
	    		MainWindow.show();
				CurrentProject.setCbfFile(file.getAbsolutePath(), true);
			}
		});

		// The autosave button appears only while the autosave file exists.
		if (new File(CurrentProject.AUTOSAVE_PATH).exists()) {
			Button btn = view.addProject(I18N.get(76), null);
			btn.setOnAction(event -> {
				WelcomeWindow.close();
	    		MainWindow.show();
				CurrentProject.reloadAutoSave();
			});
		}

		// For each subdirectory, every .cbf inside becomes a button. The thumbnail and the file
		// loaded are both built from the file's base name, not the directory's. For
		// projects/demo/demo.cbf both resolve to that folder; for projects/a/b.cbf they point into
		// projects/b.
		File folder = new File(CurrentProject.PROJECTS_PATH);
        File[] listOfProjectDir = folder.listFiles();
        if(listOfProjectDir != null)
			for (int i = 0; i < listOfProjectDir.length; i++) {
				if (listOfProjectDir[i].isDirectory()) {
					File[] listFile = listOfProjectDir[i].listFiles();
					// listFiles returns null when a directory cannot be read, so that directory is
					// skipped.
					if (listFile == null) {
						continue;
					}
					for(File file: listFile) {
						String fileName = file.getName();
						// Matches by the ".cbf" extension, so the name always contains a dot.
						if (!fileName.endsWith(".cbf"))
							continue;
						Logger.log(ELogLevel.LOG_INFO, "project: " + fileName);
						String name = fileName.substring(0, fileName.lastIndexOf('.'));
						String imageName = folder + File.separator + name + File.separator + name + ".png";
						Logger.log(ELogLevel.LOG_INFO, imageName);
						Button projectAdded;
						if (new File(imageName).exists()) {
							projectAdded = view.addProject(name, new Image("file:" + imageName));
						} else {
							projectAdded = view.addProject(name, null);
						}
						projectAdded.setOnAction(event -> {
							WelcomeWindow.close();
							MainWindow.show();
							CurrentProject.setCbfFile(folder+File.separator+ name+File.separator+fileName,true);
						});
					}
				}
        }
    }
}
