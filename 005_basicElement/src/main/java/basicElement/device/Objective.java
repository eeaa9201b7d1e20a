package basicElement.device;

/**
 * The value of an objective turret position. Its name is its string form, which is what a status
 * stores.
 */
public class Objective {

	/**
	 * No equals override: two instances with the same name are not equal, so compare their string
	 * forms.
	 */
	private final String name;

	public Objective(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
