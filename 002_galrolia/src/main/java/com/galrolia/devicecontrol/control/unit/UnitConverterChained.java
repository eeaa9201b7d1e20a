/*
 * Composes several converters into one by passing a value through each converter in list order.
 * Their non-null unit names are joined with spaces.
 */
package com.galrolia.devicecontrol.control.unit;

import java.util.List;

public class UnitConverterChained implements UnitConverter {
	
	private List<UnitConverter> converters;
	
	public UnitConverterChained(List<UnitConverter> converters) {
		this.converters = converters;
	}

	@Override
	public double toFirmwareValue(double value) {
		double res = value;
		// Each converter receives the previous one's result; an empty list returns the input
		// unchanged.
		for (UnitConverter converter : converters) {
			res = converter.toFirmwareValue(res);
		}
		return res;
	}

	@Override
	public double toDisplayValue(double value) {
		double res = value;
		// Runs in the same list order as toFirmwareValue.
		for (UnitConverter converter : converters) {
			res = converter.toDisplayValue(res);
		}
		return res;
	}

	/**
	 * Names ["a", null, "b"] give "a b". Null is returned when no converter has a name, including
	 * for an empty list.
	 */
	@Override
	public String getName() {
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		for (UnitConverter converter : converters) {
			String name = converter.getName();
			if (name != null) {
				if (!first) {
					builder.append(" ");
				} else {
					first = false;
				}
				builder.append(name);
			}
		}
		if (builder.isEmpty()) {
			return null;
		}
		return builder.toString();
	}
}
