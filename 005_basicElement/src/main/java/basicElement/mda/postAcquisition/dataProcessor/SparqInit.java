/*
 * Key for the last native init call made by SparqDataProcessor2. Two instances are equal when
 * width, height and guard band all match, and that equality decides whether the native init is
 * called again.
 */
package basicElement.mda.postAcquisition.dataProcessor;

class SparqInit {
	final int nWidth;
	final int nHeight;
	final int nGuardband;

	public SparqInit(int nWidth, int nHeight, int nGuardband) {
		super();
		this.nWidth = nWidth;
		this.nHeight = nHeight;
		this.nGuardband = nGuardband;
	}

	@Override
	public int hashCode() {
		// Uses the usual multiplier of 31 over the same three fields, so equal keys hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + nGuardband;
		result = prime * result + nHeight;
		result = prime * result + nWidth;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SparqInit other = (SparqInit) obj;
		if (nGuardband != other.nGuardband)
			return false;
		if (nHeight != other.nHeight)
			return false;
		if (nWidth != other.nWidth)
			return false;
		return true;
	}
	
	
}
