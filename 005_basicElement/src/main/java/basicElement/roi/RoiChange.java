/*
 * Callback that receives the ROIs added and removed in one change, plus the untouched selected and
 * unselected ones.
 */
package basicElement.roi;

import java.util.Collection;

@FunctionalInterface
public interface RoiChange {
	
	public void action(Collection<RoiData> added, Collection<RoiData> removed, Collection<RoiData> notTouchedSelected, Collection<RoiData> notTouchedUnselected);
}
