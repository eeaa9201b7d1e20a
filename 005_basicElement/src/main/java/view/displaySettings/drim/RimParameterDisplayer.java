package view.displaySettings.drim;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;

/**
 * One editable reconstruction parameter: its name, an optional description shown as tooltip, and
 * the field that edits it. Subclasses call runListeners after each change they write.
 */
public abstract class RimParameterDisplayer {

	private final String name;
	private final String description;
	/**
	 * Kept in the order added and never removed, so every listener added runs on each later
	 * change.
	 */
	private final List<Runnable> listeners = new ArrayList<>();

	protected RimParameterDisplayer(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	/**
	 * May be null when the parameter has no description.
	 */
	public String getDescription() {
		return description;
	}

	public abstract Node getField();

	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	/**
	 * Runs in the order added, on the caller's thread.
	 */
	protected void runListeners() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}
}
