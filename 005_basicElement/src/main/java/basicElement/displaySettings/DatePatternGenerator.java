package basicElement.displaySettings;

import basicElement.mda.postAcquisition.ImageIndex;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.DateGeneratorView;

/**
 * The current date and time written with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd" gives
 * "2024-03-15".
 */
public class DatePatternGenerator extends NameGeneratorElementParameter<String> {

	private static final long serialVersionUID = -4416062907512834016L;
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd";

	private String pattern;

	public DatePatternGenerator() {
		this(DEFAULT_PATTERN);
	}

	public DatePatternGenerator(String pattern) {
		this.pattern = pattern;
	}

	/**
	 * The date is taken when the name is built. An invalid pattern gives an empty part.
	 */
	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tags) {
		if (!isValid()) {
			return "";
		}
		// A new formatter per call because SimpleDateFormat is not thread-safe. It uses the JVM's
		// default time zone and locale.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	@Override
	public DateGeneratorView createView() {
		return new DateGeneratorView(this);
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		// A missing key falls back to "yyyy-MM-dd".
		pattern = json.optString("Pattern", DEFAULT_PATTERN);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("Pattern", pattern);
		return json;
	}

	@Override
	public String getData() {
		return pattern;
	}

	/**
	 * Valid when SimpleDateFormat accepts the pattern; "yyyy-MM-dd" is, "yyyy-nn" is not.
	 */
	@Override
	public boolean isValid() {
		if (pattern == null) {
			return false;
		}
		try {
			// The constructor throws IllegalArgumentException for an unknown pattern letter such
			// as 'n'. The instance is built only for this check.
			new SimpleDateFormat(pattern);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public void set(NameGeneratorElementParameter<String> parameter) {
		// Copied without a check. Callers check isValid on the candidate first.
		pattern = parameter.getData();
	}
}
