package basicElement.roi;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A pixel position with public integer coordinates. Equal coordinates give equal points, so points
 * can be used as map keys and in sets.
 */
public class PointInt implements Serializable, Cloneable {

	private static final long serialVersionUID = 4125062183719873061L;
	private static final String X = "X";
	private static final String Y = "Y";

	public int x;
	public int y;

	public PointInt(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Reads what toJson writes.
	 */
	public PointInt(JSONObject json) {
		this(json.getInt(X), json.getInt(Y));
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	/**
	 * Squared distance, computed in long so far apart points do not overflow.
	 */
	public long squareDist(PointInt other) {
		// Cast before subtracting, because with ints Integer.MAX_VALUE - (-1) would already wrap.
		// Example: (0, 0) to (3, 4) gives 25.
		long dx = (long) x - other.x;
		long dy = (long) y - other.y;
		return dx * dx + dy * dy;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(X, x);
		json.put(Y, y);
		return json;
	}

	/**
	 * A shallow copy of the same class, so subclasses keep their extra fields.
	 */
	@Override
	public PointInt clone() {
		try {
			return (PointInt) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, because the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public int hashCode() {
		// Collisions such as (1, 0) and (0, 31), both 31, only cost lookup speed. Overflow just
		// wraps.
		return 31 * x + y;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass, so a subclass never equals a plain PointInt with the same coordinates.
		if (obj == null || getClass() != obj.getClass())
			return false;
		PointInt other = (PointInt) obj;
		return x == other.x && y == other.y;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
