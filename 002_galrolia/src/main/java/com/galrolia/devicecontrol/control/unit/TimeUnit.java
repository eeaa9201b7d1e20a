/*
 * Time units that convert between a displayed amount and a firmware value in microseconds. Each
 * constant's factor is the number of microseconds in one of that unit.
 */
package com.galrolia.devicecontrol.control.unit;

public enum TimeUnit implements UnitConverter {
	NS("ns", 0.001), US("\u00B5s", 1), MS("ms", 1000), SEC("s", 1000000);
	
	/**
	 * Microseconds per unit, so MS.toFirmwareValue(2) gives 2 * 1000 = 2000 and
	 * MS.toDisplayValue(2000) gives 2.
	 */
	private double factor;
	private String name;
	
	private TimeUnit(String name, double factor) {
		this.factor = factor;
		this.name = name;
	}
	
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Firmware values are always in microseconds, whichever constant is selected.
	 */
	@Override
	public double toFirmwareValue(double value) {
		return toMicroSeconds(value);
	}

	@Override
	public double toDisplayValue(double value) {
		return toCurrentUnit(value);
	}

	public double toMicroSeconds(double value) {
		return value * factor;
	}
	
	public double toCurrentUnit(double value) {
		return value / factor;
	}
	
	/**
	 * Converts a value given in otherUnit into this unit, e.g. MS.toThisUnit(SEC, 0.5) gives 0.5 *
	 * 1000000 / 1000.
	 */
	public double toThisUnit(TimeUnit otherUnit, double value) {
		return value * otherUnit.factor / factor;
	}
	
	@Override
	public String toString() {
		return name;
	}

}
