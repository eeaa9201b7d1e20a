/*
 * Builds a name by joining, in list order, the text each NameGeneratorElement produces for an
 * image index and its tags. The element list can be saved to and restored from a JSON array,
 * cloned element by element, and replaced or extended in place. The isSplitBy checks report, from
 * the element types present, which dimensions the name tells apart. The count methods start from
 * the summary's image number for a dimension and keep the minimum with each element's own count.
 */
package basicElement.displaySettings;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.MdaSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameGenerator implements Iterable<NameGeneratorElement>, Serializable, Cloneable {
	private static final long serialVersionUID = -2172814251192608135L;

	private List<NameGeneratorElement> nameElemlist = new ArrayList<NameGeneratorElement>();
	/**
	 * The name is left out of the JSON form and of equals and hashCode, so generators that differ
	 * only in name are equal.
	 */
	String name;

	public NameGenerator() {
	}

	public NameGenerator(NameGeneratorElement... elements) {
		this(null, elements);
	}

	public NameGenerator(String name, NameGeneratorElement... elements) {
		setName(name);
		Collections.addAll(nameElemlist, elements);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String generateName() {
		// Elements get a new default ImageIndex and null tags on this path.
		return generateName(new ImageIndex(), null);
	}

	public String generateName(JSONObject tags) {
		// The index is read from the same tags through MMTags.getIndex.
		return generateName(MMTags.getIndex(tags), tags);
	}

	public String generateName(ImageIndex params, JSONObject tags) {
		StringBuilder res = new StringBuilder();
		// An empty element list gives an empty string.
		for (NameGeneratorElement elem : nameElemlist)
			res.append(elem.generateName(params, tags));
		return res.toString();
	}

	public String toString() {
		// Null for generators built without a name.
		return name;
	}

	public void add(NameGeneratorElement elem) {
		nameElemlist.add(elem);
	}

	@Override
	public Iterator<NameGeneratorElement> iterator() {
		return nameElemlist.iterator();
	}

	public void fromJson(JSONArray array) throws JSONException {
		// The list is cleared first, so a JSONException on one entry leaves only the entries read
		// before it.
		nameElemlist.clear();
		for (int i = 0; i < array.length(); i++) {
			nameElemlist.add(NameGeneratorElement.create(array.getJSONObject(i)));
		}
	}

	public JSONArray toJson() throws JSONException {
		JSONArray json = new JSONArray();
		for (NameGeneratorElement element : nameElemlist) {
			json.put(element.toJson());
		}
		return json;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the element list is hashed, matching equals.
		result = prime * result + ((nameElemlist == null) ? 0 : nameElemlist.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		NameGenerator other = (NameGenerator) obj;
		if (nameElemlist == null) {
			if (other.nameElemlist != null)
				return false;
		} else if (!nameElemlist.equals(other.nameElemlist))
			return false;
		return true;
	}

	public NameGenerator clone() {
		// Each element is cloned, so edits to the clone's elements do not touch this generator;
		// the name string is shared.
		NameGenerator clone = new NameGenerator();
		clone.name = this.name;
		for (NameGeneratorElement elem : nameElemlist) {
			clone.nameElemlist.add(elem.clone());
		}
		return clone;
	}

	public String getName() {
		return name;
	}

	public List<NameGeneratorElement> getNameElements() {
		// Returns the live list, so changes made through it alter this generator.
		return nameElemlist;
	}

	public void setAll(List<NameGeneratorElement> newElems) {
		// Replaces the contents in place, so a list obtained from getNameElements stays valid and
		// sees the new elements.
		nameElemlist.clear();
		nameElemlist.addAll(newElems);
	}

	public boolean isSplitByPositions() {
		for (NameGeneratorElement elem : nameElemlist) {
			// True as soon as any element is a position index or position name element.
			if (elem instanceof PositionIndexGenerator || elem instanceof PositionNameGenerator) {
				return true;
			}
		}
		return false;
	}

	public boolean isSplitByChannel() {
		for (NameGeneratorElement elem : nameElemlist) {
			if (elem instanceof ChannelIndexGenerator || elem instanceof ChannelNameGenerator) {
				return true;
			}
		}
		return false;
	}

	public boolean isSplitByTime() {
		for (NameGeneratorElement elem : nameElemlist) {
			if (elem instanceof TimeIndexGenerator) {
				return true;
			}
		}
		return false;
	}

	public boolean isSplitByFocus() {
		for (NameGeneratorElement elem : nameElemlist) {
			if (elem instanceof FocusIndexGenerator) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Starts from the summary's channel image number and lowers it to each element's count. For
	 * example, with 4 channels, a ChannelIndexGenerator gives 1, and a CameraNameGenerator
	 * matching 2 channels gives 2.
	 */
	public int getChannelCount(JSONObject tags, MdaSummary summary) {
		int res = summary.getChannels().getImageNumber();
		for (NameGeneratorElement elem : nameElemlist) {
			res = Math.min(res, elem.getChannelCount(tags, summary));
		}
		return res;
	}
	
	public int getFocusCount(JSONObject tags, MdaSummary summary) {
		// Same minimum rule, applied to the focus image number.
		int res = summary.getFocus().getImageNumber();
		for (NameGeneratorElement elem : nameElemlist) {
			res = Math.min(res, elem.getFocusCount(tags, summary));
		}
		return res;
	}

	public int getTimeCount(JSONObject tags, MdaSummary summary) {
		// Same minimum rule, applied to the time image number.
		int res = summary.getTime().getImageNumber();
		for (NameGeneratorElement elem : nameElemlist) {
			res = Math.min(res, elem.getTimeCount(tags, summary));
		}
		return res;
	}

}
