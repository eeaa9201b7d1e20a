/*
 * Represents an image's coordinates as a map from each IndexType to an integer, where any type not
 * stored reads as 0. An index can be built from a JSON object, from a JSON array in a fixed slot
 * order, by copying another index, or from four explicit values. completeJson writes it back in
 * the same two forms the JSON reader accepts. Equality, hashing and ordering all treat an absent
 * type as 0, so an index holding {time=0} behaves like an empty one.
 */
package basicElement.mda.postAcquisition;

import basicElement.io.MMTags;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageIndex implements Cloneable,Comparable<ImageIndex>{
    private static final int OLD_CHANNEL_INDEX=0;
    private static final int OLD_TIME_INDEX=1;
    private static final int OLD_POSITION_INDEX=2;
    private static final int OLD_FOCUS_INDEX=3;
    /**
     * Only types that were explicitly set are stored here; get supplies 0 for the rest.
     */
    private Map<IndexType,Integer> index=new EnumMap<>(IndexType.class);

    public ImageIndex(){
    }

    /**
     * A JSONObject is read with the legacy tags enabled and a JSONArray is read by slot; any other
     * object, including null, leaves the index empty.
     */
    public ImageIndex(Object tags) {
        if (tags instanceof JSONObject) {
            init(((JSONObject)tags),true);
        } else if (tags instanceof JSONArray) {
            init(((JSONArray)tags));
        }
    }

    public ImageIndex(ImageIndex imageIndex) {
        set(imageIndex);
    }

    public ImageIndex(JSONObject tags, boolean supportOldVersion) {
        init(tags,supportOldVersion);
    }

    public ImageIndex(int channel, int time, int position, int focus) {
        set(IndexType.channel, channel);
        set(IndexType.time, time);
        set(IndexType.position, position);
        set(IndexType.focus, focus);
    }
    /**
     * Replaces the whole content rather than merging, so a null argument simply clears this index.
     */
    public void set(ImageIndex imgIndex){
        index.clear();
        if(imgIndex!=null)
            index.putAll(imgIndex.index);
    }
    /**
     * A null type is ignored, and setting an existing type overwrites its value.
     */
    public void set(IndexType type,int index){
        if(type!=null)
            this.index.put(type,index);
    }
    /**
     * Callers cannot tell an explicit 0 from an absent type.
     */
    public int get(IndexType type){
        return index.getOrDefault(type, 0);
    }

    /**
     * Returns the map's own entry view, so changes made through it write into this index.
     */
    public Set<Map.Entry<IndexType,Integer>> entrySet(){
       return index.entrySet();
    }
    public Set<IndexType> keySet(){
        return index.keySet();
    }
    @Override
    public ImageIndex clone(){
        ImageIndex res=new ImageIndex();
        res.set(this);
        return res;
    }
    /**
     * Each entry adds value*31*ordinal, for example time=2 (ordinal 1) adds 62. Entries with value
     * 0 add nothing, which keeps the hash consistent with equals treating absent as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        for(Map.Entry<IndexType, Integer> entry:index.entrySet()){
            result+=entry.getValue()*prime*(entry.getKey().ordinal());
        }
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
        ImageIndex other = (ImageIndex) obj;
        if (index == null) {
            if (other.index != null)
                return false;
        } else if (!indexEquals(index, other.index))
            return false;
        return true;
    }
    /**
     * Checks every IndexType with absent mapped to 0, so {channel=0} equals an empty index.
     */
    private static boolean indexEquals(Map<IndexType,Integer> index1, Map<IndexType,Integer> index2){
        Integer zero=0;
        for(IndexType type:IndexType.values())
            if(!index1.getOrDefault(type, zero).equals(index2.getOrDefault(type, zero)))
                return false;
        return true;
    }

    public JSONObject toJson() throws JSONException {
        return toJson(true);
    }

    public JSONObject toJson(boolean includeOldSupport) throws JSONException {
        return completeJson(new JSONObject(),includeOldSupport);
    }
    public JSONObject completeJson(JSONObject json) throws JSONException {
        return completeJson(json,true);
    }
    /**
     * When includeOldSupport is set, the four legacy tags are written first (absent types as 0).
     * Every stored entry is then put under its per-type key, which overwrites any existing value
     * for that key in the passed json.
     */
    public JSONObject completeJson(JSONObject json, boolean includeOldSupport) throws JSONException {
        if(includeOldSupport) {
            MMTags.setChannelIndex(json, get(IndexType.channel));
            MMTags.setPositionIndex(json, get(IndexType.position));
            MMTags.setSliceIndex(json, get(IndexType.focus));
            MMTags.setFrameIndex(json, get(IndexType.time));
        }
        for(Map.Entry<IndexType,Integer> entry:index.entrySet())
            json.put(MMTags.getIndexJsonKey(entry.getKey()), entry.getValue());
        return json;
    }
    /**
     * Legacy values are set first, and any per-type key found afterwards overwrites them, so the
     * per-type key wins. optInt turns a non-numeric value into 0.
     */
    private void init(JSONObject tags, boolean supportOldVersion){
        if(supportOldVersion) {
            set(IndexType.channel, MMTags.getChannelIndex(tags));
            set(IndexType.position, MMTags.getPositionIndex(tags));
            set(IndexType.focus, MMTags.getSliceIndex(tags));
            set(IndexType.time, MMTags.getFrameIndex(tags));
        }
        for(IndexType type:IndexType.values()){
            String indexJsonKey=MMTags.getIndexJsonKey(type);
            if(tags.has(indexJsonKey))
                set(type, tags.optInt(indexJsonKey));
        }
    }
    /**
     * The array order is channel, time, position, focus. optInt yields 0 for a missing or
     * non-numeric slot.
     */
    private void init(JSONArray tags) {
        set(IndexType.channel, tags.optInt(OLD_CHANNEL_INDEX));
        set(IndexType.position, tags.optInt(OLD_POSITION_INDEX));
        set(IndexType.focus, tags.optInt(OLD_FOCUS_INDEX));
        set(IndexType.time, tags.optInt(OLD_TIME_INDEX));
    }
    @Override
    public String toString() {
        return index.toString();
    }

	/**
	 * Compares in enum declaration order (channel, time, focus, position, ...) and the first
	 * differing value decides. For example, c=0,t=1 against c=0,t=2 gives a negative result.
	 */
	@Override
	public int compareTo(ImageIndex o) {
        //compare the indexes, but in the order of the IndexType values
		for (IndexType type : IndexType.values()) {
			int compare = Integer.compare(this.get(type), o.get(type));
			if (compare != 0) {
				return compare;
			}
		}
        return 0;
	}
}
