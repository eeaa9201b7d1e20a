/*
 * Holds an ordered list of (uniform, speckle) channel index pairs, one per sequence step, and
 * reads or writes it as JSON under "Indexes"; since addIndex appends, list position is the
 * sequence index.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.stackImage.postAcquisition.IndexesInt;

import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SparqChannelIndex {
	private List<IndexesInt> indexes = new ArrayList<>();
	
	public SparqChannelIndex() {
	}

	public SparqChannelIndex(JSONObject json) throws JSONException {
		// Replaces the empty default list with the pairs read from JSON.
		indexes = JsonConvertible.getList(json.getJSONArray("Indexes"), IndexesInt::new);
	}

	public void addIndex(int uniformIdx, int speckleIdx) {
		indexes.add(new IndexesInt(uniformIdx,speckleIdx));
	}
	
	public int getUniformChanIdx(int sequenceIdx) {
		// A sequence index at or past the list's end gives -1; a negative index makes List.get
		// throw.
		if(sequenceIdx < indexes.size()) {
			return indexes.get(sequenceIdx).index1;
		}else {
			return -1;
		}
	}
	
	public int getSpeckleChanIdx(int sequenceIdx) {
		if(sequenceIdx < indexes.size()) {
			return indexes.get(sequenceIdx).index2;
		}else {
			return -1;
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Indexes", JsonConvertible.toJsonArray(indexes,IndexesInt::toJson));
		return json;
	}
}
