package basicElement.displaySettings;

import com.galrolia.devicecontrol.control.unit.UnitConverter;

public enum LengthUnit implements UnitConverter {

	/**
	 * Factors are nanometres per unit. For example, 2.5 in um gives 2500 nm.
	 */
	nm("nm", 1), um("µm", 1000), mm("mm", 1000000);

	private String name;
	private double factor;

	private LengthUnit(String name, double factor) {
		this.name = name;
		this.factor = factor;
	}

	public String getName() {
		return name;
	}

	/**
	 * Conversion of length value from specified Unit to nanometers.
	 * 
	 * @param value to translate in nm
	 * @return value in nanoMeter unit
	 */
	public double toNanometer(double value) {
		return value * factor;
	}

	/**
	 * Conversion of value from nanoMeter to specified Unit.
	 * 
	 * @param value in nm to translated
	 * @return value in specified unit
	 */
	public double toCurrentUnit(double value) {
		return value / factor;
	}

	/**
	 * Conversion of length value expressed in this unit to otherUnit
	 * 
	 * @param otherUnit unit in which the value is returned
	 * @param value     in this unit to translate
	 * @return value in otherUnit
	 */
	public double toThisUnit(LengthUnit otherUnit, double value) {
		return value * factor / otherUnit.factor;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Firmware values are in nanometres, and displayed values are in this unit.
	 */
	@Override
	public double toFirmwareValue(double value) {
		return toNanometer(value);
	}

	@Override
	public double toDisplayValue(double value) {
		return toCurrentUnit(value);
	}

}
