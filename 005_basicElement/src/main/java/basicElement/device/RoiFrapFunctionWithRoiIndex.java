/*
 * Wraps a function under its id, placing a roiIndex parameter before the wrapped function's
 * parameters. The inherited equals and hashCode read only the id and that roiIndex pair, not the
 * wrapped parameters.
 */
package basicElement.device;

import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;

public class RoiFrapFunctionWithRoiIndex extends RoiFrapFunction {

	private RoiFrapFunction baseFct;

	public RoiFrapFunctionWithRoiIndex(RoiFrapFunction baseFct, int roiIdx) {
		super(baseFct.getId(), "roiIndex", roiIdx);
		this.baseFct = baseFct;
	}

	@Override
	public List<Pair<String, Object>> getParamList() {
		// Built fresh on each call, so edits to the returned list change neither this object nor
		// the wrapped one.
		List<Pair<String, Object>> paramList = new ArrayList<>();
		paramList.addAll(super.getParamList());
		paramList.addAll(baseFct.getParamList());
		return paramList;
	}
}
