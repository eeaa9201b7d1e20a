package com.galrolia.utils.file;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Text files are read and written whole, in UTF-8. Objects are saved with Java serialization.
 * The save methods report failure by their result (and the log) instead of throwing.
 */
public final class FileUtils {

	/**
	 * Characters refused in a file name: path separators, controls, and those Windows forbids.
	 */
	private static final String INVALID_NAME_CHARS = "/\n\r\t\0\f`?*\\<>|\":";

	private FileUtils() {
	}

	public static String readFile(String path) throws IOException {
		return readFile(new File(path));
	}

	public static String readFile(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Missing parent folders are created: the program writes into folders nothing else makes
	 * (projects/ for the autosave, Calibration/CameraWhiteBalance ...).
	 */
	public static boolean saveFile(File f, String text) {
		try {
			// Made absolute first: a bare name like "a.txt" has no parent, but its absolute form
			// does.
			File parent = f.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			// Creates the file, or replaces its whole content.
			Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			Logger.log(ELogLevel.LOG_ERROR, "Cannot write " + f.getAbsolutePath() + " : " + e);
			return false;
		}
	}

	/**
	 * Written indented by 4, like the other JSON files of the program.
	 */
	public static boolean saveFile(File f, JSONObject json) {
		return saveFile(f, json.toString(4));
	}

	/**
	 * Null when the file is missing or does not hold a readable object.
	 */
	public static Object readFileObj(File f) {
		// Checked first, so a missing file gives null without a warning in the log.
		if (!f.isFile()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Logger.log(ELogLevel.LOG_WARN, "Cannot read the object in " + f.getAbsolutePath() + " : " + e);
			return null;
		}
	}

	/**
	 * Null also when the object read is not of the given type.
	 */
	public static <T> T readFileObj(File f, Class<T> type) {
		Object obj = readFileObj(f);
		// isInstance is false for null, so a missing or unreadable file also gives null here.
		return type.isInstance(obj) ? type.cast(obj) : null;
	}

	public static boolean saveFileObj(File f, Object obj) {
		// Unlike saveFile, missing parent folders are not created, so saving into a new folder
		// returns false.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(obj);
			return true;
		} catch (IOException e) {
			Logger.log(ELogLevel.LOG_ERROR, "Cannot save the object in " + f.getAbsolutePath() + " : " + e);
			return false;
		}
	}

	/**
	 * The path without the extension of its last name: "dir/a.b.json" gives "dir/a.b", "dir.x/a"
	 * stays as it is.
	 */
	public static String getFilePrefix(String path) {
		int dot = path.lastIndexOf('.');
		int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		// dot > separator + 1 keeps a leading dot: ".gitignore" and "dir/.cfg" stay whole, and a
		// dot in a folder name is ignored.
		return dot > separator + 1 ? path.substring(0, dot) : path;
	}

	/**
	 * The file name without its extension.
	 */
	public static String getPrefixName(File f) {
		return getFilePrefix(f.getName());
	}

	public static boolean isFilenameValid(String name) {
		// isBlank refuses names made only of spaces. Spaces around an otherwise valid name still
		// pass.
		if (name == null || name.isBlank()) {
			return false;
		}
		for (char c : name.toCharArray()) {
			if (INVALID_NAME_CHARS.indexOf(c) >= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Bytes of a file, or of everything under a directory; 0 when it does not exist.
	 */
	public static long getFileSize(File f) {
		// listFiles is null for a plain file, a missing path or an unreadable directory, so all of
		// these end here. An unreadable directory counts 0.
		File[] children = f.listFiles();
		if (children == null) {
			return f.isFile() ? f.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}
}
