/*
 * A named whitelist of metadata property names, where isValid accepts only names in the set. It is
 * built from a collection or from JSON with "Name" and "Includes" keys, and toJson writes that
 * same shape back.
 */
package view.postAcquisition.mda;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ParameterWithName;

public class MetadataIncludeFilter implements ParameterWithName<MetadataIncludeFilter>{

	private final String name;
		
	private Set<String> includes = new HashSet<>();
		
	public MetadataIncludeFilter(String name, Collection<String> includes) {
		this.name = name;
		this.includes.addAll(includes);
	}
	
	/**
	 * Throws JSONException if either key is missing or an entry is not a string; duplicate entries
	 * collapse into one.
	 */
	public MetadataIncludeFilter(JSONObject json) throws JSONException {
		this.name = json.getString("Name");
		JSONArray includesJson = json.getJSONArray("Includes");
		for(int i = 0; i < includesJson.length(); i++) {
			includes.add(includesJson.getString(i));
		}
	}
		
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void set(MetadataIncludeFilter t) {
		includes.clear();
		includes.addAll(t.includes);
	}
	
	public boolean isValid(String propertyName) {
		return includes.contains(propertyName);
	}
	
	/**
	 * The array follows HashSet iteration order, so it may differ from the order the names were
	 * given.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Name", name);
		JSONArray includesJson = new JSONArray();
		for(String include : includes) {
			includesJson.put(include);
		}
		json.put("Includes", includesJson);
		return json;
	}
		
	@Override
	public String toString() {
		return getName();
	}

		
	/**
	 * Returns the filter's own set, so changes to it change what isValid accepts.
	 */
	public Set<String> getIncludes(){
		return includes;
	}

}
