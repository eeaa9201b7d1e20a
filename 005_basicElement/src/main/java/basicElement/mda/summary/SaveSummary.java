/*
 * Holds how an acquisition is saved: whether to write to disk, the target path, three name
 * generators and two flags. toJson and update round-trip these through the key constants below,
 * and clone builds a new instance holding the same generator references.
 */
package basicElement.mda.summary;

import basicElement.displaySettings.NameGenerator;

import com.galrolia.utils.json.JsonGetter;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveSummary implements Cloneable {
	private static final String SAVE_ON_DISK = "saveOnDisk";
	private static final String PATH = "path";
	private static final String NAME_GENERATOR = "NameGenerator";
	private static final String SUB_NAME_GENERATOR = "SubNameGenerator";
	private static final String METADATA_FILE_NAME_GENERATOR = "MetadataFileNameGenerator";
	private static final String SAVE_FIRST_STACK = "saveFirstStack";

	/**
	 * Neither toJson nor update handles this flag, so only clone and the setter carry it; the JSON
	 * constructor leaves it false.
	 */
	private boolean saveAsBigTiffIfNeeded;

	public boolean saveOnDisk;
	public String path;
    private NameGenerator nameGenerator;
	private NameGenerator subNameGenerator;
	private NameGenerator metadataFileNameGenerator;
	/**
	 * Package-private, so classes in this package can change it without a setter.
	 */
	boolean saveFirstStack;

	public SaveSummary(final boolean saveOnDisk, final String path, NameGenerator nameGenerator, NameGenerator subNameGenerator) {
		// Leaves saveFirstStack false and the metadata file name generator null.
		this(saveOnDisk, path, nameGenerator, subNameGenerator, false);
	}

	public SaveSummary(final boolean saveOnDisk, final String path, NameGenerator nameGenerator, NameGenerator subNameGenerator, boolean saveFirstStack) {
		this.saveOnDisk = saveOnDisk;
		this.path = path == null ? null : path;

		this.nameGenerator = nameGenerator;
		this.subNameGenerator = subNameGenerator;
		this.saveFirstStack = saveFirstStack;
	}

	public SaveSummary(final JSONObject jsonObject) throws JSONException {
		this.update(jsonObject);
	}

	@Override
	public SaveSummary clone() {
		// Generators are passed by reference into the constructor, so the clone and the original
		// share the same NameGenerator instances.
		final SaveSummary saveSummary = new SaveSummary(this.saveOnDisk, this.path, this.nameGenerator, this.subNameGenerator, this.saveFirstStack);
		saveSummary.saveAsBigTiffIfNeeded = this.saveAsBigTiffIfNeeded;
		saveSummary.metadataFileNameGenerator = this.metadataFileNameGenerator;
		return saveSummary;
	}

	public JSONObject toJson() throws JSONException {
		final JSONObject res = new JSONObject();
		res.put(SAVE_ON_DISK, this.saveOnDisk);
		// A null path leaves the key out (JSONObject drops null values); update reads it back as null.
		res.put(PATH, this.path);
		// A null name generator omits its key; update then installs a fresh generator, so a null
		// does not survive a round trip.
		if (this.nameGenerator != null) {
			res.put(NAME_GENERATOR, this.nameGenerator.toJson());
		}
		// Unlike the other two generators, this one is dereferenced without a null check, so
		// toJson needs a non-null sub name generator.
		res.put(SUB_NAME_GENERATOR, this.subNameGenerator.toJson());
		if (this.metadataFileNameGenerator != null) {
			res.put(METADATA_FILE_NAME_GENERATOR, this.metadataFileNameGenerator.toJson());
		}
		res.put(SAVE_FIRST_STACK, this.saveFirstStack);
		return res;
	}

	/**
	 * saveOnDisk is a required key and throws if missing, a missing path gives null; every generator
	 * is replaced by a fresh instance even when its key is absent, so after update none of them is
	 * null.
	 */
	public void update(JSONObject jsonObject) throws JSONException {

		this.saveOnDisk = jsonObject.getBoolean(SAVE_ON_DISK);
		this.path = jsonObject.optString(PATH, null);

		this.nameGenerator = new NameGenerator();
		if (jsonObject.has(NAME_GENERATOR)) {
			this.nameGenerator.fromJson(jsonObject.getJSONArray(NAME_GENERATOR));
		}

		this.subNameGenerator = new NameGenerator();
		if (jsonObject.has(SUB_NAME_GENERATOR)) {
			this.subNameGenerator.fromJson(jsonObject.getJSONArray(SUB_NAME_GENERATOR));
		}

		this.metadataFileNameGenerator = new NameGenerator();
		if (jsonObject.has(METADATA_FILE_NAME_GENERATOR)) {
			this.metadataFileNameGenerator.fromJson(jsonObject.getJSONArray(METADATA_FILE_NAME_GENERATOR));
		}

		// A missing key falls back to false through the default argument, so older JSON without
		// this key still loads.
		saveFirstStack = JsonGetter.getBoolean(jsonObject	, SAVE_FIRST_STACK, false);
	}

	public NameGenerator getNameGenerator() {
		return this.nameGenerator;
	}

	public void setNameGenerator(final NameGenerator nameGenerator) {
		this.nameGenerator = nameGenerator;
	}

	public NameGenerator getSubNameGenerator() {
		return this.subNameGenerator;
	}

	public void setSubNameGenerator(final NameGenerator subNameGenerator) {
		this.subNameGenerator = subNameGenerator;
	}

	public void setMetadataFileNameGenerator(final NameGenerator metadataFileNameGenerator) {
		this.metadataFileNameGenerator = metadataFileNameGenerator;
	}

	public NameGenerator getMetadataFileNameGenerator() {
		return this.metadataFileNameGenerator;
	}

	public boolean isFirstStackSaved() {
		return this.saveFirstStack;
	}

	public boolean isSaveAsBigTiffIfNeeded() {
		return this.saveAsBigTiffIfNeeded;
	}

	public void setSaveAsBigTiffIfNeeded(boolean saveAsBigTiffIfNeeded) {
		this.saveAsBigTiffIfNeeded = saveAsBigTiffIfNeeded;
	}

}
