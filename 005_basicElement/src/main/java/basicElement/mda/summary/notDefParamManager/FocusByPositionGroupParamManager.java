/*
 * Gives positions that share a group name one focus id, so their images share one focus parameter,
 * while positions with no or blank group name each get their own id.
 */
package basicElement.mda.summary.notDefParamManager;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.xyDimension.PositionObj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class FocusByPositionGroupParamManager extends FocusParamManager {

	private List<Integer> idPerPositionIdx = new ArrayList<>();
	
	public FocusByPositionGroupParamManager(List<PositionObj> xyElems, AtomicLong counter) {
		super(counter);
		
		Integer id;
		int nextId = 0;
		// Ids are handed out in first-seen order. Groups A, null, A, blank, B give ids 0, 1, 0, 2,
		// 3.
		Map<String, Integer> map = new HashMap<>();
		
		for(PositionObj e: xyElems) {
			String groupName = e.getGroupName();
			if(groupName != null && groupName.trim().length() == 0) {
				groupName = null;
			}
			
			if(groupName == null) {
				id = nextId;
				nextId++;
			}
			else {
				if(!map.containsKey(groupName)) {
					id = map.put(groupName, nextId);
					nextId++;
				}
				id = map.get(groupName);
			}

			idPerPositionIdx.add(id);
		}
	}

	@Override
	protected int getId(ImageIndex index) {
		int posIdx = index.get(IndexType.position);
		
		// Every assigned id is below the list size, so all positions past the list share id size
		// without colliding with a real group.
		if(posIdx < idPerPositionIdx.size())
			return idPerPositionIdx.get(posIdx);
		else
			return idPerPositionIdx.size();
	}

}
