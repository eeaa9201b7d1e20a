package testsupport;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import basicElement.device.AllDevices;
import javafx.application.Platform;
import main.application.Resources;

/**
 * Brings the program up to where Appli.start goes once the licence check has passed: the JavaFX
 * toolkit, Resources.initialize on the sample microscope config (copied into the tests' run folder,
 * target/test-run, by the build) and the drivers initialised through the device API stand-in.
 */
public final class SampleMicroscope {

	private static boolean started;

	private SampleMicroscope() { }

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		startFx();
		Resources.initialize();
		AllDevices.updateConfig(Resources.getMicroscopeConfig(), Resources.getConfigPathFile().getInterfaceFile().getParent());
		AllDevices.initAllDrivers();
		started = true;
	}

	public static synchronized void startFx() {
		try {
			Platform.startup(() -> { });
			Platform.setImplicitExit(false);
		} catch (IllegalStateException alreadyStarted) {
			// the toolkit runs already
		}
	}

	/** Runs the call on the JavaFX thread and returns its result. */
	public static <T> T onFx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}
}
