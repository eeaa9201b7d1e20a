/*
 * Supplies a fixed text part for a generated name, ignoring the image index and tags. The text
 * round-trips through JSON under the "Text" key beside the base element's fields, and set copies
 * another element's text in; through getData the text also takes part in equality.
 */
package basicElement.displaySettings;

import basicElement.mda.postAcquisition.ImageIndex;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.FreeTextGeneratorView;

/**
 * A fixed text copied as it is into the name, e.g. "image_" or "_z".
 */
public class FreeTextGenerator extends NameGeneratorElementParameter<String> {

	private static final long serialVersionUID = 2457304178369915472L;

	private String text;

	public FreeTextGenerator() {
		this("");
	}

	public FreeTextGenerator(String text) {
		this.text = text;
	}

	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tags) {
		// A null text, reachable through the constructor or set, yields an empty part rather than
		// "null".
		return text == null ? "" : text;
	}

	@Override
	public FreeTextGeneratorView createView() {
		return new FreeTextGeneratorView(this);
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		// A missing "Text" key gives back the empty text of the no-argument constructor.
		text = json.optString("Text", "");
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("Text", text);
		return json;
	}

	@Override
	public String getData() {
		return text;
	}

	@Override
	public boolean isValid() {
		// Any non-null text is accepted, the empty one included.
		return text != null;
	}

	@Override
	public void set(NameGeneratorElementParameter<String> parameter) {
		text = parameter.getData();
	}
}
