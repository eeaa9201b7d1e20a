package main.application;

import com.galrolia.utils.file.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the list of configurations from path.json.
 * <p>
 * Still compatible with a single JSON object: it is loaded as a list containing
 * this same configuration. The file is always written back as a JSON array.
 */
public class ConfigPathFileStore {

	private static final String PATH_FILE = "path.json";
	private static final String LAST_CONFIG_PREF = "Config";
	private ConfigPathFileStore() {}

	/**
	 * Relative to the working directory, so the file read and written depends on where the process
	 * was started.
	 */
	public static File getPathFile() {
		return new File(PATH_FILE);
	}

	public static class LoadResult {
		private final List<ConfigPathFile> configs = new ArrayList<>();
		private final List<Exception> errors = new ArrayList<>();

		public List<ConfigPathFile> getConfigs() {
			return configs;
		}

		public List<Exception> getErrors() {
			return errors;
		}
	}

	/**
	 * A file with neither '{' nor '[' is rejected. A bad entry inside an array goes to the errors list
	 * and does not stop the other entries from loading. A single object that fails to parse throws
	 * instead.
	 */
	public static LoadResult load() throws Exception {
		File pathFile = getPathFile();
		String pathFileContent = FileUtils.readFile(pathFile);
		// Only the first '{' and the first '[' are compared. Characters inside string values can
		// therefore affect which branch runs.
		int objCharIdx = pathFileContent.indexOf('{');
		int arrayCharIdx = pathFileContent.indexOf('[');
		if (objCharIdx == -1 && arrayCharIdx == -1)
			throw new Exception("Cannot read path file : invalid format, must contain a '{' or a '['");
		LoadResult result = new LoadResult();
		// A '[' before the first '{' means the file holds a list of configurations.
		if (arrayCharIdx != -1 && (objCharIdx == -1 || arrayCharIdx < objCharIdx)) {
			JSONArray pathArrayJson = new JSONArray(pathFileContent);
			for (int i = 0; i < pathArrayJson.length(); i++) {
				try {
					result.configs.add(new ConfigPathFile(pathArrayJson.getJSONObject(i)));
				} catch (Exception e) {
					result.errors.add(e);
				}
			}
		} else {
			result.configs.add(new ConfigPathFile(new JSONObject(pathFileContent)));
		}
		return result;
	}

	/**
	 * Replaces path.json with the same list written as a JSON array.
	 *
	 * @param configs configurations kept in the file; an empty list removes all
	 */
	public static void save(List<ConfigPathFile> configs) throws Exception {
		JSONArray array = new JSONArray();
		for (ConfigPathFile config : configs) {
			array.put(config.toJson());
		}
		File pathFile = getPathFile();
		// The list is written to a sibling file first and then moved over path.json. A failed
		// write leaves the previous path.json untouched.
		File tmpFile = new File(pathFile.getAbsolutePath() + ".tmp");
		if (!FileUtils.saveFile(tmpFile, array.toString(4)))
			throw new JSONException("Cannot write " + tmpFile.getAbsolutePath());
		// REPLACE_EXISTING is needed because path.json usually exists already. Without it the move
		// would fail on every save after the first.
		Files.move(tmpFile.toPath(), pathFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static String getLastSelectedName() {
		return Preferences.userNodeForPackage(Resources.class).get(LAST_CONFIG_PREF, null);
	}

	/**
	 * A null name is ignored, so the stored preference keeps its last value.
	 */
	public static void setLastSelectedName(String name) {
		if (name != null)
			Preferences.userNodeForPackage(Resources.class).put(LAST_CONFIG_PREF, name);
	}

	/**
	 * Returns null when no name is stored or no configuration has that name. When names repeat,
	 * the first match wins.
	 */
	public static ConfigPathFile findLastSelected(List<ConfigPathFile> configs) {
		String lastConfigName = getLastSelectedName();
		if (lastConfigName != null) {
			for (ConfigPathFile config : configs) {
				if (lastConfigName.equals(config.getName()))
					return config;
			}
		}
		return null;
	}
}
