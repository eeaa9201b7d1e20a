/*
 * Value pair of a dimension and a scenario number. Equality and hashing use both fields, so it can
 * serve as a map or set key.
 */
package basicElement.mda.summary;

class PointDimScenario {
	int	dimension;
	int	scenario;

	public PointDimScenario(int dimension, int scenario) {
		this.dimension = dimension;
		this.scenario = scenario;
	}

	@Override
	public int hashCode() {
		// Example: (2, 3) hashes to 31 × (31 + 2) + 3 = 1026.
		final int prime = 31;
		int result = 1;
		result = prime * result + dimension;
		result = prime * result + scenario;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		PointDimScenario other = (PointDimScenario) obj;
		if (dimension != other.dimension) return false;
		if (scenario != other.scenario) return false;
		return true;
	}

	@Override
	public String toString() {
		return "(" + dimension + "," + scenario + ")";
	}

}
