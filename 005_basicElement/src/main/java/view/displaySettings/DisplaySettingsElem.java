/*
 * Base class for a settings page: it stores one object per page in a file under the settings
 * directory named after the concrete class, reads it back at startup, and wraps the page's content
 * under a title. A subclass overrides importValue to apply the object it reads, calls save to
 * write a new one, and calls setNode to supply its content.
 */
package view.displaySettings;

import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import main.application.MainWindow;
import main.application.Resources;

public class DisplaySettingsElem {

	private VBox node;

	public final void importSavedValue() {
		Object readFileObj = readFile();
		// A null read result, whether the file is missing or unreadable, removes the file;
		// importValue is still called with null, so overrides must accept null.
		if (readFileObj == null) {
			try {
				getFile().delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		importValue(readFileObj);
	}

	public final Object readFile() {
		return FileUtils.readFileObj(getFile());
	}

	void importValue(Object readObject) {
	}

	final void save(Object obj) {
		// Shows one of two pop-up messages, depending on whether saveFileObj reports success.
		if (FileUtils.saveFileObj(getFile(), obj)) {
			MainWindow.displayPopUp(I18N.get(545));
		} else {
			MainWindow.displayPopUp(I18N.get(122));
		}
	}

	protected File getFile() {
		// For example, a DrimSettings page reads and writes the file "DrimSettings" in the
		// settings directory.
		return new File(Resources.SETTINGS_DIR, getClass().getSimpleName());
	}

	Node getRoot() {
		// Returns null until setNode has been called.
		return node;
	}

	void setNode(Node node) {
		Label title = new Label(toString(), getTitleGraphic());
		title.getStyleClass().add("title");

		this.node = new VBox(title, node);
		this.node.getStyleClass().add("displaySettingsElem");
	}

	Node getTitleGraphic() {
		return null;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	protected static final Pane createTitledPaneContent(Node... nodes) {
		VBox content = new VBox(nodes);
		content.getStyleClass().add("paramHbox");
		return content;
	}
}
