package basicElement.mda.stackImage.postAcquisition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * An ordered pair of indexes, e.g. the numerator and denominator channels of a ratio.
 */
public class IndexesInt {

	private static final String INDEX1 = "Index1";
	private static final String INDEX2 = "Index2";

	/**
	 * Public and mutable: changing a pair held in a hash set or map breaks its lookup.
	 */
	public int index1;
	public int index2;

	public IndexesInt(int index1, int index2) {
		this.index1 = index1;
		this.index2 = index2;
	}

	/**
	 * Reads what toJson writes.
	 */
	public IndexesInt(JSONObject json) {
		// Throws JSONException when either key is missing or not an int.
		this(json.getInt(INDEX1), json.getInt(INDEX2));
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(INDEX1, index1);
		json.put(INDEX2, index2);
		return json;
	}

	/**
	 * Every ordered pair of two different indexes below count, by first index then second: for 3
	 * that is (0,1) (0,2) (1,0) (1,2) (2,0) (2,1). Both a/b and b/a are given; below 2 the list is
	 * empty.
	 */
	public static List<IndexesInt> createAllExclusivePossibilities(int count) {
		List<IndexesInt> res = new ArrayList<>();
		// count * (count - 1) pairs: 4 gives 12.
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < count; j++) {
				if (i != j) {
					res.add(new IndexesInt(i, j));
				}
			}
		}
		return res;
	}

	@Override
	public int hashCode() {
		// Consistent with equals; collisions such as (1,2) and (0,33), both 33, only slow hashing.
		return 31 * index1 + index2;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof IndexesInt))
			return false;
		IndexesInt other = (IndexesInt) obj;
		return index1 == other.index1 && index2 == other.index2;
	}
}
