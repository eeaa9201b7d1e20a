/*
 * Holds Rimeo reconstruction settings as one list per sequence of per-channel entries, each
 * pairing a used flag with a DagParam. It converts these to and from JSON. Writing always uses the
 * "ChannelsPerSequence" layout. Reading also accepts a flat "Channels" array, which becomes a
 * single sequence whose entries are all marked used.
 */
package view.postAcquisition.dataProcessor;

import basicElement.displaySettings.RimeoAlgoType;

import com.galrolia.utils.json.JsonConvertible;
import com.aldario.rimeo.DagParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RimeoDataProcessorParameter{
	
	public static final class RimeoParameterElem{

		private boolean used;
		private DagParam param;

		public RimeoParameterElem(JSONObject json) {
			this.used = json.optBoolean("Used");	
			// get throws when "RimeoParam" is absent. The value may be a string holding JSON or an
			// object, and any other type leaves param null.
			Object object = json.get("RimeoParam");
			if(object instanceof String) {
				String elemStr = (String) object;
				param = RimeoAlgoType.parse(new JSONObject(elemStr));
			}else if(object instanceof JSONObject){
				JSONObject jsonObject = (JSONObject) object;
				param = RimeoAlgoType.parse(jsonObject);
			}
		}

		public RimeoParameterElem(boolean used, DagParam param) {
			this.used = used;
			this.param = param;
		}


		public boolean isUsed() {
			return used;
		}
		public DagParam getParam() {
			return param;
		}

		/**
		 * Private, but reached through the method reference in the outer toJson; param must be
		 * non-null here.
		 */
		private JSONObject toJson() {
			JSONObject json = new JSONObject();
			json.put("Used", used);
			json.put("RimeoParam", param.toJson());
			return json;
		}


	}

	/**
	 * This empty default is kept only by the JSON constructor when neither known key is present.
	 */
	private List<List<RimeoParameterElem>> params = new ArrayList<>();
	

	public RimeoDataProcessorParameter(List<List<RimeoParameterElem>> params){
		this.params = params;
	}

	public RimeoDataProcessorParameter(JSONObject json) throws JSONException{
		if(json.has("ChannelsPerSequence")) {
			JSONArray channelPerSeqJson = json.getJSONArray("ChannelsPerSequence");
			params = new ArrayList<>();
			for(int i=0;i<channelPerSeqJson.length();i++) {
				params.add(JsonConvertible.getList(channelPerSeqJson.getJSONArray(i), RimeoParameterElem::new));
			}
		}else if(json.has("Channels")){
			// List.of makes the outer list immutable, unlike the list built from
			// "ChannelsPerSequence".
			params = List.of(JsonConvertible.getList(json.optJSONArray("Channels"), jsonElem -> new RimeoParameterElem(true, RimeoAlgoType.parse(jsonElem))));
		}
	}

	public List<List<RimeoParameterElem>> getParameters() {
		return this.params;
	}
	

	public JSONObject toJson() throws JSONException{
		JSONObject json = new JSONObject();
		json.put("ChannelsPerSequence", JsonConvertible.toJsonArray(params, subList->JsonConvertible.toJsonArray(subList, RimeoParameterElem::toJson)));
		return json;
	}
}
