/*
 * Pairs one or more sequence numbers with an image count and the summary that follows them; add
 * merges another instance into this one.
 */
package basicElement.mda.summary;

import java.util.ArrayList;
import java.util.List;

public class SequenceNumAndImageNumber {
	private List<Integer> sequenceNum = new ArrayList<>();
	private int imageNumber;
	private MdaSummary nextSummary;

	public SequenceNumAndImageNumber(final int sequenceNum, final int imageNumber, MdaSummary nextSummary) {
		this.sequenceNum.add(sequenceNum);
		this.imageNumber = imageNumber;
		this.nextSummary = nextSummary;
	}

	public List<Integer> getSequenceNum() {
		return this.sequenceNum;
	}

	public int getImageNumber() {
		return this.imageNumber;
	}

	@Override
	public String toString() {
		return "[sequenceNum=" + this.sequenceNum + ", imageNumber=" + this.imageNumber + ", nextSummary=" + this.nextSummary
				+ "]";
	}
	public MdaSummary getNextSummary() {
		return this.nextSummary;
	}
	
	/**
	 * Example: this holds [2] and 10 images, other holds [1] and 5; the result is [1, 2] and 15.
	 * The other's numbers come first, and nextSummary stays unchanged.
	 */
	public void add(SequenceNumAndImageNumber other) {
		this.imageNumber += other.imageNumber;
		var newSeqNum = new ArrayList<Integer>(this.sequenceNum.size()+other.sequenceNum.size());
		newSeqNum.addAll(other.sequenceNum);
		newSeqNum.addAll(this.sequenceNum);
		this.sequenceNum = newSeqNum;
	}
}
