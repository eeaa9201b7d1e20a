/*
 * Stores optical data for each objective, keyed by any object, and answers lookups for a single
 * objective. An unknown key reads from a shared empty entry, so each getter returns NaN instead of
 * throwing.
 */
package basicElement.displaySettings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObjectiveMetadatas implements Serializable {

	private static final long serialVersionUID = -7244439936248410624L;
	
	public static class ObjectiveMetadata implements Serializable {
		
		private static final long serialVersionUID = -678890952572152649L;
		Object value;
		/**
		 * NaN marks a value that was never set; test it with Double.isNaN, because NaN compares
		 * unequal even to itself.
		 */
		double magnification = Double.NaN;
		double refractiveIndex = Double.NaN;
		double numericalAperture = Double.NaN;
		
		public ObjectiveMetadata() {
			super();
		}
		
		public ObjectiveMetadata(Object value, double magnification, double refractiveIndex, double numericalAperture) {
			this.value = value;
			this.magnification = magnification;
			this.refractiveIndex = refractiveIndex;
			this.numericalAperture = numericalAperture;
		}
		
		public Object getValue() {
			return value;
		}

		public double getMagnification() {
			return magnification;
		}

		public double getRefractiveIndex() {
			return refractiveIndex;
		}

		public double getNumericalAperture() {
			return numericalAperture;
		}
		
		public void setValue(Object value) {
			this.value = value;
		}

		public void setMagnification(double magnification) {
			this.magnification = magnification;
		}

		public void setRefractiveIndex(double refractiveIndex) {
			this.refractiveIndex = refractiveIndex;
		}

		public void setNumericalAperture(double numericalAperture) {
			this.numericalAperture = numericalAperture;
		}
	}
	
	/**
	 * Shared default whose fields stay NaN; it is private and nothing in this class modifies it.
	 */
	private static final ObjectiveMetadata NO_METADATA = new ObjectiveMetadata();
	
	private Map<Object, ObjectiveMetadata> metadatas = new HashMap<>();
	
	/**
	 * The given map is stored as is, so later changes by the caller show up in lookups; passing
	 * null makes the getters below throw.
	 */
	public void setMetadatas(Map<Object, ObjectiveMetadata> metadatas) {
		this.metadatas = metadatas;
	}
	
	public Map<Object, ObjectiveMetadata> getMetadatas() {
		return metadatas;
	}

	public double getNumericalAperture(Object objective) {
		// HashMap accepts a null key, so a null objective is looked up like any other key.
		return metadatas.getOrDefault(objective, NO_METADATA).numericalAperture;
	}
	
	public double getNumericalMagnification(Object objective) {
		return metadatas.getOrDefault(objective, NO_METADATA).magnification;
	}
	
	public double getNumericaRefractiveIndex(Object objective) {
		return metadatas.getOrDefault(objective, NO_METADATA).refractiveIndex;
	}
}
