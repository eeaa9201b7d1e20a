/*
 * Describes a multi-channel merge as a list of groups, where each group maps a sequence index to
 * the channel indexes merged from that sequence. The parameter round-trips through JSON of the
 * form {"mergedChannels":[[{"SequenceIdx":n,"ChannelIndexes":[...]},...],...]}, with one inner
 * array per group. Equality and hash are by value over the list and its maps.
 */
package view.postAcquisition.dataProcessor;

import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiMergeChannelProcessParam{
	/**
	 * Stored as passed and returned by the getter, not copied.
	 */
	private List<MultiMergeChannelElem> elems;
	
	public MultiMergeChannelProcessParam(List<MultiMergeChannelElem> elems) {
		super();
		this.elems = elems;
	}
	
	/**
	 * Throws JSONException when "mergedChannels" or any nested key is absent; each inner array
	 * becomes one group.
	 */
	public MultiMergeChannelProcessParam(JSONObject json) throws JSONException {
		JSONArray elemJsonArray = json.getJSONArray("mergedChannels");
		elems = new ArrayList<>();
		for(int i=0;i<elemJsonArray.length();i++) {
			elems.add(new MultiMergeChannelElem(elemJsonArray.getJSONArray(i)));
		}
			
	}

	public List<MultiMergeChannelElem> getMergeElems() {
		return elems;
	}

	public void setMergeElems(List<MultiMergeChannelElem> elems) {
		this.elems = elems;
	}
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((elems == null) ? 0 : elems.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MultiMergeChannelProcessParam other = (MultiMergeChannelProcessParam) obj;
		if (elems == null) {
			if (other.elems != null)
				return false;
		} else if (!elems.equals(other.elems))
			return false;
		return true;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		// Passes MultiMergeChannelElem::toJsonArray as the converter for each group.
		json.put("mergedChannels", JsonConvertible.toJsonArray(elems,MultiMergeChannelElem::toJsonArray));
		
		return json;
	}

	/**
	 * One merged channel: maps each sequence index to the channel indexes taken from that
	 * sequence.
	 */
	public static class MultiMergeChannelElem{
		private Map<Integer, List<Integer>> indexesPerSequences;

		/**
		 * Entries are put in order, so a repeated SequenceIdx keeps only its last ChannelIndexes.
		 */
		public MultiMergeChannelElem(JSONArray jsonArray) throws JSONException {
			indexesPerSequences = new HashMap<>();
			for(int i=0;i<jsonArray.length();i++) {
				JSONObject elemJson = jsonArray.getJSONObject(i);
				indexesPerSequences.put(
						elemJson.getInt("SequenceIdx"),
						JsonConvertible.getIntegerList(elemJson.getJSONArray("ChannelIndexes"))
						);
				
			}
		}

		public MultiMergeChannelElem(Map<Integer, List<Integer>> indexesPerSequences) {
			super();
			this.indexesPerSequences = indexesPerSequences;
		}

		public Map<Integer, List<Integer>> getIndexesPerSequences() {
			return indexesPerSequences;
		}
		
		public JSONArray toJsonArray() throws JSONException {
			JSONArray res = new JSONArray();
			
			// Writes one object per map entry in HashMap iteration order; for example {0:[1,2],
			// 1:[0]} gives
			// [{"SequenceIdx":0,"ChannelIndexes":[1,2]},{"SequenceIdx":1,"ChannelIndexes":[0]}].
			// Reading it back yields an equal map whatever the order.
			for(Map.Entry<Integer, List<Integer>> entry: indexesPerSequences.entrySet()) {
				JSONObject json = new JSONObject();
				json.put("SequenceIdx", entry.getKey());
				json.put("ChannelIndexes", new JSONArray(entry.getValue()));
				res.put(json);
			}
			return res;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((indexesPerSequences == null) ? 0 : indexesPerSequences.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MultiMergeChannelElem other = (MultiMergeChannelElem) obj;
			if (indexesPerSequences == null) {
				if (other.indexesPerSequences != null)
					return false;
			} else if (!indexesPerSequences.equals(other.indexesPerSequences))
				return false;
			return true;
		}
		
		
	}
	
}
