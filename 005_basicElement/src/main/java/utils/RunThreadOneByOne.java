package utils;

/**
 * <p>Execute several jobs in different {@link Thread}s, but one by one.
 * <p>If a new job is executed while another is running,
 * the new job is not executed immediately, but execute as soon as the old job is terminated.
 * Only the last job added while another is running is kept waiting.
 */
public class RunThreadOneByOne {
	
	private boolean otherJobRunning;
	private Object lock;
	private Runnable waitingRunnable;
	
	public RunThreadOneByOne() {
		otherJobRunning = false;
		lock = new Object();
		waitingRunnable = null;
	}
	
	public void add(Runnable r) {
		synchronized (lock) {
			if (!otherJobRunning) {
				otherJobRunning = true;
				BackgroundExecutor.execute(() -> execute(r));
			} else {
				// Replaces any job already waiting, so only the latest one runs next.
				this.waitingRunnable = r;
			}
		}
	}
	
	private void execute(Runnable currentRunnable) {
		try {
			currentRunnable.run();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Clearing the waiting job and the running flag under the same lock as add means a job
		// added now is either picked up here or started by add, never lost.
		synchronized (lock) {
			Runnable nextRunnable = waitingRunnable;
			waitingRunnable = null;
			otherJobRunning = nextRunnable != null;
			if (nextRunnable != null) {
				BackgroundExecutor.execute(() -> execute(nextRunnable));
			}
		}
	}
}
