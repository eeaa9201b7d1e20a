/*
 * Adds a minimum digit count to a name generator parameter and keeps it in JSON under
 * "MinDigitNb". It also offers a cached integer formatter that pads numbers to that width;
 * changing the count clears the cache.
 */
package basicElement.displaySettings;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NameIndexGenerator extends NameGeneratorElementParameter<Integer> {

	private static final long serialVersionUID = 7876919178637305997L;
	private int minDigitNb = 0;
	/**
	 * Transient, so it is null after deserialization and is rebuilt on first use.
	 */
	private transient NumberFormat formatter;

	public NameIndexGenerator() {}

	public NameIndexGenerator(int minDigitNumber) {
		minDigitNb = minDigitNumber;
	}

	/**
	 * Example: with minDigitNb 3, format(7) gives "007". Grouping is off, so 12345 stays "12345"
	 * with no separator. The formatter uses the default locale.
	 */
	public NumberFormat getFormatter() {
		// Built once; set() and fromJson() clear it so a new minDigitNb is picked up here.
		if(formatter == null) {
			formatter = NumberFormat.getIntegerInstance();
			formatter.setMinimumIntegerDigits(minDigitNb);
			formatter.setGroupingUsed(false);
		}
		return formatter;
	}

	@Override
	public void fromJson(JSONObject json) throws JSONException {
		super.fromJson(json);
		// Throws JSONException if the key is missing or is not an integer.
		minDigitNb = json.getInt("MinDigitNb");
		formatter = null;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("MinDigitNb", minDigitNb);
		return json;
	}

	public int getMinDigitNb() {
		return minDigitNb;
	}

	@Override
	Integer getData() {
		return minDigitNb;
	}

	@Override
	public boolean isValid() {
		return minDigitNb>=0;
	}

	@Override
	public void set(NameGeneratorElementParameter<Integer> parameter) {
		minDigitNb = parameter.getData();
		formatter = null;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + minDigitNb;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		NameIndexGenerator other = (NameIndexGenerator) obj;
		// Beyond the parent's checks, two generators also differ when their digit counts differ,
		// as hashCode reflects.
		if (minDigitNb != other.minDigitNb)
			return false;
		return true;
	}
	

    
}
