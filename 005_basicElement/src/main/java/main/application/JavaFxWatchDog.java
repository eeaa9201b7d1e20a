/*
 * Daemon thread that watches for a stalled JavaFX application thread. Each cycle it posts a task
 * that sets a flag and then sleeps; if the flag is still unset, it logs every thread's stack at
 * error level. A repeat of the same dump is reduced to one short line. The loop ends within one
 * sleep after stopWatchDog is called.
 */
package main.application;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;

public class JavaFxWatchDog extends Thread{
	private static final int TIMEOUT = 10000;
	private boolean alive = true;
	private Map<Thread, List<StackTraceElement>> allStackTraces;
	private boolean stopWatchDogFlag = false;

	public JavaFxWatchDog() {
		super("JavaFX WatchDog");
		setDaemon(true);
	}

	@Override
	public void run() {

		while(!stopWatchDogFlag) {
			// A new probe is posted only after the previous one has run, so a blocked FX thread
			// does not pile up queued tasks.
			if(alive) {
				alive = false;
				Platform.runLater(() -> {
					alive = true;
				});
			}

			try {
				Thread.sleep(TIMEOUT);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Debug mode suppresses the report.
			if (!alive && !Logger.isDebugMode()) {
				ELogLevel logType = ELogLevel.LOG_ERROR;
				Map<Thread, StackTraceElement[]> curAllStackTraces = Thread.getAllStackTraces();
				// Arrays are turned into lists because array equals compares identity, so every
				// dump would otherwise look new.
				Map<Thread, List<StackTraceElement>> curAllStackTracesList = new HashMap<>();
				for(Map.Entry<Thread, StackTraceElement[]> threadTrace : curAllStackTraces.entrySet()) {
					curAllStackTracesList.put(threadTrace.getKey(), Arrays.asList(threadTrace.getValue()));
				}

				if(curAllStackTracesList.equals(allStackTraces)) {
					Logger.log(logType,"Fx thread still not responding");
				}
				else {
					allStackTraces = curAllStackTracesList;		
					Logger.log(logType, "Fx thread not responding");
					Logger.log(logType, "Printing stack");

					for (Map.Entry<Thread, List<StackTraceElement>> entry : allStackTraces.entrySet()) {
						Logger.log(logType, entry.getKey());
						for (StackTraceElement stackTraceElem : entry.getValue()) {
							Logger.log(logType, "\t" + stackTraceElem);
						}
					}

					Logger.log(logType, "Printing stack End");
				}
			}else {
				// Clearing the last dump makes the next stall log full stacks again.
				allStackTraces = null;
			}
		}
	}

	/**
	 * Stop the watch dog thread.
	 */
	public void stopWatchDog() {
		stopWatchDogFlag = true;
	}

}
