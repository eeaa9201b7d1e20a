/*
 * Holds a table of ratio index entries, an optional ROI threshold and a standard-deviation delta,
 * and converts them to and from JSON. The JSON constructor and toJson mirror each other. "Ratios"
 * is an array of arrays in which JSON null marks an absent entry. "RoiThreshold" is written only
 * when set. "StandardDevDelta" falls back to 0 on reading.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.stackImage.postAcquisition.IndexesInt;
import basicElement.roi.RoiData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatioIndexesAndThreshold {

	private static final String STANDARD_DEV_DELTA = "StandardDevDelta";

	private static final String RATIOS = "Ratios";

	private static final String ROI_THRESHOLD = "RoiThreshold";

	private final IndexesInt[][] ratios;
	private final RoiData roiThreshold;
	private final double standardDevDelta;

	public RatioIndexesAndThreshold(final IndexesInt[][] ratios, final RoiData roiThreshold, final double standardDevDelta) {
		this.ratios = ratios;
		this.roiThreshold = roiThreshold;
		this.standardDevDelta = standardDevDelta;
	}


	public IndexesInt[][] getRatios() {
		return ratios;
	}


	public RoiData getRoiThreshold() {
		return roiThreshold;
	}

	public double getStandardDevDelta() {
		return standardDevDelta;
	}



	/**
	 * "Ratios" is read with getJSONArray, so a missing key throws JSONException, while a missing
	 * "RoiThreshold" just leaves the threshold null.
	 */
	public RatioIndexesAndThreshold(final JSONObject json) throws JSONException {
		if(json.has(ROI_THRESHOLD)) {
			roiThreshold = RoiData.importRoi(json.getJSONObject(ROI_THRESHOLD));
		}else {
			roiThreshold = null;
		}
		final JSONArray ratioArray = json.getJSONArray(RATIOS);
		ratios = new IndexesInt[ratioArray.length()][];
		for(int i=0;i<ratioArray.length();i++) {
			final JSONArray subJsonArray = ratioArray.getJSONArray(i);
			ratios[i] = new IndexesInt[subJsonArray.length()];
			for(int j=0;j<subJsonArray.length();j++) {
				// A sequence without this ratio is stored as null.
				ratios[i][j] = subJsonArray.isNull(j) ? null : new IndexesInt(subJsonArray.getJSONObject(j));
			}
		}
		
		// An absent delta key gives 0, so older JSON without it still loads.
		standardDevDelta = json.optDouble(STANDARD_DEV_DELTA, 0);
	}
	
	public JSONObject toJson() throws JSONException {
		final JSONObject json = new JSONObject();
		final JSONArray ratioArray = new JSONArray();
		// A null table is still written as an empty "Ratios" array, so reading it back gives a
		// zero-length array rather than null.
		if(ratios!=null) {
			for(final IndexesInt[] tmp : ratios) {
				final JSONArray subRatioArray = new JSONArray();
				ratioArray.put(subRatioArray);
				for(final IndexesInt ratio:tmp) {
					// Writing JSONObject.NULL keeps each entry's position in the inner array, and
					// the isNull check on reading turns it back into null.
					subRatioArray.put(ratio == null ? JSONObject.NULL : ratio.toJson());
				}
			}			
		}
		if(roiThreshold!=null)
			json.put(ROI_THRESHOLD, roiThreshold.toJson());
		json.put(RATIOS, ratioArray);
		json.put(STANDARD_DEV_DELTA, standardDevDelta);
		return json;
	}
	
	
	
	
	
}
