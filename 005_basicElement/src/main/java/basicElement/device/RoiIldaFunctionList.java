/*
 * Holds an ordered list of functions, kept by reference. getFrapFunctions wraps each one with the
 * given ROI index in the same order and returns an unmodifiable list.
 */
package basicElement.device;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class RoiIldaFunctionList {

	private List<RoiFrapFunction> elems;

	private int cachedHash = 0;

	public RoiIldaFunctionList(RoiFrapFunction elem) {
		this.elems = Collections.singletonList(elem);
	}

	public RoiIldaFunctionList(List<RoiFrapFunction> elems) {
		this.elems = elems;
	}

	public Iterable<RoiFrapFunction> getFrapFunctions(int roiIndex) {
		return elems.stream().<RoiFrapFunction>map(e -> new RoiFrapFunctionWithRoiIndex(e, roiIndex)).toList();
	}

	@Override
	public int hashCode() {
		// Zero marks "not yet computed", so a list whose real hash is 0 is rehashed on every call.
		// Changes to the list after the first call leave the cached value stale.
		if (cachedHash == 0)
			cachedHash = Objects.hash(elems);
		return cachedHash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoiIldaFunctionList other = (RoiIldaFunctionList) obj;
		return Objects.equals(elems, other.elems);
	}
}
