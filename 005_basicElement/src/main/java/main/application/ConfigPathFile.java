/*
 * Holds a named set of configuration paths: the interface JSON file, the channels and
 * complex-acquisition directories, and a TIRF calibration file. It converts to and from JSON and
 * checks its own validity. The JSON constructor reads absent keys as null, and toJson omits null
 * or blank values, including the placeholder name. Directory getters fall back to defaults in
 * Resources, while the OrNull variants return the stored value. Equality, hashing and the
 * uniqueness checks all go by name only. createMicroscopeConfiguration parses the interface file
 * into a MicroscopeConfigData.
 */
package main.application;

import com.galrolia.config.iis.ConfigJsonReader;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.json.JsonGetter;

import java.io.File;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ParameterWithName;

public class ConfigPathFile implements ParameterWithName<ConfigPathFile> {

    /**
     * Used when the JSON has no Name. toJson never writes it back, so re-reading the output yields
     * the placeholder again.
     */
    private static final String DEFAULT_PATH_FILE_NAME = "(Unamed configuration)";

    private File interfaceFile;
    private String channelsDirectory;
    private String complexAcquisitionDirectory;
    private File tirfCalibrationFile;
    private String name;

    /**
     * This constructor leaves tirfCalibrationFile null.
     */
    public ConfigPathFile(String name, File interfaceFile, String channelDirectory, String complexAcquisitionDirectory) {
        this.name = name;
        this.interfaceFile = interfaceFile;
        this.channelsDirectory = channelDirectory;
        this.complexAcquisitionDirectory = complexAcquisitionDirectory;
    }

    public ConfigPathFile(JSONObject pathJson) throws JSONException {
        String interfaceFilePath = JsonGetter.getString(pathJson, "InterfaceFile");
        this.name = pathJson.optString("Name", DEFAULT_PATH_FILE_NAME);
        this.channelsDirectory = JsonGetter.getString(pathJson, "ChannelsDirectory");
        this.complexAcquisitionDirectory = JsonGetter.getString(pathJson, "ComplexAcquisitionDirectory");
        // A null path leaves the file field null rather than creating a File.
        this.interfaceFile = interfaceFilePath == null ? null : new File(interfaceFilePath);

        String tirfCalibrationFilePath = JsonGetter.getString(pathJson, "TirfCalibrationFile");
        this.tirfCalibrationFile = tirfCalibrationFilePath == null ? null : new File(tirfCalibrationFilePath);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The placeholder name writes no Name key, whereas "Lab A" writes {"Name":"Lab A"}
        // alongside the other present keys.
        putIfPresent(json, "Name", DEFAULT_PATH_FILE_NAME.equals(name) ? null : name);
        putIfPresent(json, "InterfaceFile", toJsonPath(interfaceFile));
        putIfPresent(json, "ChannelsDirectory", channelsDirectory);
        putIfPresent(json, "ComplexAcquisitionDirectory", complexAcquisitionDirectory);
        putIfPresent(json, "TirfCalibrationFile", toJsonPath(tirfCalibrationFile));
        return json;
    }

    private static String toJsonPath(File file) {
        return file == null ? null : file.getPath();
    }

    private static void putIfPresent(JSONObject json, String key, String value) throws JSONException {
        // Blank strings such as "  " are treated as absent and produce no key.
        if (value != null && ! value.isBlank()) {
            json.put(key, value);
        }
    }

    public File getInterfaceFile() {
        return interfaceFile;
    }

    public void setInterfaceFile(File interfaceFile) {
        this.interfaceFile = interfaceFile;
    }

    public String getChannelsDirectory() {
        // Only null falls back to the default absolute path; a blank string is returned as stored.
        return channelsDirectory == null ? Resources.CHANNELS_DIRECTORY_DEFAULT.getAbsolutePath() : channelsDirectory;
    }

    public String getChannelsDirectoryOrNull() {
        return channelsDirectory;
    }

    public void setChannelsDirectory(String channelsDirectory) {
        this.channelsDirectory = channelsDirectory;
    }

    public File getTirfCalibrationFile() {
        return tirfCalibrationFile;
    }

    public void setTirfCalibrationFile(File tirfCalibrationFile) {
        this.tirfCalibrationFile = tirfCalibrationFile;
    }

    public String getComplexAcquisitionDirectory() {
        return complexAcquisitionDirectory == null ? Resources.COMPLEX_ACQUISITION_DIRECTORY_DEFAULT.getAbsolutePath() : complexAcquisitionDirectory;
    }

    public String getComplexAcquisitionDirectoryOrNull() {
        return complexAcquisitionDirectory;
    }

    public void setComplexAcquisitionDirectory(String complexAcquisitionDirectory) {
        this.complexAcquisitionDirectory = complexAcquisitionDirectory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isValid() {
        return getValidationError() == null;
    }

    /** @return null if valid, or a human-readable reason why the entry is unusable */
    public String getValidationError() {
        // A missing path, a missing file or a directory all fail. Only the interface file is
        // checked; the directories and the TIRF file are not.
        if (interfaceFile == null || ! interfaceFile.isFile()) {
            return I18N.get(1682);
        }
        return null;
    }

    /** @return null if the name is unique, or a human-readable reason why it is not */
    public String getNameError(String name, Collection<ConfigPathFile> others) {
        // The trimmed name is compared with the other entries' names as stored, so "Lab " clashes
        // with an existing "Lab". Identity comparison skips this very instance when it is in the
        // collection.
        if (name == null || name.isBlank()) {
            return I18N.get(1683);
        }
        String trimmed = name.trim();
        for (ConfigPathFile other : others) {
            if (other != this && trimmed.equals(other.getName())) {
                return I18N.get(1684);
            }
        }
        return null;
    }

    /** Build an unique name based on the base name */
    public static String uniqueName(String baseName, Collection<ConfigPathFile> configs) {
        // The base name is returned unchanged when free. Otherwise counting starts at 2: with
        // "Config" and "Config (2)" taken, the result is "Config (3)".
        Set<String> taken = configs.stream().map(ConfigPathFile::getName).collect(Collectors.toSet());
        String candidate = baseName;
        int i = 2;
        while (taken.contains(candidate)) {
            candidate = baseName + " (" + i + ")";
            i++;
        }
        return candidate;
    }

    /** @return the path, or null if it is null or blank */
    public static String blankToNull(String path) {
        return path == null || path.isBlank() ? null : path;
    }

    public static File toFile(String path) {
        String cleaned = blankToNull(path);
        return cleaned == null ? null : new File(cleaned);
    }

    /**
     * Reads the whole interface file as text and parses it as JSON before building the
     * configuration. A null path or a non-file throws.
     */
    public MicroscopeConfigData createMicroscopeConfiguration() throws Exception {
        if (interfaceFile != null && interfaceFile.isFile()) {
            JSONObject interfaceJson = new JSONObject(FileUtils.readFile(interfaceFile));
            return ConfigJsonReader.createConfig(interfaceJson);
        } else {
            throw new Exception("Cannot find configuration files");
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void set(ConfigPathFile t) {
        this.interfaceFile = t.interfaceFile;
        this.name = t.name;
        this.channelsDirectory = t.channelsDirectory;
        this.complexAcquisitionDirectory = t.complexAcquisitionDirectory;
        this.tirfCalibrationFile = t.tirfCalibrationFile;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ConfigPathFile)) {
            return false;
        }
        // Two entries with the same name but different paths are equal, which is why names are
        // kept unique by getNameError and uniqueName.
        return Objects.equals(this.name, ((ConfigPathFile) obj).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.name);
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
