/*
 * Edits a directory path with a chooser pane that grows to fill an HBox. Windows-style paths are
 * rewritten with forward slashes both when set and when read.
 */
package basicElement.fxElement.valueEditor;

import com.galrolia.utils.fx.pane.DirectoryChooserPane;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ValueEditorPath implements ValueEditor {

    private final DirectoryChooserPane chooser = new DirectoryChooserPane();

    public ValueEditorPath() {
        chooser.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(chooser, Priority.ALWAYS);
    }

    @Override
    public void setValue(Object value) {
        chooser.setPath(value == null ? null : normalize(String.valueOf(value)));
    }

    @Override
    public Object getValue() {
        return normalize(chooser.getPath());
    }

    @Override
    public Node getNode() {
        return chooser;
    }

    /**
     * Only UNC-style paths and paths starting with a drive letter and a backslash are rewritten,
     * so C:\data\run becomes C:/data/run. Relative paths such as a\b, and null or empty input,
     * come back unchanged.
     */
    private static String normalize(String s) {
        if (s == null || s.isEmpty()) return s;
        // Convertit seulement si ça ressemble à un chemin Windows
        if (s.startsWith("\\\\") || s.matches("^[A-Za-z]:\\\\.*")) {
            return s.replace('\\', '/');
        }
        return s;
    }
}
