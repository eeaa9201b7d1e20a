/*
 * Pairs a stage index with a channel index as one value, with equals and hashCode over both fields
 * so the pair can serve as a key in hash-based collections.
 */
package basicElement.mda.summary;

public class ChannelStageIndex {

	int stageIndex;
	int channelIndex;

	public ChannelStageIndex(int stageIndex, int channelIndex) {
		this.stageIndex = stageIndex;
		this.channelIndex = channelIndex;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Both indices feed the hash, so (1, 2) and (2, 1) hash differently and are unequal.
		result = prime * result + channelIndex;
		result = prime * result + stageIndex;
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
		ChannelStageIndex other = (ChannelStageIndex) obj;
		if (channelIndex != other.channelIndex)
			return false;
		if (stageIndex != other.stageIndex)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "(stage:" + stageIndex + ", channel:" + channelIndex + ")";
	}

}
