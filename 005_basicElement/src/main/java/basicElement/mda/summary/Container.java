package basicElement.mda.summary;

/**
 * A mutable holder, so a recursive method can replace the value its caller sees.
 */
public class Container<T> {

	/**
	 * May be null. set changes the value seen by every holder of this container.
	 */
	private T value;

	public Container(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
