package testsupport;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import basicElement.device.AllDevices;
import com.galrolia.utils.fx.undecorator2.InscStage;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Window;
import main.application.Appli;
import main.application.MainWindow;
import main.application.Resources;
import main.application.WelcomeWindow;
import view.displaySettings.DisplaySettings;

/**
 * Brings the program up to where Appli.start goes once the licence check has passed: the JavaFX
 * toolkit, Resources.initialize on the sample microscope config (copied into the tests' run folder,
 * target/test-run, by the build) and the drivers initialised through the device API stand-in.
 */
public final class SampleMicroscope {

	/**
	 * Each step runs once per JVM; a flag is set only after its step succeeds, so a failed step is
	 * tried again by the next call.
	 */
	private static boolean started;
	private static boolean windowsOpen;
	private static boolean mainWindowBuilt;

	private SampleMicroscope() { }

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		startFx();
		Resources.initialize();
		// The drivers get the folder of the interface file.
		AllDevices.updateConfig(Resources.getMicroscopeConfig(), Resources.getConfigPathFile().getInterfaceFile().getParent());
		AllDevices.initAllDrivers();
		started = true;
	}

	/**
	 * Then the rest of what Appli.start does once the drivers are up: after startMainWindow, the
	 * Welcome window built and shown, then Appli.checkEmulation with its dialog confirmed, which
	 * emulates the devices that failed to initialise. Once a run.
	 */
	public static synchronized void openWindows() throws Exception {
		// The main window is built first, then the Welcome window and the emulation check.
		startMainWindow();
		if (windowsOpen) {
			return;
		}
		onFx(() -> {
			WelcomeWindow.initialize();
			WelcomeWindow.show(true);
			// checkEmulation is private to Appli and reached by reflection.
			Method checkEmulation = Appli.class.getDeclaredMethod("checkEmulation");
			checkEmulation.setAccessible(true);
			checkEmulation.invoke(new Appli());
			return null;
		});
		// A second call, so the emulation dialog opened by the first is showing when its default
		// button is looked up.
		onFx(() -> {
			defaultButton(".emulationWindowRoot").fire();
			return null;
		});
		windowsOpen = true;
	}

	/** The default (confirm) button of the showing window whose scene holds the given selector. */
	public static Button defaultButton(String selector) {
		// The first default button found under the root is returned.
		for (Node node : window(selector).getScene().getRoot().lookupAll(".button")) {
			if (node instanceof Button button && button.isDefaultButton()) {
				return button;
			}
		}
		throw new IllegalStateException("No default button in the window of " + selector);
	}

	/** The showing window (stage, dialog or popup) whose scene holds the given selector. */
	public static Window window(String selector) {
		// Reads the JavaFX window list; call on the FX thread.
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window.getScene() != null && window.getScene().lookup(selector) != null) {
				return window;
			}
		}
		throw new IllegalStateException("No showing window with " + selector);
	}

	/** The texts of the labels, texts and text fields under the node, in scene-graph order. */
	public static List<String> texts(Node node) {
		List<String> texts = new ArrayList<>();
		// A Labeled with null text adds nothing; a control's text can appear again from the text
		// node of its skin.
		if (node instanceof Labeled labeled && labeled.getText() != null) {
			texts.add(labeled.getText());
		} else if (node instanceof Text text) {
			texts.add(text.getText());
		} else if (node instanceof TextInputControl input) {
			texts.add(input.getText());
		}
		if (node instanceof Parent parent) {
			// Recurses through every child, the skin nodes of controls included.
			parent.getChildrenUnmodifiable().forEach(child -> texts.addAll(texts(child)));
		}
		return texts;
	}

	/** The texts of every showing window, notifications and dialogs included. */
	public static List<String> shownTexts() {
		List<String> texts = new ArrayList<>();
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window.getScene() != null) {
				texts.addAll(texts(window.getScene().getRoot()));
			}
		}
		return texts;
	}

	/** The button with the given text in the showing window that shows the given text (a dialog ...). */
	public static Button button(String shownText, String buttonText) {
		for (Window window : Window.getWindows()) {
			// The first matching button of the first window showing that text.
			if (window.isShowing() && window.getScene() != null && texts(window.getScene().getRoot()).contains(shownText)) {
				for (Node node : window.getScene().getRoot().lookupAll(".button")) {
					if (node instanceof Button button && buttonText.equals(button.getText())) {
						return button;
					}
				}
			}
		}
		throw new IllegalStateException("No button " + buttonText + " in a window showing " + shownText);
	}

	/** A primary-button mouse click on the node, as the user gives it. */
	public static void click(Node node) {
		node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, false, false, true, null));
	}

	public static synchronized void startFx() {
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running;
			// setImplicitExit is then skipped, having run on the first call.
			Platform.startup(() -> { });
			// Keeps the toolkit alive when the last window closes, so later tests can still post
			// to it.
			Platform.setImplicitExit(false);
		} catch (IllegalStateException alreadyStarted) {
			// the toolkit runs already
		}
	}

	/** Runs the call on the JavaFX thread and returns its result. */
	public static <T> T onFx(Callable<T> call) throws Exception {
		// Errors as well as exceptions are passed back; get rethrows them wrapped in an
		// ExecutionException.
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		// After 60 s get throws a TimeoutException while the call keeps running; never call this
		// on the FX thread, which would wait for itself.
		return result.get(60, TimeUnit.SECONDS);
	}

	/**
	 * After start(), builds the main window as Appli.start does once the drivers are up
	 * (Resources.reloadResourceFiles, the package-private MainWindow.initialize on a new stage, which
	 * builds the header and the TabSelecter with its controller, then DisplaySettings.init, which
	 * gives the settings their saved or default values); once, not shown.
	 */
	public static synchronized void startMainWindow() throws Exception {
		start();
		if (mainWindowBuilt) {
			return;
		}
		onFx(() -> {
			Resources.reloadResourceFiles();
			// MainWindow.initialize is package-private and reached by reflection.
			Method initialize = MainWindow.class.getDeclaredMethod("initialize", InscStage.class);
			initialize.setAccessible(true);
			initialize.invoke(null, new InscStage());
			DisplaySettings.init();
			return null;
		});
		mainWindowBuilt = true;
	}

	/**
	 * Polls the call on the JavaFX thread until it gives a non-null result (or true), for at most 30 s;
	 * for the program's background tasks that end on the FX thread.
	 */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		// A 30 s budget between polls; a single poll can still wait up to 60 s in onFx.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			T result = onFx(call);
			// Any non-null result other than false ends the wait, so both objects and Boolean.TRUE
			// work.
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("still not done after 30 s");
			}
			// Sleeps on the test thread so the background work can go on between polls.
			Thread.sleep(100);
		}
	}
}
