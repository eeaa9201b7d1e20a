package basicElement.project;

import basicElement.device.AllDevices;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.BackgroundTask;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.io.File;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.stage.DirectoryChooser;

import main.application.Appli;
import main.application.MainWindow;
import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utilities;

/**
 * This class contains all method to set and obtain informations concerning the project directory (root, projectDirectory, projectName) and have the .cbf file
 */
public class CurrentProject {

	/**
	 * Resolved once from the working directory at class load; changing the working directory
	 * afterwards has no effect.
	 */
	public static final String PROJECTS_PATH = System.getProperty("user.dir") + File.separator + "projects";
	public static final String AUTOSAVE_PATH = PROJECTS_PATH + File.separator + "autosave.cbf";

	public static final String CRASH_RECOVERY_PATH = PROJECTS_PATH + File.separator + "crashRecovery.cbf";

	//name of the dir to save images
	public static final String DIR_IMAGE = "images";

	//store all settings
	private static GalroliaProject currentGalroliaProject;

	//is the project modified or not
	private static boolean isModified = false;

	//root is the parent folder of the project
	private static String root;

	//project folder name
	private static String directoryName;

	//project name
	private static String baseName;

	//suffix of the project (for multiple project with the same name)
	private static int suffix;

	//is the project path is the default location
	private static BooleanProperty defaultProject = new SimpleBooleanProperty(true);

	//Read only boolean
	private static ReadOnlyBooleanProperty defaultProjectReadOnly = ReadOnlyBooleanProperty.readOnlyBooleanProperty(defaultProject);

	/**
	 * Static holder only; never instantiated.
	 */
	private CurrentProject() {
		super();
	}

	/**
	 * returns the root of the project
	 * root is the parent folder of the project
	 *
	 * @return String
	 */
	public static String getRoot() {
		return root;
	}

	/**
	 * return the project's directory
	 *
	 * @return String
	 */
	public static String getProjectDir() {
		// Uses the suffixed directory name, so the path changes whenever suffix changes.
		return root + File.separator + getDirectoryName();
	}

	/**
	 * return the .cbf file path
	 *
	 * @return String
	 */
	public static String getCbfFilePath() {
		// Directory and file both carry the suffix, e.g. root/proj_2/proj_2.cbf when suffix is 2.
		return root + File.separator + getDirectoryName() + File.separator + getName() + ".cbf";
	}

	/**
	 * return the images directory
	 *
	 * @return String
	 */
	public static String getImageDir() {
		// The default project has no image directory of its own, so callers must handle null.
		if (defaultProject.get()) {
			return null;
		}
		return root + File.separator + getDirectoryName() + File.separator + DIR_IMAGE;
	}

	/**
	 * return the name of the directory
	 *
	 * @return String
	 */
	public static String getDirectoryName() {
		// A suffix of 0 means no suffix is appended.
		return directoryName + (suffix > 0 ? "_" + suffix : "");
	}

	/**
	 * return the name of the project
	 *
	 * @return String
	 */
	public static String getName() {
		return baseName + (suffix > 0 ? "_" + suffix : "");
	}

	/**
	 * reload the project saved in the auto save file path
	 */
	public static void reloadAutoSave() {
		// Marked as the default project, so the name stored in the file is not applied.
		setCbfFile(AUTOSAVE_PATH, true, true);
	}

	/**
	 * load the project
	 *
	 * @param projectPath path of the .cbf file
	 * @param loadJson true if we should load the json
	 */
	public static void setCbfFile(String projectPath, boolean loadJson) {
		setCbfFile(projectPath, loadJson, false);
	}

	/**
	 * load the project
	 *
	 * @param projectPath path of the cbf
	 * @param loadJson true if we should load the json
	 * @param isDefaultProject
	 */
	private static void setCbfFile(String projectPath, boolean loadJson, boolean isDefaultProject) {
		// The path must have a parent directory; otherwise parentFile is null and the next lines
		// throw.
		File cbf = new File(projectPath);
		File parentFile = cbf.getParentFile();

		baseName = cbf.getName();
		// The folder name is taken before the suffix is known; it is trimmed below once the suffix
		// is read.
		directoryName = parentFile.getName();
		if (baseName.endsWith(".cbf")) {
			baseName = baseName.substring(0, baseName.length() - ".cbf".length());
		}

		root = parentFile.getParent();
		// Reset so getCbfFilePath below reads the file under the unsuffixed names taken from the
		// path.
		suffix = 0;

		Logger.log(ELogLevel.LOG_INFO, "new project : " + root + " " + directoryName + " " + baseName + " " + suffix);
		defaultProject.set(isDefaultProject);

		if (loadJson) {
			try {
				String cbfFilePath = getCbfFilePath();
				currentGalroliaProject
						= new GalroliaProject(new JSONObject(FileUtils.readFile(cbfFilePath)), new File(cbfFilePath));

				// From here on getters add the suffix, so the directory name must be stripped of
				// it to avoid doubling, e.g. proj_2 becoming proj_2_2.
				suffix = currentGalroliaProject.getSuffix();
				if (!isDefaultProject()) {
					baseName = currentGalroliaProject.getName();
				}

				if (suffix != 0 && directoryName.endsWith("_" + suffix)) {
					directoryName = directoryName.substring(0, directoryName.length() - ("_" + suffix).length());
				}
			} catch (Exception e) {
				e.printStackTrace();
				currentGalroliaProject = null;
				DisplayError.display(Appli.getStage(), e);
			}

			reloadInterface();
		}
	}

