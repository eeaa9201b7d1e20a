/*
 * Holds a sequence number together with a Status; both are fixed at construction and read back
 * through getters.
 */
package basicElement.newReceipe;

import com.galrolia.api.Status;

public class SequenceInfo {
	
	
	private final int sequenceNum;
	private final Status currentStatus;
	
	public SequenceInfo(int sequenceNum, Status currentStatus) {
		super();
		this.sequenceNum = sequenceNum;
		this.currentStatus = currentStatus;
	}

	public int getSequenceNum() {
		return sequenceNum;
	}

	public Status getCurrentStatus() {
		return currentStatus;
	}
	

}
