/*
 * Holds a thread count fixed at construction; the value is not checked, so zero or negative counts
 * are kept.
 */
package basicElement.displaySettings;

import java.io.Serializable;

public class RimSettingParameter implements Serializable {

	private static final long serialVersionUID = -2726823564561254248L;

	private int threadNumber;

	public RimSettingParameter(int threadNumber) {
		this.threadNumber = threadNumber;
	}

	public int getThreadNumber() {
		return threadNumber;
	}

}
