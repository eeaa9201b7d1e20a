/*
 * Lists processing algorithm types with display labels and turns a JSON object into the matching
 * parameter object.
 */
package basicElement.displaySettings;

import com.aldario.rimeo.DagParam;
import com.aldario.rimeo.FastRimParam;
import com.aldario.rimeo.WidefieldParam;
import com.aldario.rimeo.WienerParam;

import org.json.JSONObject;

public enum RimeoAlgoType {

	WIDEFIELD("Widefield"),
	WIENER("Raw Filtered"),
	FASTRIM("DRIM");
	
	private String userName;
	
	RimeoAlgoType(String userName) {
		this.userName = userName;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public static DagParam parse(JSONObject json) {
		String typeStr = json.getString("type");
		// Matches the upper-cased constant name, not the label: "fastrim" gives FASTRIM, while
		// "DRIM" throws IllegalArgumentException. A missing "type" throws JSONException before
		// this line.
		RimeoAlgoType type = RimeoAlgoType.valueOf(typeStr.toUpperCase());
		DagParam param;
		switch (type) {
		case WIDEFIELD:
			param = new WidefieldParam();
			break;
		case WIENER:
			param = new WienerParam();
			break;
		case FASTRIM:
			param = new FastRimParam();
			break;
		default:
			param = null;
			break;
		}
		if(param!=null) {
			// The whole object, with its "type" key, is passed as text to the parameter's own
			// parser.
			param.fromJson(json.toString());
		}
		return param;
	}
}
