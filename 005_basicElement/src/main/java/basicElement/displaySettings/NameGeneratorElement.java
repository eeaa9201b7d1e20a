/*
 * Gives the common base for the parts that build an image name: each subclass turns an image index
 * and its JSON tags into text through generateName and supplies its own editor view. Elements are
 * saved as JSON holding a "className" key. create restores them by looking that key up in a fixed
 * registry, building a fresh instance and then calling fromJson so the subclass can read its own
 * fields. At this level equality depends on the runtime class alone, and the count getters read
 * the acquisition summary unless a subclass overrides them.
 */
package basicElement.displaySettings;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.MdaSummary;

import java.io.Serializable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.NameGeneratorView;

public abstract class NameGeneratorElement implements Cloneable, Serializable {


	private static final long serialVersionUID = 8492944078997554491L;
	/**
	 * Maps each saved key to a constructor reference; Map.ofEntries makes the map unmodifiable and
	 * fails at class load if two entries share a key.
	 */
	private static final Map<String, Supplier<NameGeneratorElement>> REGISTRY;
	/**
	 * Filled once by the static block, which builds one throwaway instance of each registered
	 * class, so every registered subclass is constructed while this class initializes.
	 */
	private static final Map<Class<? extends NameGeneratorElement>,String> CLASS_TO_KEY = new IdentityHashMap<>();
	static {

		REGISTRY = Map.ofEntries(
				Map.entry("basicElement.displaySettings.ProjectNameLink", ProjectNameLink::new),
				Map.entry("basicElement.displaySettings.SequenceNameGenerator",SequenceNameGenerator::new),
				Map.entry("basicElement.displaySettings.SequenceIndexGenerator",SequenceIndexGenerator::new),

				Map.entry("basicElement.displaySettings.PositionNameGenerator",PositionNameGenerator::new),
				Map.entry("basicElement.displaySettings.FreeTextGenerator",FreeTextGenerator::new),
				Map.entry("basicElement.displaySettings.DatePatternGenerator",DatePatternGenerator::new),
				Map.entry("basicElement.displaySettings.ChannelNameGenerator",ChannelNameGenerator::new),
				Map.entry("basicElement.displaySettings.CameraNameGenerator",CameraNameGenerator::new),
				
				Map.entry("basicElement.displaySettings.AxisNameGenerator",AxisNameGenerator::new),
				Map.entry("basicElement.displaySettings.ChannelIndexGenerator",ChannelIndexGenerator::new),
				Map.entry("basicElement.displaySettings.TimeIndexGenerator",TimeIndexGenerator::new),
				Map.entry("basicElement.displaySettings.FocusIndexGenerator",FocusIndexGenerator::new),
				Map.entry("basicElement.displaySettings.PositionIndexGenerator",PositionIndexGenerator::new),
				
				Map.entry("basicElement.displaySettings.SparqDimNameGenerator", SparqDimNameGenerator::new),
				Map.entry("basicElement.displaySettings.ExtraDimNameGenerator", ExtraDimNameGenerator::new)
				);

		// Reverse lookup so that toJson writes the registry key of each class
		REGISTRY.forEach((key,supplier) ->  CLASS_TO_KEY.put(supplier.get().getClass(), key));
	}


	abstract public String generateName(ImageIndex imageIndex, JSONObject tags);

	abstract public <U extends NameGeneratorElement> NameGeneratorView<U> createView();

	/**
	 * Only the key is written here; subclasses add their own fields to the returned object. A
	 * class missing from the registry writes its full class name, which create then skips unless
	 * it equals a registry key.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		String key = CLASS_TO_KEY.get(this.getClass());
		if (key==null) key = this.getClass().getName();
		json.put("className", key);
		return json;
	}

	public void fromJson(JSONObject json) throws JSONException {
	}

	/**
	 * Throws JSONException when "className" is absent; an unknown key is reported on stderr and
	 * yields null, so callers must handle null. Example:
	 * {"className":"basicElement.displaySettings.SparqDimNameGenerator","MinDigitNb":3} builds
	 * that generator, and its fromJson then reads the 3.
	 */
	public static NameGeneratorElement create(JSONObject json) throws JSONException {
		String className = json.getString("className");
		NameGeneratorElement generator = null;

		if (REGISTRY.containsKey(className)) {
			generator = REGISTRY.get(className).get();
		}
		else {
			System.err.println("NameGeneratorElement: unknown key '"+className+"', skipping");
		}
		if(generator!=null) generator.fromJson(json);
		return generator;
	}

	/**
	 * To be overridden when the object needs a different form in summaries.
	 * Returns the element itself by default.
	 */
	public NameGeneratorElement toSummaryForm() {
		return this;
	}

	@Override
	public int hashCode() {
		return this.getClass().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		else return true;
	}
	
	
	/**
	 * Object.clone makes a shallow field-by-field copy; because the class implements Cloneable,
	 * that call does not throw here.
	 */
	@Override
	protected NameGeneratorElement clone() {
		try {
			return (NameGeneratorElement) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Each count defaults to the image number of the matching summary dimension and ignores the
	 * tags; a null summary throws. TimeIndexGenerator returns 1 for the time count instead.
	 */
	public int getChannelCount(JSONObject tags, MdaSummary summary) {
		return summary.getChannels().getImageNumber();
	}
	public int getFocusCount(JSONObject tags, MdaSummary summary) {
		return summary.getFocus().getImageNumber();
	}
	public int getTimeCount(JSONObject tags, MdaSummary summary) {
		return summary.getTime().getImageNumber();
	}
	
	
}