	/**
	 * perform reloading interface
	 * stop lives
	 * reload all resources
	 * reset all devices
	 * reload TabSelecter
	 */
	private static void reloadInterface() {
		try {
			// Lives are stopped before devices or resources are reset underneath them.
			SnapAndLiveCtrl.stopAllLives();

			Resources.reloadResourceFiles();

			// No project means the default state: devices are reset instead of loading presets.
			if (currentGalroliaProject == null) {
				// The first task runs in the background; the second, which updates the tab
				// selector, runs after it.
				BackgroundTask.doInBackground(() -> {
					try {
						//reset camera and channel
						Logger.log(ELogLevel.LOG_DEBUG, "[Reload Interface] Load Camera");
						AllDevices.getGalroliaDeviceManager().resetToDefaultStatus();
					} catch (Exception e) {
						DisplayError.display(Appli.getStage(), e);
					}
				}, () -> {
					try {
						//reset TabSelecter
						Logger.log(ELogLevel.LOG_DEBUG, "[Reload Interface] Initialize graphical elements");
						TabSelecterCtrl.updateTabSelecter(currentGalroliaProject);
					} catch (Exception e) {
						DisplayError.display(Appli.getStage(), e);
					}
				}, I18N.get(431));
			} else {
				//load the channel and reload TabSelecter
				BackgroundTask.doInBackground(() -> {
					try {
						//fill channels
						for (PresetChannel preset : currentGalroliaProject.getAllChannelPreset()) {
							Resources.getChannelsManager().add(preset);
						}
						//fill rois
						ImageDisplayerBaseCtrl preAcqImgDisplayer = TabSelecterCtrl.getPreAcqImgDisplayer();
						preAcqImgDisplayer.updateRoi(currentGalroliaProject.getRois(),
								null, preAcqImgDisplayer.getRoisCamera());
					} catch (Exception e) {
						DisplayError.display(Appli.getStage(), e);
					}
				}, () -> {
					try {
						TabSelecterCtrl.updateTabSelecter(currentGalroliaProject);
					} catch (Exception e) {
						DisplayError.display(Appli.getStage(), e);
					}
				}, I18N.get(431));
			}
		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), e);
		}
	}

	/**
	 * load the default project and reload the interface
	 */
	public static void loadDefaultProject() {
		suffix = 0;
		defaultProject.set(true);
		// Cleared before reloading so reloadInterface takes the device reset branch.
		currentGalroliaProject = null;
		reloadInterface();
	}

	/**
	 * is the auto save file
	 *
	 * @return boolean
	 */
	public static boolean isDefaultProject() {
		return defaultProject.get();
	}

	/**
	 * Property linked to the project.defaultProject
	 *
	 * @return ReadOnlyBooleanProperty
	 */
	public static ReadOnlyBooleanProperty isDefaultProjectProperty() {
		return defaultProjectReadOnly;
	}

	/**
	 * save the current project
	 *
	 * @return true if the project is save false otherwise
	 */
	public static boolean saveProject() {
		return saveProject(isDefaultProject());
	}

	/**
	 * compute the suffix by checking the existing project in the appropriate directory
	 *
	 * @param path
	 * @return suffix
	 */
	public static int computeSuffix(String path) {
		// Counts up until a candidate folder has no non-empty image directory, e.g. with proj and
		// proj_1 both holding images the result is 2.
		File rootDir = new File(path);
		File imageDir = new File(path, CurrentProject.DIR_IMAGE);
		int compt = 0;
		// listFiles is called twice; a null result (missing or unreadable directory) ends the
		// search.
		while (rootDir.exists() && imageDir.exists() && imageDir.listFiles() != null && imageDir.listFiles().length > 0) {
			compt++;
			rootDir = new File(path + "_" + compt);
			imageDir = new File(rootDir, CurrentProject.DIR_IMAGE);
		}
		return compt;
	}

	/**
	 * save the current project
	 *
	 * @param saveAs
	 * @return true if the project is save false otherwise
	 */
	public static boolean saveProject(boolean saveAs) {
		try {
			// A default project has no location yet, so the user is always asked for one.
			if (isDefaultProject() || saveAs) {
				DirectoryChooser chooser = new DirectoryChooser();
				chooser.setTitle("Choose save location");
				File dir = chooser.showDialog(MainWindow.getStage());
				// Cancelling the dialog leaves the project state unchanged.
				if (dir == null) {
					return false;
				}

				defaultProject.set(false);
				baseName = TabSelecterCtrl.getTitle();

				File curDir = new File(dir.getAbsolutePath(), baseName);
				// A folder of that name already holding images gets the next free suffix.
				setProject(dir.getAbsolutePath(), TabSelecterCtrl.getTitle(), computeSuffix(curDir.getAbsolutePath()));
			} else {
				baseName = TabSelecterCtrl.getTitle();
				if (new File(root, TabSelecterCtrl.getTitle()).exists()) {
					suffix = 0;
					// The suffix is probed on the title's folders, so the title names the folder too.
					directoryName = baseName;
					// Probes with a literal slash separator, unlike the File.separator used
					// elsewhere.
					suffix = computeSuffix(root + "/" + TabSelecterCtrl.getTitle());
				}
			}
			File projectDir = new File(getProjectDir());
			File projectFile = new File(getCbfFilePath());

			// mkdirs and createNewFile results are ignored; a failure shows up when the file is
			// written.
			projectDir.mkdirs();
			projectFile.createNewFile();

			Logger.log(ELogLevel.LOG_INFO, "Save project !");
			GalroliaProject project = createCurrentProjectJson();

			FileUtils.saveFile(projectFile, project.toJson(projectFile));
			MainWindow.displayPopUp(I18N.get(599, getProjectDir()));
			isModified = false;
			Resources.setLastLoadedProject(getProjectDir());
			// Listeners run only after a successful write.
			listeners.run();
			return true;
		} catch (Exception e1) {
			DisplayError.display(Appli.getStage(), e1);
			return false;
		}
	}

	/**
	 * save the current project specifying the MDA and Datashaping summary and the suffix
	 *
	 * @param saveAs
	 * @param summaryMda
	 * @param summaryDatashaper
	 * @param suffix
	 * @return true if the project is save false otherwise
	 */
	public static boolean saveProject(boolean saveAs, MultiMdaSummary summaryMda, MultiMdaSummary summaryDatashaper, int suffix) {
		// The suffix argument only goes into the saved file; the static suffix used for paths is
		// left unchanged.
		try {
			Logger.log(ELogLevel.LOG_INFO, "Save project !");
			GalroliaProject project = new GalroliaProject();
			project.setName(TabSelecterCtrl.getTitle());
			project.setSuffix(suffix);
			project.setCurrentPreset(AllDevices.getCurrentChannel());
			project.setAllChannelPreset(Resources.getChannelsManager().getElemsReadOnly());
			project.setSummaryMda(summaryMda);
			project.setSummaryDatashaper(summaryDatashaper);
			project.setRois(TabSelecterCtrl.getRois());

			// Path is computed here and again after the location dialog, so a new root chosen
			// below is where the file is written.
			File cbfFile = new File(getCbfFilePath());
			cbfFile.getParentFile().mkdirs();

			if (isDefaultProject() || saveAs) {
				DirectoryChooser chooser = new DirectoryChooser();
				chooser.setTitle("Choose save location");
				File dir = chooser.showDialog(MainWindow.getStage());
				if (dir == null) {
					return false;
				}
				root = dir.getAbsolutePath();
				cbfFile = new File(getCbfFilePath());
				File projectDir = new File(getProjectDir());
				File projectFile = cbfFile;

				projectDir.mkdirs();
				projectFile.createNewFile();
			}
			FileUtils.saveFile(cbfFile, project.toJson(cbfFile));
			// Runs the pop-up through Utilities.runSafe rather than calling it directly as the
			// other save does.
			Utilities.runSafe(() -> MainWindow.displayPopUp(I18N.get(599, getProjectDir())));
			setModified(false);
			listeners.run();
			return true;
		} catch (Exception e1) {
			DisplayError.display(Appli.getStage(), e1);
			return false;
		}
	}

	//listeners notified during the project save
	private static final RunnableList listeners = new RunnableList();

	/**
	 * add listeners notified during the project save
	 */
	public static void addListeners(Runnable r) {
		listeners.add(r);
	}

	/**
	 * setModified
	 *
	 * @param b modified state
	 */
	public static void setModified(boolean b) {
		// Also arms or disarms the next autosave.
		isModified = b;
		AutoSaver.setModified(b);
	}

	/**
	 * return true if the project is modified
	 *
	 * @return boolean
	 */
	public static boolean isModified() {
		return isModified;
	}

	/**
	 * Set the project properties
	 *
	 * @param newRoot the new root
	 * @param newName the new name
	 * @param newSuffix the new suffix
	 */
	public static void setProject(String newRoot, String newName, int newSuffix) {
		setProject(newRoot, newName, newName, newSuffix);
	}

	/**
	 * Set the project properties
	 *
	 * @param newRoot the new root
	 * @param newDirectory
	 * @param newName the new name
	 * @param newSuffix the new suffix
	 */
	public static void setProject(String newRoot, String newDirectory, String newName, int newSuffix) {
		// Marks the project as no longer default, so later saves write without asking for a
		// location.
		root = newRoot;
		directoryName = newDirectory;
		baseName = newName;
		suffix = newSuffix;
		defaultProject.set(false);
		Logger.log(ELogLevel.LOG_INFO, "new project : " + root + " " + baseName + " " + suffix);
	}

	//launch auto save
	public static void startAutoSaver() {
		AutoSaver.start();
	}

	//stop auto save
	public static void stopAutoSaver() {
		AutoSaver.stop();
	}

	/**
	 * @return the current GalroliaProject
	 * @throws JSONException if there is an exception with the json
	 */
	public static GalroliaProject createCurrentProjectJson() throws JSONException {
		GalroliaProject project = new GalroliaProject();
		project.setName(TabSelecterCtrl.getTitle());
		project.setSuffix(suffix);
		project.setCurrentPreset(AllDevices.getCurrentChannel());
		project.setAllChannelPreset(Resources.getChannelsManager().getElemsReadOnly());
		project.setRois(TabSelecterCtrl.getRois());

		// The MDA summary is saved only while its tab is visible; no datashaper summary is ever
		// set here.
		if (TabSelecterCtrl.isMdaTabVisible()) {
			project.setSummaryMda(TabSelecterCtrl.getMDASummary(true));
		}

		return project;
	}

	/**
	 * save the current project in the specified file path
	 *
	 * @param path
	 */
	public static void fastSaveProject(String path) {
		// Errors are only printed, so an autosave failure is silent to the user.
		try {
			File cbfFile = new File(path);
			JSONObject projectJson = createCurrentProjectJson().toJson(cbfFile);
			FileUtils.saveFile(cbfFile, projectJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Auto saver is a thread which will save the project into AUTOSAVE_PATH
	 */
	private static class AutoSaver {

		/**
		 * Milliseconds between autosave checks.
		 */
		private static final int AUTOSAVE_DELAY = 30000;

		private static Object lock = new Object();
		/**
		 * Both flags are read by the saver thread without volatile or the lock on the writer side.
		 */
		private static boolean doAutoSave, running = false;

		/**
		 * One thread object for the class lifetime; once it has stopped it cannot be started
		 * again.
		 */
		private static Thread thread = new Thread(() -> {
			running = true;
			Logger.log(ELogLevel.LOG_INFO, "Autosaver started");
			try {
				synchronized (lock) {
					while (running) {
						// Waiting releases the lock, so stop can notify and wake the thread early.
						lock.wait(AUTOSAVE_DELAY);
						// Only saves when something changed since the last autosave.
						if (doAutoSave) {
							fastSaveProject(AUTOSAVE_PATH);
							doAutoSave = false;
						}
					}
				}
			} catch (Exception e) {
			}
			Logger.log(ELogLevel.LOG_INFO, "Autosaver stopped");
		}, "AutoSaver");

		public static void setModified(boolean b) {
			doAutoSave = b;
		}

		/**
		 * Writes a final autosave on the calling thread whether or not anything changed.
		 */
		public static void stop() {
			running = false;
			synchronized (lock) {
				lock.notifyAll();
			}
			try {
				fastSaveProject(AUTOSAVE_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static synchronized void start() {
			// Guards against starting the same thread twice, which would throw.
			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	/**
	 * set directoryName
	 *
	 * @param name
	 */
	public static void setDirName(String name) {
		directoryName = name;
	}
}
