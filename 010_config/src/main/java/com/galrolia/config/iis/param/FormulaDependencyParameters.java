/*
 * Created for Type FORMULA: after the parent's common keys, each Variables entry becomes an (id,
 * name) pair in file order. getDependencies maps the pairs to their ids, and getId maps a name
 * back to its id.
 */
package com.galrolia.config.iis.param;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Targets computed by a calibrated formula whose variables are sub-device values ("Variables":
 * [{"Id": SubDeviceId, "Name": variable}]).
 */
public class FormulaDependencyParameters extends DeviceDependencyParameters {

	private final List<Pair<SubDeviceId, String>> variableNames = new ArrayList<>();

	public FormulaDependencyParameters(JSONObject json) throws JSONException {
		super(json);
		// Variables is required; the identity mapping only turns the array into a list of objects,
		// and each one needs Id and Name.
		for (JSONObject variable : JsonConvertible.getList(json.getJSONArray("Variables"), v -> v)) {
			variableNames.add(new Pair<>(ConfigJsonConverter.createSubDeviceId(variable.getJSONObject("Id")), variable.getString("Name")));
		}
	}

	@Override
	public <T> T visit(DeviceDependencyParamVisitor<T> visitor) {
		return visitor.visitFormula(this);
	}

	@Override
	public List<SubDeviceId> getDependencies() {
		return variableNames.stream().map(Pair::getFirst).toList();
	}

	public Collection<Pair<SubDeviceId, String>> getVariableNames() {
		return variableNames;
	}

	/**
	 * The sub-device behind a variable, or null for an unknown name.
	 */
	public SubDeviceId getId(String variableName) {
		// A linear scan in file order, so with duplicate names the first entry wins, and a null
		// argument matches nothing because equals is called on the stored name.
		for (Pair<SubDeviceId, String> variable : variableNames) {
			if (variable.getSecond().equals(variableName)) {
				return variable.getFirst();
			}
		}
		return null;
	}
}
