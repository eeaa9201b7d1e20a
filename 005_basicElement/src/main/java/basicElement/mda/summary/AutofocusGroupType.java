/*
 * Lists the autofocus grouping scopes, each with a display label returned by getName.
 */
package basicElement.mda.summary;

public enum AutofocusGroupType {
	POSITION("Per Position"), TILING("Per Tiling"), GLOBAL("Global");

	private String name;

	private AutofocusGroupType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
