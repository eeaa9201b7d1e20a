/*
 * A function id with an ordered list of name/value parameters. Equality and hash use the id and
 * the whole list in order, so the same parameters added in a different order make unequal
 * functions.
 */
package basicElement.device;

import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RoiFrapFunction {

	private final String id;

	private final List<Pair<String, Object>> paramList;

	public RoiFrapFunction(String id) {
		this(id, 0);
	}

	public RoiFrapFunction(String id, int paramNb) {
		// paramNb only sets the initial capacity; the list still starts empty.
		this.paramList = new ArrayList<>(paramNb);
		this.id = id;
	}

	public RoiFrapFunction(String id, String paramId, Object val) {
		this.paramList = new ArrayList<>(1);
		this.id = id;
		add(paramId, val);
	}

	/**
	 * Returns the live list: adding through it, or through add, changes the hash of an instance
	 * already stored in a hash set or map.
	 */
	public List<Pair<String, Object>> getParamList() {
		return paramList;
	}

	public void add(String paramId, Object val) {
		paramList.add(new Pair<>(paramId, val));
	}

	@Override
	public String toString() {
		return id + " " + paramList;
	}

	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, paramList);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoiFrapFunction other = (RoiFrapFunction) obj;
		return Objects.equals(id, other.id) && Objects.equals(paramList, other.paramList);
	}
}
