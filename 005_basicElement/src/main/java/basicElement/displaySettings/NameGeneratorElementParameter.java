package basicElement.displaySettings;

import java.util.Objects;

/**
 * A name part that carries one editable value (a text, a pattern, a digit count, an axis). Editors
 * build a candidate element and copy its value in through set once isValid accepts it.
 */
public abstract class NameGeneratorElementParameter<T> extends NameGeneratorElement {

	private static final long serialVersionUID = 3106127481950437745L;

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract T getData();

	/**
	 * Copies the value of the given element into this one.
	 */
	public abstract void set(NameGeneratorElementParameter<T> parameter);

	public abstract boolean isValid();

	/**
	 * The value takes part in equality, so two free texts with different text differ.
	 */
	@Override
	public int hashCode() {
		// The value is mixed into the hash to stay consistent with equals.
		return 31 * super.hashCode() + Objects.hashCode(getData());
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast relies on super.equals returning false for objects of another class.
		return Objects.equals(getData(), ((NameGeneratorElementParameter<?>) obj).getData());
	}
}
