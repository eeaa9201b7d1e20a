package basicElement.receipe;

import java.util.Objects;

/**
 * A device value used inside map keys. Numbers compare by value whatever their class, so the 2 read
 * back from a JSON file equals the 2.0 a device reports.
 */
public class ParamData {

	private final Object value;

	public ParamData(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public int hashCode() {
		if (value instanceof Number number)
			return Double.hashCode(number.doubleValue());
		return Objects.hashCode(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ParamData))
			return false;
		Object other = ((ParamData) obj).value;
		if (value instanceof Number number && other instanceof Number otherNumber)
			return Double.compare(number.doubleValue(), otherNumber.doubleValue()) == 0;
		return Objects.equals(value, other);
	}
}
